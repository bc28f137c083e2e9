package com.misarel.appcheckserver.service.checkdata;

import com.misarel.appcheckserver.model.AppGetList;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.SdkAndCount;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.returnmodel.SenPerSdkAndCount;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

/**
 * Uses javax.transaction.Transactional as CheckDataService does, so its default rollback rules
 * apply here. getSenPerCounts returns a Set of SenPerSdkAndCount, whose equality ignores
 * sdkAndCounts, so the set holds one entry per behavior, chinese and level.
 */
@Transactional
public interface DynamicBehaviorService {

    /**
     * Offset overload: start and limit are raw row positions. findBehaviorCount takes the same
     * filters without the offsets, so its total matches these rows only when identical filters are
     * passed.
     */
    public List<DynamicBehavior> findAllBehavior(String[] array, String key, String behavior, String jobId, List<String> sdk,int start,int limit);

  /**
     * 获取当前测试任务里的权限敏感行为信息
     * @param jobId
     * @return
     */
    public List<PermissionFront> getAllBehavior(String jobId);

    /**
     * 获取当前测试任务里的动态url数量以及可疑url数量
     * @param jobId
     * @return
     */
    public List<UrlFront> getAllUrl(String jobId);

    /**
     * 获取所有可疑URLURL列表
     * @param checkId
     * @return
     */
    public List<DynamicBehavior> getSuspiciousUrl(Long checkId);

    /**
     * 根据日志id获取动态行为日志列表
     *
     * @param checkDataId
     * @return
     */
    public List<DynamicBehavior> findByCheckDataId(Long checkDataId);

    /**
     * 获取动态行为日志列表
     *
     * @return
     */
    public List<DynamicBehavior> findAll(Long checkDataId);

    /**
     * PageInfo overload. It adds the param filter plus sortName and sortOrder, and returns the
     * page wrapped in PageResult.
     */
    public PageResult<DynamicBehavior> findAllBehavior(String[] array, String key, String behavior, String jobId, String param, List<String> sdk, PageInfo pageInfo, String sortName, String sortOrder);

    /**
     * 获取报告中涉及到的sdk名称和次数
     * @param jobId
     * @param behavior
     * @return
     */
    public List<SdkAndCount> getAllSdk(String jobId, String behavior);

    /**
     * 获取当前报告获取的应用列表
     *
     * @param jobId
     * @return
     */
    public List<AppGetList> getAllAppList(String jobId);

    /**
     * 获取当前appcheckId下的所有敏感权限行为的动态日志
     *
     * @param type
     * @param checkDataIds
     * @return
     */
    public List<DynamicBehavior> findByTypeAndCheckDataIdIn(Integer type, List<Long> checkDataIds);

    /**
     * 根据报告id获取报告中涉及到的所有的敏感权限行为以及涉及到的sdk名称和总共调用的次数
     * @param jobId
     * @return
     */
    public Set<SenPerSdkAndCount> getSenPerCounts(String jobId);

    /**
     * 根据报告id获取当前设备下所有的命令获取时间戳
     * @param jobId
     * @return
     */
    List<Long> getTimestamps(String jobId);

    /**
     * 根据条件获取分页数据总数
     * @param array
     * @param key
     * @param behavior
     * @param jobId
     * @param sdk
     * @return
     */
    Long findBehaviorCount(String[] array, String key, String behavior, String jobId, List<String> sdk);
}

/*
 * Declares lookups, paging and edits of sensitive-permission records keyed by a behavior string or
 * a Chinese name. The class-level @Transactional with rollbackFor Exception makes checked
 * exceptions roll back too, not only unchecked ones.
 */
package com.misarel.appcheckserver.service.senpermission;

import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 敏感权限接口
 */
@Transactional(rollbackFor = Exception.class)    /*出现异常直接回滚*/
public interface SenPermissionService {

    /**
     * 通过行为查找敏感权限信息
     * @param behavior
     * @return
     */
    List<SenPermission> findByBehavior(String behavior);

    /**
     * Returns bare behavior strings rather than whole records.
     */
    List<String> findAllSenBehavior();

    /**
     * 查询敏感权限
     * @param pageInfo
     * @param key 查询关键字
     * @param leve 敏感级别
     * @param isSen 是否敏感
     * @return
     */
    PageResult<SenPermission> getAll(PageInfo pageInfo,String key,String leve,Integer isSen);

    /**
     * 根据id查询敏感权限
     * @param id
     * @return
     */
    SenPermission findOne(Long id);

    /**
     * 删除敏感权限
     * @param senPermission
     */
    void deleteOne(SenPermission senPermission);

    /**
     * 修改敏感权限
     * @param senPermission
     */
    void save(SenPermission senPermission);

    /**
     * 通过行为或中文获取敏感权限
     * @param behavior
     * @param chinese
     * @return
     */
    SenPermission findByBehaviorOrChinese(String behavior,String chinese);

    /**
     * Gives every record indexed by its behavior, so a caller can resolve many behaviors after one
     * load instead of querying each.
     */
    Map<String, SenPermission> getSenPermissionMap();
}

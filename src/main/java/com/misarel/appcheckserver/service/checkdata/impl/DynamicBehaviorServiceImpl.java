/*
 * Service layer for recorded dynamic behavior rows. It turns string ids, comma lists and filter
 * values from callers into typed lists and hands them to DynamicBehaviorDao. Most methods are thin
 * conversions around one DAO call. The paged findAllBehavior instead builds a parameterized SQL
 * string itself and passes it, with its parameter array, to pageBySqlJdbc. getAllSdk merges and
 * sorts per-SDK counts from DAO rows, and getSenPerCounts reuses it once per sensitive behavior,
 * so each returned behavior costs one more DAO query.
 */
package com.misarel.appcheckserver.service.checkdata.impl;

import com.misarel.appcheckserver.dao.DynamicBehaviorDao;
import com.misarel.appcheckserver.model.AppGetList;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.SdkAndCount;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.returnmodel.SenPerSdkAndCount;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;
import com.misarel.appcheckserver.util.FieldConversion;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * action动作相关逻辑层
 */
@Service
public class DynamicBehaviorServiceImpl extends BaseService<DynamicBehavior> implements DynamicBehaviorService {

    private static final Logger log = LoggerFactory.getLogger(DynamicBehaviorServiceImpl.class);

    @Autowired
    private DynamicBehaviorDao dynamicBehaviorDao;

    /**
     * Converts the string ids and type codes to numbers and forwards them with the filters and
     * paging values to the DAO. A null or empty checkDatas becomes an empty id list. types must
     * not be null, because forEach is called on it, and any non-numeric entry throws
     * NumberFormatException.
     */
    @Override
    public List<DynamicBehavior> findAllBehavior(String[] checkDatas, String behavior, String className, String methodName, List<String> types, int pageNo, int pageSize) {
        List<Long> idList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(checkDatas)) {
            for (String id : checkDatas) {
                idList.add(Long.parseLong(id));
            }
        }
        List<Integer> typeList = new ArrayList<>();
        types.forEach(type -> {
            typeList.add(Integer.parseInt(type));
        });
        return dynamicBehaviorDao.findAllBehavior(idList, behavior, className, methodName, typeList, pageNo, pageSize);
    }

    @Override
    public List<PermissionFront> getAllBehavior(String checkDataIds) {
        List<Long> idList = StaticScanningUtil.getIdList(checkDataIds);
        return dynamicBehaviorDao.getAllBehavior(idList);
    }

    @Override
    public List<DynamicBehavior> findAll(Long checkDataId) {
        return dynamicBehaviorDao.findAll();
    }

    /**
     * 网络请求返回视图
     *
     * @param checkDataIds
     * @return
     */
    @Override
    public List<UrlFront> getAllUrl(String checkDataIds) {
        List<Long> idList = StaticScanningUtil.getIdList(checkDataIds);
        return dynamicBehaviorDao.getAllUrl(idList);
    }

    /**
     * 可疑网络请求数据
     *
     * @param checkDataId
     * @return
     */
    @Override
    public List<DynamicBehavior> getSuspiciousUrl(Long checkDataId) {
        return dynamicBehaviorDao.getSuspiciousUrl(checkDataId);
    }

    @Override
    public List<DynamicBehavior> findByCheckDataId(Long checkDataId) {
        return dynamicBehaviorDao.findByCheckDataId(checkDataId);
    }

    /**
     * Builds the SQL text and the positional parameter list in step, so each '?' appended has its
     * value added to list in the same order. Example: behavior "loc", types ["1","2"] and
     * checkDatas ["7"] give "... where 1=1 and behavior like ? and type IN (?,?) and check_data_id
     * IN (?)" with parameters "%loc%", 1, 2 and 7L.
     */
    @Override
    public PageResult<DynamicBehavior> findAllBehavior(String[] checkDatas, String intervals, String behavior, String className, String methodName, List<String> types, PageInfo pageInfo, String sort, String order) {
        // "where 1=1" lets every optional filter below start with "and".
        String sql = "select * from t_dynamic_behavior where 1=1";
        // The default order is newest id first. It is replaced only when both sort and order are
        // non-blank. The order word is reduced to desc or asc, so "DESC " gives desc and any other
        // text gives asc, always after check_data_id.
        String sortSql = " order by id desc";
        if (StringUtils.isNotBlank(sort) && StringUtils.isNotBlank(order)) {
            sortSql = " order by check_data_id," + FieldConversion.getDetail(sort) + " " + ("desc".equalsIgnoreCase(order.trim()) ? "desc" : "asc");
        }
        // An empty array is passed when no filter was added.
        Object object[] = new Object[]{};
        List<Object> list = new ArrayList<>();
        if (StringUtils.isNotBlank(behavior)) {
            sql = sql + " and behavior like ?";
            list.add("%" + behavior + "%");
        }
        if (StringUtils.isNotBlank(className)) {
            // The class name filter matches either SDK name column, so the OR pair is wrapped in
            // parentheses to keep it bound to this one condition.
            sql = sql + " and (cn_sdk_name like ?";
            list.add("%" + className + "%");
            sql = sql + " or us_sdk_name like ?)";
            list.add("%" + className + "%");
        }
        if (StringUtils.isNotBlank(methodName)) {
            sql = sql + " and method_name like ?";
            list.add("%" + methodName + "%");
        }
        // intervals is "low,high", with both ends inclusive; for example "1.5, 3" keeps
        // time_interval from 1.5 to 3. A string without a comma throws
        // ArrayIndexOutOfBoundsException at split[1], and non-numeric ends throw
        // NumberFormatException.
        if (StringUtils.isNotBlank(intervals)) {
            String[] split = intervals.split(",");
            sql = sql + " and time_interval >= ? and time_interval <= ?";
            list.add(new BigDecimal(split[0].trim()));
            list.add(new BigDecimal(split[1].trim()));
        }
        if ((types != null) && types.size() > 0) {
            sql = sql + " and type IN (";
            // Emits one placeholder per entry, with a comma between them but none after the last,
            // so three types give IN (?,?,?); the check_data_id loop below works the same way.
            for (int i = 0; i < types.size(); i++) {
                String s = types.get(i);
                sql = sql + "?";
                list.add(Integer.valueOf(s.trim()));
                if (i == types.size() - 1) {
                    break;
                }
                sql = sql + ",";
            }
            sql = sql + ")";
        }
        if ((checkDatas != null) && checkDatas.length > 0) {
            sql = sql + " and check_data_id IN (";
            for (int i = 0; i < checkDatas.length; i++) {
                String s = checkDatas[i];
                sql = sql + "?";
                list.add(Long.valueOf(s.trim()));
                if (i == checkDatas.length - 1) {
                    break;
                }
                sql = sql + ",";
            }
            sql = sql + ")";
        }
        if (list.size() > 0) {
            object = list.toArray();
        }
        return dynamicBehaviorDao.pageBySqlJdbc(sql, object, pageInfo, sortSql, DynamicBehavior.class);
    }

    /**
     * 敏感权限sdk
     *
     * @param behavior
     * @return
     */
    @Override
    public List<SdkAndCount> getAllSdk(String behavior, String checkDataIds) {
        List<Long> idList = StaticScanningUtil.getIdList(checkDataIds);
        List<PermissionFront> result = dynamicBehaviorDao.getAllSdk(behavior, idList);
        //sdk重复的遴选
        List<SdkAndCount> listSDK = new ArrayList<>();
        // A row whose Chinese SDK name is blank is always added as its own entry with name "". A
        // row with a non-blank name that listSDK.contains matches is folded into the earlier
        // entry: counts add up, and a differing package string is appended after a comma. The list
        // is then sorted by count, highest first.
        for (PermissionFront pf : result) {
            SdkAndCount sdkAndCount = new SdkAndCount();
            sdkAndCount.setSdkName(StringUtils.isNotBlank(pf.getCnSdkName()) ? pf.getCnSdkName() : "");
            sdkAndCount.setSdkPackages(pf.getUsSdkName());
            sdkAndCount.setCount(pf.getCount());
            //判断 中文sdk名字 是否为空
            if (StringUtils.isNotBlank(sdkAndCount.getSdkName()) && listSDK.contains(sdkAndCount)) {
                //重复
                int i = listSDK.indexOf(sdkAndCount);
                SdkAndCount existing = listSDK.get(i);
                existing.setCount(existing.getCount() + sdkAndCount.getCount());
                // Package strings are compared whole, so rows with packages p1, p2 and p1 again
                // produce "p1,p2,p1".
                if (!existing.getSdkPackages().equals(sdkAndCount.getSdkPackages())) {
                    existing.setSdkPackages(existing.getSdkPackages() + "," + sdkAndCount.getSdkPackages());
                }
            } else {
                //不重复
                listSDK.add(sdkAndCount);
            }
        }
        //排序
        listSDK.sort(Comparator.comparingInt(SdkAndCount::getCount).reversed());
        return listSDK;
    }

    @Override
    public List<AppGetList> getAllAppList(String checkDataIds) {
        // Ids are split on commas and parsed without trimming, so "1, 2" throws
        // NumberFormatException; getSenPerCounts and getTimestamps parse the same way.
        List<String> strings = Arrays.asList(checkDataIds.split(","));
        List<Long> ids = new ArrayList<>();
        for (String s : strings) {
            ids.add(Long.parseLong(s));
        }
        return dynamicBehaviorDao.getAllAppList(ids);
    }

    @Override
    public List<DynamicBehavior> findByTypeAndCheckDataIdIn(Integer type, List<Long> checkDataIds) {
        return dynamicBehaviorDao.findByTypeAndCheckDataIdIn(type, checkDataIds);
    }

    @Override
    public Set<SenPerSdkAndCount> getSenPerCounts(String checkids) {
        List<Long> ids = new ArrayList<>();
        for (String id : checkids.split(",")) {
            ids.add(Long.parseLong(id));
        }

        Set<SenPerSdkAndCount> senPerList = dynamicBehaviorDao.getSenPermission(ids);
        senPerList.forEach(senPerSdkAndCount -> {
            // getAllSdk parses checkids again and queries the DAO once per element, and the result
            // is set on the returned set's own elements.
            List<SdkAndCount> sdkAndCounts = getAllSdk(senPerSdkAndCount.getBehavior(), checkids);
            senPerSdkAndCount.setSdkAndCounts(sdkAndCounts);
        });

        return senPerList;
    }

    @Override
    public List<Long> getTimestamps(String checkids) {
        List<Long> ids = new ArrayList<>();
        for (String id : checkids.split(",")) {
            ids.add(Long.parseLong(id));
        }
        return dynamicBehaviorDao.getTimestampList(ids);
    }

    /**
     * Applies the same id and type conversion as the first findAllBehavior, with the same rule
     * that types must not be null, and returns the DAO's count without paging.
     */
    @Override
    public Long findBehaviorCount(String[] checkDatas, String behavior, String className, String methodName, List<String> types) {
        List<Long> idList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(checkDatas)) {
            for (String id : checkDatas) {
                idList.add(Long.parseLong(id));
            }
        }
        List<Integer> typeList = new ArrayList<>();
        types.forEach(type -> {
            typeList.add(Integer.parseInt(type));
        });
        return dynamicBehaviorDao.findBehaviorCount(idList, behavior, className, methodName, typeList);
    }
}

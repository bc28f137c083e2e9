/*
 * Queries behaviors recorded during dynamic analysis, stored per check data row and split by a
 * numeric type. Type 1 rows are joined with SenPermission or grouped into PermissionFront counts.
 * Type 2 rows are grouped into UrlFront counts by behavior and IP address, and type 3 rows become
 * AppGetList entries. Most queries take a list of check data ids, so one result can span several
 * check runs. findAllBehavior and findBehaviorCount share the same filters and give a page of rows
 * and the total for paging.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.AppGetList;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.returnmodel.SenPerSdkAndCount;

import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 所有可疑行为的dao层
 */
public interface DynamicBehaviorDao extends BaseDao<DynamicBehavior, Long> {
    /**
     * 查询某一条检测数据的底层动态分析检测的总数量
     *
     * @param type
     * @param checkDataId
     * @return count
     */
    int countByTypeAndCheckDataId(Integer type, Long checkDataId);

    /**
     * Each type 3 row of the listed check runs becomes one AppGetList through its four-argument
     * constructor; no ordering is applied.
     */
    @Query("SELECT new com.misarel.appcheckserver.model.AppGetList(a.timestamp,a.detail,a.cnSdkName," + "" +
            "a.usSdkName) FROM DynamicBehavior a WHERE a.type=3 AND a.checkDataId IN (:checkDataIdList)")
    List<AppGetList> getAllAppList(@Param("checkDataIdList") List<Long> checkDataIdList);

    @Transactional(rollbackOn = Exception.class)
    @Modifying
    @Query("UPDATE DynamicBehavior d SET d.behavior= :#{#dd.behavior} WHERE d.id= :#{#dd.id}")
    void updateBehavior(@Param("dd") DynamicBehavior dd);

    /**
     * 通过动态检测id查询敏感行为
     *
     * @param type 敏感行为
     * @param checkDataIds 数据id
     */
    List<DynamicBehavior> findByTypeAndCheckDataIdIn(Integer type, List<Long> checkDataIds);

    /**
     * 查询敏感行为及其中文名和敏感信息等级
     *
     * @param checkDataIds
     * @return
     */
    @Query("SELECT new com.misarel.appcheckserver.model.returnmodel.SenPerSdkAndCount(b.behavior,s.chinese," +
            "s.leve) from DynamicBehavior b,SenPermission s where b.type = 1 and b.checkDataId in " +
            "(:checkDataIdList)" +
            " and b.behavior=s.behavior and s.isSen =1")
    Set<SenPerSdkAndCount> getSenPermission(@Param("checkDataIdList") List<Long> checkDataIds);

    /**
     * Returns the timestamps of every behavior type across the listed check runs in ascending
     * order, so the first and last elements are the earliest and latest.
     */
    @Query("SELECT a.timestamp FROM DynamicBehavior a WHERE a.checkDataId IN (:checkDataIdList) order by a.timestamp")
    List<Long> getTimestampList(@Param("checkDataIdList") List<Long> checkDataIdList);

    /**
     * Each IF keeps a LIKE filter only when its parameter is non-null and otherwise yields 1=1, so
     * a null behavior, className or methodName turns that filter off. className matches either SDK
     * name column. LIMIT takes pageNo as the row offset: for example, pageNo 20 and pageSize 10
     * return rows 21 to 30.
     */
    @Query(value = "select * from t_dynamic_behavior where 1=1 and if(:behavior is not null , behavior like " +
            "CONCAT('%',:behavior,'%'),1=1) and if(:className is not null , (cn_sdk_name like " +
            "CONCAT('%',:className,'%') or " +
            "us_sdk_name like CONCAT('%',:className,'%')),1=1) "
            + " and if(:methodName is not null , method_name like CONCAT('%',:methodName,'%'),1=1) and type in " +
            "(:typeList) and check_data_id in (:idList) LIMIT :pageNo,:pageSize", nativeQuery = true)
    List<DynamicBehavior> findAllBehavior(@Param("idList") List<Long> idList, @Param("behavior") String behavior,
                                          @Param(
            "className") String className, @Param("methodName") String methodName, @Param("typeList") List<Integer> typeList,
                                          @Param("pageNo") int pageNo,@Param("pageSize") int pageSize);

    /**
     * Counts with the same conditions as findAllBehavior, minus LIMIT; the two queries must stay
     * in step or the total will disagree with the pages.
     */
    @Query(value = "select count(*) from t_dynamic_behavior where 1=1 and if(:behavior is not null , behavior like " +
            "CONCAT('%',:behavior,'%'),1=1) and if(:className is not null , (cn_sdk_name like CONCAT('%',:className," +
            "'%') or " +
            "us_sdk_name like CONCAT('%',:className,'%')),1=1) "
            + " and if(:methodName is not null , method_name like CONCAT('%',:methodName,'%'),1=1) and " +
            "type in (:typeList) and check_data_id in (:idList)", nativeQuery = true)
    Long findBehaviorCount(@Param("idList") List<Long> idList, @Param("behavior") String behavior,
                           @Param("className") String className, @Param("methodName") String methodName, @Param
                                  ("typeList") List<Integer> typeList);

    /**
     * 获取所有权限
     *
     * @param checkDataIdList
     * @return
     */
    @Query("SELECT new com.misarel.appcheckserver.model.PermissionFront(a.behavior,count(a.behavior))" +
            " FROM DynamicBehavior a WHERE a.checkDataId IN (:idList) and a.type = 1 group by a.behavior")
    List<PermissionFront> getAllBehavior(@Param("idList") List<Long> checkDataIdList);

    /**
     * 获取敏感的url权限
     *
     * @param idList
     * @return url权限类型
     */
    @Query("SELECT new com.misarel.appcheckserver.model.UrlFront" +
            "(a.behavior,count(a.behavior),a.ipAddress) FROM DynamicBehavior a WHERE a.checkDataId IN (:idList) and a.type = 2 " +
            "group by a.behavior,a.ipAddress")
    List<UrlFront> getAllUrl(@Param("idList") List<Long> idList);

    /**
     * 获取可疑url
     *
     * @param checkDataId
     * @return url权限类型
     */
    @Query(value = "select * from t_dynamic_behavior where type=2 and is_encrypt = 0 and check_data_id = ?1 group by behavior,ip_address", nativeQuery = true)
    List<DynamicBehavior> getSuspiciousUrl(Long checkDataId);

    /**
     * 根据id查询敏感行为
     *
     * @param id
     * @return DynamicBehavior
     */
    List<DynamicBehavior> findByCheckDataId(Long id);

    /**
     * 根据behavior分组查询出这个behavior对对应的cnSdkName以及usSdkName
     *
     * @param idList
     * @return
     */
    @Query("SELECT new com.misarel.appcheckserver.model.PermissionFront(a.behavior,count(a.behavior),a.cnSdkName," +
            "a.usSdkName) FROM DynamicBehavior a WHERE a.checkDataId IN (:idList) and a.type = 1 and a.behavior=:behavior group by " +
            "a.behavior,a.cnSdkName,a.usSdkName")
    List<PermissionFront> getAllSdk(@Param("behavior") String behavior, @Param("idList") List<Long> idList);
}

/*
 * Reads check data rows, mostly scoped to one report and one customer and limited to rows whose
 * del_flag is 0. There are three native time-window queries, all with inclusive bounds:
 * findByTesttime uses both a start and an end, findByStarttime only a start, and findByEndtime
 * only an end. The JPQL report queries return rows in ascending test time, and findByCheckDataIds
 * fetches rows by a list of primary keys.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.CheckData;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 所有类型数据
 */
@Transactional
public interface CheckDataDao extends BaseDao<CheckData,Long> {
    /**
     * 查询指定时间范围内的检测数据
     * @param startTime
     * @param endTime
     * @return 检测数据
     */
    @Query(value = "SELECT * FROM t_check_data WHERE test_time>=?1 and test_time<=?2 and report_id=?3" +
            " and customer_id=?4 and del_flag=0",nativeQuery = true)
    List<CheckData> findByTesttime(String startTime, String endTime, String reportId, Long customerId);

    /**
     * 查询指定开始时间后的检测数据
     * @param startTime
     * @return 检测数据
     */
    @Query(value = "SELECT * FROM t_check_data WHERE test_time>=?1 and report_id=?2 and customer_id=?3" +
            " and del_flag=0",nativeQuery = true)
    List<CheckData> findByStarttime(String startTime, String reportId, Long customerId);

    /**
     * 查询指定结束时间前的检测数据
     * @param endTime
     * @return 检测数据
     */
    @Query(value = "SELECT * FROM t_check_data WHERE test_time<=?1 and report_id=?2 and customer_id=?3" +
            " and del_flag=0",nativeQuery = true)
    List<CheckData> findByEndtime(String endTime, String reportId, Long customerId);

    /**
     * 通过报告报告ID查询底层检测数据
     * @param reportId
     * @return 检测数据列表
     */
    @Query("SELECT cd FROM CheckData cd WHERE cd.reportId=:reportId and cd.customerId=:customerId" +
            " and del_flag=0 order by test_time ")
    List<CheckData> findByReportId(@Param("reportId") String reportId, @Param("customerId")
            Long customerId);

    /**
     * Only the report id filters here, with no customer or del_flag condition, and the result is a
     * single entity rather than a list.
     */
    @Query("SELECT cd FROM CheckData cd WHERE cd.reportId=:reportId GROUP BY cd.reportId")
    CheckData groupByReportId(@Param("reportId") String reportId);

    /**
     * Uses the same filter and ascending test-time order as findByReportId.
     */
    @Query("SELECT cd FROM CheckData cd WHERE cd.reportId=:reportId and cd.customerId=:customerId" +
            " and del_flag=0 order by test_time ")
    List<CheckData> findByReportIdAndCustomerId(@Param("reportId") String reportId, @Param("customerId") Long customerId);

    /**
     * Derived query: equality on onlyUuid and customerId, with no del_flag filter and no ordering.
     */
    List<CheckData> findByOnlyUuidAndCustomerId(String onlyUuid, Long customerId);

    /**
     * Returns the rows whose ids are in the list, oldest test time first.
     */
    @Query("SELECT cd FROM CheckData cd WHERE cd.id in (:idList) order by cd.testTime")
    List<CheckData> findByCheckDataIds(@Param("idList") List<Long> idList);

    /**
     * 根据customerId和删除标记查询数据，并按照创建时间
     * 降序排列
     *
     * @param customerId customerId
     * @param delFlag 是否被删除
     * @return List of CheckData
     */
    @Query(value = "SELECT * FROM t_check_data WHERE del_flag=?2 and customer_id=?1 ORDER BY create_time DESC",nativeQuery = true)
    List<CheckData> findByCustomerIdAndDelFlagDesc(Long customerId,int delFlag);
}

package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.ReportData;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 详细报告dao层
 */
@Transactional
public interface ReportDataDao extends BaseDao<ReportData, Long> {
    /**
     * 通过详细报告id查询
     *
     * @param reportId
     * @return 详细报告
     */
    @Query("SELECT rd FROM ReportData rd WHERE rd.reportId=:reportId ")
    ReportData findByReportId(@Param("reportId") String reportId);
}

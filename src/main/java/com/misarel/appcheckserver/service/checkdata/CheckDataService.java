/*
 * Reads, filters, pages and saves check data records, and starts a static scan of an uploaded
 * file. Most lookups take a customer id along with a report or other id.
 */
package com.misarel.appcheckserver.service.checkdata;

import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.returnmodel.PageReturnModel;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

/**
 * Uses the JTA Transactional annotation rather than the Spring one with rollbackFor, so by default
 * only unchecked exceptions roll back.
 */
@Transactional
public interface CheckDataService {

    PageResult<CheckData> getAll(Integer type, Long customerId, String keyword, PageInfo pageInfo, String startTime, String endTime);

    void update(CheckData checkData);

    /**
     * Takes a Long and returns one record.
     */
    CheckData findById(Long id);

    /**
     * Takes a String and returns a list, unlike findById above.
     */
    List<CheckData> findByID(String id);

    List<CheckData> findByTesttime(String startTime, String endTime, String testTime,Long customerId);

    List<CheckData> findByReportId(String reportID,Long customerId);

    CheckData groupByReportId(String reportId);

    List<CheckData> findByReportIdAndCustomerId(String reportId, Long customerId);

    List<Map<String, String>> groupByCustomerId(Long customerId);

    List<CheckData> findByOnlyId(String onlyId,Long customerId);

    void save(CheckData checkData);

    /**
     * Declares a plain Exception, which under this annotation does not roll back on its own.
     */
    void staticScanning(File sourceFile, String newFileName) throws Exception;

    PageReturnModel<PageResult<CheckData>> getCheckDataPageModel(String name, Integer page, Integer rows, String startTime, String endTime, User customer, PageReturnModel<PageResult<CheckData>> json);
}

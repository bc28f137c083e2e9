/*
 * Declares the report data operations: paged and single lookups, building a ReportData from app
 * details and check results, a paged listing wrapped in a return model, a per-user times query,
 * and a combined all-info view. Each operation runs in a transaction that rolls back on any
 * exception.
 */
package com.misarel.appcheckserver.service.reportdata;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.returnmodel.PageReturnModel;
import com.misarel.appcheckserver.model.returnmodel.ReportAllInfoModel;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public interface ReportDataService {
    PageResult<ReportData> getAll(Integer type, Long resultId, Long userId, String reportId, PageInfo pageInfo, String startTime, String endTime);

    ReportData save(ReportData reportData);

    ReportData findById(Long id);

    ReportData findByReportId(String reportId);

    /**
     * Takes the app's name, package and version, along with the report id, the user and the list
     * of check results.
     */
    ReportData getReportData(String appname, String packageName, String versionName, String reportId, User user, List<CheckData> checkDataList);

    /**
     * The caller supplies the PageReturnModel, which has the same type as the return value.
     */
    PageReturnModel<PageResult<ReportData>> getReportPageReturn(String keyword, Integer pageNum, Integer pageSize, String startTime, String endTime, User user, PageReturnModel<PageResult<ReportData>> pageReturnModel);


    BaseController.ResultEntity getTimes(String appName, String packageName, User user);

    ReportAllInfoModel getReportAllInfo(Long reportDataId);

}

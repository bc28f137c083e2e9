/*
 * Builds the sensitive-behaviour statistics section of a report. It asks the dynamic behaviour
 * service held by the shared model for per-SDK counts and for timestamps of the check ids, then
 * wraps both in one return model stored under the item key. Nothing is stored when the check-data
 * flag is false.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.returnmodel.SenPerSdkAndCount;
import com.misarel.appcheckserver.model.returnmodel.SenPerSdkAndCountReturnModel;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;

import java.util.List;
import java.util.Set;

/**
 * @Description: 敏感行为统计及检测起止时间(结果集)
 */
public class ReportAppSenPerCountHandler implements ReportAppInfoListReturnHandler {
    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        if (reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull()) {
            DynamicBehaviorService dynamicBehaviorService = reportAppInfoListReturnHandlerResultModel.getDynamicBehaviorService();
            // The same check id string is passed to both service calls. The counts come back as a
            // Set, so any order in them depends on the Set the service returns.
            Set<SenPerSdkAndCount> senPerSdkAndCountList = dynamicBehaviorService.getSenPerCounts(reportAppInfoListReturnHandlerResultModel.getCheckids());
            List<Long> timestamps = dynamicBehaviorService.getTimestamps(reportAppInfoListReturnHandlerResultModel.getCheckids());


            SenPerSdkAndCountReturnModel senPerSdkAndCountReturnModel = new SenPerSdkAndCountReturnModel();
            senPerSdkAndCountReturnModel.setResult(senPerSdkAndCountList);
            // Start and end are the first and last entries in the order returned; with one entry
            // both times are equal, and with none both are left unset.
            if (!timestamps.isEmpty()) {
                senPerSdkAndCountReturnModel.setStartTime(timestamps.get(0));
                senPerSdkAndCountReturnModel.setEndTime(timestamps.get(timestamps.size() - 1));
            }
            resultEntity.putResult(item, senPerSdkAndCountReturnModel);
        }
    }
}

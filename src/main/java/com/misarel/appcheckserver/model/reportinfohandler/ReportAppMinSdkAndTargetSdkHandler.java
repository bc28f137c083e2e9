/*
 * Copies the minimum SDK, target SDK and Base64 value from the shared model's app title info into
 * a new return model and stores it under the item key. Unlike most sibling handlers, it does not
 * check isCheckDatasNotNull, and a null app title info would throw here.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.returnmodel.ReportAppMinSdkAndTargetModel;

/**
 * @Description: 最低SDK版本与目标SDK版本(结果集)
 */
public class ReportAppMinSdkAndTargetSdkHandler implements ReportAppInfoListReturnHandler {

    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        ReportAppMinSdkAndTargetModel reportAppMinSdkAndTargetModel = new ReportAppMinSdkAndTargetModel();
        reportAppMinSdkAndTargetModel.setMinSdk(reportAppInfoListReturnHandlerResultModel.getAppTitleInfo().getMinSdk());
        reportAppMinSdkAndTargetModel.setTargetSdk(reportAppInfoListReturnHandlerResultModel.getAppTitleInfo().getTargetSdk());
        reportAppMinSdkAndTargetModel.setBase64(reportAppInfoListReturnHandlerResultModel.getAppTitleInfo().getBase64());
        resultEntity.putResult(item, reportAppMinSdkAndTargetModel);
    }


}

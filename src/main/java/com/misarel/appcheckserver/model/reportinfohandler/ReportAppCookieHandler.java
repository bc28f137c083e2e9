/*
 * Puts the collected cookies under the given item only after check data exists and picture
 * processing has finished; otherwise the result entity is left untouched.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;

public class ReportAppCookieHandler implements ReportAppInfoListReturnHandler {
    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        if(reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull() && reportAppInfoListReturnHandlerResultModel.isPictureFinish()){
            resultEntity.putResult(item,reportAppInfoListReturnHandlerResultModel.getCookies());
        }
    }
}

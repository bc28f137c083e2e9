/*
 * Handler of the report-info list that copies the app title info from the result model into the
 * result entity, under the item name it is given. It adds nothing else and reads no other part of
 * the model.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;

/**
 * @Description: 基本信息(结果集)
 */
public class ReportAppTitleInfoHandler implements ReportAppInfoListReturnHandler {

    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        // Puts the whole title-info object as is, with no check-data guard.
        resultEntity.putResult(item,reportAppInfoListReturnHandlerResultModel.getAppTitleInfo());
    }

}

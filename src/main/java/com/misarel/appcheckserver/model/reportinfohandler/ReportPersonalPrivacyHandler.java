/*
 * Returns the privacy screenshots for a report item, but only when both the check-data flag and
 * the picture-finished flag are true, by looking them up through the picture service.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.Picture;

import java.util.List;

/**
 * @Description: 个人隐私截图(结果集)
 */
public class ReportPersonalPrivacyHandler implements ReportAppInfoListReturnHandler {
    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        if (reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull() && reportAppInfoListReturnHandlerResultModel.isPictureFinish()) {
            // The check id string is split on commas into an array, and item is passed to the
            // lookup as well as being used as the result key.
            List<Picture> pictures = reportAppInfoListReturnHandlerResultModel.getPictureService().findAllByCheckDataIds(reportAppInfoListReturnHandlerResultModel.getCheckids().split(","),item);
            resultEntity.putResult(item, pictures);
        }
    }
}

/*
 * Collects the getSdkUs value of each third-party SDK entry into a list of strings and stores that
 * list under the item key.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 第三方SDK(结果集)
 */
public class ReportAppOtherSdkHandler implements ReportAppInfoListReturnHandler {


    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        List<String> otherSdks = new ArrayList<>();
        // A null or empty SDK list is not an error; the loop is skipped and an empty list is still
        // stored, so the item key is always present.
        if (CollectionUtils.isNotEmpty(reportAppInfoListReturnHandlerResultModel.getOtherSdkList())) {
            reportAppInfoListReturnHandlerResultModel.getOtherSdkList().forEach(otherSdk ->
            otherSdks.add(otherSdk.getSdkUs()));
        }

        resultEntity.putResult(item,otherSdks);
    }


}

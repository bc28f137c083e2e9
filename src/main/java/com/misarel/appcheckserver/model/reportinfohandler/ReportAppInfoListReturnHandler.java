/*
 * Strategy for filling one report item: implementations read the shared model and put a value
 * under the item key.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;

public interface ReportAppInfoListReturnHandler {

    void getResult(BaseController.ResultEntity resultEntity, String item,ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel);
}

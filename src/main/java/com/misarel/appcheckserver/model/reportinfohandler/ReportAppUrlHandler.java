/*
 * Builds the URL section of a report. When check data is present,
 * StaticScanningUtil.getUrlFrontsAndSort turns the used URLs from the shared model into a list of
 * UrlFront entries, which is stored under the item key.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.util.StaticScanningUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: HTTP协议检测，URL信息(摘取)(结果集)
 */
public class ReportAppUrlHandler implements ReportAppInfoListReturnHandler {


    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        if (reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull()) {
            List<UrlFront> fronts = new ArrayList<>();
            if (reportAppInfoListReturnHandlerResultModel.getUseUrl().size() > 0) {
                Map<String, UrlFront> countUrl = new HashMap<>(16);
                Map<String, Set<String>> urlToIp = new HashMap<>(16);
                // countUrl and urlToIp are local maps that are not read after this call, and null
                // is passed as the second argument; only the filled fronts list is kept. An empty
                // URL set takes the else branch and stores an empty list.
                StaticScanningUtil.getUrlFrontsAndSort(fronts, null, reportAppInfoListReturnHandlerResultModel.getUseUrl(), countUrl, urlToIp);
                resultEntity.putResult(item, fronts);
            } else {
                resultEntity.putResult(item, fronts);
            }
        }
    }


}

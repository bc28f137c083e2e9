/*
 * Builds the app-list report item from the model's AppGetList records. Records are grouped first
 * by English SDK name, then by the MD5 of their raw detail JSON. Each distinct detail becomes one
 * ReportGetAppListModel that collects every timestamp at which it was seen. The nested map is then
 * flattened into one list and put under the item key.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.AppGetList;
import com.misarel.appcheckserver.model.csv.GetAppListModel;
import com.misarel.appcheckserver.model.csv.ReportGetAppListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class ReportAppGetListHandler implements ReportAppInfoListReturnHandler {

    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        // With no check data nothing is put under the item.
        if(reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull()){
            Gson gson = new Gson();
            /**
             * key 值：sdk 名称（sdk 的英文名称） value值：detail 的 MD5 值到上报模型的映射
             */
            Map<String, Map<String, ReportGetAppListModel>> appGetListMap = new HashMap<String, Map<String, ReportGetAppListModel>>(16);
            for (AppGetList appGetList : reportAppInfoListReturnHandlerResultModel.getAppGetLists()) {
                // Identical detail strings give the same hash, so repeats of one payload for an
                // SDK merge into a single row.
                String md5 = DigestUtils.md5Hex(appGetList.getDetail());
                Map<String, ReportGetAppListModel> getListModelMap = new HashMap<String, ReportGetAppListModel>(16);
                // Reuses the SDK's existing inner map; a new SDK gets the fresh map made above.
                if (appGetListMap.containsKey(appGetList.getUsSdkName())) {
                    getListModelMap = appGetListMap.get(appGetList.getUsSdkName());
                }
                ReportGetAppListModel reportGetAppListModel =  new ReportGetAppListModel();
                List<Long> timestampList = new ArrayList<>();
                // A repeated payload only adds its timestamp to the existing row's list, in place;
                // the name and detail stay as first set.
                if (getListModelMap.containsKey(md5)) {
                    reportGetAppListModel = getListModelMap.get(md5);
                    timestampList = reportGetAppListModel.getTimestamp();
                    timestampList.add(appGetList.getTimestamp());
                } else {
                    // Display name is the Chinese name followed by the English name in brackets,
                    // so X and Y give "X(Y)"; a blank Chinese name leaves just "Y".
                    reportGetAppListModel.setSdk(StringUtils.isNotBlank(appGetList.getCnSdkName()) ? (appGetList.getCnSdkName() + "(" +appGetList.getUsSdkName() + ")") : appGetList.getUsSdkName());
                    timestampList.add(appGetList.getTimestamp());
                    reportGetAppListModel.setTimestamp(timestampList);
                    // Detail JSON is parsed only once, on the first record of each payload.
                    List<GetAppListModel> detail = gson.fromJson(appGetList.getDetail(),new TypeToken<List<GetAppListModel>>() {}.getType());
                    reportGetAppListModel.setDetail(detail);
                }
                getListModelMap.put(md5,reportGetAppListModel);
                // Needed on first sight of an SDK so its new inner map is stored; for an existing
                // SDK it puts back the same map.
                appGetListMap.put(appGetList.getUsSdkName(),getListModelMap);
            }
            List<ReportGetAppListModel> reportGetAppListModelList = getReportGetAppList(appGetListMap);
            resultEntity.putResult(item, reportGetAppListModelList);
        }
    }

    /**
     * Flattens both map levels into one list; HashMap iteration leaves the row order unspecified.
     * For example, records for one SDK with details D1, D1, D2 at times 1, 2, 3 give two rows: D1
     * with [1, 2] and D2 with [3].
     */
    private List<ReportGetAppListModel> getReportGetAppList(Map<String, Map<String, ReportGetAppListModel>> appGetListMap){
        List<ReportGetAppListModel> reportGetAppListModelList = new ArrayList<ReportGetAppListModel>();
        Set<String> sdkKeySet = appGetListMap.keySet();
        sdkKeySet.forEach(sdkKey -> {
            Map<String, ReportGetAppListModel> reportGetAppListModelMap = appGetListMap.get(sdkKey);
            Set<String> keySet = reportGetAppListModelMap.keySet();
            keySet.forEach(key->{
                ReportGetAppListModel reportGetAppListModel = reportGetAppListModelMap.get(key);
                reportGetAppListModelList.add(reportGetAppListModel);
            });
        });
        return reportGetAppListModelList;
    }
}

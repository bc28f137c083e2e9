/*
 * Builds the IO directory report item from the model's IO dynamic behaviors. Each behavior's
 * detail is parsed as IoBeans JSON and paired with its timestamp. The pairs are gathered into a
 * set and put under the item key.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.io.IoBeans;
import com.misarel.appcheckserver.model.io.IoBeansReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportAppIoDirectoryHandler implements ReportAppInfoListReturnHandler {
    private static final Logger log = LoggerFactory.getLogger(ReportAppIoDirectoryHandler.class);
    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        if(reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull()){
            Gson gson = new Gson();
            // A set, so entries merge only as far as IoBeansReturn's equals and hashCode treat
            // them as equal.
            Set<IoBeansReturn> ioBeansList = new HashSet<>();
            reportAppInfoListReturnHandlerResultModel.getIoDynamicBehavior().forEach(dynamicBehavior -> {
                try {
                    // Surrounding whitespace is trimmed before the detail is parsed.
                    IoBeans ioBeans = gson.fromJson(dynamicBehavior.getDetail().trim(), new TypeToken<IoBeans>() {}.getType());
                    IoBeansReturn ioBeansReturn = new IoBeansReturn(ioBeans,dynamicBehavior.getTimestamp());
                    ioBeansList.add(ioBeansReturn);
                } catch (Exception e) {
                    log.error("json转换错误，数据：{}",dynamicBehavior.getDetail());
                }
            });
            // Put even when the set is empty, so the item is always present when check data
            // exists.
            resultEntity.putResult(item,ioBeansList);
        }
    }
}

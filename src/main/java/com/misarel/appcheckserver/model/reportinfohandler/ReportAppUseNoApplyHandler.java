/*
 * Finds permissions the app uses but never declares and returns them as screen entries. Each used
 * permission is first enriched in place with a Chinese name, a level and a sensitivity string from
 * the sensitive-permission map. It is then checked against the declared list, and the undeclared
 * ones are copied into ScreenPermission objects whose use marker is always set to used.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.ScreenPermission;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.util.StaticScanningUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 使用未申请结果集
 */
public class ReportAppUseNoApplyHandler implements ReportAppInfoListReturnHandler {


    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        if (reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull()) {
            List<PermissionFront> useNoApplyPermissions = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(reportAppInfoListReturnHandlerResultModel.getUsePermission())) {
                for (PermissionFront pf : reportAppInfoListReturnHandlerResultModel.getUsePermission()) {
                    String per = StaticScanningUtil.getPer(pf.getBehavior());
                    SenPermission byBehavior = reportAppInfoListReturnHandlerResultModel.getSenPermissionMap().get(per);
                    // These setters change the PermissionFront objects held by the shared model.
                    // Every used permission, declared or not, is therefore modified for any later
                    // reader of that list.
                    StaticScanningUtil.setPermissionChineseAndLeve(pf, byBehavior);
                    if (byBehavior != null) {
                        pf.setIsSen(byBehavior.getIsSen() == StaticConstant.SenPermissionStatus.IS_SEN ? StaticConstant.SenPermissionStatus.IS_SEN_STR : StaticConstant.SenPermissionStatus.NO_SEN_STR);
                    } else {
                        pf.setIsSen(StaticConstant.SenPermissionStatus.NO_SEN_STR);
                    }
                    //权限未声明但使用了
                    if (!reportAppInfoListReturnHandlerResultModel.getAppPermission().contains(pf.getBehavior())) {
                        useNoApplyPermissions.add(pf);
                    }
                }
            }

            List<ScreenPermission> useNoApplys = new ArrayList<>();
            //准备返回的权限
            for (PermissionFront p : useNoApplyPermissions) {
                ScreenPermission pf = new ScreenPermission();
                pf.setBehavior(p.getBehavior());
                pf.setChinese(p.getChinese());
                pf.setLevel(p.getLeve());
                pf.setIsSen(p.getIsSen());
                // Set to used without a check, because every entry here came from the
                // used-permission list.
                pf.setIsUse(StaticConstant.PERMISSION_IS_USE);
                useNoApplys.add(pf);
            }
            resultEntity.putResult(item, useNoApplys);

        }
    }

}

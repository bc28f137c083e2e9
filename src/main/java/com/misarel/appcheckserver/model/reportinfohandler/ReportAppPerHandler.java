/*
 * Builds the permission-check section of a report. Each permission the app declares becomes a
 * front-end entry marked used or unused, and each of those is then turned into a screen entry with
 * a sensitivity string. The resulting list is sorted so that used entries come first. getResult
 * calls getUseSenPermission and then getScreenPermissions, and both look up the same
 * sensitive-permission map using the key from StaticScanningUtil.getPer.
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
import java.util.Map;
import java.util.Set;

/**
 * @Description: 权限检测(结果集)
 */
public class ReportAppPerHandler implements ReportAppInfoListReturnHandler {

    @Override
    public void getResult(BaseController.ResultEntity resultEntity, String item, ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel) {
        // When the check-data flag is false, nothing is stored, so the item key is absent rather
        // than holding an empty list.
        if (reportAppInfoListReturnHandlerResultModel.isCheckDatasNotNull()) {
            List<PermissionFront> useSenPermission = new ArrayList<>();
            getUseSenPermission(reportAppInfoListReturnHandlerResultModel.getAppPermission(), reportAppInfoListReturnHandlerResultModel.getUsePer(), useSenPermission
                    , reportAppInfoListReturnHandlerResultModel.getSenPermissionMap());
            //准备返回的集合
            List<ScreenPermission> screenPermissions = new ArrayList<>();
            getScreenPermissions(useSenPermission, screenPermissions, reportAppInfoListReturnHandlerResultModel.getSenPermissionMap());
            //集合排序 是否使用：是 在 前
            screenPermissions.sort((u1, u2) -> {
                // The comparator only tells the two use markers apart. List.sort is stable, so
                // entries with equal markers keep the declared order. getIsUse is called on u1
                // without a null check, which works because getUseSenPermission always sets one of
                // the two markers.
                if (StaticConstant.PERMISSION_IS_USE.equals(u1.getIsUse()) && StaticConstant.PERMISSION_NO_USE.equals(u2.getIsUse())) {
                    return -1;
                } else if (u1.getIsUse().equals(u2.getIsUse())) {
                    return 0;
                } else {
                    return 1;
                }
            });
            resultEntity.putResult(item, screenPermissions);
        }
    }


    private void getScreenPermissions(List<PermissionFront> useSenPermission, List<ScreenPermission> screenPermissions, Map<String, SenPermission> senPermissionMap) {
        for (PermissionFront p : useSenPermission) {
            String per = StaticScanningUtil.getPer(p.getBehavior());
            SenPermission byBehavior = senPermissionMap.get(per);
            ScreenPermission pf = new ScreenPermission();
            pf.setBehavior(p.getBehavior());
            pf.setChinese(p.getChinese());
            pf.setLevel(p.getLeve());
            pf.setIsUse(p.getIsUse());
            // A permission with no map entry gets the not-sensitive string, so the field is never
            // left unset.
            if (byBehavior != null) {
                pf.setIsSen(byBehavior.getIsSen() == StaticConstant.SenPermissionStatus.IS_SEN ? StaticConstant.SenPermissionStatus.IS_SEN_STR : StaticConstant.SenPermissionStatus.NO_SEN_STR);
            } else {
                pf.setIsSen(StaticConstant.SenPermissionStatus.NO_SEN_STR);
            }
            screenPermissions.add(pf);
        }
    }

    /**
     * Fills useSenPermission in declared order. StaticScanningUtil.setPermissionChineseAndLeve
     * receives null when the map has no entry for the key.
     */
    private void getUseSenPermission(List<String> appPermission, Set<String> usePer, List<PermissionFront> useSenPermission, Map<String, SenPermission> senPermissionMap) {
        for (String appPer : appPermission) {
            PermissionFront pf = new PermissionFront();
            pf.setBehavior(appPer);
            String per = StaticScanningUtil.getPer(appPer);
            SenPermission byBehavior = senPermissionMap.get(per);
            StaticScanningUtil.setPermissionChineseAndLeve(pf, byBehavior);
            pf.setType(StaticConstant.PermissionFrontStatus.TYPE_USE);
            // Matching uses the full declared string, not the getPer key. A matched string is
            // removed from usePer, which is the caller's set, so that set changes in place. As a
            // result, a permission declared twice is marked used the first time and unused the
            // second.
            if (usePer.contains(appPer)) {
                usePer.remove(appPer);
                pf.setIsUse(StaticConstant.PERMISSION_IS_USE);
            } else {
                pf.setIsUse(StaticConstant.PERMISSION_NO_USE);
            }
            useSenPermission.add(pf);
        }
    }
}

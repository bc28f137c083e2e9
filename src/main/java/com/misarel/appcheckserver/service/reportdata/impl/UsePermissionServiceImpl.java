/*
 * Stores the permissions an app was seen using for one report and serves them back by report and
 * type. saveAll turns each distinct observed behavior into a TYPE_USE row. Where it applies, it
 * also adds copies typed TYPE_USE_NO_APPLY and TYPE_SEN, so getAllUsePermission can later fetch
 * the three kinds apart. Every row carries the description and level found for its behavior, plus
 * a JSON list of the SDKs seen with it.
 */
package com.misarel.appcheckserver.service.reportdata.impl;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.dao.SenPermissionDao;
import com.misarel.appcheckserver.dao.UsePermissionDao;
import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.SdkAndCount;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.model.UsePermission;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;
import com.misarel.appcheckserver.service.reportdata.UsePermissionService;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UsePermissionServiceImpl extends BaseService<UsePermission> implements UsePermissionService {

    @Autowired
    UsePermissionDao usePermissionDao;

    @Autowired
    DynamicBehaviorService dynamicBehaviorService;

    @Autowired
    private SenPermissionDao senPermissionDao;

    @Override
    public void save(UsePermission usePermission) {
        usePermissionDao.save(usePermission);
    }

    @Override
    public List<UsePermission> saveAll(ReportData reportData, Set<String> usePer, List<String> appPermission) {
        List<UsePermission> usePermissions = new LinkedList<>();
        List<UsePermission> useNoApplyPermissions = new LinkedList<>();
        List<UsePermission> senPermissions = new LinkedList<>();

        for (String ss : usePer) {
            UsePermission usePermission = new UsePermission();
            usePermission.setReportDataId(reportData.getId());
            usePermission.setBehavior(ss);

            // Lookup uses the text after the last dot, or the whole name when there is no dot.
            // Only the first match is used. With no match, the row gets Constant.CUSTOM_PERMISSION
            // and Constant.NA_LEVE.
            String per = !usePermission.getBehavior().contains(".") ? usePermission.getBehavior() :
                    usePermission.getBehavior().substring(usePermission.getBehavior().lastIndexOf(".") + 1);
            List<SenPermission> byBehavior = senPermissionDao.findByBehavior(per);
            if (byBehavior != null && byBehavior.size() > 0) {
                usePermission.setChinese(byBehavior.get(0).getChinese());
                usePermission.setLeve(byBehavior.get(0).getLeve());
            } else {
                usePermission.setChinese(Constant.CUSTOM_PERMISSION);
                usePermission.setLeve(Constant.NA_LEVE);
            }
            usePermission.setType(StaticConstant.UsePermissionConstant.TYPE_USE);
            // behaviorBody holds the SDKs seen with this behavior across the report's check data,
            // serialized to JSON.
            List<SdkAndCount> packagesSDK = dynamicBehaviorService.getAllSdk(ss, reportData.getCheckDataIds());
            Gson gson = new Gson();
            usePermission.setBehaviorBody(gson.toJson(packagesSDK));
            // 设置使用未申请权限和敏感权限
            usePermissions.add(usePermission);

            // Both helpers run only after description, level and body are set, because they copy
            // those fields into their new rows.
            isUseNoApplyPermission(appPermission, useNoApplyPermissions, ss, usePermission);
            isSenPermission(senPermissions, ss, usePermission);
        }
        // Saved as three batches. The returned list concatenates the same objects in the same
        // group order: used, then no-apply, then sensitive.
        usePermissionDao.saveAll(usePermissions);
        usePermissionDao.saveAll(useNoApplyPermissions);
        usePermissionDao.saveAll(senPermissions);
        List<UsePermission> returnPermissions = new LinkedList<>();
        returnPermissions.addAll(usePermissions);
        returnPermissions.addAll(useNoApplyPermissions);
        returnPermissions.addAll(senPermissions);
        return returnPermissions;
    }

    /**
     * Adds a copy when the behavior is not in the applied list. The match is on the full name, not
     * on the part after the last dot.
     */
    private void isUseNoApplyPermission(List<String> appPermission, List<UsePermission> useNoApplyPermissions, String ss, UsePermission usePermission) {
        if (!appPermission.contains(ss)) {
            UsePermission useNoApplyPermission = new UsePermission();
            useNoApplyPermission.setReportDataId(usePermission.getReportDataId());
            useNoApplyPermission.setBehavior(ss);
            useNoApplyPermission.setChinese(usePermission.getChinese());
            useNoApplyPermission.setLeve(usePermission.getLeve());
            useNoApplyPermission.setType(StaticConstant.UsePermissionConstant.TYPE_USE_NO_APPLY);
            useNoApplyPermission.setBehaviorBody(usePermission.getBehaviorBody());
            useNoApplyPermissions.add(useNoApplyPermission);
        }
    }

    /**
     * Adds a copy when StaticScanningUtil.isSensitives accepts the behavior.
     */
    private void isSenPermission(List<UsePermission> senPermissions, String ss, UsePermission usePermission) {
        if (StaticScanningUtil.isSensitives(ss)) {
            UsePermission senPermission = new UsePermission();
            senPermission.setReportDataId(usePermission.getReportDataId());
            senPermission.setBehavior(ss);
            senPermission.setChinese(usePermission.getChinese());
            senPermission.setLeve(usePermission.getLeve());
            senPermission.setType(StaticConstant.UsePermissionConstant.TYPE_SEN);
            senPermission.setBehaviorBody(usePermission.getBehaviorBody());
            senPermissions.add(senPermission);
        }
    }

    @Override
    public List<UsePermission> getAllUsePermission(Long reportDataId, String type) {
        return usePermissionDao.findAllByReportDataIdAndType(reportDataId, type);
    }

    /**
     * saveAll can store up to three rows per behavior that differ only in type, so one report and
     * behavior pair is not unique across types.
     */
    @Override
    public UsePermission getUsePermission(Long reportDataId, String behavior) {
        return usePermissionDao.findByReportDataIdAndBehavior(reportDataId, behavior);
    }
}

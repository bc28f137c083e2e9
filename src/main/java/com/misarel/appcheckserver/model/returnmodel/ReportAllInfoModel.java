/*
 * Holds everything shown for one app test report: when it was last tested, which market it belongs
 * to, the shared title info, static and dynamic permission counts, and lists of sensitive
 * behaviours, permission uses and URL statistics. It is a plain bean of getters and setters.
 * Nothing here derives the counts from the lists, so each value is only what the caller set.
 */
package com.misarel.appcheckserver.model.returnmodel;

import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.UsePermission;

import java.util.List;

/**
 * All fields start as null until set, including the counts and lists.
 */
public class ReportAllInfoModel {

    /**
     * Kept as a plain string, so no date format is checked here.
     */
    private String testTime;//上次测试时间
    private String type;//测试报告所属（应用市场）
    private AppTitleInfo appTitleInfo;//封装动静态测试日志公共部分
    /**
     * The four counts are Integer, not int, so a count that was never set reads as null rather
     * than 0.
     */
    private Integer applyPermissionSize;//应用申请权限数（静态）
    private Integer applyPermissionSenSize;//应用申请敏感权限数（静态）
    private Integer usePermissionSize;//应用使用权限数（动态）
    private Integer usePermissionSenSize;//应用使用敏感权限数（动态）
    private List<PermissionFront> useSenPermission;//敏感行为信息
    private List<UsePermission> useNoApplys;//隐私收集
    /**
     * These three lists share the element type UsePermission; only the field they are stored in
     * tells them apart.
     */
    private List<UsePermission> useApplys;//超范围权限使用
    private List<UsePermission> senPermission;//敏感权限申请
    private List<UrlFront> urlCount;//url统计



    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AppTitleInfo getAppTitleInfo() {
        return appTitleInfo;
    }

    public void setAppTitleInfo(AppTitleInfo appTitleInfo) {
        this.appTitleInfo = appTitleInfo;
    }

    public Integer getApplyPermissionSize() {
        return applyPermissionSize;
    }

    public void setApplyPermissionSize(Integer applyPermissionSize) {
        this.applyPermissionSize = applyPermissionSize;
    }

    public Integer getApplyPermissionSenSize() {
        return applyPermissionSenSize;
    }

    public void setApplyPermissionSenSize(Integer applyPermissionSenSize) {
        this.applyPermissionSenSize = applyPermissionSenSize;
    }

    public Integer getUsePermissionSize() {
        return usePermissionSize;
    }

    public void setUsePermissionSize(Integer usePermissionSize) {
        this.usePermissionSize = usePermissionSize;
    }

    public Integer getUsePermissionSenSize() {
        return usePermissionSenSize;
    }

    public void setUsePermissionSenSize(Integer usePermissionSenSize) {
        this.usePermissionSenSize = usePermissionSenSize;
    }

    public List<PermissionFront> getUseSenPermission() {
        return useSenPermission;
    }

    /**
     * Each list setter stores the given reference as is, so later changes to that list show
     * through this object.
     */
    public void setUseSenPermission(List<PermissionFront> useSenPermission) {
        this.useSenPermission = useSenPermission;
    }

    public List<UsePermission> getUseNoApplys() {
        return useNoApplys;
    }

    public void setUseNoApplys(List<UsePermission> useNoApplys) {
        this.useNoApplys = useNoApplys;
    }

    public List<UsePermission> getUseApplys() {
        return useApplys;
    }

    public void setUseApplys(List<UsePermission> useApplys) {
        this.useApplys = useApplys;
    }

    public List<UsePermission> getSenPermission() {
        return senPermission;
    }

    public void setSenPermission(List<UsePermission> senPermission) {
        this.senPermission = senPermission;
    }

    public List<UrlFront> getUrlCount() {
        return urlCount;
    }

    public void setUrlCount(List<UrlFront> urlCount) {
        this.urlCount = urlCount;
    }
}

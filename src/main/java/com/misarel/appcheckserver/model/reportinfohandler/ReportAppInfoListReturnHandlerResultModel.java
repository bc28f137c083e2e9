/*
 * Shared input for the report handlers, filled by the caller before any handler runs. Every
 * handler shown reads checkDatasNotNull as a gate. The cookie handler also needs pictureFinish and
 * reads cookies. The app-list handler reads appGetLists. The IO directory handler reads
 * ioDynamicBehavior. Getters return the live collections, so anything that changes them in place
 * changes what later handlers see, and setters swap in a new reference.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.model.AppGetList;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.Cookie;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.OtherSdk;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;
import com.misarel.appcheckserver.service.wordmatch.PictureService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportAppInfoListReturnHandlerResultModel {
    private AppTitleInfo appTitleInfo;
    /**
     * False by default, so handlers put nothing until the caller sets it true.
     */
    private boolean checkDatasNotNull = false;
    /**
     * False by default; the cookie handler also waits for this flag.
     */
    private boolean pictureFinish = false;
    private List<String> appPermission = new ArrayList<String>();
    private List<OtherSdk> otherSdkList = new ArrayList<OtherSdk>();
    /**
     * A set, so adding the same permission name twice keeps one entry.
     */
    private Set<String> usePer = new HashSet<String>();
    private List<PermissionFront> usePermission = new ArrayList<PermissionFront>();
    private List<UrlFront> useUrl = new ArrayList<UrlFront>();
    /**
     * Source for the app-list report; each record's detail must be a JSON list for that handler to
     * parse.
     */
    private List<AppGetList> appGetLists = new ArrayList<AppGetList>();
    /**
     * One entry per key; putting the same key again replaces the earlier value.
     */
    private Map<String, SenPermission> senPermissionMap = new HashMap<String, SenPermission>();
    /**
     * Returned as they are by the cookie handler once both flags are true.
     */
    private List<Cookie> cookies = new ArrayList<Cookie>();
    /**
     * Starts empty rather than null.
     */
    private String checkids = "";

    /**
     * Held, not created here; stays null until the caller sets it.
     */
    private PictureService pictureService;
    /**
     * Held, not created here; stays null until the caller sets it.
     */
    private DynamicBehaviorService dynamicBehaviorService;
    /**
     * Each detail is parsed as IoBeans JSON by the IO directory handler.
     */
    private List<DynamicBehavior> ioDynamicBehavior = new ArrayList<>();

    public List<DynamicBehavior> getIoDynamicBehavior() {
        return ioDynamicBehavior;
    }

    public void setIoDynamicBehavior(List<DynamicBehavior> ioDynamicBehavior) {
        this.ioDynamicBehavior = ioDynamicBehavior;
    }

    public AppTitleInfo getAppTitleInfo() {
        return appTitleInfo;
    }

    public void setAppTitleInfo(AppTitleInfo appTitleInfo) {
        this.appTitleInfo = appTitleInfo;
    }

    public PictureService getPictureService() {
        return pictureService;
    }

    public void setPictureService(PictureService pictureService) {
        this.pictureService = pictureService;
    }

    public boolean isCheckDatasNotNull() {
        return checkDatasNotNull;
    }

    public void setCheckDatasNotNull(boolean checkDatasNotNull) {
        this.checkDatasNotNull = checkDatasNotNull;
    }

    public boolean isPictureFinish() {
        return pictureFinish;
    }

    public void setPictureFinish(boolean pictureFinish) {
        this.pictureFinish = pictureFinish;
    }

    public List<String> getAppPermission() {
        return appPermission;
    }

    public void setAppPermission(List<String> appPermission) {
        this.appPermission = appPermission;
    }

    public List<OtherSdk> getOtherSdkList() {
        return otherSdkList;
    }

    public void setOtherSdkList(List<OtherSdk> otherSdkList) {
        this.otherSdkList = otherSdkList;
    }

    public Set<String> getUsePer() {
        return usePer;
    }

    public void setUsePer(Set<String> usePer) {
        this.usePer = usePer;
    }

    public List<PermissionFront> getUsePermission() {
        return usePermission;
    }

    public void setUsePermission(List<PermissionFront> usePermission) {
        this.usePermission = usePermission;
    }

    public List<UrlFront> getUseUrl() {
        return useUrl;
    }

    public void setUseUrl(List<UrlFront> useUrl) {
        this.useUrl = useUrl;
    }

    public List<AppGetList> getAppGetLists() {
        return appGetLists;
    }

    public void setAppGetLists(List<AppGetList> appGetLists) {
        this.appGetLists = appGetLists;
    }

    public Map<String, SenPermission> getSenPermissionMap() {
        return senPermissionMap;
    }

    public void setSenPermissionMap(Map<String, SenPermission> senPermissionMap) {
        this.senPermissionMap = senPermissionMap;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    public String getCheckids() {
        return checkids;
    }

    public void setCheckids(String checkids) {
        this.checkids = checkids;
    }

    public DynamicBehaviorService getDynamicBehaviorService() {
        return dynamicBehaviorService;
    }

    public void setDynamicBehaviorService(DynamicBehaviorService dynamicBehaviorService) {
        this.dynamicBehaviorService = dynamicBehaviorService;
    }
}

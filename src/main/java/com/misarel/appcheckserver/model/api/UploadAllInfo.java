/*
 * Collects everything uploaded for one checked APK: APK and title info, check data, static
 * permissions, SDK names and the CSV beans parsed from the upload. setCursorCsvBeans folds cursor
 * beans into a map from param to data. packageDynamicBehaviors then builds a DynamicBehavior from
 * each dynamic behavior CSV bean, passes that map to each one, and drops IO entries that have no
 * detail. Only the setter fills the map, so cursor beans must be set before packaging if the map
 * is to hold their data when the behaviors are built.
 */
package com.misarel.appcheckserver.model.api;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.model.ApkInfo;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.StaticPermission;
import com.misarel.appcheckserver.model.csv.DynamicBehaviorCsvBean;
import com.misarel.appcheckserver.model.csv.SummaryCsvBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName UploadAllInfo
 * @Description 上传的全部检测信息
 */
public class UploadAllInfo {
    private static Logger log = LoggerFactory.getLogger(UploadAllInfo.class);
    private String apkSavePath;
    /**
     * apk 唯一-文件名
     */
    private String onlyFileMd5;
    /**
     * 检测后 apk 的路径
     */
    private String newApkPath;
    private ApkInfo apkInfo;
    private AppTitleInfo appTitleInfo;
    private CheckData checkData;
    /**
     * Filled by packageDynamicBehaviors; the setter replaces the whole list.
     */
    private List<DynamicBehavior> dynamicBehaviors = new ArrayList<DynamicBehavior>();
    private List<String> checkDataInfo = new ArrayList<String>();
    // 静态权限
    private List<StaticPermission> staticPers = new ArrayList<StaticPermission>();
    private List<String> sdkInfos = new ArrayList<String>();

    private SummaryCsvBean summaryCsvBean;
    private List<DynamicBehaviorCsvBean> dynamicBehaviorCsvBeans = new ArrayList<>();
    /**
     * cursor行为
     */
    private List<DynamicBehaviorCsvBean> cursorCsvBeans = new ArrayList<>();
    /**
     * Keyed by cursor param, holding the comma-joined data of every cursor bean with that param;
     * it is never cleared, so repeated setCursorCsvBeans calls keep extending earlier values.
     */
    private Map<String, String> hashMap = new HashMap<>(16);

    public List<DynamicBehaviorCsvBean> getCursorCsvBeans() {
        return cursorCsvBeans;
    }

    /**
     * 合并相同param的cursor行为data字段
     */
    public void setCursorCsvBeans(List<DynamicBehaviorCsvBean> cursorCsvBeans) {
        if(CollectionUtils.isNotEmpty(cursorCsvBeans)){
            cursorCsvBeans.forEach(csvBean->{
                String data = csvBean.getData();
                // Newest data goes first: for param p with data a and then b, the map ends with p
                // mapped to "b,a".
                if(hashMap.containsKey(csvBean.getParam())){
                    String olddata = hashMap.get(csvBean.getParam());
                    data = data + "," + olddata;
                }
                hashMap.put(csvBean.getParam(), data);
            });
        }
        // The list is stored as given; merging only reads the beans and does not change them.
        this.cursorCsvBeans = cursorCsvBeans;
    }

    public AppTitleInfo getAppTitleInfo() {
        return appTitleInfo;
    }

    public void setAppTitleInfo(AppTitleInfo appTitleInfo) {
        this.appTitleInfo = appTitleInfo;
    }

    public String getOnlyFileMd5() {
        return onlyFileMd5;
    }

    public void setOnlyFileMd5(String onlyFileMd5) {
        this.onlyFileMd5 = onlyFileMd5;
    }

    public String getNewApkPath() {
        return newApkPath;
    }

    public void setNewApkPath(String newApkPath) {
        this.newApkPath = newApkPath;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public List<DynamicBehavior> getDynamicBehaviors() {
        return dynamicBehaviors;
    }

    public void setDynamicBehaviors(List<DynamicBehavior> dynamicBehaviors) {
        this.dynamicBehaviors = dynamicBehaviors;
    }

    public List<String> getCheckDataInfo() {
        return checkDataInfo;
    }

    public void setCheckDataInfo(List<String> checkDataInfo) {
        this.checkDataInfo = checkDataInfo;
    }

    public List<StaticPermission> getStaticPers() {
        return staticPers;
    }

    public void setStaticPers(List<StaticPermission> staticPers) {
        this.staticPers = staticPers;
    }

    public List<String> getSdkInfos() {
        return sdkInfos;
    }

    public void setSdkInfos(List<String> sdkInfos) {
        this.sdkInfos = sdkInfos;
    }

    public String getApkSavePath() {
        return apkSavePath;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }

    public SummaryCsvBean getSummaryCsvBean() {
        return summaryCsvBean;
    }

    public void setSummaryCsvBean(SummaryCsvBean summaryCsvBean) {
        this.summaryCsvBean = summaryCsvBean;
    }

    public List<DynamicBehaviorCsvBean> getDynamicBehaviorCsvBeans() {
        return dynamicBehaviorCsvBeans;
    }

    public void setDynamicBehaviorCsvBeans(List<DynamicBehaviorCsvBean> dynamicBehaviorCsvBeans) {
        this.dynamicBehaviorCsvBeans = dynamicBehaviorCsvBeans;
    }

    public CheckData getCheckData() {
        return checkData;
    }

    public void setCheckData(CheckData checkData) {
        this.checkData = checkData;
    }

    public String getAppNameAppendAppVersion(){
        // Joins name and version with no separator, so Foo and 1.2 give Foo1.2; apkInfo must be
        // set first or this throws NullPointerException.
        return apkInfo.getAppName() + apkInfo.getAppVersion();
    }

    public void packageDynamicBehaviors(){
        // Appends to dynamicBehaviors without clearing it, so each call adds the built behaviors
        // again.
        dynamicBehaviorCsvBeans.forEach(dynamicBehaviorCsvBean -> {
            try {
                DynamicBehavior dynamicBehavior = new DynamicBehavior(dynamicBehaviorCsvBean, hashMap);
                //类型为 4 且详情为空时，过滤该条动态行为
                boolean isRight = dynamicBehavior.getType() != Constant.DYNAMIC_BEHAVIOR_IO || (dynamicBehavior.getType() == Constant.DYNAMIC_BEHAVIOR_IO && StringUtils.isNotEmpty(dynamicBehavior.getDetail()));
                if (isRight) {
                    dynamicBehaviors.add(dynamicBehavior);
                }
            } catch (UnsupportedEncodingException e) {
                // A bean that fails decoding is logged with its param and skipped, and the loop
                // goes on with the other beans.
                log.error("[异常数据,url解码失败],{}",dynamicBehaviorCsvBean.getParam(),e);
            }
        });
    }
}

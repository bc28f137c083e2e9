/*
 * Mutable bean holding what was read from one APK file: names, package, version, size, MD5 and
 * SHA-1 digests, icon, signing info, a certificate flag and SDK levels. AppTitleInfo reads it to
 * build its stored record.
 */
package com.misarel.appcheckserver.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.util.apkparser.ApkParser;

import java.util.Date;

public class ApkInfo {

    private String appName;
    private String apkName;
    private String appUuidName;
    private String appPackageName;
    private String appVersion;
    private Long versionCode;
    /**
     * Raw size that AppTitleInfo divides by StaticConstant.UNIT_LENGTH and labels with the KB
     * suffix; it must be set before that conversion, because the unboxing cast there fails on
     * null.
     */
    private Long appSize;
    private String appMd5;
    private String appSha1;
    private String appIcon;
    /**
     * May stay null; AppTitleInfo then writes a blank issuer and subject instead of reading it.
     */
    private ApkParser.ApkSignInfo apkSign;
    /**
     * Primitive, so it is false until setHasCert is called.
     */
    private boolean hasCert;
    private String certMd5;
    /**
     * Both SDK levels start at 0 so the int getters below can unbox them even when the setters are
     * never called.
     */
    private Integer sdkVersion = 0;
    private Integer targetSdkVersion = 0;
    /**
     * fastjson writes this Date as text in the Constant.FormatType.YYYY_MM_DD_HH_MM_SS pattern
     * rather than as a number.
     */
    @JSONField(format = Constant.FormatType.YYYY_MM_DD_HH_MM_SS)
    private Date t_commit;

    public String getCertMd5() {
        return certMd5;
    }

    public void setCertMd5(String certMd5) {
        this.certMd5 = certMd5;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public boolean isHasCert() {
        return hasCert;
    }

    public void setHasCert(boolean hasCert) {
        this.hasCert = hasCert;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUuidName() {
        return appUuidName;
    }

    public void setAppUuidName(String appUuidName) {
        this.appUuidName = appUuidName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Long getAppSize() {
        return appSize;
    }

    public void setAppSize(Long appSize) {
        this.appSize = appSize;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public String getAppSha1() {
        return appSha1;
    }

    public void setAppSha1(String appSha1) {
        this.appSha1 = appSha1;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public ApkParser.ApkSignInfo getApkSign() {
        return apkSign;
    }

    public void setApkSign(ApkParser.ApkSignInfo apkSign) {
        this.apkSign = apkSign;
    }

    public Long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    public Date getT_commit() {
        return t_commit;
    }

    public void setT_commit(Date t_commit) {
        this.t_commit = t_commit;
    }

    /**
     * Returns int by unboxing, so after setSdkVersion(null) this call throws NullPointerException.
     */
    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(Integer sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Same unboxing as getSdkVersion: a null target level passed to the setter makes this call
     * throw.
     */
    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public void setTargetSdkVersion(Integer targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    /**
     * Covers the fields through t_commit; sdkVersion and targetSdkVersion do not appear in the
     * text.
     */
    @Override
    public String toString() {
        return "ApkInfo [appName=" + appName + ", apkName=" + apkName
                + ", appUuidName=" + appUuidName + ", appPackageName="
                + appPackageName + ", appVersion=" + appVersion
                + ", versionCode=" + versionCode + ", appSize=" + appSize
                + ", appMd5=" + appMd5 + ", appSha1=" + appSha1 + ", appIcon="
                + appIcon + ", apkSign=" + apkSign + ", hasCert=" + hasCert
                + ", certMd5=" + certMd5 + ", t_commit=" + t_commit + "]";
    }

}

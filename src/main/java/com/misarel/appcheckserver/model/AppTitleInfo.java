/*
 * Maps one row of t_app_info and builds it from an analysed APK. The two derived constructors read
 * the parsed ApkInfo, the uploading User's customer id and the JobContext, and turn them into
 * display-ready text: a size string with a KB suffix, a report id from the app name and version,
 * an issuer/subject signature line, the manifest's SDK levels and a packer status from
 * PackerUtils. The other constructor and the setters store values as given, and the database
 * supplies the id on insert.
 */
package com.misarel.appcheckserver.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.model.api.UploadAllInfo;
import com.misarel.appcheckserver.model.base.BaseModel;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.apkparser.PackerUtils;
import com.misarel.appcheckserver.util.behavior.JobContext;
import com.misarel.platform.usermgr.model.User;

import java.text.NumberFormat;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "t_app_info")
public class AppTitleInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY generation leaves id null until the database assigns it on insert; none of the
     * constructors set it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String appName;
    private String apkName;
    @JSONField(format = Constant.FormatType.YYYY_MM_DD_HH_MM_SS)
    private Date creationTime;
    private String reportId;
    private String packageName;
    /**
     * Stored as formatted text, a number followed by the KB suffix, not as a numeric column.
     */
    private String appSize;
    private String appVersion;
    private String appMd5;
    /**
     * Held as "issuer:<issuer>;subject:<subject>", with both values blank when the APK had no
     * signing info.
     */
    private String signInfo;
    private int minSdk;
    private int targetSdk;
    private String onlyFileMd5;
    private String base64;
    /**
     * Transient, so it is never written to t_app_info and is null on entities loaded from the
     * database.
     */
    @Transient
    private String checkEnvironment;
    private String path;
    /**
     * Holds the literal "已加固" or "未加固" chosen by the packer branch in the derived constructors;
     * packerName is filled only in the "已加固" cases.
     */
    private String packerStatus;
    private String packerName;
    private Long customerId;

    public AppTitleInfo() {
    }

    /**
     * Assigns every field as passed without deriving anything; id is still left for the database.
     */
    public AppTitleInfo(String appName, String apkName, Date creationTime, String reportId, String packageName, String appSize, String appVersion, String appMd5, String signInfo, int minSdk, int targetSdk, String onlyFileMd5, String base64, String checkEnvironment, String path, String packerStatus, String packerName, Long customerId) {
        this.appName = appName;
        this.apkName = apkName;
        this.creationTime = creationTime;
        this.reportId = reportId;
        this.packageName = packageName;
        this.appSize = appSize;
        this.appVersion = appVersion;
        this.appMd5 = appMd5;
        this.signInfo = signInfo;
        this.minSdk = minSdk;
        this.targetSdk = targetSdk;
        this.onlyFileMd5 = onlyFileMd5;
        this.base64 = base64;
        this.checkEnvironment = checkEnvironment;
        this.path = path;
        this.packerStatus = packerStatus;
        this.packerName = packerName;
        this.customerId = customerId;
    }

    /**
     * Needs a non-null ApkInfo inside uploadAllInfo, a non-null User and a JobContext whose
     * manifest info is present, since each is dereferenced without a check; the APK path and file
     * MD5 come from the upload wrapper.
     */
    public AppTitleInfo(UploadAllInfo uploadAllInfo, User byUsername, JobContext jobContext) {
        ApkInfo apkInfo = uploadAllInfo.getApkInfo();
        this.appName = apkInfo.getAppName();
        this.apkName = apkInfo.getApkName();
        this.customerId = byUsername.getCustomerId();
        this.appMd5 = apkInfo.getAppMd5();
        // NumberFormat.getInstance follows the default locale, so grouping and decimal marks vary
        // with it; the division runs in float and rounds to at most BEHIND_POINT_SIZE fraction
        // digits, so a quotient of 1234.5678 with a limit of 2 prints as 1,234.57 in an English
        // locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(Constant.SizeUnit.BEHIND_POINT_SIZE);
        this.appSize = numberFormat.format((float) apkInfo.getAppSize() / (float) StaticConstant.UNIT_LENGTH) + Constant.SizeUnit.KB;
        // The report id is MyFileUtils.getBase64 applied to the upload's name-plus-version string,
        // so records for the same name and version get the same input.
        this.reportId = MyFileUtils.getBase64(uploadAllInfo.getAppNameAppendAppVersion());
        this.appVersion = apkInfo.getAppVersion();
        this.onlyFileMd5 = uploadAllInfo.getOnlyFileMd5();
        this.packageName = apkInfo.getAppPackageName();
        this.path = uploadAllInfo.getNewApkPath();
        this.minSdk = jobContext.getManifestInfo().getMinSDK();
        this.targetSdk = jobContext.getManifestInfo().getTargetSDK();
        // A missing signature yields the placeholder with an empty issuer and subject rather than
        // a null field.
        if (apkInfo.getApkSign() != null) {
            this.signInfo = "issuer:" + apkInfo.getApkSign().getIssuer() + ";subject:" + apkInfo.getApkSign().getSubject();
        } else {
            this.signInfo = "issuer: ;subject: ";
        }
        // Known packer keys are tested first, so a key that both checks accept gets the registry
        // name; an unknown packer is still marked "已加固" but named "未识别", and anything else is
        // "未加固" with packerName left null.
        if (PackerUtils.isKnownPacker(jobContext.getPacker())) {
            String packerName = PackerUtils.getPackerInfoByKey(jobContext.getPacker()).getName();
            this.packerStatus = "已加固";
            this.packerName = packerName;
        } else if (PackerUtils.isUnknownPacker(jobContext.getPacker())) {
            this.packerStatus = "已加固";
            this.packerName = "未识别";
        } else {
            this.packerStatus = "未加固";
        }
    }

    /**
     * Same derivation as the constructor above, but the file MD5 and new APK path are passed in
     * separately, and the report id input is built here by concatenating app name and version;
     * string concatenation turns a null name or version into the text "null".
     */
    public AppTitleInfo(ApkInfo apkInfo, User byUsername, JobContext jobContext, String onlyFileMd5, String newApkPath) {
        this.appName = apkInfo.getAppName();
        this.apkName = apkInfo.getApkName();
        this.customerId = byUsername.getCustomerId();
        this.appMd5 = apkInfo.getAppMd5();
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(Constant.SizeUnit.BEHIND_POINT_SIZE);
        this.appSize = numberFormat.format((float) apkInfo.getAppSize() / (float) StaticConstant.UNIT_LENGTH) + Constant.SizeUnit.KB;
        this.reportId = MyFileUtils.getBase64(apkInfo.getAppName() + apkInfo.getAppVersion());
        this.appVersion = apkInfo.getAppVersion();
        this.onlyFileMd5 = onlyFileMd5;
        this.packageName = apkInfo.getAppPackageName();
        this.path = newApkPath;
        // getManifestInfo must return non-null here; its min and target SDK values are copied into
        // the int columns.
        this.minSdk = jobContext.getManifestInfo().getMinSDK();
        this.targetSdk = jobContext.getManifestInfo().getTargetSDK();
        if (apkInfo.getApkSign() != null) {
            this.signInfo = "issuer:" + apkInfo.getApkSign().getIssuer() + ";subject:" + apkInfo.getApkSign().getSubject();
        } else {
            this.signInfo = "issuer: ;subject: ";
        }
        if (PackerUtils.isKnownPacker(jobContext.getPacker())) {
            String packerName = PackerUtils.getPackerInfoByKey(jobContext.getPacker()).getName();
            this.packerStatus = "已加固";
            this.packerName = packerName;
        } else if (PackerUtils.isUnknownPacker(jobContext.getPacker())) {
            this.packerStatus = "已加固";
            this.packerName = "未识别";
        } else {
            this.packerStatus = "未加固";
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public String getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public int getTargetSdk() {
        return targetSdk;
    }

    public void setTargetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public String getCheckEnvironment() {
        return checkEnvironment;
    }

    public void setCheckEnvironment(String checkEnvironment) {
        this.checkEnvironment = checkEnvironment;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getPackerStatus() {
        return packerStatus;
    }

    public void setPackerStatus(String packerStatus) {
        this.packerStatus = packerStatus;
    }

    public String getOnlyFileMd5() {
        return onlyFileMd5;
    }

    public void setOnlyFileMd5(String onlyFileMd5) {
        this.onlyFileMd5 = onlyFileMd5;
    }

    public String getPackerName() {
        return packerName;
    }

    public void setPackerName(String packerName) {
        this.packerName = packerName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    /**
     * Lists the persistent fields plus checkEnvironment up to packerStatus; packerName, customerId
     * and base64 are not printed.
     */
    @Override
    public String toString() {
        return "AppTitleInfo{" +
                "id=" + id +
                ", appName='" + appName + '\'' +
                ", apkName='" + apkName + '\'' +
                ", creationTime=" + creationTime +
                ", reportId='" + reportId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appSize='" + appSize + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appMd5='" + appMd5 + '\'' +
                ", signInfo='" + signInfo + '\'' +
                ", minSdk=" + minSdk +
                ", targetSdk=" + targetSdk +
                ", onlyFileMd5='" + onlyFileMd5 + '\'' +
                ", checkEnvironment='" + checkEnvironment + '\'' +
                ", path='" + path + '\'' +
                ", packerStatus='" + packerStatus + '\'' +
                '}';
    }
}

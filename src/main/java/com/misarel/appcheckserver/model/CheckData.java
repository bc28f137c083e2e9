/*
 * Builds and holds one persisted check record (table t_check_data) for an uploaded app test run.
 * The upload constructor takes several things from different sources. It copies the uploading
 * user's ids. It takes tester, test id, OS version and uuid from the summary CSV bean. It derives
 * a start time and an elapsed-time string from the bean's begin and end stamps. It copies app
 * name, MD5, version, report id and the stored package path from the upload. Plain fields map to
 * columns, while the three transient values are set only through setters and travel with the
 * object.
 */
package com.misarel.appcheckserver.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.model.api.UploadAllInfo;
import com.misarel.appcheckserver.model.base.BaseModel;
import com.misarel.appcheckserver.model.csv.SummaryCsvBean;
import com.misarel.platform.usermgr.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "t_check_data")
public class CheckData extends BaseModel {
    private static final Logger log = LoggerFactory.getLogger(CheckData.class);
    private static final long serialVersionUID = 1L;
    /**
     * Assigned by the persistence provider's AUTO strategy, so it stays null until the entity is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;
    /**
     * 记录标识
     */
    private String recodeTag;
    /**
     * 测试人
     */
    private String testPerson;
    /**
     * 测试时间
     */
    @JSONField(format = Constant.FormatType.YYYY_MM_DD_HH_MM_SS)
    private Date testTime;
    /**
     * 检测所用时间
     * 时、分、秒	HH:mm:ss
     */
    private String continueTime;
    /**
     * 报告id
     */
    private String reportId;
    /**
     * 安装包路径
     */
    private String packagePath;
    /**
     * 是否删除,0未删、1删除
     */
    private Integer delFlag = 0;
    /**
     * apkMd5
     */
    private String apkMd5;
    /**
     * 创建时间
     */
    @JSONField(format = Constant.FormatType.YYYY_MM_DD_HH_MM_SS)
    private Date createTime;
    /**
     * app名称
     */
    private String apkName;
    /**
     * app版本
     */
    private String apkVersion;
    /**
     * 检测环境
     */
    private String checkEnvironment;
    /**
     * 客户id
     */
    private Long customerId;
    /**
     * 用户id
     */
    private Long userId;
    /**
     * 唯一标识
     */
    private String onlyUuid;
    /**
     * 证明图片生成状态
     * 0为未完成，1位完成
     */
    @Column(name = "pitcher_status",
            columnDefinition = "int(2) DEFAULT '0' COMMENT '证明图片生成状态" +
                    "0为未完成，1位完成'")
    private Integer pitcherStatus;

    /**
     * Not mapped to a column: behaviorCount, urlCount and reportIndex are only set through their
     * setters and are null again whenever the entity is reloaded.
     */
    @Transient
    private Integer behaviorCount;
    @Transient
    private Integer urlCount;
    @Transient
    private Long reportIndex;

    /**
     * No-arg constructor used by JPA to instantiate rows read from the table.
     */
    public CheckData() {
    }

    /**
     * Every argument is dereferenced without a check, so byUser, uploadAllInfo and both its
     * summary and title beans must be non-null or a NullPointerException escapes. id and
     * createTime are not set here, and delFlag keeps its initial 0.
     */
    public CheckData(User byUser, UploadAllInfo uploadAllInfo) {
        this.userId = byUser.getId();
        this.customerId = byUser.getCustomerId();
        // Set on the object itself, so a newly uploaded record always starts at 0, the
        // not-finished state described on the field's column definition.
        this.pitcherStatus = 0;
        SummaryCsvBean summaryCsvBean = uploadAllInfo.getSummaryCsvBean();
        this.testPerson = summaryCsvBean.getUserName();
        this.recodeTag = summaryCsvBean.getTestId();
        this.checkEnvironment = summaryCsvBean.getOsVersion();
        this.onlyUuid = summaryCsvBean.getUuid();
        try {
            // A fresh formatter per construction, since SimpleDateFormat is not thread-safe; it
            // parses both the begin and end stamps in the compact pattern from Constant.
            SimpleDateFormat simple =new SimpleDateFormat(Constant.FormatType.YYYYMMDDHHMMSS);
            this.testTime = simple.parse(summaryCsvBean.getBeginTime());
            // A null or empty end stamp means no duration can be computed, so the unknown marker
            // from Constant is stored in place of a time.
            if (summaryCsvBean.getEndTime() == null || !StringUtils.isNotEmpty(summaryCsvBean.getEndTime())) {
                this.continueTime = Constant.TIME_COUNT_UNKNOW;
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(Constant.FormatType.HH_MM_SS);
                // The millisecond difference is formatted as if it were an instant after the
                // epoch, and pinning the zone to GMT+0 keeps the server's offset from being added.
                // For example, a begin of 10:00:00 and an end of 11:02:05 on the same day differ
                // by 3,725,000 ms, which prints as 01:02:05.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                // Begin is parsed again here rather than reusing testTime, and a parse failure of
                // either stamp jumps straight to the catch block.
                Long between = simple.parse(summaryCsvBean.getEndTime()).getTime() - simple.parse(summaryCsvBean.getBeginTime()).getTime();
                this.continueTime = sdf.format(between);
            }
        } catch (ParseException e) {
            log.error("test_time format failed", e);
            // Any parse failure sets testTime to the current time, even when the begin stamp had
            // already parsed and only the end stamp failed. It also sets the duration to the
            // unknown marker, so construction still completes.
            this.testTime = new Date();
            this.continueTime = Constant.TIME_COUNT_UNKNOW;
        }
        // App identity fields come from the title info, while the package path comes from the
        // upload object itself.
        AppTitleInfo appTitleInfo = uploadAllInfo.getAppTitleInfo();
        this.apkName = appTitleInfo.getAppName();
        this.apkMd5 = appTitleInfo.getAppMd5();
        this.apkVersion = appTitleInfo.getAppVersion();
        this.reportId = appTitleInfo.getReportId();
        this.packagePath = uploadAllInfo.getNewApkPath();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecodeTag() {
        return recodeTag;
    }

    public void setRecodeTag(String recodeTag) {
        this.recodeTag = recodeTag;
    }

    public Date getTestTime() {

        return testTime;
    }

    public Integer getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setTestTime(Date testTime) {
        this.testTime = testTime;
    }

    public String getTestPerson() {
        return testPerson;
    }

    public void setTestPerson(String testPerson) {
        this.testPerson = testPerson;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getCheckEnvironment() {
        return checkEnvironment;
    }

    public void setCheckEnvironment(String checkEnvironment) {
        this.checkEnvironment = checkEnvironment;
    }

    public Integer getBehaviorCount() {
        return behaviorCount;
    }

    public void setBehaviorCount(Integer behaviorCount) {
        this.behaviorCount = behaviorCount;
    }

    public Integer getUrlCount() {
        return urlCount;
    }

    public void setUrlCount(Integer urlCount) {
        this.urlCount = urlCount;
    }

    public Long getReportIndex() {
        return reportIndex;
    }

    public void setReportIndex(Long reportIndex) {
        this.reportIndex = reportIndex;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getOnlyUuid() {
        return onlyUuid;
    }

    public void setOnlyUuid(String onlyUuid) {
        this.onlyUuid = onlyUuid;
    }

    public Integer getPitcherStatus() {
        return pitcherStatus;
    }

    public void setPitcherStatus(Integer pitcherStatus) {
        this.pitcherStatus = pitcherStatus;
    }

    @Override
    public String toString() {
        // Includes the transient counters alongside the persisted columns.
        return "CheckData{" +
                "id=" + id +
                ", recodeTag='" + recodeTag + '\'' +
                ", testPerson='" + testPerson + '\'' +
                ", testTime=" + testTime +
                ", continueTime='" + continueTime + '\'' +
                ", reportId='" + reportId + '\'' +
                ", packagePath='" + packagePath + '\'' +
                ", delFlag=" + delFlag +
                ", apkMd5='" + apkMd5 + '\'' +
                ", createTime=" + createTime +
                ", apkName='" + apkName + '\'' +
                ", apkVersion='" + apkVersion + '\'' +
                ", checkEnvironment='" + checkEnvironment + '\'' +
                ", customerId=" + customerId +
                ", userId=" + userId +
                ", onlyUuid='" + onlyUuid + '\'' +
                ", pitcherStatus=" + pitcherStatus +
                ", behaviorCount=" + behaviorCount +
                ", urlCount=" + urlCount +
                ", reportIndex=" + reportIndex +
                '}';
    }
}

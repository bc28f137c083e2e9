/*
 * JPA entity for t_report_data that holds one generated report: its identifiers, the app it
 * covers, permission counts, the check data it includes, test context, ownership and creation
 * time. All fields are wrapper types, so an unset count reads as null rather than zero, and
 * callers must check for null before doing arithmetic.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 检测报告，checkDataIds为报告包含的检测数据id（逗号分隔）
 */
@Entity
@Table(name = "t_report_data")
public class ReportData extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Database-generated key; it is separate from reportId, which is a string identifier that
     * callers set themselves.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String reportId;
    private String reportName;
    /**
     * Points to an app info row by id only; no JPA relationship is declared, so no join, fetch or
     * cascade happens through this field.
     */
    private Long appInfoId;
    /**
     * Four counters: permissions applied for and permissions used, each with a Sen variant; they
     * are stored values and are not computed from other fields here.
     */
    private Integer applyPermission;
    private Integer applyPermissionSen;
    private Integer usePermission;
    private Integer usePermissionSen;
    /**
     * One string such as 12,15,20; a reader must split it and parse each part, and nothing here
     * checks that those ids exist.
     */
    private String checkDataIds;
    /**
     * Plain text like the other list fields; this entity imposes no format on it.
     */
    private String checkDataReportIndex;
    private String checkEnvironments;
    private String testPersons;
    private String type;
    /**
     * Integer rather than boolean, so it can hold null or any number; its meaning comes only from
     * the callers that set it.
     */
    private Integer isNew;
    /**
     * Owner ids are plain numbers with no relationship mapping.
     */
    private Long customerId;
    private Long userId;
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Long getAppInfoId() {
        return appInfoId;
    }

    public void setAppInfoId(Long appInfoId) {
        this.appInfoId = appInfoId;
    }

    public Integer getApplyPermission() {
        return applyPermission;
    }

    public void setApplyPermission(Integer applyPermission) {
        this.applyPermission = applyPermission;
    }

    public Integer getApplyPermissionSen() {
        return applyPermissionSen;
    }

    public void setApplyPermissionSen(Integer applyPermissionSen) {
        this.applyPermissionSen = applyPermissionSen;
    }

    public Integer getUsePermission() {
        return usePermission;
    }

    public void setUsePermission(Integer usePermission) {
        this.usePermission = usePermission;
    }

    public Integer getUsePermissionSen() {
        return usePermissionSen;
    }

    public void setUsePermissionSen(Integer usePermissionSen) {
        this.usePermissionSen = usePermissionSen;
    }

    public String getCheckDataIds() {
        return checkDataIds;
    }

    public void setCheckDataIds(String checkDataIds) {
        this.checkDataIds = checkDataIds;
    }

    public String getCheckDataReportIndex() {
        return checkDataReportIndex;
    }

    public void setCheckDataReportIndex(String checkDataReportIndex) {
        this.checkDataReportIndex = checkDataReportIndex;
    }

    public String getCheckEnvironments() {
        return checkEnvironments;
    }

    public void setCheckEnvironments(String checkEnvironments) {
        this.checkEnvironments = checkEnvironments;
    }

    public String getTestPersons() {
        return testPersons;
    }

    public void setTestPersons(String testPersons) {
        this.testPersons = testPersons;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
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

    /**
     * Returns the stored Date itself, so changes made by the caller reach the entity.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}

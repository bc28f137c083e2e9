/*
 * Holds one permission, service or network behaviour tallied for a report (table
 * t_permission_fount), with its Chinese label, level, usage flag and count. The counting
 * constructors take the behaviour and a Long count, optionally with SDK names, and narrow the
 * count to Integer. cnSdkName, usSdkName and isSen are transient and live only on the object,
 * while sdkName is a persisted column.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "t_permission_fount")
public class PermissionFront extends BaseModel{
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id; // 权限表id

    /**
     * 权限动态行为
     */
    private String behavior;
    /**
     * 对应的中文
     */
    private String chinese;
    /**
     * 权限的等级
     */
    private String leve;
    /**
     * 次数
     */
    private Integer count;
    /**
     * 类型，是权限,服务，网络
     */
    private String type;
    /**
     * 相关报告id
     */
    private Long reportDataId;
    /**
     * 是否使用到权限 yes no
     */
    private String isUse;
    /**
     * 中文SDK名称
     */
    @Transient
    private String cnSdkName;
    /**
     * US SDK名称
     */
    @Transient
    private String usSdkName;
    /**
     * 是否是敏感权限，敏感，非敏感
     */
    @Transient
    private String isSen;

    /**
     * SDK名称
     */
    private String sdkName;

    /**
     * No-arg constructor used by JPA when loading rows.
     */
    public PermissionFront() {
    }

    /**
     * The count is narrowed by printing it and parsing the text, so 5L becomes "5" and then 5. A
     * null count gives "null", and a value above Integer.MAX_VALUE is out of range, so both throw
     * NumberFormatException.
     */
    public PermissionFront(String behavior, Long count) {
        this.behavior = behavior;
        this.count = Integer.parseInt(count + "");
    }


    /**
     * Uses the same narrowing as the two-argument constructor, and the SDK names set here are
     * transient, so they are not saved with the row.
     */
    public PermissionFront(String behavior, Long count, String cnSdkName, String usSdkName) {
        this.behavior = behavior;
        this.count = Integer.parseInt(count + "");
        this.cnSdkName = cnSdkName;
        this.usSdkName = usSdkName;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getReportDataId() {
        return reportDataId;
    }

    public void setReportDataId(Long reportDataId) {
        this.reportDataId = reportDataId;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public String getLeve() {
        return leve;
    }

    public void setLeve(String leve) {
        this.leve = leve;
    }

    public String getIsSen() {
        return isSen;
    }

    public void setIsSen(String isSen) {
        this.isSen = isSen;
    }

    @Override
    public String toString() {
        return "PermissionFront{" +
                "id=" + id +
                ", behavior='" + behavior + '\'' +
                ", chinese='" + chinese + '\'' +
                ", leve='" + leve + '\'' +
                ", count=" + count +
                ", type='" + type + '\'' +
                ", reportDataId=" + reportDataId +
                ", isUse='" + isUse + '\'' +
                ", cnSdkName='" + cnSdkName + '\'' +
                ", usSdkName='" + usSdkName + '\'' +
                ", sdkName='" + sdkName + '\'' +
                '}';
    }

    public String getCnSdkName() {
        return cnSdkName;
    }

    public void setCnSdkName(String cnSdkName) {
        this.cnSdkName = cnSdkName;
    }

    public String getUsSdkName() {
        return usSdkName;
    }

    public void setUsSdkName(String usSdkName) {
        this.usSdkName = usSdkName;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    /**
     * Only behavior is compared, so entries with different counts, types, SDKs or report ids but
     * the same behavior are equal, and a set keeps one of them. A null behavior equals only
     * another null behavior.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PermissionFront)) return false;
        PermissionFront that = (PermissionFront) o;
        return Objects.equals(behavior, that.behavior);
    }

    @Override
    public int hashCode() {
        return Objects.hash(behavior);
    }
}

/*
 * JPA entity for t_client_upload that records one uploaded client package: its type, app name,
 * package, version, storage path and creation time.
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
 * 上传的检测客户端（check）和agent的版本记录
 */
@Entity
@Table(name = "t_client_upload")
public class ClientUpload extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Identity-generated key; null before the first save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String type;
    private String appName;
    private String appPackage;
    /**
     * Version is free text, so this entity enforces no format and no ordering between versions.
     */
    private String version;
    private String path;
    /**
     * A java.util.Date with no temporal annotation here, so the column type follows the JPA
     * provider's default mapping for Date.
     */
    private Date createTime;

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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that changes it also changes
     * the entity.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}

/*
 * JPA entity for t_static_permission, with one row per permission string recorded for a report; it
 * is tied to that report by reportId and to an owner by customerId.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 静态扫描得到的app申请权限
 */
@Entity
@Table(name = "t_static_permission")
public class StaticPermission extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Identity-generated key, null until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * A string key rather than a mapped relation, so JPA cascades from a report never reach these
     * rows.
     */
    private String reportId;
    private String permission;
    private Long customerId;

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

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
}

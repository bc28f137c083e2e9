/*
 * JPA entity for table t_ad_other_sdk, one row per SDK with its name, a package list held as one
 * string, a type and an enable flag.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 广告及第三方sdk，sdk_pkgs为包名的JSON数组
 */
@Entity
@Table(name = "t_ad_other_sdk")
public class AdOtherSdk extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key filled by the database identity column on insert; it is null until the entity is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String sdk_name;

    /**
     * Stored as raw text; this entity does not parse or validate the list.
     */
    private String sdk_pkgs;

    private String type;

    private boolean enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSdk_name() {
        return sdk_name;
    }

    public void setSdk_name(String sdk_name) {
        this.sdk_name = sdk_name;
    }

    public String getSdk_pkgs() {
        return sdk_pkgs;
    }

    public void setSdk_pkgs(String sdk_pkgs) {
        this.sdk_pkgs = sdk_pkgs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A primitive boolean, so an unset row reads as false, never null; the getter is named
     * getEnable rather than isEnable.
     */
    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}

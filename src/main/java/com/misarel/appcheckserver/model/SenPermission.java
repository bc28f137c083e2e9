/*
 * Persisted permission definition in t_sen_permission, pairing a permission value with its
 * meaning, level and two 0/1 flags. The flags mark whether the permission is sensitive and whether
 * it is a default. Objects are built either empty for the persistence provider or through the
 * five-value constructor. The id is left for the provider to generate.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_sen_permission")
public class SenPermission extends BaseModel {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;     // ID

    /**
     * columnDefinition only shapes the DDL when the schema is generated from this class; it does
     * not check values at runtime.
     */
    @Column(name = "behavior",columnDefinition = "varchar(255) COMMENT '权限值'")
    private String behavior;     // 行为描述

    @Column(name = "chinese",columnDefinition = "varchar(255) COMMENT '权限含义'")
    private String chinese;     // 中文

    /**
     * The column is named leve, matching the field, so renaming either breaks the mapping to
     * existing data.
     */
    @Column(name = "leve",columnDefinition = "varchar(255) COMMENT '权限等级'")
    private String leve;   // 等级

    /**
     * As a primitive int this is 0 on a new object and is always written, so an unset flag is
     * stored as 0, never NULL.
     */
    @Column(name = "is_sen", columnDefinition = "int(2) DEFAULT 0 COMMENT '是否敏感，0为不敏感，1为敏感'")
    private int isSen;  // 是否为敏感，0为不敏感，1为敏感

    @Column(name = "is_default", columnDefinition = "int(2) DEFAULT 0 COMMENT '是否为默认权限，0为非默认，1为默认'")
    private int isDefault;  // 是否为默认权限，0为非默认，1为默认

    public SenPermission() {
    }

    /**
     * Sets every column except id, which stays null so the provider assigns it on save.
     */
    public SenPermission(String behavior, String chinese, String leve, int isSen,int isDefault) {
        this.behavior = behavior;
        this.chinese = chinese;
        this.leve = leve;
        this.isSen = isSen;
        this.isDefault = isDefault;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getLeve() {
        return leve;
    }

    public void setLeve(String leve) {
        this.leve = leve;
    }

    public int getIsSen() {
        return isSen;
    }

    public void setIsSen(int isSen) {
        this.isSen = isSen;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}

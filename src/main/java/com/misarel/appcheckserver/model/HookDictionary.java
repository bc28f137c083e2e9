/*
 * JPA entity for t_hook_dictionary; each row ties a method name to a package name, a permission
 * and a uri, all stored as text.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * hook方法字典：方法名对应的权限、包名和uri
 */
@Entity
@Table(name = "t_hook_dictionary")
public class HookDictionary extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Identity-generated key, null until persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * No uniqueness is declared on methodName, so several rows may share one name and a lookup by
     * name can return more than one.
     */
    private String methodName;
    private String packageName;
    private String permission;
    /**
     * Any of these text fields may be null, because nothing here requires them.
     */
    private String uri;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}

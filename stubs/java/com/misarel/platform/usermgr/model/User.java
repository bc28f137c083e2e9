/*
 * Stand-in for the sign-in and user platform's User (not available here): a user row of t_user.
 */
package com.misarel.platform.usermgr.model;

public class User {
    private Long id;
    private String username;
    private Long customerId;
    private boolean valid;
    /** 1 sees all data, 4 sees its own, any other value sees its customer's. */
    private Integer uDataPermissionType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Integer getUDataPermissionType() {
        return uDataPermissionType;
    }

    public void setUDataPermissionType(Integer uDataPermissionType) {
        this.uDataPermissionType = uDataPermissionType;
    }
}

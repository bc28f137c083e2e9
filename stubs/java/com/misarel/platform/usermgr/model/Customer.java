/*
 * Stand-in for the sign-in and user platform's Customer (not available here): a row of t_customer.
 */
package com.misarel.platform.usermgr.model;

public class Customer {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

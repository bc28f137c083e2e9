/*
 * Plain holder that pairs a behavior id with the matched text; it is not an entity, so it is never
 * persisted by itself.
 */
package com.misarel.appcheckserver.model;

/**
 * 关键字匹配到的行为：行为id及匹配到的内容
 */
public class BehaviorMatch {
    private Long id;
    private String detail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

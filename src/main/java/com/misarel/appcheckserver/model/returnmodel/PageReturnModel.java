/*
 * Generic response wrapper that pairs the query parameters, held as one string, with a page result
 * of any type; both are set after construction and may be null.
 */
package com.misarel.appcheckserver.model.returnmodel;

/**
 * 分页接口返回：查询参数及分页结果
 */
public class PageReturnModel<T> {
    private String params;
    private T result;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}

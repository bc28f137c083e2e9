/*
 * Read-only page of rows: list is the current page and total counts all matching rows, so total
 * can be larger than the list's size.
 */
package com.misarel.appcheckserver.model.returnmodel;

import java.util.List;

/**
 * 敏感权限分页返回：当前页数据及总数
 */
public class SenPermissionPageModel<T> {
    private List<T> list;
    private long total;

    public SenPermissionPageModel(List<T> list, long total) {
        this.list = list;
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public long getTotal() {
        return total;
    }
}

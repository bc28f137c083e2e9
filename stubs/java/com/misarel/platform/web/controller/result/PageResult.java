/*
 * Stand-in for the web platform's page of results (not available here).
 */
package com.misarel.platform.web.controller.result;

import java.util.List;

public class PageResult<T> {
    private int pageNo;
    private int pageSize;
    private long totalRow;
    private List<T> list;

    public PageResult(int pageNo, int pageSize, long totalRow, List<T> list) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalRow = totalRow;
        this.list = list;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(long totalRow) {
        this.totalRow = totalRow;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}

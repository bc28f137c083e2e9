/*
 * Stand-in for the web platform's paging request (not available here): page number from 1 and page size.
 */
package com.misarel.platform.web.controller.result;

public class PageInfo {
    private int pageNo;
    private int pageSize;

    public PageInfo(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }
}

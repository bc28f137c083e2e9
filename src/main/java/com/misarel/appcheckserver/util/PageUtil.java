/*
 * Builds a PageInfo from optional paging arguments, using the defaults from Constant for a null
 * pageNo or pageSize; non-null values, including zero or negatives, pass through unchanged.
 */
package com.misarel.appcheckserver.util;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.platform.web.controller.result.PageInfo;

/**
 * @Description 分页辅助类
 */
public class PageUtil {
    /**
    * @Description 初始化page
    * @Param [pageNo, pageSize]
    * @Return com.misarel.platform.web.controller.result.PageInfo
    **/
    public static PageInfo getInitPageInfo(Integer pageNo, Integer pageSize) {
        pageNo = pageNo == null ? Constant.DEFAULT_PAGENO : pageNo;
        pageSize = pageSize == null ? Constant.DEFAULT_PAGESIZE : pageSize;
        return new PageInfo(pageNo, pageSize);
    }
}

/*
 * Looks up a single AppTitleInfo for a customer, keyed either by report id or by file MD5; Spring
 * Data derives both queries from the method names.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.AppTitleInfo;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface AppInfoDao extends BaseDao<AppTitleInfo, Long> {
    AppTitleInfo findByReportIdAndCustomerId(String reportId, Long customerId);

    AppTitleInfo findByOnlyFileMd5AndCustomerId(String onlyFileMd5, Long customer);
}

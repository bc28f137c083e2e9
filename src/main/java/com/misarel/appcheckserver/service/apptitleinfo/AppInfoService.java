/*
 * Looks up and saves app title records by report and customer, by id, or by file MD5 and customer.
 */
package com.misarel.appcheckserver.service.apptitleinfo;

import com.misarel.appcheckserver.model.AppTitleInfo;

import org.springframework.transaction.annotation.Transactional;

/**
 * Spring rolls back on any Exception here, checked exceptions included.
 */
@Transactional(rollbackFor = Exception.class)
public interface AppInfoService {

    AppTitleInfo findByReportIdAndCustomerId(String reportId, Long CustomerId);
    AppTitleInfo findById(Long appInfoId);
    AppTitleInfo findByOnlyFileMd5AndCustomerId(String onlyFileMd5, Long customerId);
    AppTitleInfo save(AppTitleInfo appTitleInfo);
}

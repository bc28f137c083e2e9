/*
 * Spring service that passes each app-title lookup and save straight to AppInfoDao and returns its
 * result. It adds no checks and no caching.
 */
package com.misarel.appcheckserver.service.apptitleinfo.impl;

import com.misarel.appcheckserver.dao.AppInfoDao;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.service.apptitleinfo.AppInfoService;
import com.misarel.appcheckserver.service.base.BaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppInfoServiceImpl extends BaseService<AppTitleInfo> implements AppInfoService {

    private static final Logger log = LoggerFactory.getLogger(AppInfoServiceImpl.class);

    @Autowired
    private AppInfoDao appInfoDao;

    @Override
    public AppTitleInfo findByReportIdAndCustomerId(String reportId, Long customerId) {
        return appInfoDao.findByReportIdAndCustomerId(reportId, customerId);
    }

    @Override
    public AppTitleInfo findById(Long appInfoId) {
        // Turns the DAO's Optional into null when no row has that id, so callers must check for
        // null.
        return appInfoDao.findById(appInfoId).orElse(null);
    }

    @Override
    public AppTitleInfo findByOnlyFileMd5AndCustomerId(String onlyFileMd5, Long customerId) {
        // Gives the DAO's result back unchanged, whatever it returns when nothing matches.
        return appInfoDao.findByOnlyFileMd5AndCustomerId(onlyFileMd5,customerId);
    }

    @Override
    public AppTitleInfo save(AppTitleInfo appTitleInfo) {
        // Returns what the DAO hands back from saving, which callers should use in place of the
        // object they passed in.
        return appInfoDao.save(appTitleInfo);
    }
}

/*
 * Spring service that reads a report's static permission list for one customer from
 * StaticPermissionDao.
 */
package com.misarel.appcheckserver.service.apptitleinfo.impl;

import com.misarel.appcheckserver.dao.StaticPermissionDao;
import com.misarel.appcheckserver.model.StaticPermission;
import com.misarel.appcheckserver.service.apptitleinfo.StaticPermissionService;
import com.misarel.appcheckserver.service.base.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StaticPermissionServiceImpl extends BaseService<StaticPermission> implements StaticPermissionService {

    @Autowired
    private StaticPermissionDao staticPermissionDao;

    @Override
    public List<String> findByReportId(String reportId, Long customerId) {
        // Passes the call on to the DAO method findStaticPermission, whose name differs from this
        // one.
        return staticPermissionDao.findStaticPermission(reportId, customerId);
    }
}

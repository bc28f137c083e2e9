/*
 * Persists and reads PermissionFront records by passing each call straight to the DAO.
 */
package com.misarel.appcheckserver.service.reportdata.impl;

import com.misarel.appcheckserver.dao.PermissionFountDao;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.reportdata.PermissionFountService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PermissionFountServiceImpl extends BaseService<PermissionFront> implements PermissionFountService {
    @Autowired
    private PermissionFountDao permissionFountDao;

    @Override
    public void saveAll(List<PermissionFront> permissionFronts) {
        // The whole list goes to the DAO in one saveAll call, inside the one transaction declared
        // on the interface.
        permissionFountDao.saveAll(permissionFronts);
    }

    /**
     * The id is passed as the report data id to findByReportDataIdAndType, together with the type.
     */
    @Override
    public List<PermissionFront> getPermissionFounts(Long id, String type) {
        return permissionFountDao.findByReportDataIdAndType(id, type);
    }
}

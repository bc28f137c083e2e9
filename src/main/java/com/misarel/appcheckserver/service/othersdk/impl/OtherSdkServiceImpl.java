/*
 * Reads the OtherSdk records for one app info id by passing the id straight to the DAO query, with
 * no caching or filtering of its own.
 */
package com.misarel.appcheckserver.service.othersdk.impl;

import com.misarel.appcheckserver.dao.OtherSdkDao;
import com.misarel.appcheckserver.model.OtherSdk;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.othersdk.OtherSdkService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OtherSdkServiceImpl extends BaseService<OtherSdk> implements OtherSdkService {
    @Autowired
    private OtherSdkDao otherSdkDao;

    @Override
    public List<OtherSdk> findByAppinfoId(Long appInfoId) {
        return otherSdkDao.findByAppinfoId(appInfoId);
    }
}

/*
 * Thin service over UrlFountDao that saves URL rows in one batch and returns the URL rows stored
 * for one report data id.
 */
package com.misarel.appcheckserver.service.reportdata.impl;

import com.misarel.appcheckserver.dao.UrlFountDao;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.reportdata.UrlFountService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UrlFountServiceImpl extends BaseService<UrlFront> implements UrlFountService {

    @Autowired
    private UrlFountDao urlFountDao;

    @Override
    public void saveAll(List<UrlFront> urlFronts) {
        urlFountDao.saveAll(urlFronts);
    }

    /**
     * id is matched against the rows' report data id.
     */
    @Override
    public List<UrlFront> getAllUrlCount(Long id) {
        return urlFountDao.findByReportDataId(id);
    }
}

/*
 * Reads high-risk behavior records by passing each call straight to the repository, with no
 * filtering or caching of its own.
 */
package com.misarel.appcheckserver.service.wordmatch.impl;

import com.misarel.appcheckserver.dao.HighRiskBehaviorDao;
import com.misarel.appcheckserver.model.WordMatch.HighRiskBehavior;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.wordmatch.HighRiskBehaviorService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HighRiskBehaviorServiceImpl extends BaseService<HighRiskBehavior> implements HighRiskBehaviorService {

    @Autowired
    HighRiskBehaviorDao highRiskBehaviorDao;

    @Override
    public List<HighRiskBehavior> findAll() {
        return highRiskBehaviorDao.findAll();
    }

    @Override
    public List<HighRiskBehavior> findAllByType(Integer type) {
        return highRiskBehaviorDao.findAllByType(type);
    }
}

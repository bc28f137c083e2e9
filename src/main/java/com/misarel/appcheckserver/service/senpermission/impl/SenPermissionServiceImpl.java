/*
 * Implements the sensitive-permission service by delegating to two DAOs: plain finds, saves and
 * deletes go to the repository, and filtered paging goes to the SQL-based DAO. Two methods add
 * their own logic: a lookup that tries behavior first and falls back to the Chinese name, and an
 * in-memory map of all records keyed by behavior.
 */
package com.misarel.appcheckserver.service.senpermission.impl;

import com.misarel.appcheckserver.dao.SenPermissionDao;
import com.misarel.appcheckserver.dao.impl.SenPermissionSqlDao;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.senpermission.SenPermissionService;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SenPermissionServiceImpl extends BaseService<SenPermission> implements SenPermissionService {

    @Autowired
    private SenPermissionDao senPermissionDao;

    /**
     * Used only by getAll, which hands its keyword, level and sensitivity filters to this DAO.
     */
    @Autowired
    private SenPermissionSqlDao senPermissionSqlDao;

    @Override
    public List<SenPermission> findByBehavior(String behavior) {
        return senPermissionDao.findByBehavior(behavior);
    }

    @Override
    public List<String> findAllSenBehavior(){
        return senPermissionDao.findAllSenBehavior();
    }

    @Override
    public PageResult<SenPermission> getAll(PageInfo pageInfo, String key, String leve,Integer isSen){
        return senPermissionSqlDao.getAll(pageInfo,key,leve,isSen);
    }

    @Override
    public SenPermission findOne(Long id){
        return senPermissionDao.getOne(id);
    }


    @Override
    public void deleteOne(SenPermission senPermission){
        senPermissionDao.delete(senPermission);
    }

    @Override
    public void save(SenPermission senPermission){
        senPermissionDao.save(senPermission);
    }

    @Override
    public SenPermission findByBehaviorOrChinese(String behavior,String chinese){
        // The behavior query always runs first, even for a null behavior. Its rows are used only
        // when behavior is non-null, so a null behavior always falls through to the Chinese
        // lookup. With several matches, the first row in DAO order wins.
        List<SenPermission> byBehavior = senPermissionDao.findByBehavior(behavior);
        if(behavior != null && byBehavior.size() >0){
            return byBehavior.get(0);
        }

        List<SenPermission> byChinese = senPermissionDao.findByChinese(chinese);
        if (byChinese != null && byChinese.size() > 0){
            return byChinese.get(0);
        }

        // Returns null when neither key matches, so callers must handle a missing permission.
        return null;
    }

    @Override
    public Map<String, SenPermission> getSenPermissionMap() {
        Map<String, SenPermission> behaviorAndChineseMap = new HashMap<>(16);
        List<SenPermission> all = senPermissionDao.findAll();
        for (SenPermission senPermission : all) {
            // Keys are the behavior alone. When two records share a behavior, the later one in
            // findAll order replaces the earlier, and a null behavior becomes the HashMap's null
            // key.
            behaviorAndChineseMap.put(senPermission.getBehavior() ,senPermission);
        }

        return behaviorAndChineseMap;
    }
}

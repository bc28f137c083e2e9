/*
 * Resolves behavior strings to the distinct types mapped to them in t_behavior_mapping. It builds
 * a parameterized IN query by hand and runs it through the inherited jdbcTemplate.
 */
package com.misarel.appcheckserver.service.wordmatch.impl;

import com.misarel.appcheckserver.dao.BehaviorMappingDao;
import com.misarel.appcheckserver.model.BehaviorMapping;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.wordmatch.BehaviorMappingService;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BehaviorMappingServiceImpl extends BaseService<BehaviorMapping> implements BehaviorMappingService {

    @Autowired
    private BehaviorMappingDao behaviorMappingDao;

    @Override
    public List<String> findTypeByBehavior(Set<String> behaviors) {
        String sql = "SELECT type FROM `t_behavior_mapping` where behavior IN(";
        Iterator<String> it = behaviors.iterator();
        int count = behaviors.size();
        // Appends one placeholder per element and breaks after the last, so no trailing comma is
        // added. A set of three behaviors gives IN(?,?,?).
        while (it.hasNext()){
            it.next();
            sql += "?";
            if(--count == 0){
                break;
            }
            sql += ",";
        }
        sql += ")";
        // Grouping by type returns each matching type once, even when several behaviors map to it.
        sql+= " group by type";

        return jdbcTemplate.queryForList(sql, String.class, behaviors.toArray());
    }
}

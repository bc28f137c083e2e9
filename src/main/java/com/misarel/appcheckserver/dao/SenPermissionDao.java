/*
 * Looks up SenPermission rows by Chinese name or by behavior, and lists the behaviors flagged as
 * sensitive.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.SenPermission;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SenPermissionDao extends BaseDao<SenPermission, Long> {
    /**
     * Exact-match derived query; more than one row can come back, as with findByBehavior below.
     */
    List<SenPermission> findByChinese(String chinese);

    List<SenPermission> findByBehavior(String behavior);

    /**
     * Native query returning only the behavior strings where is_sen is 1, the same flag that
     * getSenPermission in DynamicBehaviorDao joins on.
     */
    @Query(value = "SELECT behavior FROM t_sen_permission WHERE is_sen=1",nativeQuery = true)
    List<String> findAllSenBehavior();
}

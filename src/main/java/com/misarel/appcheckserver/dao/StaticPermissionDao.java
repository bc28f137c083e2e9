/*
 * Reads the permission names recorded for one report and customer.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.StaticPermission;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * 静态权限与类型映射表dao层
 */
@Transactional
public interface StaticPermissionDao extends BaseDao<StaticPermission, Long> {

    /**
     * Native query selecting only the permission column, so callers get plain strings instead of
     * entities; no ordering is applied.
     */
    @Query(value = "select permission from t_static_permission where report_id=?1 and customer_id=?2",nativeQuery = true)
    List<String> findStaticPermission(String reportId, Long customerId);
}

/*
 * Looks up PermissionFront rows by report data id and type.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.PermissionFront;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 静态权限与类型映射表dao层
 */
@Transactional
public interface PermissionFountDao extends BaseDao<PermissionFront, Long> {
    /**
     * The derived query binds by position: id goes to reportDataId and permission goes to type.
     */
    List<PermissionFront> findByReportDataIdAndType(Long id, String permission);
}

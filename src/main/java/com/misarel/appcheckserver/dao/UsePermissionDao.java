/*
 * Reads the UsePermission rows of one report data id, optionally narrowed to one behavior or to
 * one type. findByReportDataIdAndBehavior returns a single entity, so it fails if more than one
 * row matches that report data id and behavior.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.UsePermission;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 静态权限与类型映射表dao层
 */
@Transactional
public interface UsePermissionDao extends BaseDao<UsePermission, Long> {
    /**
     * 根据reportDataId查询静态权限
     * @param reportDataId
     * @return List of UsePermission
     */
    @Query("SELECT up FROM UsePermission up WHERE up.reportDataId=:reportDataId ")
    List<UsePermission> findByReportDataId(@Param("reportDataId") Long reportDataId);

    /**
     * 根据详细报告id和权限查询静态权限
     * @param reportDataId
     * @param behavior
     * @return
     */
    @Query("SELECT up FROM UsePermission up WHERE up.reportDataId=:reportDataId and up.behavior=:behavior")
    UsePermission findByReportDataIdAndBehavior(@Param("reportDataId") Long reportDataId, @Param("behavior") String behavior);

    /**
     * Type is compared as a string for exact equality, and every match comes back in a list,
     * unlike the single-result behavior lookup above.
     */
    @Query("select up from UsePermission up where up.reportDataId=:reportDataId and up.type=:type")
    List<UsePermission> findAllByReportDataIdAndType(@Param("reportDataId") Long reportDataId, @Param("type") String type);
}

/*
 * Returns the static permission strings recorded for one report of one customer.
 */
package com.misarel.appcheckserver.service.apptitleinfo;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 静态权限接口类（在静态测试日志里）
 */
@Transactional(rollbackFor = Exception.class)
public interface StaticPermissionService {

    List<String> findByReportId(String reportId, Long customerId);
}

/*
 * Declares how a report's used permissions are stored and read: singly, in bulk from a report with
 * risk names and the full permission list, or by report id.
 */
package com.misarel.appcheckserver.service.reportdata;

import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.UsePermission;

import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public interface UsePermissionService {
    void save(UsePermission usePermission);

    List<UsePermission> saveAll(ReportData reportData, Set<String> risks, List<String> allPermissions);

    List<UsePermission> getAllUsePermission(Long reportDataId, String type);

    UsePermission getUsePermission(Long reportDataId, String permissionName);



}

/*
 * Declares bulk saving of PermissionFront records and reading them back by an id and a type
 * string, both in a transaction.
 */
package com.misarel.appcheckserver.service.reportdata;

import com.misarel.appcheckserver.model.PermissionFront;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public interface PermissionFountService {
    void saveAll(List<PermissionFront> permissionFronts);

    List<PermissionFront> getPermissionFounts(Long id, String type);
}

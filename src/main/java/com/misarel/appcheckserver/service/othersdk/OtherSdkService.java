/*
 * Declares a read of the OtherSdk records for one app info id, run in a transaction that rolls
 * back on any exception.
 */
package com.misarel.appcheckserver.service.othersdk;

import com.misarel.appcheckserver.model.OtherSdk;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public interface OtherSdkService {
    List<OtherSdk> findByAppinfoId(Long appInfoId);
}

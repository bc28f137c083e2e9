/*
 * Declares the ad SDK cache operations: rebuilding the cache, mapping a package name to its SDK
 * name, and listing provider entries, each in a transaction.
 */
package com.misarel.appcheckserver.service.othersdk;

import com.misarel.appcheckserver.util.StaticScanningUtil;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public interface AdOtherSdkService {
    void refreshCache();

    String getSdkNameByPackage(String packageName);

    List<StaticScanningUtil.SdkProviderInfo> getSdkInfoList();
}

/*
 * Stand-in for the sign-in and user platform's licence service interface (not available here):
 * only the members that TestLicenseService overrides.
 */
package com.misarel.platform.usermgr.service;

import com.misarel.platform.usermgr.model.form.LicenseServiceItem;

import java.util.List;

public interface LicenseService {
    List<LicenseServiceItem> getLicense(String customUUid);

    LicenseServiceItem getLicenseByServiceNo(String customeUUid, String serviceNo);

    boolean isActiveByServiceNo(String customeUUid, String serviceNo);

    boolean isActiveByServiceNo(String serviceNo);
}

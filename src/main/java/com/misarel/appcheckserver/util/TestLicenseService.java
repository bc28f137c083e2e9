/*
 * Implements LicenseService with fixed answers: both lookups return null for any input and both
 * activity checks return true. Every service number therefore counts as active without consulting
 * license data, wherever Spring injects this bean as the LicenseService.
 */
package com.misarel.appcheckserver.util;

import com.misarel.platform.usermgr.model.form.LicenseServiceItem;
import com.misarel.platform.usermgr.service.LicenseService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TestLicenseService implements LicenseService {

    private static final Logger log = LoggerFactory.getLogger(TestLicenseService.class);

    @Override
    public List<LicenseServiceItem> getLicense(String customUUid) {
        return null;
    }

    @Override
    public LicenseServiceItem getLicenseByServiceNo(String customeUUid, String serviceNo) {
        return null;
    }

    @Override
    public boolean isActiveByServiceNo(String customeUUid, String serviceNo) {
        return true;
    }

    @Override
    public boolean isActiveByServiceNo(String serviceNo) {
        return true;
    }
}

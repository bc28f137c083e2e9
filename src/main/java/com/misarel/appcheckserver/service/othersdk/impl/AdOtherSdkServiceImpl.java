/*
 * Keeps an in-memory copy of all AdOtherSdk rows in two forms: a map from dotted package name to
 * SDK name, and a list of provider entries built from the same rows. refreshCache reloads both
 * from the DAO, and the two getters read only what the latest refresh stored, so refreshCache must
 * run before any lookup.
 */
package com.misarel.appcheckserver.service.othersdk.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.dao.AdOtherSdkDao;
import com.misarel.appcheckserver.model.AdOtherSdk;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.othersdk.AdOtherSdkService;
import com.misarel.appcheckserver.util.StaticScanningUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdOtherSdkServiceImpl extends BaseService<AdOtherSdk> implements AdOtherSdkService {
    @Autowired
    private AdOtherSdkDao adOtherSdkDao;
    /**
     * Maps each package to its SDK name. It stays null until the first refreshCache call, then the
     * same map is cleared and refilled on each later refresh.
     */
    private Map<String, String> otherSdkPkg = null;

    /**
     * Holds one provider entry per row that has non-blank packages. The getter returns this same
     * list, so what a caller holds changes when the cache is refreshed.
     */
    private List<StaticScanningUtil.SdkProviderInfo> sdkInfoList = null;

    @Override
    public void refreshCache() {
        if (null == otherSdkPkg) {
            otherSdkPkg = new HashMap<>(16);
        }
        // Entries from the previous refresh are dropped, so rows removed from the table stop
        // resolving.
        otherSdkPkg.clear();
        if (null == sdkInfoList) {
            sdkInfoList = new ArrayList<>();
        }
        sdkInfoList.clear();
        List<AdOtherSdk> adOtherSdks = adOtherSdkDao.findAll();
        if (null != adOtherSdks) {
            for (AdOtherSdk adOtherSdk : adOtherSdks) {
                // Rows that are null or have blank sdk_pkgs are skipped entirely and get neither a
                // list entry nor any map keys.
                if (null != adOtherSdk && StringUtils.isNotBlank(adOtherSdk.getSdk_pkgs())) {
                    StaticScanningUtil.SdkProviderInfo sdkProviderInfo = new StaticScanningUtil.SdkProviderInfo();
                    sdkProviderInfo.setSdk_name(adOtherSdk.getSdk_name());
                    List<String> pkgs = new ArrayList<>();
                    // sdk_pkgs holds a JSON array of package strings, for example ["com/foo/ad",
                    // ""].
                    JSONArray pkgsJson = JSONObject.parseArray(adOtherSdk.getSdk_pkgs());
                    for (int i=0; i<pkgsJson.size(); i++) {
                        String pkg = pkgsJson.getString(i);
                        // The provider list keeps each element as written, blank ones included,
                        // while only non-blank elements become map keys.
                        pkgs.add(pkg);
                        if (StringUtils.isNotBlank(pkg)) {
                            // cache lookup keys use dotted package names
                            pkg = StringUtils.replace(pkg, "/", ".");
                            // For example, "com/foo/ad" becomes the key "com.foo.ad". If two rows
                            // share a package, the row that comes later in findAll order wins.
                            otherSdkPkg.put(pkg, adOtherSdk.getSdk_name());
                        }
                    }
                    sdkProviderInfo.setSdk_Pkgs(pkgs);
                    sdkProviderInfo.setType(adOtherSdk.getType());
                    sdkProviderInfo.setEnable(adOtherSdk.getEnable());
                    sdkInfoList.add(sdkProviderInfo);
                }
            }
        }
    }

    /**
     * Matches only the exact dotted form and returns null for an unknown package, so callers must
     * pass dots, not slashes.
     */
    @Override
    public String getSdkNameByPackage(String packageName) {
        return otherSdkPkg.get(packageName);
    }

    @Override
    public List<StaticScanningUtil.SdkProviderInfo> getSdkInfoList() {
        return sdkInfoList;
    }
}

/*
 * Fetches the OtherSdk rows linked to one app info id.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.OtherSdk;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OtherSdkDao extends BaseDao<OtherSdk, Long> {
    /**
     * Derived query on appinfoId that returns an empty list when no row matches.
     */
    List<OtherSdk> findByAppinfoId(Long appinfoId);
}

package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.AdOtherSdk;

import javax.transaction.Transactional;

/**
 * 广告第三方dao层
 */
@Transactional
public interface AdOtherSdkDao extends BaseDao<AdOtherSdk, Long> {
}

package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.Cookie;

import org.springframework.transaction.annotation.Transactional;

/**
 * cookie dao接口
 */
@Transactional
public interface CookieDao extends BaseDao<Cookie, Long> {
}

/*
 * Abstract service base that has Spring inject a JdbcTemplate into a protected field for
 * subclasses to query with.
 */
package com.misarel.appcheckserver.service.base;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 服务基类，为子类提供jdbcTemplate
 */
public abstract class BaseService<T> {
    @Autowired
    protected JdbcTemplate jdbcTemplate;
}

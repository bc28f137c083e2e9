/*
 * Marks this platform BaseDao extension as a base repository that Spring Data does not instantiate
 * itself.
 */
package com.misarel.appcheckserver.dao.base;

import java.io.Serializable;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseDao<T, ID extends Serializable> extends com.misarel.platform.web.dao.BaseDao<T, ID> {
}

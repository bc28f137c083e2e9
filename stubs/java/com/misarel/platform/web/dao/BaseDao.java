/*
 * Stand-in for the web platform's base repository (not available here): a Spring Data JpaRepository
 * plus paging over plain SQL through JDBC.
 */
package com.misarel.platform.web.dao;

import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseDao<T, ID extends Serializable> extends JpaRepository<T, ID> {
    /**
     * Runs sql with params (null for none) for one page: the total row count and the rows of page
     * pageInfo.getPageNum() (from 1) in sortSql's order, each mapped onto resultClass by column name.
     */
    <R> PageResult<R> pageBySqlJdbc(String sql, Object[] params, PageInfo pageInfo, String sortSql, Class<R> resultClass);
}

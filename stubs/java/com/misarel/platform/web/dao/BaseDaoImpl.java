/*
 * Stand-in for the web platform's base repository implementation (not available here): every dao
 * that extends BaseDao is created on this class.
 */
package com.misarel.platform.web.dao;

import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.EntityManagerFactoryInfo;

public class BaseDaoImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID> implements BaseDao<T, ID> {
    private final JdbcTemplate jdbcTemplate;

    public BaseDaoImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.jdbcTemplate = new JdbcTemplate(((EntityManagerFactoryInfo) entityManager.getEntityManagerFactory()).getDataSource());
    }

    @Override
    public <R> PageResult<R> pageBySqlJdbc(String sql, Object[] params, PageInfo pageInfo, String sortSql, Class<R> resultClass) {
        Object[] args = params == null ? new Object[0] : params;
        Long total = jdbcTemplate.queryForObject("select count(*) from (" + sql + ") page_count", Long.class, args);
        Object[] pageArgs = new Object[args.length + 2];
        System.arraycopy(args, 0, pageArgs, 0, args.length);
        pageArgs[args.length] = Math.max(pageInfo.getPageNum() - 1, 0) * pageInfo.getPageSize();
        pageArgs[args.length + 1] = pageInfo.getPageSize();
        List<R> list = jdbcTemplate.query(sql + (sortSql == null ? "" : sortSql) + " limit ?,?",
                new BeanPropertyRowMapper<>(resultClass), pageArgs);
        return new PageResult<>(pageInfo.getPageNum(), pageInfo.getPageSize(), total == null ? 0 : total, list);
    }
}

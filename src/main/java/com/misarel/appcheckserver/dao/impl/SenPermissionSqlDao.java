/*
 * Builds a filtered, paged query over t_sen_permission and hands it to
 * SenPermissionDao.pageBySqlJdbc with the highest ids first.
 */
package com.misarel.appcheckserver.dao.impl;

import com.misarel.appcheckserver.dao.SenPermissionDao;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SenPermissionSqlDao {

    @Autowired
    private SenPermissionDao senPermissionDao;

    /**
     * Each non-blank filter appends an AND clause after the always-true 1=1 and adds its bound
     * value to list in placeholder order; for key "cam" and isSen 1 the SQL ends "and (behavior
     * like ? or chinese like ?) and is_sen = ?" with values %cam%, %cam%, 1.
     */
    public PageResult<SenPermission> getAll(PageInfo pageInfo, String key, String leve, Integer isSen) {
        String sql = "select * from t_sen_permission where 1=1";
        String sortSql = " order by id desc";
        Object[] object = {};
        List<Object> list = new ArrayList<>();
        if (StringUtils.isNotBlank(key)) {
            // The parentheses keep the OR between behavior and chinese inside this one AND
            // condition.
            sql = sql + " and (behavior like ?";
            list.add("%" + key + "%");
            sql = sql + " or chinese like ?)";
            list.add("%" + key + "%");
        }
        if (StringUtils.isNotBlank(leve)) {
            sql = sql + " and leve like ?";
            list.add("%" + leve + "%");
        }
        if (isSen != null) {
            sql = sql + " and is_sen = ?";
            list.add(isSen);
        }
        if (list.size() > 0) {
            object = list.toArray();
        }
        return senPermissionDao.pageBySqlJdbc(sql, object, pageInfo, sortSql, SenPermission.class);
    }
}

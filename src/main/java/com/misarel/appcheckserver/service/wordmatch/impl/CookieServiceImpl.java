/*
 * Stores cookie records through the repository and reads them back with a parameterized SQL query
 * filtered by check-data ids.
 */
package com.misarel.appcheckserver.service.wordmatch.impl;

import com.misarel.appcheckserver.dao.CookieDao;
import com.misarel.appcheckserver.model.Cookie;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.wordmatch.CookieService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

@Service
public class CookieServiceImpl extends BaseService<Cookie> implements CookieService {

    @Autowired
    CookieDao cookieDao;

    @Override
    public List<Cookie> save(List<Cookie> cookie) {
        return cookieDao.saveAll(cookie);
    }

    @Override
    public List<Cookie> findAllByCheckDataIds(String[] checkData) {
        // The always-true 1=1 lets the optional filter start with "and". With a null or empty
        // array no filter is added, and every row of t_cookie is returned.
        String sql = "select * from t_cookie where 1=1";
        if(checkData != null && checkData.length > 0){
            sql += " and check_data_id IN (";
            for (int i = 0; i < checkData.length; i++) {
                sql += "?";
                if(i == checkData.length - 1){
                    break;
                }
                sql += ",";
            }
            sql += ")";
        }
        // The ids fill the placeholders in array order: {"4","7"} binds against IN (?,?). Columns
        // map onto Cookie properties by name.
        return jdbcTemplate.query(sql, (Object[]) checkData, new BeanPropertyRowMapper(Cookie.class));
    }
}

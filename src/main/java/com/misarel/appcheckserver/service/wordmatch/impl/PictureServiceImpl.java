/*
 * Saves picture records and reads them from a table picked per picture name, filtering by
 * check-data ids with a parameterized IN clause.
 */
package com.misarel.appcheckserver.service.wordmatch.impl;

import com.misarel.appcheckserver.dao.PictureDao;
import com.misarel.appcheckserver.model.Picture;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.wordmatch.PictureService;
import com.misarel.appcheckserver.util.FieldConversion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

@Service
public class PictureServiceImpl extends BaseService<Picture> implements PictureService {

    @Autowired
    PictureDao pictureDao;

    @Override
    public Picture save(Picture picture) {
        return pictureDao.save(picture);
    }

    @Override
    public List<Picture> findAllByCheckDataIds(String[] checkData, String pictureName) {
        String sql = "select * from ";
        // The table name comes from FieldConversion.getPictureTable, so one method serves several
        // picture tables, and rows from any of them map onto Picture by column name.
        sql += FieldConversion.getPictureTable(pictureName) + " where 1=1";
        // With a null or empty id array no filter is added and the whole table is returned.
        // Otherwise {"3","8"} yields IN (?,?), bound in array order.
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
        return jdbcTemplate.query(sql, (Object[]) checkData, new BeanPropertyRowMapper(Picture.class));
    }
}

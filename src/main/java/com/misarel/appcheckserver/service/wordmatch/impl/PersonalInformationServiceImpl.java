/*
 * Reads personal-information records, either all of them through the repository or by a list of
 * types through a hand-built parameterized query on t_personal_information.
 */
package com.misarel.appcheckserver.service.wordmatch.impl;

import com.misarel.appcheckserver.dao.PersonalInformationDao;
import com.misarel.appcheckserver.model.WordMatch.PersonalInformation;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.wordmatch.PersonalInformationService;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

@Service
public class PersonalInformationServiceImpl extends BaseService<PersonalInformation> implements PersonalInformationService {

    @Autowired
    PersonalInformationDao personalInformationDao;

    @Override
    public List<PersonalInformation> findAll(){
        return personalInformationDao.findAll();
    }

    @Override
    public List<PersonalInformation> findAllByType(List<String> types) {
        String sql = "SELECT * FROM `t_personal_information` where type IN(";
        Iterator<String> it = types.iterator();
        int count = types.size();
        // Adds one placeholder per list element and stops after the last, so no comma trails.
        // Types ["a","b"] give IN(?,?) and bind in list order. Duplicate types only add duplicate
        // placeholders and do not duplicate rows.
        while (it.hasNext()){
            it.next();
            sql += "?";
            if(--count == 0){
                break;
            }
            sql += ",";
        }
        sql += ")";

        // Rows map onto PersonalInformation properties by column name.
        return jdbcTemplate.query(sql, types.toArray(), new BeanPropertyRowMapper(PersonalInformation.class));
    }
}

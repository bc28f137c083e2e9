/*
 * Reads the whole personal information table.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.WordMatch.PersonalInformation;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * 隐私信息
 */
@Transactional
public interface PersonalInformationDao extends BaseDao<PersonalInformation, Long> {
    /**
     * Replaces the inherited findAll with an explicit JPQL select of every row, unfiltered and
     * unordered, returned as a List.
     */
    @Override
    @Query("select pp from PersonalInformation pp")
    List<PersonalInformation> findAll();
}

/*
 * Loads the UrlFront rows stored for one report data id.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.UrlFront;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 静态URL表的dao层
 */
@Transactional
public interface UrlFountDao extends BaseDao<UrlFront, Long> {
    /**
     * Derived query on reportDataId that returns an empty list when nothing matches.
     */
    List<UrlFront> findByReportDataId(Long id);

}

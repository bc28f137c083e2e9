/*
 * Reads the high-risk behavior table, either every row or only the rows of one type.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.WordMatch.HighRiskBehavior;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 高危行为
 */
@Transactional
public interface HighRiskBehaviorDao extends BaseDao<HighRiskBehavior, Long> {
    /**
     * Overrides the inherited findAll with an explicit JPQL select of every row, with no filter or
     * order; findAllByType adds an equality check on type.
     */
    @Override
    @Query("select hr from HighRiskBehavior hr")
    List<HighRiskBehavior> findAll();

    /**
     * 根据类型查询高危行为
     * @param type
     * @return List of HighRiskBehavior
     */
    @Query("select hr from HighRiskBehavior hr where hr.type=:type")
    List<HighRiskBehavior> findAllByType(@Param("type") Integer type);
}

package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.BehaviorMapping;

import org.springframework.transaction.annotation.Transactional;

/**
 * 行为与类中文名字映射关系dao层
 */
@Transactional
public interface BehaviorMappingDao extends BaseDao<BehaviorMapping, Long> {

}

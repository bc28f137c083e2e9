package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.HookDictionary;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 存放hook方法的字典
 */
@Transactional
public interface HookDictionaryDao extends BaseDao<HookDictionary, Long> {
    /**
     * 根据方法名字来查hook字典表
     * @param methodName
     * @return
     */
    List<HookDictionary> findByMethodName(String methodName);

}

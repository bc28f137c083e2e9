package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.Picture;

import org.springframework.transaction.annotation.Transactional;

/**
 * 截图dao接口
 */
@Transactional
public interface PictureDao extends BaseDao<Picture, Long> {
}

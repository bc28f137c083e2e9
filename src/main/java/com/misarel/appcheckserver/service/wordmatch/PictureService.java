/*
 * Declares saving a picture record and reading pictures by check-data ids from a table chosen by
 * picture name, rolling back on any exception.
 */
package com.misarel.appcheckserver.service.wordmatch;

import com.misarel.appcheckserver.model.Picture;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)    /*出现异常直接回滚*/
public interface PictureService {

    Picture save(Picture picture);

    List<Picture> findAllByCheckDataIds(String[] checkData, String pictureName);
}

/*
 * Declares bulk saving of cookie records and fetching them by check-data ids, with rollback on any
 * exception, checked ones included.
 */
package com.misarel.appcheckserver.service.wordmatch;

import com.misarel.appcheckserver.model.Cookie;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)    /*出现异常直接回滚*/
public interface CookieService {

    List<Cookie> save(List<Cookie> cookie);

    List<Cookie> findAllByCheckDataIds(String[] checkData);
}

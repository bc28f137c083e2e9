/*
 * Returns true only for a non-null user whose isValid reports true; a null user yields false
 * without calling isValid, so callers can pass an unchecked lookup result.
 */
package com.misarel.appcheckserver.util;

import com.misarel.platform.usermgr.model.User;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserUtils {

    private static final Logger log = LoggerFactory.getLogger(UserUtils.class);

    /**
     * 判断用户是否存在且有效
     * @return true/false
     */
    public static boolean userIsHaveAndIsValid(User user) {
        boolean isHaveAndIsValid = !Objects.isNull(user);
        if (isHaveAndIsValid){
            isHaveAndIsValid =  user.isValid();
        }
        return isHaveAndIsValid;
    }
}

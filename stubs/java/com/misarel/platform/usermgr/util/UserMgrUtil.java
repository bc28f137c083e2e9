/*
 * Stand-in for the sign-in and user platform's session helper (not available here): the signed-in
 * user of the current request is the user that the request header X-Username names.
 */
package com.misarel.platform.usermgr.util;

import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.service.UserService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class UserMgrUtil {
    private static UserService userService;

    @Autowired
    public void setUserService(UserService userService) {
        UserMgrUtil.userService = userService;
    }

    /** The user the X-Username header names, or null outside a request, without the header or for an unknown name. */
    public static User getCurrentUser() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            return null;
        }
        HttpServletRequest request = attributes.getRequest();
        String username = request.getHeader("X-Username");
        return username == null ? null : userService.findByUsername(username);
    }
}

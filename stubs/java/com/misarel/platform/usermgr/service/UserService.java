/*
 * Stand-in for the sign-in and user platform's user service (not available here): reads t_user.
 */
package com.misarel.platform.usermgr.service;

import com.misarel.platform.usermgr.model.User;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The user with this name, or null when there is none. */
    public User findByUsername(String username) {
        List<User> users = jdbcTemplate.query("select id, username, customer_id, valid, u_data_permission_type from t_user where username = ?",
                new BeanPropertyRowMapper<>(User.class), username);
        return users.isEmpty() ? null : users.get(0);
    }
}

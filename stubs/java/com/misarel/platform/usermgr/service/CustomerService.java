/*
 * Stand-in for the sign-in and user platform's customer service (not available here): reads t_customer.
 */
package com.misarel.platform.usermgr.service;

import com.misarel.platform.usermgr.model.Customer;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CustomerService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The customer with this id, or null when there is none. */
    public Customer findById(Long id) {
        List<Customer> customers = jdbcTemplate.query("select id, name from t_customer where id = ?",
                new BeanPropertyRowMapper<>(Customer.class), id);
        return customers.isEmpty() ? null : customers.get(0);
    }
}

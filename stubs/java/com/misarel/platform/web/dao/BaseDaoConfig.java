/*
 * Stand-in for the web platform's repository set-up (not available here): creates the daos under
 * com.misarel on BaseDaoImpl.
 */
package com.misarel.platform.web.dao;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@EnableJpaRepositories(basePackages = "com.misarel", repositoryBaseClass = BaseDaoImpl.class)
public class BaseDaoConfig {
}

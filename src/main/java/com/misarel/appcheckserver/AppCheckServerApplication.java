/*
 * Boots the Spring application; component scanning covers all of com.misarel, so beans in packages
 * beside appcheckserver are also registered.
 */
package com.misarel.appcheckserver;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.misarel")
public class AppCheckServerApplication {
    public static void main(String[] args) {
        SpringApplication.run(AppCheckServerApplication.class, args);
    }
}

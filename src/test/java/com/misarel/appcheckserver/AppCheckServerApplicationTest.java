/*
 * Starts the full application and checks that its FTP server refuses the configured user with a
 * wrong password and then accepts the right one, both on a single connection to port 2131 on the
 * local host.
 */
package com.misarel.appcheckserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The server starts against MariaDB and its built-in FTP server takes the configured login.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AppCheckServerApplicationTest {

    @Value("${ftp.username}")
    private String username;

    @Value("${ftp.password}")
    private String password;

    @Test
    void ftpServerAcceptsTheConfiguredLoginOnly() throws Exception {
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", 2131);
        try {
            // The wrong password is the right one with x appended, so the two attempts differ in
            // only that character.
            assertFalse(ftp.login(username, password + "x"));
            assertTrue(ftp.login(username, password));
        } finally {
            ftp.disconnect();
        }
    }
}

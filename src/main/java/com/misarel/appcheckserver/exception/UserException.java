/*
 * Checked exception carrying just a message, so callers must handle or declare it.
 */
package com.misarel.appcheckserver.exception;

public class UserException extends Exception {
    public UserException(String message) {
        super(message);
    }
}

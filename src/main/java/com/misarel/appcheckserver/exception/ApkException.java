/*
 * Checked exception that carries only a message; callers must declare or catch it.
 */
package com.misarel.appcheckserver.exception;

public class ApkException extends Exception {
    public ApkException(String message) {
        super(message);
    }
}

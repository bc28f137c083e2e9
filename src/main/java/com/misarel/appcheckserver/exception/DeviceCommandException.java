/*
 * Checked exception with a message only; it must be declared or caught.
 */
package com.misarel.appcheckserver.exception;

public class DeviceCommandException extends Exception {
    public DeviceCommandException(String message) {
        super(message);
    }
}

package com.misarel.appcheckserver.exception;

public class UserExecption extends Exception {
    public UserExecption(String message) {
        super(message);
    }
}

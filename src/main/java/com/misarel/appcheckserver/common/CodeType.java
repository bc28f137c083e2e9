/*
 * Maps each API outcome to a numeric code and a default message, and builds the Result object that
 * every endpoint returns.
 */
package com.misarel.appcheckserver.common;

/**
 * 接口返回码，每个接口都返回Result（code，msg，data）
 */
public enum CodeType {
    Succeed(StaticConstant.REQUEST_SUCCESS, "成功"),
    Failed(StaticConstant.REQUEST_FAIL, "失败"),
    Not_Valid(StaticConstant.USER_NOT_VALID, "账号暂时失效"),
    /**
     * Codes 3 to 5 are written as literals here, while the first three come from StaticConstant.
     */
    TIMEOUT(3, "登录信息失效"),
    No_Fond(4, "不存在"),
    Is_Have(5, "已存在");

    private final int code;
    private final String msg;

    CodeType(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Uses the constant's default message with null data.
     */
    public Result result() {
        return new Result(code, msg, null);
    }

    public Result result(Object data) {
        return new Result(code, msg, data);
    }

    /**
     * Replaces the default message but keeps the code; data stays null.
     */
    public Result result(String msg) {
        return new Result(code, msg, null);
    }

    public Result result(String msg, Object data) {
        return new Result(code, msg, data);
    }

    /**
     * 返回的JSON
     */
    public static class Result {
        /**
         * Fields are final and only getters exist, so a Result is fixed once one of the factory
         * methods above builds it.
         */
        private final int code;
        private final String msg;
        private final Object data;

        public Result(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public Object getData() {
            return data;
        }
    }
}

/*
 * Models task states reported by the third-party platform, each with a fixed integer status from
 * -1 to 3, and builds a status Result that carries a message, a task id and a user name.
 */
package com.misarel.appcheckserver.common;

/**
 * 第三方平台查询任务状态的返回码
 */
public enum StatusCodeType {
    NON_EXIST(-1),
    ENQUEUE(0),
    ONGOING(1),
    FINISHED(2),
    FAILURE(3);

    private final int status;

    StatusCodeType(int status) {
        this.status = status;
    }

    /**
     * The caller supplies all the text; only the number comes from the constant, e.g.
     * FINISHED.result(m, t, u) gives status 2.
     */
    public Result result(String msg, String taskid, String username) {
        return new Result(status, msg, taskid, username);
    }

    /**
     * 返回的JSON
     */
    public static class Result {
        /**
         * Final fields with getters only, so a built reply cannot change.
         */
        private final int status;
        private final String msg;
        private final String taskid;
        private final String username;

        public Result(int status, String msg, String taskid, String username) {
            this.status = status;
            this.msg = msg;
            this.taskid = taskid;
            this.username = username;
        }

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public String getTaskid() {
            return taskid;
        }

        public String getUsername() {
            return username;
        }
    }
}

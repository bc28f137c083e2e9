/*
 * Immutable holder of a finished command's exit code, standard output and error output. All three
 * are set once in the constructor and only read afterwards through the getters.
 */
package com.misarel.appcheckserver.model.result;

/**
 * 命令执行结果：退出码、标准输出及错误输出
 */
public class ExecResult {
    private int exitValue;
    private String result;
    private String errorMsg;

    public ExecResult(int exitValue, String result, String errorMsg) {
        this.exitValue = exitValue;
        this.result = result;
        this.errorMsg = errorMsg;
    }

    public int getExitValue() {
        return exitValue;
    }

    public String getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

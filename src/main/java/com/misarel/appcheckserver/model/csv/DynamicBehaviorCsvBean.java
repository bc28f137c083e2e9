/*
 * Holds one row of dynamic behavior data as eight text columns. A CSV mapper can fill it through
 * the no-argument constructor and the setters, or it can be built directly from a split row array.
 */
package com.misarel.appcheckserver.model.csv;

/**
 * 动态行为csv文件的一行，属性名与csv表头一致
 */
public class DynamicBehaviorCsvBean {
    private String className;
    private String type;
    private String method;
    private String param;
    private String stackTrace;
    private String msgTime;
    private String ip;
    private String data;

    /**
     * Needed by tools that create the bean first and set its properties afterwards.
     */
    public DynamicBehaviorCsvBean() {
    }

    /**
     * 按列顺序：className, type, method, param, stackTrace, msgTime, ip, data
     */
    public DynamicBehaviorCsvBean(String[] row) {
        // The array must hold at least 8 elements, or an ArrayIndexOutOfBoundsException is thrown;
        // any extra elements are ignored, and no value is trimmed or checked for null.
        this.className = row[0];
        this.type = row[1];
        this.method = row[2];
        this.param = row[3];
        this.stackTrace = row[4];
        // msgTime stays a string, so ordering rows by time needs parsing by the caller.
        this.msgTime = row[5];
        this.ip = row[6];
        this.data = row[7];
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

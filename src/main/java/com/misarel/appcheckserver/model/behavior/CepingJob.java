/*
 * Evaluation job holding the APK path, the task id and the list of data item keys to report for
 * that job. It is a plain holder with getters and setters, and toString prints all three fields in
 * one bracketed line.
 */
package com.misarel.appcheckserver.model.behavior;

import java.util.List;

/**
 * @ClassName CepingJob
 * @Description 测评作业
 */
public class CepingJob {
    /**
     * 上报检测数据项
     */
    private List<String> item_keys;
    /**
     * apk 路径
     */
    private String apk_path;
    /**
     * 作业 id
     */
    private long taskid;

    public List<String> getItem_keys() {
        return item_keys;
    }

    public void setItem_keys(List<String> item_keys) {
        this.item_keys = item_keys;
    }

    public String getApk_path() {
        return apk_path;
    }

    public void setApk_path(String apk_path) {
        this.apk_path = apk_path;
    }

    public long getTaskid() {
        return taskid;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }

    @Override
    public String toString() {
        return "CepingJob [item_keys=" + item_keys + ", apk_path=" + apk_path + ", taskid=" + taskid + "]";
    }
}

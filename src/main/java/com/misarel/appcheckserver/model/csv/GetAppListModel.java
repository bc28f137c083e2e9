/*
 * Mutable pair of an app's display name and package name, both plain strings, with no validation
 * or equality logic.
 */
package com.misarel.appcheckserver.model.csv;

/**
 * 获取应用列表行为中的一个应用
 */
public class GetAppListModel {
    private String appName;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

/*
 * Mutable result of parsing an APK's manifest and related metadata: package identity, SDK levels,
 * application flags, requested permissions, and the components with their intent filters. Fields
 * are public and are read or written directly; only a few have accessors.
 */
package com.misarel.appcheckserver.model.behavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AndroidManifest.xml（及apktool.yml、aapt）解析结果
 */
public class AndroidManifestInfo {
    public String packageName;
    public String versionCode;
    public String versionName;
    public String sharedUserId;
    /**
     * Primitive ints default to 0 when no value is assigned, so an absent SDK level cannot be told
     * apart from an explicit 0.
     */
    public int minSDK;
    public int targetSDK;
    public String applicationInfo;
    public String applicationName;
    public boolean allowBackup;
    public boolean debuggable;
    public String launcher;
    /**
     * Unlike the component lists, which start empty, userPermissions and metaData start as null,
     * so readers must handle null before iterating.
     */
    public List<String> userPermissions;
    public List<ComponentInfo> activitys = new ArrayList<>();
    public List<ComponentInfo> services = new ArrayList<>();
    public List<ComponentInfo> receivers = new ArrayList<>();
    public List<ComponentInfo> providers = new ArrayList<>();
    public List<ComponentInfo> activityAlias = new ArrayList<>();
    public Map<String, String> metaData;

    public int getMinSDK() {
        return minSDK;
    }

    public void setMinSDK(int minSDK) {
        this.minSDK = minSDK;
    }

    public int getTargetSDK() {
        return targetSDK;
    }

    public void setTargetSDK(int targetSDK) {
        this.targetSDK = targetSDK;
    }

    public List<String> getUserPermissions() {
        return userPermissions;
    }

    /**
     * intent-filter中的action
     */
    public static class ActionInfo {
        public String name;

        public ActionInfo(String name) {
            this.name = name;
        }
    }

    /**
     * 四大组件（activity、service、receiver、provider及activity-alias）
     */
    public static class ComponentInfo {
        public String name;
        public String type;
        public String permission;
        public String code;
        /**
         * Defaults to false when the parser never sets it.
         */
        public boolean export;
        public List<ActionInfo> actions;
        public List<String> categorys;
        public List<Map<String, String>> datas;
        /**
         * Priorities are kept as strings and are not checked as numbers here.
         */
        public List<String> intentFilterPriorities;
    }
}

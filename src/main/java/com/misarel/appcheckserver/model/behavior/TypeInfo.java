/*
 * Pairs a type tag with a list of info strings. Helpers test for duplicates with equals and can
 * strip them. String constants name the known types, including the Type_Virus_* engine names.
 */
package com.misarel.appcheckserver.model.behavior;

import java.util.ArrayList;
import java.util.List;

public class TypeInfo {
    public List<String> infos;
    // 类型
    public String type;

    /**
     * Starts with an empty, mutable list.
     */
    public TypeInfo(String type) {
        this.type = type;
        this.infos = new ArrayList<String>();
    }

    public TypeInfo(String type, String info) {
        this.type = type;
        this.infos = new ArrayList<String>();
        this.infos.add(info);
    }

    /**
     * Keeps the caller's list by reference without copying it, so the caller's later changes show
     * up here.
     */
    public TypeInfo(String type, List<String> infos) {
        this.type = type;
        this.infos = infos;
    }

    /**
     * Rebuilds the list keeping the first occurrence of each value in order, so [a, b, a] becomes
     * [a, b]; the scan is quadratic in list size.
     */
    public void removeSameInfo() {
        List<String> listStr = new ArrayList<>();
        for (String info : this.infos) {
            if (!listStr.contains(info)) {
                listStr.add(info);
            }
        }
        this.infos = listStr;
    }

    /**
     * Linear scan using equals, stopping at the first match.
     */
    public boolean containsInfo(String info) {
        boolean status = false;
        for (String itemInfo : this.infos) {
            if (itemInfo.equals(info)) {
                status = true;
                break;
            }
        }
        return status;
    }

    public List<String> getInfos() {
        return infos;
    }

    /**
     * Skips values already present, so a list filled only through this method has no duplicates.
     */
    public void addInfo(String info) {
        if (!this.containsInfo(info)) {
            this.infos.add(info);
        }
    }

    // log
    public static String Type_Log = "log";
    // 图片
    public static String Type_Pic = "pic";
    // 描述
    public static String Type_Desc = "desc";
    // 加壳检测
    public static String Type_Packer = "packer";
    public static String Type_Info_Code = "info_code";
    public static String Type_Info = "info";

    public static String Type_Virus_Avast = "AVAST";
    public static String Type_Virus_Cyren = "CYREN";
    public static String Type_Virus_Fsav = "F_SECURE";
    public static String Type_Virus_Kav = "KAV";
    public static String Type_Virus_Sophos = "SOPHOS";

    @Override
    public String toString() {
        return "TypeInfo [infos=" + infos + ", type=" + type + "]";
    }
}

/*
 * Mutable view object for one permission row shown in a report: behavior, display text, level and
 * two flags. The isSen and isUse flags are strings, not booleans, so the values they accept are
 * whatever their producers write, and a comparison must match that text exactly.
 */
package com.misarel.appcheckserver.model;

/**
 * 报告中展示的权限及其是否使用
 */
public class ScreenPermission {
    private String behavior;
    private String chinese;
    private String level;
    private String isSen;
    private String isUse;

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIsSen() {
        return isSen;
    }

    public void setIsSen(String isSen) {
        this.isSen = isSen;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }
}

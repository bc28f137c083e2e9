/*
 * Groups one sensitive behaviour, its Chinese label and its priority level with the SDKs involved
 * and how often each touched it. Equality and hashing use only behaviour, label and level, so a
 * Set keeps one entry per behaviour no matter what its SDK list holds.
 */
package com.misarel.appcheckserver.model.returnmodel;

import com.misarel.appcheckserver.model.SdkAndCount;

import java.util.List;
import java.util.Objects;

public class SenPerSdkAndCount {

    private String behavior;// 行为

    private String chinese;// 行为中文

    private String level;// 优先级

    private List<SdkAndCount> sdkAndCounts;// sdk名称以及权限涉及到的次数

    public SenPerSdkAndCount() {
    }

    /**
     * Leaves sdkAndCounts null; the caller sets it later.
     */
    public SenPerSdkAndCount(String behavior, String chinese, String leve) {
        this.behavior = behavior;
        this.chinese = chinese;
        this.level = leve;
    }

    public SenPerSdkAndCount(String behavior, String chinese, String leve, List<SdkAndCount> sdkAndCounts) {
        this.behavior = behavior;
        this.chinese = chinese;
        this.level = leve;
        this.sdkAndCounts = sdkAndCounts;
    }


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

    public void setLevel(String leve) {
        this.level = leve;
    }

    public List<SdkAndCount> getSdkAndCounts() {
        return sdkAndCounts;
    }

    public void setSdkAndCounts(List<SdkAndCount> sdkAndCounts) {
        this.sdkAndCounts = sdkAndCounts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets subclasses compare equal too.
        if (!(o instanceof SenPerSdkAndCount)) return false;
        SenPerSdkAndCount that = (SenPerSdkAndCount) o;
        // sdkAndCounts is left out, so two objects with the same behaviour, label and level are
        // equal even when their SDK lists differ.
        return Objects.equals(behavior, that.behavior) && Objects.equals(chinese, that.chinese) && Objects.equals(level, that.level);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals uses, so equal objects land in the same hash
        // bucket.
        return Objects.hash(behavior, chinese, level);
    }

    @Override
    public String toString() {
        // Unlike equals, the text includes the SDK list.
        return "{" +
                "behavior='" + behavior + '\'' +
                ", chinese='" + chinese + '\'' +
                ", leve='" + level + '\'' +
                ", sdkAndCounts=" + sdkAndCounts +
                '}';
    }
}

/*
 * Response bean carrying a set of sensitive-permission SDK counts together with the check's start
 * and end times. As a Set, result holds no duplicates by the element type's equals; the times are
 * nullable Longs.
 */
package com.misarel.appcheckserver.model.returnmodel;

import java.util.Set;

/**
 * 敏感权限及sdk调用次数，附检测起止时间
 */
public class SenPerSdkAndCountReturnModel {
    private Set<SenPerSdkAndCount> result;
    private Long startTime;
    private Long endTime;

    public Set<SenPerSdkAndCount> getResult() {
        return result;
    }

    public void setResult(Set<SenPerSdkAndCount> result) {
        this.result = result;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}

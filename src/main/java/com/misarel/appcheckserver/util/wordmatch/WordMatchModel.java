/*
 * Parameters for a keyword match: the behaviours to look for and the time window of the check.
 * behaviors starts as an empty HashSet, so it is never null unless set so; the times are nullable
 * Longs.
 */
package com.misarel.appcheckserver.util.wordmatch;

import java.util.HashSet;
import java.util.Set;

/**
 * 关键字匹配的参数：行为及检测起止时间
 */
public class WordMatchModel {
    private Set<String> behaviors = new HashSet<>();
    private Long startTime;
    private Long endTime;

    public Set<String> getBehaviors() {
        return behaviors;
    }

    public void setBehaviors(Set<String> behaviors) {
        this.behaviors = behaviors;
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

/*
 * Holds one summary row: user, test id, OS version, uuid, begin and end times, and md5, all kept
 * as strings.
 */
package com.misarel.appcheckserver.model.csv;

/**
 * summary.csv的一行，beginTime和endTime格式为yyyyMMddHHmmss
 */
public class SummaryCsvBean {
    private String userName;
    private String testId;
    private String osVersion;
    private String uuid;
    /**
     * Times stay as unparsed text; because the format is fixed-width with the most significant
     * part first, comparing two such strings orders them by time.
     */
    private String beginTime;
    private String endTime;
    /**
     * The md5 text is stored as given; nothing here checks its length or case.
     */
    private String md5;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}

/*
 * Report row for one SDK and one distinct detail payload: the SDK display name, every timestamp at
 * which that same detail was seen, and the parsed detail entries. ReportAppGetListHandler builds
 * one per SDK and detail.
 */
package com.misarel.appcheckserver.model.csv;

import java.util.List;

public class ReportGetAppListModel{
    private String sdk;
    private List<Long> timestamp;
    private List<GetAppListModel> detail;

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public List<Long> getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(List<Long> timestamp) {
        this.timestamp = timestamp;
    }

    public List<GetAppListModel> getDetail() {
        return detail;
    }

    public void setDetail(List<GetAppListModel> detail) {
        this.detail = detail;
    }
}

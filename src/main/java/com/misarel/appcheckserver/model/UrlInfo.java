/*
 * Groups UrlAllData entries under one domain name. The setter keeps the given list reference and
 * the getter returns that same list, so edits through either affect the other.
 */
package com.misarel.appcheckserver.model;

import java.util.List;

public class UrlInfo {
    private String domainName;
    private List<UrlAllData> ipAndPositionList;
    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public List<UrlAllData> getIpAndPositionList() {
        return ipAndPositionList;
    }

    public void setIpAndPositionList(List<UrlAllData> ipAndPositionList) {
        this.ipAndPositionList = ipAndPositionList;
    }
}

/*
 * Mutable pair of an IP string and its position text; neither value is validated.
 */
package com.misarel.appcheckserver.model;

/**
 * ip及其地理位置
 */
public class IpAndPosition {
    private String ip;
    private String position;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}

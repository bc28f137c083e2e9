/*
 * Mutable holder for an address, a netmask and a gateway as strings; the values are not parsed or
 * checked as IP addresses, so malformed text is stored unchanged.
 */
package com.misarel.appcheckserver.model.net;

/**
 * 网卡的静态ip配置
 */
public class MyNetInfo {
    private String address;
    private String netmask;
    private String gateway;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
}

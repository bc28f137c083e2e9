/*
 * Mutable bean for one network interface: its name, IP address, mask and gateway, all as plain
 * strings. No setter checks the format of a value, so each is stored exactly as given and may be
 * null.
 */
package com.misarel.appcheckserver.model.result;

/**
 * 本机网卡信息
 */
public class Network {
    private String eth;
    private String ipAddress;
    private String mask;
    private String gateway;

    public String getEth() {
        return eth;
    }

    public void setEth(String eth) {
        this.eth = eth;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
}

/*
 * Mutable record of one network behavior for a report: the check data it came from, the behavior,
 * the domain, the IP with its position, the data carried and an encryption flag.
 */
package com.misarel.appcheckserver.model;

/**
 * 未加密传输数据的可疑url
 */
public class SuspiciousUrl {
    /**
     * Plain id of the check data row, not a JPA reference, so nothing is loaded through it.
     */
    private Long checkDataId;
    private String behavior;
    private String domainName;
    private String ip;
    private String position;
    private String data;
    /**
     * An Integer flag that may be null; whoever sets it decides which values mean encrypted or
     * not.
     */
    private Integer isEncrypt;

    public Long getCheckDataId() {
        return checkDataId;
    }

    public void setCheckDataId(Long checkDataId) {
        this.checkDataId = checkDataId;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(Integer isEncrypt) {
        this.isEncrypt = isEncrypt;
    }
}

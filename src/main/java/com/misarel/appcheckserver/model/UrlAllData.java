/*
 * Extends IpAndPosition with a URL behavior string, a data string and an encryption flag, all
 * plain get/set fields.
 */
package com.misarel.appcheckserver.model;

public class UrlAllData extends IpAndPosition {
    private String urlBehavior;
    private String data;
    /**
     * Boxed Integer, so it is null until a setter assigns it.
     */
    private Integer isEncrypt;

    public String getUrlBehavior() {
        return urlBehavior;
    }

    public void setUrlBehavior(String urlBehavior) {
        this.urlBehavior = urlBehavior;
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

/*
 * Stores one third-party SDK found in an app (table t_other_sdk) under English and Chinese names,
 * linked to its app info row by appinfoId. The URL info list and base64 text are transient:
 * callers attach them to the object, but they are neither saved nor reloaded, so a freshly loaded
 * instance has both null. The key comes from the database identity column on insert.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "t_other_sdk")
public class OtherSdk extends BaseModel {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id; // 主键ID
    /**
     * 其他sdk的英文名称
     */
    private String sdkUs;
    /**
     * sdk的中文名称
     */
    private String sdkCn;
    /**
     * appinfo的id
     */
    private Long appinfoId;
    /**
     * 子sdk关联的urlInfo
     */
    @Transient
    private List<UrlInfo> urlInfos;
    /**
     * 保存base64内容的字段
     */
    @Transient
    private String base64;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSdkUs() {
        return sdkUs;
    }

    public void setSdkUs(String sdkUs) {
        this.sdkUs = sdkUs;
    }

    public String getSdkCn() {
        return sdkCn;
    }

    public void setSdkCn(String sdkCn) {
        this.sdkCn = sdkCn;
    }

    public Long getAppinfoId() {
        return appinfoId;
    }

    public void setAppinfoId(Long appinfoId) {
        this.appinfoId = appinfoId;
    }

    /**
     * Returns the stored list reference itself, as the setter stores the caller's list directly,
     * so changes through either side show up here.
     */
    public List<UrlInfo> getUrlInfos() {
        return urlInfos;
    }

    public void setUrlInfos(List<UrlInfo> urlInfos) {
        this.urlInfos = urlInfos;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}

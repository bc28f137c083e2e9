/*
 * Persisted per-domain frequency row in t_url_fount, holding a domain, a count, a position and the
 * id of the report data it belongs to. An IP address can be carried alongside but is transient and
 * never stored. The three-argument constructor builds a row from a Long count. The no-argument
 * constructor is the one the persistence provider uses when loading rows.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "t_url_fount")
public class UrlFront extends BaseModel {
    private static final Logger log = LoggerFactory.getLogger(UrlFront.class);
    private static final long serialVersionUID = 1L;

    /**
     * Required by JPA to instantiate rows read from the table.
     */
    public UrlFront(){

    }
    /**
     * The Long count is narrowed to int by turning it into text and parsing it. For example, 42L
     * becomes "42" and then 42.
     */
    public UrlFront(String behavior, Long count, String ipAddress) {
        this.behavior = behavior;
        // A null count becomes the text "null" and throws NumberFormatException. So does a value
        // outside the int range.
        this.count = Integer.parseInt(count + "");
        // Held only in memory because the field is transient.
        this.ipAddress = ipAddress;
    }

    /**
     * AUTO lets the provider choose how the key is generated.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;//ID

    private String behavior;//域名
    private Integer count;//频次
    private String position;//行为位置
    private Long reportDataId;//表数据的id
    /**
     * Transient, so the IP is lost once the row is reloaded.
     */
    @Transient
    private String ipAddress;//IP地址

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReportDataId() {
        return reportDataId;
    }

    public void setReportDataId(Long reportDataId) {
        this.reportDataId = reportDataId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * ipAddress is left out of the printed form.
     */
    @Override
    public String toString() {
        return "UrlFront{" +
                "id=" + id +
                ", behavior='" + behavior + '\'' +
                ", count=" + count +
                ", position='" + position + '\'' +
                ", reportDataId=" + reportDataId +
                '}';
    }
}

/*
 * Persisted record of an upload in t_data_upload, tying a report id, customer, user, file path and
 * external task id to install and finish flags. It also keeps a creation time that fastjson
 * serializes in a fixed pattern. The shown code never sets createTime, so it stays null unless a
 * caller sets it.
 */
package com.misarel.appcheckserver.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.model.base.BaseModel;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="t_data_upload")
public class Upload extends BaseModel {
	private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert; it is null before the first save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    private String reportid;
    
    private Long customerId;
    private String onlyUuid;
    /**
     * Boxed Integer started at 0, so a new upload is stored with 0 here unless a setter changes it
     * or passes null.
     */
    private Integer install=0;
    /**
     * Same starting value as install: 0 on a new object, and null only if explicitly set.
     */
    private Integer finish = 0;
    private String path;
    private String thirdTaskId;
    
    /**
     * fastjson writes this Date using the pattern held in Constant.FormatType.YYYY_MM_DD_HH_MM_SS
     * instead of a timestamp number.
     */
    @JSONField(format=Constant.FormatType.YYYY_MM_DD_HH_MM_SS)
    private Date createTime;
	// 关联user表
	@Column(name = "user_id", columnDefinition = "bigint(20) COMMENT '用户id'")
	private Long userId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getReportid() {
		return reportid;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public String getOnlyUuid() {
		return onlyUuid;
	}

	public void setOnlyUuid(String onlyUuid) {
		this.onlyUuid = onlyUuid;
	}

	public Integer getInstall() {
		return install;
	}

	public void setInstall(Integer install) {
		this.install = install;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getFinish() {
		return finish;
	}

	public void setFinish(Integer finish) {
		this.finish = finish;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getThirdTaskId() {
		return thirdTaskId;
	}

	public void setThirdTaskId(String thirdTaskId) {
		this.thirdTaskId = thirdTaskId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}

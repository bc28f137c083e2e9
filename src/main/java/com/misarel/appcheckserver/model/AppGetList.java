/*
 * Plain holder for a timestamp, a detail text and the two SDK name strings cnSdkName and
 * usSdkName, filled either by the four-argument constructor or by the setters; the no-argument
 * constructor leaves every field null.
 */
package com.misarel.appcheckserver.model;

public class AppGetList {
	private Long timestamp;
	private String detail;
	private String cnSdkName;
	private String usSdkName;

	public AppGetList() {
		super();
	}

	/**
	 * Arguments are stored as passed, in field order.
	 */
	public AppGetList(Long timestamp, String detail, String cnSdkName,
			String usSdkName) {
		super();
		this.timestamp = timestamp;
		this.detail = detail;
		this.cnSdkName = cnSdkName;
		this.usSdkName = usSdkName;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public String getCnSdkName() {
		return cnSdkName;
	}

	public void setCnSdkName(String cnSdkName) {
		this.cnSdkName = cnSdkName;
	}

	public String getUsSdkName() {
		return usSdkName;
	}

	public void setUsSdkName(String usSdkName) {
		this.usSdkName = usSdkName;
	}

}

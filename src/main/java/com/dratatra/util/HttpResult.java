/*
 * Holds one parsed server reply: status code, message, JSON payload, and the server's processing
 * time and start time, each filled through its own setter. The status code has no getter, so
 * callers can only test it through isSuccess.
 */
package com.dratatra.util;

import org.json.JSONObject;

/**
 * 接口返回结果. statusCode stays 0 (not success) when the response could not be read.
 */
public class HttpResult {
	private int statusCode;
	private String statusMessage;
	private JSONObject data;
	/** 服务端处理耗时 */
	private long accessTime;
	/** 服务端开始处理时间 */
	private String startTime;

	/**
	 * 状态码1000为成功
	 */
	public boolean isSuccess() {
		// Only exactly 1000 counts as success; any other code, such as 200, is a failure.
		return statusCode == 1000;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	public JSONObject getData() {
		return data;
	}
	public void setData(JSONObject data) {
		this.data = data;
	}
	public long getAccessTime() {
		return accessTime;
	}
	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}

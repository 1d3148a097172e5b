/*
 * Records one request's timing and outcome and formats it as a single line of fields separated by
 * ||. A new entry stamps the current time and starts out unsuccessful, with zero or empty results.
 * Setters fill in the outcome, and toString(Context) adds network type, user agent and screen size
 * from helper classes.
 */
package com.dratatra.entity;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dratatra.util.DeviceUtil;
import com.dratatra.util.LocalPxUtils;
import com.dratatra.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	/** 请求时间 */
	private Date requestTime;
	/** 请求类型 */
	private int requestType;
	/** 请求数据 */
	private String requestData;
	/** 请求是否成功 */
	private boolean requestSuccess;
	/** 响应时间 */
	private long responseTime;
	/** 业务请求时间 */
	private String businessRequestTime;
	/** 业务响应时间 */
	private long businessResponseTime;
	
	/**
	 * requestTime is the moment of construction unless setRequestTime later replaces it.
	 */
	public Log(int requestType, String requestData) {
		super();
		this.requestTime = new Date();
		this.requestType = requestType;
		this.requestData = requestData;
		this.requestSuccess = false;
		this.responseTime = 0;
		this.businessRequestTime = "";
		this.businessResponseTime = 0;
	}
	public Date getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}
	public int getRequestType() {
		return requestType;
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	public String getRequestData() {
		return requestData;
	}
	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
	public boolean isRequestSuccess() {
		return requestSuccess;
	}
	public void setRequestSuccess(boolean requestSuccess) {
		this.requestSuccess = requestSuccess;
	}
	public long getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
	public String getBusinessRequestTime() {
		return businessRequestTime;
	}
	public void setBusinessRequestTime(String businessRequestTime) {
		this.businessRequestTime = businessRequestTime;
	}
	public long getBusinessResponseTime() {
		return businessResponseTime;
	}
	public void setBusinessResponseTime(long businessResponseTime) {
		this.businessResponseTime = businessResponseTime;
	}
	
	/**
	 * This is an overload that takes a Context, not an override of Object.toString, so a plain
	 * toString() call keeps the default form.
	 */
	@SuppressLint("SimpleDateFormat")
	public String toString(Context context) {
		DeviceUtil deviceUtil = DeviceUtil.getInstance(context);
		// The time is formatted to the second in the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		sb.append(sdf.format(requestTime));
		sb.append("||"+requestType);
		sb.append("||"+requestData);
		sb.append("||"+NetworkUtil.getNetworkType(context));
		// Screen size comes from the static width and height in LocalPxUtils, joined as
		// widthxheight after an underscore.
		sb.append("||"+deviceUtil.getUA()+"_"+LocalPxUtils.width+"x"+LocalPxUtils.height);
		// Success is written as 1 or 0. With the constructor defaults, the tail reads ||0||0||||0,
		// because the empty businessRequestTime leaves two separators side by side.
		sb.append("||"+(requestSuccess?1:0));
		sb.append("||"+responseTime);
		sb.append("||"+businessRequestTime);
		sb.append("||"+businessResponseTime);
		return sb.toString();
	}
}

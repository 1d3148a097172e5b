/*
 * Plain holder for a set of values: int fields named for a forced upgrade, log switch, size and
 * threshold and an area switch; strings for scheme, channel, login image, version details, user,
 * last refresh and resource version; and four boolean flags. Nothing is validated or derived, and
 * every field keeps whatever its setter last received.
 */
package com.dratatra.entity;

public class Index {
	/**
	 * With no constructor that assigns them, ints start at 0, strings at null and booleans at
	 * false until they are set.
	 */
	private int forceUpgrate;
	private int logSwitch;
	private int logSize;
	private int logThreshold;
	private int areaAddSwitch;
	private String schemeId;
	private String channelId;
	private String loginImage;
	private String versionNo;
	private String versionUrl;
	private String versionDesc;
	private String userId;
	private String latestRefresh;
	private String resourceVersion;
	/**
	 * hasShelfCenter and hasCenterShelf are two separate flags with their own accessors; setting
	 * one leaves the other unchanged.
	 */
	private boolean hasShelfCenter;
	private boolean hasCenterShelf;
	private boolean hasAreaCustom;
	private boolean hasDetailFollow;
	
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getSchemeId() {
		return schemeId;
	}
	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}
	public String getLoginImage() {
		return loginImage;
	}
	public void setLoginImage(String loginImage) {
		this.loginImage = loginImage;
	}
	public String getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
	public String getVersionUrl() {
		return versionUrl;
	}
	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}
	/**
	 * forceUpgrate is an int, not a boolean, so any value may be stored; nothing here limits it to
	 * 0 or 1.
	 */
	public int getForceUpgrate() {
		return forceUpgrate;
	}
	public void setForceUpgrate(int forceUpgrate) {
		this.forceUpgrate = forceUpgrate;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getLatestRefresh() {
		return latestRefresh;
	}
	public void setLatestRefresh(String latestRefresh) {
		this.latestRefresh = latestRefresh;
	}
	public String getResourceVersion() {
		return resourceVersion;
	}
	public void setResourceVersion(String resourceVersion) {
		this.resourceVersion = resourceVersion;
	}
	public String getVersionDesc() {
		return versionDesc;
	}
	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}
	/**
	 * The log-related ints are independent; nothing checks that logSize or logThreshold is
	 * positive or that they relate to each other.
	 */
	public int getLogSwitch() {
		return logSwitch;
	}
	public void setLogSwitch(int logSwitch) {
		this.logSwitch = logSwitch;
	}
	public int getLogSize() {
		return logSize;
	}
	public void setLogSize(int logSize) {
		this.logSize = logSize;
	}
	public int getLogThreshold() {
		return logThreshold;
	}
	public void setLogThreshold(int logThreshold) {
		this.logThreshold = logThreshold;
	}
	public int getAreaAddSwitch() {
		return areaAddSwitch;
	}
	public void setAreaAddSwitch(int areaAddSwitch) {
		this.areaAddSwitch = areaAddSwitch;
	}
	/**
	 * Boolean accessors here use a get prefix, which JavaBeans also accepts for booleans, so the
	 * property is still named hasAreaCustom.
	 */
	public boolean getHasAreaCustom() {
		return hasAreaCustom;
	}
	public void setHasAreaCustom(boolean hasAreaCustom) {
		this.hasAreaCustom = hasAreaCustom;
	}
	public boolean getHasCenterShelf() {
		return hasCenterShelf;
	}
	public void setHasCenterShelf(boolean hasCenterShelf) {
		this.hasCenterShelf = hasCenterShelf;
	}
	public boolean getHasShelfCenter() {
		return hasShelfCenter;
	}
	public void setHasShelfCenter(boolean hasShelfCenter) {
		this.hasShelfCenter = hasShelfCenter;
	}
	public boolean getHasDetailFollow() {
		return hasDetailFollow;
	}
	public void setHasDetailFollow(boolean hasDetailFollow) {
		this.hasDetailFollow = hasDetailFollow;
	}
}

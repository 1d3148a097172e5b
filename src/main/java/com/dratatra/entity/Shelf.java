package com.dratatra.entity;

/**
 * 书架. Stored with JsonUtils.toJSON and read back by ShelfModel.get, so every field has a public
 * getter. Flag getters use the get prefix.
 */
public class Shelf {
	private String name;
	private String md5;
	/** 上次刷新时间 yyyy-MM-dd HH:mm:ss */
	private String lastRefresh;
	/** 追的内容有更新 */
	private boolean hasNewUpdate;
	/** 有新评论回复 */
	private boolean hasNewMessage;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getLastRefresh() {
		return lastRefresh;
	}
	public void setLastRefresh(String lastRefresh) {
		this.lastRefresh = lastRefresh;
	}
	public boolean getHasNewUpdate() {
		return hasNewUpdate;
	}
	public void setHasNewUpdate(boolean hasNewUpdate) {
		this.hasNewUpdate = hasNewUpdate;
	}
	public boolean getHasNewMessage() {
		return hasNewMessage;
	}
	public void setHasNewMessage(boolean hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}
}

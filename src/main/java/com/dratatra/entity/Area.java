package com.dratatra.entity;

/**
 * 栏目. Stored with JsonUtils.toJSON and read back by AreaModel.get, so every field has a public
 * getter. The flag getter is getFixed (ChannelArea uses isFixed).
 */
public class Area {
	private String areaId;
	private String name;
	private String url;
	private String imgPath;
	/** 上次刷新时间 yyyy-MM-dd HH:mm:ss */
	private String latestRefresh;
	private String md5;
	/** 固定栏目 */
	private boolean fixed;
	
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getLatestRefresh() {
		return latestRefresh;
	}
	public void setLatestRefresh(String latestRefresh) {
		this.latestRefresh = latestRefresh;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public boolean getFixed() {
		return fixed;
	}
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
}

/*
 * Holds one column of a channel: id, display name, image path and the fixed flag, each read and
 * written through plain accessors with no checks; the strings stay null and fixed false until set.
 */
package com.dratatra.entity;

/**
 * 频道内的栏目. The flag getter is isFixed (Area uses getFixed).
 */
public class ChannelArea {
	private String areaId;
	private String areaName;
	private String imgPath;
	/** 固定栏目 */
	private boolean fixed;
	
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public boolean isFixed() {
		return fixed;
	}
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
}

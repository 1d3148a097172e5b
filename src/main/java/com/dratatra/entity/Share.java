/*
 * Holds what is to be shared: title, text, image and link as strings, and a platform number that
 * is 0 until set.
 */
package com.dratatra.entity;

/**
 * 分享内容. platform is only written.
 */
public class Share {
	private String title;
	private String content;
	private String image;
	private String url;
	/** 分享平台 */
	private int platform;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The number is stored as given; no range is checked here.
	 */
	public void setPlatform(int platform) {
		this.platform = platform;
	}
}

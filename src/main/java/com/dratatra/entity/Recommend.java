/*
 * Plain holder for one recommended app: text, image, title and link, four strings that are null
 * until set and are read and written with no checks.
 */
package com.dratatra.entity;

/**
 * 推荐应用. Stored with JsonUtils.toJSON as content, image, title and url.
 */
public class Recommend {
	private String content;
	private String image;
	private String title;
	private String url;
	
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}

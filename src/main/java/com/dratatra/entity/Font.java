/*
 * Plain holder for one font entry: its id, name, download address, size text and demo image
 * address, plus flags for whether it is downloaded and whether it is in use.
 */
package com.dratatra.entity;

public class Font
{
    /** 字体id */
    private String fontId;

    /** 字体名称 */
    private String fontName;

    /** 下载地址 */
    private String downloadUrl;

    /** 字体大小 */
    private String fontSize;

    /** 示例图片URL */
    private String demoImage;

    /** 是否被下载 */
    private boolean hasDownload;

    /** 是否正在使用 */
    private boolean isUsing;

	public String getFontId() {
		return fontId;
	}

	public void setFontId(String fontId) {
		this.fontId = fontId;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Size is kept as text exactly as set; nothing here parses or checks it.
	 */
	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getDemoImage() {
		return demoImage;
	}

	public void setDemoImage(String demoImage) {
		this.demoImage = demoImage;
	}

	public boolean isHasDownload() {
		return hasDownload;
	}

	public void setHasDownload(boolean hasDownload) {
		this.hasDownload = hasDownload;
	}

	/**
	 * The accessors are named isUsing and setUsing, so JavaBeans-style lookup names this property
	 * using, not isUsing.
	 */
	public boolean isUsing() {
		return isUsing;
	}

	public void setUsing(boolean isUsing) {
		this.isUsing = isUsing;
	}
}

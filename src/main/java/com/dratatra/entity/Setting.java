/*
 * Holds display and app preferences: night, word and full-screen modes, push opt-in, current
 * version and font, text size, next update check time and comment sharing. Values are only stored
 * and returned; nothing here loads, saves or checks them.
 */
package com.dratatra.entity;

/**
 * 设置
 */
public class Setting {
	/** 是否夜间模式 */
	private boolean nightModel;
	/** 是否文字模式 */
	private boolean wordModel;
	/** 是否接收推送消息 */
	private boolean pushMessage;
	/** 当前版本 */
	private String currentVersion;
	/** 当前字体 */
	private String currentFont;
	/** 字体大小 */
	private int textSize;
	/** 下次检查更新时间 */
	private long nextCheckUpgrate;
	/** 分享评论 */
	private boolean shareComment;
	/** 是否全屏 */
	private boolean fullScreen;

	public Setting() {
		super();
		// shareComment already defaults to false, so this assignment only makes the starting value
		// explicit; the other fields keep the Java defaults of false, 0 and null.
		this.shareComment = false;
	}
	
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public boolean getNightModel() {
		return nightModel;
	}
	public void setNightModel(boolean nightModel) {
		this.nightModel = nightModel;
	}
	public boolean getWordModel() {
		return wordModel;
	}
	public void setWordModel(boolean wordModel) {
		this.wordModel = wordModel;
	}
	public boolean getPushMessage() {
		return pushMessage;
	}
	public void setPushMessage(boolean pushMessage) {
		this.pushMessage = pushMessage;
	}
	public boolean getShareComment() {
		return shareComment;
	}
	public void setShareComment(boolean shareComment) {
		this.shareComment = shareComment;
	}
	/**
	 * nextCheckUpgrate is a long with no unit fixed here, and it is returned exactly as set.
	 */
	public long getNextCheckUpgrate() {
		return nextCheckUpgrate;
	}
	public void setNextCheckUpgrate(long nextCheckUpgrate) {
		this.nextCheckUpgrate = nextCheckUpgrate;
	}
	public String getCurrentVersion() {
		return currentVersion;
	}
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}
	public String getCurrentFont() {
		return currentFont;
	}
	public void setCurrentFont(String currentFont) {
		this.currentFont = currentFont;
	}
	public boolean getFullScreen() {
		return fullScreen;
	}
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
}

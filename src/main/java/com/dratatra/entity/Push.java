/*
 * Plain holder for six int settings named for a push switch, mode, interval, begin and end times
 * and a notification id; each getter returns what its setter last stored.
 */
package com.dratatra.entity;

public class Push {
	/**
	 * All fields start at 0, and nothing checks their ranges, including whether pushTimeBegin
	 * comes before pushTimeEnd.
	 */
	private int pushSwitch;
	private int pushMode;
	private int pushInterval;
	private int pushTimeBegin;
	private int pushTimeEnd;
	private int notificationId;
	
	public int getPushSwitch() {
		return pushSwitch;
	}
	public void setPushSwitch(int pushSwitch) {
		this.pushSwitch = pushSwitch;
	}
	public int getPushMode() {
		return pushMode;
	}
	public void setPushMode(int pushMode) {
		this.pushMode = pushMode;
	}
	public int getPushInterval() {
		return pushInterval;
	}
	public void setPushInterval(int pushInterval) {
		this.pushInterval = pushInterval;
	}
	public int getPushTimeBegin() {
		return pushTimeBegin;
	}
	public void setPushTimeBegin(int pushTimeBegin) {
		this.pushTimeBegin = pushTimeBegin;
	}
	public int getPushTimeEnd() {
		return pushTimeEnd;
	}
	public void setPushTimeEnd(int pushTimeEnd) {
		this.pushTimeEnd = pushTimeEnd;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
}

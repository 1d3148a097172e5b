/*
 * Holds the signed-in or visitor user: the account and profile shown, the session token, the user
 * type, the visitor id, a bound Weibo account with its own token and expiry, and whether the user
 * has customised columns.
 */
package com.dratatra.entity;

/**
 * 用户. Stored with JsonUtils.toJSON and read back by UserModel.buildUser, so every field has a
 * public getter. userType: 0 visitor, 1 QQ, 2 Weibo (see enums.UserType).
 */
public class User {
	/** 账号 QQ为openid，微博为uid */
	private String account;
	private String headUrl;
	private String nickName;
	/**
	 * The session token is separate from bindingWeiboToken; each is set on its own.
	 */
	private String token;
	private String userId;
	/**
	 * Stored as a plain int; a value outside the three listed is kept as given.
	 */
	private int userType;
	/** 游客id，由首页接口分配 */
	private String visitorId;
	/**
	 * The four bindingWeibo fields are set one by one and nothing here keeps them in step, so code
	 * that clears a binding must reset each of them.
	 */
	private String bindingWeiboToken;
	private String bindingWeiboUid;
	/** 微博token过期时间 */
	private long bindingWeiboExpiresTime;
	private String bindingWeiboNickName;
	/** 用户已自定义栏目 */
	private boolean hasCustom;
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
	public String getBindingWeiboToken() {
		return bindingWeiboToken;
	}
	public void setBindingWeiboToken(String bindingWeiboToken) {
		this.bindingWeiboToken = bindingWeiboToken;
	}
	public String getBindingWeiboUid() {
		return bindingWeiboUid;
	}
	public void setBindingWeiboUid(String bindingWeiboUid) {
		this.bindingWeiboUid = bindingWeiboUid;
	}
	/**
	 * Reads 0 when never set.
	 */
	public long getBindingWeiboExpiresTime() {
		return bindingWeiboExpiresTime;
	}
	public void setBindingWeiboExpiresTime(long bindingWeiboExpiresTime) {
		this.bindingWeiboExpiresTime = bindingWeiboExpiresTime;
	}
	public String getBindingWeiboNickName() {
		return bindingWeiboNickName;
	}
	public void setBindingWeiboNickName(String bindingWeiboNickName) {
		this.bindingWeiboNickName = bindingWeiboNickName;
	}
	/**
	 * Like the other flags here, false until set.
	 */
	public boolean getHasCustom() {
		return hasCustom;
	}
	public void setHasCustom(boolean hasCustom) {
		this.hasCustom = hasCustom;
	}
}

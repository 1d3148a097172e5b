// Stand-in for the Tencent QQ SDK's token: the access token and when it expires. Nothing is sent over a network.
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private long expiresTime;

	/** expiresTime in ms since the epoch; a null token ends the session */
	public void setAccessToken(String accessToken, long expiresTime) {
		this.accessToken = accessToken;
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}
}

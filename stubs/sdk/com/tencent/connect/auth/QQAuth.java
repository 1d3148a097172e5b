// Stand-in for the Tencent QQ SDK's app authorisation holder; its token is only handed on to QQShare. Nothing is
// sent over a network.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}

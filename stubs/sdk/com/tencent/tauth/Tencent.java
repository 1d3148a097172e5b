// Stand-in for the Tencent QQ SDK's entry point: sign-in completes at once for a stand-in account and Qzone shares
// are taken as a present QQ client would take them (the last one is kept in lastQzoneShare); nothing is sent over a
// network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tencent {
	// stand-in account
	private static final String OPENID = "STANDIN0QQ0OPENID000000000000001";
	private static final String ACCESS_TOKEN = "standin-qq-token";
	private static final long EXPIRES_IN = 7776000; // 90 days, in seconds

	/** the params of the last shareToQzone call */
	public static volatile Bundle lastQzoneShare;

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	/** Answers onComplete with a JSONObject {openid, access_token, expires_in}, posted to the main thread. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		token.setAccessToken(ACCESS_TOKEN, System.currentTimeMillis() + EXPIRES_IN * 1000);
		Map<String, String> values = new HashMap<String, String>();
		values.put("openid", OPENID);
		values.put("access_token", ACCESS_TOKEN);
		values.put("expires_in", String.valueOf(EXPIRES_IN));
		final JSONObject response = new JSONObject(values);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
	}

	public void logout(Context context) {
		token.setAccessToken(null, 0);
	}

	/** Keeps params and answers onComplete with {ret: 0}, posted to the main thread. */
	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		lastQzoneShare = params;
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0))));
	}
}

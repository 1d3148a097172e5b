// Stand-in for the Tencent QQ SDK's user info API: answers at once with the stand-in account's profile; nothing is
// sent over a network.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	/** Answers onComplete with a JSONObject {ret, nickname, figureurl_qq_2}, posted to the main thread. */
	public void getUserInfo(final IUiListener listener) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		values.put("nickname", "QQ用户");
		// served by the backend replacement on loopback
		values.put("figureurl_qq_2", "http://127.0.0.1:18089/standin/qq_avatar.png");
		final JSONObject response = new JSONObject(values);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
	}
}

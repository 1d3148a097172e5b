// Stand-in for the Sina Weibo SDK's users API: show answers at once with the stand-in account's profile; nothing is
// sent over a network.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/** Answers a user JSON (id, idstr, screen_name, avatar_large) for uid, posted to the main thread. */
	public void show(long uid, final RequestListener listener) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("id", uid);
		values.put("idstr", String.valueOf(uid));
		values.put("screen_name", "微博用户" + uid);
		// served by the backend replacement on loopback
		values.put("avatar_large", "http://127.0.0.1:18089/standin/weibo_avatar.png");
		final JSONObject user = new JSONObject(values);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(user.toString()));
	}
}

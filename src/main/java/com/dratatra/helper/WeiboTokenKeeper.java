/*
 * Saves, reads back and clears one Weibo OAuth token in its own private preferences file:
 * writeAccessToken stores uid, token and expiry time, readAccessToken rebuilds a token from them,
 * and clear drops every key.
 */
package com.dratatra.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博 token 保存在 SharedPreferences "com_dratatra_weibo_token" 中。
 */
public class WeiboTokenKeeper {

	private static final String PREFERENCES_NAME = "com_dratatra_weibo_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * commit() writes synchronously, so a read right after this call sees the new values.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		// Stored with putLong, so it must be read with getLong as readAccessToken does; getString
		// on this key would throw.
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * Never null. Without a saved token uid and token are "" and the expiry time is 0.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences preferences = getPreferences(context);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(preferences.getString(KEY_UID, ""));
		token.setToken(preferences.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(preferences.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	public static void clear(Context context) {
		// Removes every key of this file, uid, token and expiry alike.
		getPreferences(context).edit().clear().commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}

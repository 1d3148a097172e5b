package com.dratatra.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * QQ token 保存在 SharedPreferences "com_dratatra_qq_token" 中。
 */
public class QQTokenKeeper {

	private static final String PREFERENCES_NAME = "com_dratatra_qq_token";

	private static final String KEY_OPENID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * A field that is null is not stored and reads back as its default.
	 */
	public static void writeAccessToken(Context context, TencentQQToken token) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(KEY_OPENID, token.getOpenid());
		editor.putString(KEY_ACCESS_TOKEN, token.getAccess_token());
		editor.putString(KEY_EXPIRES_IN, token.getExpires_in());
		editor.commit();
	}

	/**
	 * Never null. Without a saved token openid and access_token are "" and expires_in is "0".
	 */
	public static TencentQQToken readAccessToken(Context context) {
		SharedPreferences preferences = getPreferences(context);
		TencentQQToken token = new TencentQQToken();
		token.setOpenid(preferences.getString(KEY_OPENID, ""));
		token.setAccess_token(preferences.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpires_in(preferences.getString(KEY_EXPIRES_IN, "0"));
		return token;
	}

	public static void clear(Context context) {
		getPreferences(context).edit().clear().commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}

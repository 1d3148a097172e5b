// Stand-in for the Sina Weibo SDK's single sign-on: sign-in completes at once for a stand-in account; nothing is sent
// over a network and no Weibo client is started.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	// stand-in account; the uid must be numeric (the app parses it as a long)
	private static final String UID = "1000000001";
	private static final String ACCESS_TOKEN = "standin-weibo-token";
	private static final String EXPIRES_IN = "2592000"; // 30 days, in seconds

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/** Answers onComplete with uid, access_token and expires_in, posted to the main thread. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", UID);
		values.putString("access_token", ACCESS_TOKEN);
		values.putString("expires_in", EXPIRES_IN);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	/** Nothing to do: no client activity was started, so no result comes back. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

// Stand-in for the Sina Weibo SDK's app authorisation settings (app key, redirect URL, scope); the stand-in sign-in
// needs none of them. Nothing is sent over a network.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}

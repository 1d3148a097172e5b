// Stand-in for the old WeChat SDK's API factory: the API answers as an installed, supporting WeChat client and takes
// every request (the last one is kept in lastReq); nothing is sent over a network.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public abstract class WXAPIFactory {
	/** the last request handed to sendReq by any API instance */
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public void registerApp(String appId) {
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}

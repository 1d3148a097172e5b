// Stand-in for the Sina Weibo SDK's share API factory: the API answers as a present Weibo client supporting level
// 10351 and takes every request; the last one is kept in lastRequest. Nothing is sent over a network.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public abstract class WeiboShareSDK {
	private static final int SUPPORT_API = 10351;

	/** the last request handed to sendRequest by any API instance */
	public static volatile BaseRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public void registerApp() {
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public void sendRequest(BaseRequest request) {
				lastRequest = request;
			}

			/** Answers the handler with the intent's "errCode" (default 0) and "errMsg" extras. */
			@Override
			public void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("errCode", 0);
				response.errMsg = intent.getStringExtra("errMsg");
				handler.onResponse(response);
			}
		};
	}
}

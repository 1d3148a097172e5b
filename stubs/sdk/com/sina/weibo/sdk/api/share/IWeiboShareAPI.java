// Stand-in for the Sina Weibo SDK's share API, as a present Weibo client would answer it. Nothing is sent over a
// network.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	void registerApp();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	void sendRequest(BaseRequest request);

	void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}

// Stand-in for the old WeChat SDK's API, as a present WeChat client would answer it. Nothing is sent over a network.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	void registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}

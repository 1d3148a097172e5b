// Stand-in for the Sina Weibo SDK's share response (errCode 0 = done). Nothing is sent over a network.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}

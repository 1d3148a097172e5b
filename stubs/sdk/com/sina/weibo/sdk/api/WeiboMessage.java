// Stand-in for the Sina Weibo SDK's single-media share message. Nothing is sent over a network.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}

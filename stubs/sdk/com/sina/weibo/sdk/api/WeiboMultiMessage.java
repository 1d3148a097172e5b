// Stand-in for the Sina Weibo SDK's multi-part share message (text, image, media). Nothing is sent over a network.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}

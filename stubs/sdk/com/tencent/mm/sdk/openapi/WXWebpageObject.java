// Stand-in for the old WeChat SDK's web page media object. Nothing is sent over a network.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}

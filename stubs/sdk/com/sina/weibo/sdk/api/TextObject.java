// Stand-in for the Sina Weibo SDK's text part of a share message. Nothing is sent over a network.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}

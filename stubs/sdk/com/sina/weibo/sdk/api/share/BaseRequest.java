// Stand-in for the Sina Weibo SDK's share request base. Nothing is sent over a network.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}

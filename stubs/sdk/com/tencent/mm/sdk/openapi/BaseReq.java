// Stand-in for the old WeChat SDK's request base. Nothing is sent over a network.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}

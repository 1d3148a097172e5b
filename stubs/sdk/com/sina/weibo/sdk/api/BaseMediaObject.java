// Stand-in for the Sina Weibo SDK's media object base: what a share message carries. Nothing is sent over a network.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}

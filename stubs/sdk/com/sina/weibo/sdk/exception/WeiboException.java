// Stand-in for the Sina Weibo SDK's error type. The stand-ins never fail, so nothing throws it.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

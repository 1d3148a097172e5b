// Stand-in for the Sina Weibo SDK's open API request listener. Nothing is sent over a network.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}

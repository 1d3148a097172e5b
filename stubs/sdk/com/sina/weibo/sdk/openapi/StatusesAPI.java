// Stand-in for the Sina Weibo SDK's statuses API: update posts through AsyncWeiboRunner, which answers at once;
// nothing is sent over a network.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class StatusesAPI {
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The app passes no location (lat and lon null). */
	public void update(String content, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", accessToken.getToken());
		params.put("status", content);
		AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/update.json", params, "POST", listener);
	}
}

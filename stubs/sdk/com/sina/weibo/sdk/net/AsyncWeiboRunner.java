// Stand-in for the Sina Weibo SDK's open API runner: a request is kept (lastUrl, lastParams) and answered with a
// status holding the text it was given; nothing is sent over a network.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AsyncWeiboRunner {
	public static volatile String lastUrl;
	public static volatile WeiboParameters lastParams;

	/** The answer (created_at, id, text = the "status" parameter) is posted to the main thread. */
	public static void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		lastUrl = url;
		lastParams = params;
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
		values.put("id", System.currentTimeMillis());
		values.put("text", params.get("status"));
		final JSONObject status = new JSONObject(values);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(status.toString()));
	}
}

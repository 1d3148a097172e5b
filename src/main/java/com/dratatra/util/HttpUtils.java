/*
 * Wraps GET and POST calls to the bigapple HttpUtils and turns JSON replies into HttpResult. The
 * ForJson methods catch I/O and JSON errors, so they throw no checked exceptions. Failures show up
 * as a status message for an empty reply, an I/O error or a parse error. Otherwise the result's
 * fields are read from the keys status (default -1), statuMessage, data, accessTime (default 0)
 * and startTime (default ""). GET encodes the parameters in the query string and uses 10s connect
 * and 12s read timeouts. POST passes the map through and sets no timeouts here.
 */
package com.dratatra.util;

import com.winupon.andframe.bigapple.utils.Validators;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpUtils {

	private static final String DEFAULT_ENCODE = "utf-8";

	private static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;

	private static final int DEFAULT_READ_TIMEOUT = 12 * 1000;

	/**
	 * On an empty reply or a caught exception, only the status message is set; the other fields
	 * keep HttpResult's own defaults.
	 */
	public static HttpResult requestURLForJson(String url, Map<String, String> params, Map<String, String> headers) {
		HttpResult result = new HttpResult();

		String resultStr = null;
		try {
			resultStr = requestURL(url, params, headers);
			if (Validators.isEmpty(resultStr)) {
				result.setStatusMessage("Http请求[" + url + "]返回为空");
			} else {
				JSONObject obj = new JSONObject(resultStr);
				result.setStatusCode(JsonUtils.getInt(obj, "status", -1));
				// The key is read as "statuMessage", exactly as spelled.
				result.setStatusMessage(JsonUtils.getString(obj, "statuMessage", null));
				result.setData(JsonUtils.getJSONObject(obj, "data"));
				result.setAccessTime(JsonUtils.getLong(obj, "accessTime", 0l));
				result.setStartTime(JsonUtils.getString(obj, "startTime", ""));
			}
		} catch (IOException e) {
			LogUtil.error("Http请求[" + url + "]返回异常," + e.getMessage(), e);
			LogUtil.log4jDebug("Http请求[" + url + "]返回异常," + e.getMessage(), e);
			result.setStatusMessage("Http请求返回异常");
		} catch (JSONException e) {
			LogUtil.error("Http请求[" + url + "]返回[" + resultStr + "]解析异常," + e.getMessage(), e);
			LogUtil.log4jDebug("Http请求[" + url + "]返回[" + resultStr + "]解析异常," + e.getMessage(), e);
			result.setStatusMessage("Http请求返回解析异常");
		}
		return result;
	}

	public static String requestURL(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		// Keys and values are joined as given, without URL encoding, in the map's iteration order.
		if (params != null && !params.isEmpty()) {
			StringBuilder str = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				str.append(e.getKey()).append("=").append(e.getValue()).append("&");
			}
			// Removes the trailing '&'. For example, {a=1, b=2} becomes "a=1&b=2".
			str.deleteCharAt(str.length() - 1);

			if (url.indexOf("?") == -1) {
				url += "?" + str.toString();
			} else {
				url += "&" + str.toString();
			}
		}

		return requestURL(url, headers, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	private static String requestURL(String url, Map<String, String> headers, int connectionTimeout, int readTimeout) throws IOException {

		LogUtil.debug(url);

		long begin = System.currentTimeMillis();

		String result = com.winupon.andframe.bigapple.utils.HttpUtils.requestURL(url, headers, DEFAULT_ENCODE, connectionTimeout, readTimeout);
		// Logs the elapsed milliseconds at error level, whatever the outcome; an IOException skips
		// this line and propagates.
		LogUtil.error("@@@@@@@@GET请求[" + url + "]G耗时" + (System.currentTimeMillis() - begin));

		return result;
	}

	/**
	 * params must not be null, because it is logged with toString before the request is sent.
	 */
	private static String requestURLPost(String url, Map<String, String> params, Map<String, String> headers) throws IOException {

		LogUtil.debug(url + params.toString());

		long begin = System.currentTimeMillis();
		String result = com.winupon.andframe.bigapple.utils.HttpUtils.requestURLPost(url, params, headers);

		LogUtil.error("@@@@@@@@POST请求[" + url + "]耗时" + (System.currentTimeMillis() - begin));

		return result;
	}

	public static HttpResult requestURLPostForJson(String url, Map<String, String> params, Map<String, String> headers) {
		// This logging also calls params.toString, so a null map throws here rather than being
		// caught below.
		LogUtil.debug(url + params.toString());

		HttpResult result = new HttpResult();

		String resultStr = null;
		try {
			resultStr = requestURLPost(url, params, headers);
			if (Validators.isEmpty(resultStr)) {
				result.setStatusMessage("Http请求[" + url + "]返回为空");
			} else {
				JSONObject obj = new JSONObject(resultStr);
				result.setStatusCode(JsonUtils.getInt(obj, "status", -1));
				result.setStatusMessage(JsonUtils.getString(obj, "statuMessage", null));
				result.setData(JsonUtils.getJSONObject(obj, "data"));
				result.setAccessTime(JsonUtils.getLong(obj, "accessTime", 0l));
				result.setStartTime(JsonUtils.getString(obj, "startTime", ""));
			}
		} catch (IOException e) {
			LogUtil.error("Http请求[" + url + "]返回异常," + e.getMessage(), e);
			LogUtil.log4jDebug("Http请求[" + url + "]返回异常," + e.getMessage(), e);
			result.setStatusMessage("Http请求返回异常");
		} catch (JSONException e) {
			LogUtil.error("Http请求[" + url + "]返回[" + resultStr + "]解析异常," + e.getMessage(), e);
			LogUtil.log4jDebug("Http请求[" + url + "]返回[" + resultStr + "]解析异常," + e.getMessage(), e);
			result.setStatusMessage("Http请求返回解析异常");
		}
		return result;

	}
}

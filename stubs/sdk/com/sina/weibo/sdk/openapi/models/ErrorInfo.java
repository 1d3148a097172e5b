// Stand-in for the Sina Weibo SDK's error model, read from an open API error JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	private String error;
	private String errorCode;
	private String request;

	/** Text that is not JSON is kept as the error itself. */
	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject obj = new JSONObject(json);
			info.error = obj.optString("error");
			info.errorCode = obj.optString("error_code");
			info.request = obj.optString("request");
		} catch (JSONException e) {
			info.error = json;
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + errorCode + ", request: " + request;
	}
}

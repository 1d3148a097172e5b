/*
 * Sends one batch of log text in the background, passed as the first execute argument, to the log
 * endpoint at the base URL. It POSTs the text as the logs field with the static headers and logs
 * the returned status message. The task returns null.
 */
package com.dratatra.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.dratatra.common.Config;
import com.dratatra.common.URLConstants;
import com.dratatra.util.HttpResult;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志上报任务
 */
public class LogUploadTask extends AsyncTask<String, Integer, String> {
	
	private Context context;
	
	public LogUploadTask(Context context){
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.error("LogUploadTask....");
		Map<String, String> paramMap = new HashMap<String,String>();
		// execute must be called with at least one argument, or indexing params[0] throws.
		paramMap.put("logs", params[0]);
		LogUtil.log4jDebug("发送接口日志：" + params[0], null);
		HttpResult httpResult = HttpUtils.requestURLPostForJson(Config.getBaseUrl(context) + URLConstants.LOG_URL,
				paramMap, Util.buildStaticHeaders(context));
		LogUtil.error(httpResult.getStatusMessage());
		return null;
	}

}

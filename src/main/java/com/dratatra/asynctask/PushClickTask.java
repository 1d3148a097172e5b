/*
 * Reports in the background that a push message was opened. It POSTs the push group task id,
 * passed as the first argument, together with a customer id to the push-click endpoint, then logs
 * the status message.
 */
package com.dratatra.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.dratatra.common.Config;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.User;
import com.dratatra.model.UserModel;
import com.dratatra.util.HttpResult;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看推送内容上报
 */
public class PushClickTask extends AsyncTask<String, Integer, String> {

	private Context context;

	public PushClickTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		User user = UserModel.getUser(context);
		Map<String, String> paramMap = new HashMap<String, String>();
		// A signed-in user's id is sent; when it is empty the visitor id is used, so the request
		// still carries an id.
		paramMap.put("custId", StringUtil.isEmpty(user.getUserId()) ? user.getVisitorId() : user.getUserId());
		paramMap.put("pushGroupTaskId", params[0]);
		HttpResult httpResult = HttpUtils.requestURLPostForJson(Config.getBaseUrl(context) + URLConstants.PUSH_CLICK_URL, paramMap, Util.buildStaticHeaders(context));
		LogUtil.error("push click log upload:" + httpResult.getStatusMessage());
		return null;
	}
}

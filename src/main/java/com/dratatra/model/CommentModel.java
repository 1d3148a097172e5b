/*
 * Posts a comment to the server and returns the new comment id, or null when the request fails or
 * has no data. Each attempt is recorded in a Log with the server's timing and passed to uploadLog.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Config;
import com.dratatra.common.LogConstants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Comment;
import com.dratatra.entity.Log;
import com.dratatra.util.HttpResult;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论模型处理
 */
public class CommentModel extends AbstractModel {
	
	/**
	 * 添加评论到远端
	 * 
	 * @param context
	 * @param comment
	 * @return
	 */
	public static String add(Context context, Comment comment) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contentId", comment.getContentId());
		params.put("content", comment.getContent());
		// byCommentId is sent only when replying to another comment.
		if (!StringUtil.isEmpty(comment.getReplyCommentId())) {
			params.put("byCommentId", comment.getReplyCommentId());
		}
		Log log = new Log(LogConstants.COMMENT_LOG, comment.getContentId());
		HttpResult result = HttpUtils.requestURLPostForJson(Config.getBaseUrl(context) + URLConstants.COMMENT_URL, params, Util.buildStaticHeaders(context));
		log.setBusinessRequestTime(result.getStartTime());
		log.setBusinessResponseTime(result.getAccessTime());
		JSONObject data = result.getData();
		if (!result.isSuccess()) {
			LogUtil.debug("评论失败");
			uploadLog(context, log, false);
			return null;
		} else {
			if (data == null) {
				uploadLog(context, log, false);
				return null;
			} else {
				log.setRequestSuccess(true);
				// Only success forces an immediate upload, while failures join the local batch. A
				// data object without commentId returns "".
				uploadLog(context, log, true);
				return JsonUtils.getString(data, "commentId", "");
			}
		}
	}
	
}

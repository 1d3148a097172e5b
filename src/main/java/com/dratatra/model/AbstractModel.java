/*
 * Times a request log and, if the locally stored index settings enable logging and the response
 * was slow enough, passes it to an asynchronous upload task. Without a network the log is only
 * saved through the DAO. With a network and no force flag it is buffered, and it is sent only when
 * the store holds a full batch. A forced upload sends just this log at once.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.asynctask.LogUploadTask;
import com.dratatra.db.LogDaoAdapter;
import com.dratatra.entity.Index;
import com.dratatra.entity.Log;
import com.dratatra.util.LogUtil;
import com.dratatra.util.Util;

import java.util.List;
import java.util.Map;

/**
 * 模型处理基类
 */
public class AbstractModel {
	
	/*未强制上传时，本地累计到指定条数后批量上传*/
	public static void uploadLog(Context context, Log log, boolean forceUpload) {
		// The elapsed time in milliseconds since the request started: a request time of 1000 and a
		// current time of 1450 give 450, which the threshold check below compares against.
		log.setResponseTime(System.currentTimeMillis() - log.getRequestTime().getTime());
		Index index = IndexModel.getIndexInfoFromLocal(context);
		// A switch of 0, or a response faster than the threshold, drops the log, so it is neither
		// stored nor sent.
		if (index.getLogSwitch() == 0 || index.getLogThreshold() > log.getResponseTime()) {
			return;
		}
		StringBuilder logs = new StringBuilder(log.toString(context));
		LogDaoAdapter logDaoAdapter = new LogDaoAdapter(context);
		if (!Util.hasNetwork(context)) { // 无网络，本地保存日志
			logDaoAdapter.save(logs.toString());
		} else {
			if (!forceUpload) { // 未强制上传时
				logDaoAdapter.save(logs.toString());
				// The new entry is saved first so that it counts toward the batch: with a log size
				// of 5 and four entries already stored, this call makes five and triggers the
				// send.
				List<Map<String, String>> ls = logDaoAdapter.list(0, index.getLogSize());
				if (ls.size() < index.getLogSize()) { // 不够抽取上传的日志数量，继续累加日志缓存
					return;
				}
				// 删除本地日志数据
				logDaoAdapter.delete(Integer.parseInt(ls.get(0).get("id")), Integer.parseInt(ls.get(ls.size()-1).get("id")));
				// The fetched rows have just been deleted by the id range from the first to the
				// last row. Their text, joined with "<br>", replaces the single entry as the
				// payload.
				logs = new StringBuilder();
				for (int i=0; i<ls.size(); i++) {
					logs.append(ls.get(i).get("log"));
					if (i != ls.size() - 1) {
						logs.append("<br>");
					}
				}
			}
			
			LogUtil.error(logs.toString());
			// 使用异步任务上传日志
			new LogUploadTask(context).execute(logs.toString());
		}
	}
	
}

/*
 * Caches the bookshelf state as JSON in preferences and its home page HTML as shelf.html under
 * HTML_PATH, and refreshes both from the server. getData reads the cached Shelf to send its md5 as
 * a request header and uploads a log record for each outcome. On success it merges the server's
 * flags and md5 into the Shelf before calling save. clear empties the md5 so the next getData asks
 * as if nothing were cached.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.LogConstants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Log;
import com.dratatra.entity.Shelf;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfModel extends AbstractModel {

	public static Shelf get(Context context){
		String jsonStr = (String)PreferenceModel.instance(context).getSystemProperties("shelf_info_key", "{}", Types.STRING);
		Shelf shelf = null;
		try {
			// Invalid stored JSON leaves shelf null, while an absent entry gives an empty Shelf
			// from the "{}" default.
			JSONObject jsonObject = new JSONObject(jsonStr);
			shelf = new Shelf();
			shelf.setHasNewUpdate(JsonUtils.getBoolean(jsonObject, "hasNewUpdate", false));
			shelf.setHasNewMessage(JsonUtils.getBoolean(jsonObject, "hasNewMessage", false));
			shelf.setLastRefresh(JsonUtils.getString(jsonObject, "lastRefresh", ""));
			shelf.setMd5(JsonUtils.getString(jsonObject, "md5", ""));
			shelf.setName(JsonUtils.getString(jsonObject, "name", ""));
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		
		return shelf;
	}
	
	public static void save(Context context, final Shelf shelf, final String homeData){
		
		// The preference is written before the file; errors creating the directory or writing
		// shelf.html are only logged.
		PreferenceModel.instance(context).saveSystemProperties("shelf_info_key", JsonUtils.toJSON(shelf).toString(), Types.STRING);
		// Null or empty homeData leaves any existing shelf.html untouched.
		if(!Validators.isEmpty(homeData)){
			try {
				File file = new File(Constants.HTML_PATH);
				if(!file.exists()){
					FileUtils.forceMkdir(file);
				}
				FileUtils.writeStringToFile(new File(Constants.HTML_PATH+"shelf.html"), homeData);
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
	}
	
	/**
	 * 
	 * @param context
	 * @return 	1:成功,并返回了正确的数据(可以查看书架)
	 * 			2:成功,并没有返回数据(不能查看书架)
	 * 			0：请求出错或者没返回数据(请稍后再试)
	 */
	public static int getData(Context context){
		
		int retCode = 0;
		if(!Util.hasNetwork(context)){
			return retCode;
		}
		
		String serviceAddr = Config.getBaseUrl(context) + URLConstants.SHELF_URL;
		Shelf shelf = get(context);
		Map<String, String> headersMaps = Util.buildStaticHeaders(context);
		
		// An empty md5 is sent when the cache is unreadable or shelf.html is missing, so no cached
		// version is claimed.
		if(shelf == null || !(new File(Constants.HTML_PATH+"shelf.html")).exists()){
			headersMaps.put("md5", "");
		}else{
			headersMaps.put("md5", shelf.getMd5());
		}
		
		// The log entry is uploaded on every path from here on; requestSuccess is set true only
		// once status is 1000 and data is present.
		Log logEntity = new Log(LogConstants.SHELF_LOG, UserModel.getUser(context).getUserId());
		String retVal;
		try {
			LogUtil.debug("get shelf data["+serviceAddr+"]");
			retVal = HttpUtils.requestURL(serviceAddr, null, headersMaps);
		} catch (Exception e) {
			LogUtil.error("连接登录服务器失败", e);
			uploadLog(context, logEntity, false);
			return retCode;
		}
		
		LogUtil.info("服务器返回的内容：" + retVal);
		if(Validators.isEmpty(retVal)){
			uploadLog(context, logEntity, false);
			return retCode;
		}
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(retVal);
			
			// The timing fields are copied before the status check, so failed replies are logged
			// with them too.
			logEntity.setBusinessRequestTime(JsonUtils.getString(jsonObj, "startTime", ""));
			logEntity.setBusinessResponseTime(JsonUtils.getLong(jsonObj, "accessTime", 0));
			
			JSONObject dataObj = JsonUtils.getJSONObject(jsonObj, "data");
			
			int status = JsonUtils.getInt(jsonObj, "status", -1);
			if(status != 1000){
				uploadLog(context, logEntity, false);
				return retCode;
			}
			
			if(dataObj == null){
				uploadLog(context, logEntity, false);
				return retCode;
			}
			
			logEntity.setRequestSuccess(true);
			uploadLog(context, logEntity, false);
			
			// An unreadable stored shelf is replaced by the server's answer.
			if(shelf == null){
				shelf = new Shelf();
			}
			// The server sends these flags as integers, and only 1 sets them true.
			shelf.setHasNewUpdate(JsonUtils.getInt(dataObj, "isNew", 0)==1);
			shelf.setHasNewMessage(JsonUtils.getInt(dataObj, "isNewComment", 0)==1);
			shelf.setMd5(JsonUtils.getString(dataObj, "md5", ""));
			shelf.setLastRefresh(StringUtil.formatDate(new Date()));
			
			String homeData = JsonUtils.getString(jsonObj, "homepageData", "");
			save(context, shelf, homeData);
			
			// The result is 1 when homepageData was non-empty and handed to save, and 2 when it
			// was empty and the old shelf.html was kept; every failure above returns 0.
			retCode = Validators.isEmpty(homeData) ? 2 : 1;
		} catch (JSONException e) {
			LogUtil.error(e);
			uploadLog(context, logEntity, false);
			return retCode;
		}
		
		return retCode;
	}
	
	public static void clear(Context context){
		Shelf shelf = get(context);
		// Passing null homeData keeps shelf.html, and with md5 empty the next getData sends an
		// empty md5 header.
		shelf.setMd5("");
		save(context, shelf, null);
	}
}

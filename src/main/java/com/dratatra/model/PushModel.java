/*
 * Keeps push settings as a JSON string in system preferences, fetches pending push messages from
 * the server for the current user or visitor, and signals PushBroadcastReceiver. get and save
 * round-trip a Push through the preference key "push_info_key". listMessage works apart from them
 * and turns the server's three info fields into a flat list of message strings. The start, restart
 * and stop methods each send an explicit broadcast to PushBroadcastReceiver with no action or
 * extras.
 */
package com.dratatra.model;

import android.content.Context;
import android.content.Intent;

import com.dratatra.common.Config;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Push;
import com.dratatra.entity.User;
import com.dratatra.service.PushBroadcastReceiver;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushModel extends AbstractModel{

	public static Push get(Context context){
		// The "{}" default makes an absent entry parse into a Push whose six fields are all 0.
		String jsonStr = (String)PreferenceModel.instance(context).getSystemProperties("push_info_key", "{}", Types.STRING);
		Push push = null;
		try {
			push = buildPush(jsonStr);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		
		return push;
	}
	
	private static Push buildPush(String jsonStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonStr);
		
		Push push = new Push();
		push.setPushInterval(JsonUtils.getInt(jsonObj, "pushInterval", 0));
		push.setPushMode(JsonUtils.getInt(jsonObj, "pushMode", 0));
		push.setPushSwitch(JsonUtils.getInt(jsonObj, "pushSwitch", 0));
		push.setPushTimeBegin(JsonUtils.getInt(jsonObj, "pushTimeBegin", 0));
		push.setPushTimeEnd(JsonUtils.getInt(jsonObj, "pushTimeEnd", 0));
		push.setNotificationId(JsonUtils.getInt(jsonObj, "notificationId", 0));
		
		return push;
	}
	
	public static void save(Context context, Push push){
		// The Push is written whole through JsonUtils.toJSON, but buildPush reads back only the
		// six keys it names.
		PreferenceModel.instance(context).saveSystemProperties("push_info_key", JsonUtils.toJSON(push).toString(), Types.STRING);
	}
	
	/**
	 * 获取推送消息
	 * @param context
	 * @return	推送内容列表
	 */
	public static List<String> listMessage(Context context){
		
		List<String> messages = new ArrayList<String>();
		// Without a network no request is made; every exit below also returns this list, empty or
		// partly filled, never null.
		if(!Util.hasNetwork(context)){
			return messages;
		}
		
		User user = UserModel.getUser(context);
		
		// Signed-in users are identified by user id; when it is empty the visitor id is sent as
		// custId instead.
		String custId = StringUtil.isEmpty(user.getUserId()) ? user.getVisitorId() : user.getUserId(); 
		
		String serviceAddr = Config.getBaseUrl(context) + URLConstants.PUSH_URL + "?custId=" + custId;
		LogUtil.error("服务器url" + serviceAddr);
		
		String retVal;
		try {
			retVal = HttpUtils.requestURL(serviceAddr, null, Util.buildStaticHeaders(context));
		} catch (Exception e) {
			LogUtil.error("连接登录服务器失败", e);
			return messages;
		}
		
		LogUtil.error("服务器返回的内容：" + retVal);
		if(Validators.isEmpty(retVal)){
			return messages;
		}
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(retVal);
			int status = JsonUtils.getInt(jsonObj, "status", -1);
			// Only status 1000 counts as success; a missing status reads as -1 and gives an empty
			// list.
			if(status != 1000){
				return messages;
			}
			JSONObject dataObj = JsonUtils.getJSONObject(jsonObj, "data");
			if(dataObj != null){
				// org.json getString throws when the key is absent, which jumps to the catch and
				// returns whatever was already added.
				String val = dataObj.getString("pushAllInfo");
				if(!StringUtil.isEmpty(val)){
					// Entries are separated by "@"; empty pieces are skipped and each remaining
					// entry is added unchanged.
					String[] vals = val.split("\\@");
					for(String value : vals){
						if(StringUtil.isEmpty(value)){
							continue;
						}
						messages.add(value);
					}
				}
				
				val = dataObj.getString("pushGroupInfo");
				if(!StringUtil.isEmpty(val)){
					String[] vals = val.split("\\@");
					// A single group entry is passed through as the raw string; several entries
					// are merged into one update reminder.
					if(vals.length == 1){
						messages.add(val);
					}else{
						String topicIds = "";
						for(String value : vals){
							if(StringUtil.isEmpty(value)){
								continue;
							}
							// The seventh ";" field of an entry holds a topic id, and "X" or empty
							// means none, e.g. entries ending ";11", ";X" and ";12" collect
							// "11,12,".
							String[] fields = value.split(";");
							if(fields.length>=7){
								String topicId = fields[6];
								if(!StringUtil.isEmpty(topicId) && !topicId.equals("X")){
									topicIds = topicIds + topicId + ",";
								}
							}
						}
						if(!topicIds.equals("")){
							// Drops the trailing comma and prefixes ";", so "11,12," becomes
							// ";11,12" and the message ends "X;X;X;11,12"; with no ids it ends at
							// "X;X;X".
							topicIds = ";" + topicIds.substring(0, topicIds.length()-1);
						}
						messages.add("1;更新提醒;您追的帖子有更新!;X;X;X" + topicIds);
						LogUtil.error("1;更新提醒;您追的帖子有更新!;X;X;X" + topicIds);
					}
				}
				
				val = dataObj.getString("pushCommentInfo");
				if(!StringUtil.isEmpty(val)){
					messages.add(val);
				}
				
			}
		} catch (JSONException e) {
			LogUtil.error(e);
			return messages;
		}
		
		return messages;
	}
	
	/**
	 * 开始推送服务
	 * @param context
	 */
	public static void start(Context context) {
		LogUtil.error("PushModel startPush");
		// The intent names the receiver class, so it goes only to PushBroadcastReceiver in this
		// app.
		Intent intent = new Intent(context, PushBroadcastReceiver.class);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 重启推送服务
	 * @param context
	 */
	public static void restart(Context context) {
		LogUtil.error("PushModel restartPush");
		Intent intent = new Intent(context, PushBroadcastReceiver.class);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 关闭推送服务
	 * @param context
	 */
	public static void stop(Context context) {
		LogUtil.error("PushModel stopPush");
		Intent intent = new Intent(context, PushBroadcastReceiver.class);
		context.sendBroadcast(intent);
	}
}

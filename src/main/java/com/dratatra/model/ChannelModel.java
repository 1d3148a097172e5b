/*
 * Builds the channel list for display. The first entry is always a local "已选" channel made from
 * the stored areas, followed by one entry per channel in the server's data.cvos array. Any
 * network, status, missing-field or JSON failure returns what has been built so far, so the result
 * holds at least the local channel. A map from area id to the local entries lets server image
 * paths refresh the local channel's areas.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Config;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Area;
import com.dratatra.entity.Channel;
import com.dratatra.entity.ChannelArea;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道模型获取的处理
 */
public class ChannelModel {
	
	/**
	 * 获取频道和栏目的列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<Channel> get(Context context) {
		List<Channel> channels = new ArrayList<Channel>();
		Map<String, ChannelArea> channelAreaMap = new HashMap<String, ChannelArea>();
		// 本地已选栏目，其图片随后用服务器返回的栏目图片更新
		Channel defaultChannel = new Channel();
		defaultChannel.setChannelName("已选");
		defaultChannel.setChannelId(IndexModel.getIndexInfoFromLocal(context).getChannelId());
		List<Area> defaultAreas = AreaModel.get(context);
		for (Area defaultArea : defaultAreas) {
			ChannelArea defaultChannelArea = new ChannelArea();
			defaultChannelArea.setAreaId(defaultArea.getAreaId());
			defaultChannelArea.setAreaName(defaultArea.getName());
			defaultChannelArea.setFixed(defaultArea.getFixed());
			defaultChannelArea.setImgPath(defaultArea.getImgPath());
			defaultChannel.getChannelAreas().add(defaultChannelArea);
			// With duplicate stored ids, only the last entry stays in the map and receives image
			// updates.
			channelAreaMap.put(defaultChannelArea.getAreaId(), defaultChannelArea);
		}
		channels.add(defaultChannel);
		
		String url = Config.getBaseUrl(context) + URLConstants.CHANNEL_URL;
		String retStr;
		try {
			LogUtil.debug("get channel data[" + url + "]");
			retStr = HttpUtils.requestURL(url, null, Util.buildStaticHeaders(context));
		} catch (Exception e) {
			LogUtil.error(e);
			return channels;
		}
		LogUtil.info("服务器返回的内容：" + retStr);
		if (Validators.isEmpty(retStr)) {
			return channels;
		}
		try {
			JSONObject obj = new JSONObject(retStr);
			if (JsonUtils.getInt(obj, "status", -1) != 1000) {
				return channels;
			}
			JSONObject dataObj = JsonUtils.getJSONObject(obj, "data");
			if (dataObj == null) {
				return channels;
			}
			JSONArray channelArr = JsonUtils.getJSONArray(dataObj, "cvos");
			if (channelArr == null) {
				return channels;
			}
			for (int i=0; i<channelArr.length(); i++) {
				JSONObject channelObj = channelArr.getJSONObject(i);
				Channel channel = new Channel();
				channel.setChannelId(JsonUtils.getString(channelObj, "id", ""));
				channel.setChannelName(JsonUtils.getString(channelObj, "channelname", ""));
				// The channel is added before its areas are parsed, so a JSON error partway
				// through leaves it partial in the returned list.
				channels.add(channel);
				
				// This throws when "areas" is missing, and the catch below then stops parsing the
				// remaining channels.
				JSONArray areaArr = channelObj.getJSONArray("areas");
				for (int j=0; j<areaArr.length(); j++) {
					JSONObject areaObj = areaArr.getJSONObject(j);
					ChannelArea channelArea = new ChannelArea();
					channelArea.setAreaId(JsonUtils.getString(areaObj, "id", ""));
					channelArea.setAreaName(JsonUtils.getString(areaObj, "areaname", ""));
					channelArea.setImgPath(JsonUtils.getString(areaObj, "imgPath", ""));
					// An isVariable of 0 means fixed, and a missing value defaults to 1, which
					// means not fixed.
					channelArea.setFixed(JsonUtils.getInt(areaObj, "isVariable", 1) == 0);
					channel.getChannelAreas().add(channelArea);
					// If an area appears in several channels, the image of the last one read wins,
					// even when that image path is empty.
					ChannelArea value = channelAreaMap.get(channelArea.getAreaId());
					if (value != null) {
						value.setImgPath(channelArea.getImgPath());
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return channels;
	}
	
}

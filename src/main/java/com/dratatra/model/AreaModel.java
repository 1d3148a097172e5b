/*
 * Keeps the user's area list as one JSON array string in preference storage, and each area's HTML
 * page as a file named area_<id>.html under Constants.HTML_PATH. get parses the stored list and
 * the private list writer rewrites it whole, so every change is a read-modify-write of the full
 * list. The list sync merges md5 and refresh times between incoming and stored areas. For users
 * who have customized, it keeps the incoming fixed areas followed by their own non-fixed ones.
 * getData fetches one area, updates its md5 and refresh time, stores its page and reports the
 * outcome. Each request outcome in getData after the network check is passed to uploadLog.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.LogConstants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Area;
import com.dratatra.entity.Log;
import com.dratatra.entity.User;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目模型处理，包括栏目自定义
 */
public class AreaModel extends AbstractModel {
	
	/**
	 * 同步信息
	 * 
	 * @param context
	 * @param area
	 * @param data
	 */
	public static void save(Context context, Area area, String data) {
		List<Area> areas = AreaModel.get(context);
		// The index ends equal to the list size when no stored area has this id.
		int index = 0;
		for (; index<areas.size(); index++) {
			Area temp = areas.get(index);
			if (temp.getAreaId().equals(area.getAreaId())) {
				break;
			}
		}
		// If the id is not found, nothing is replaced and no page is written, but the unchanged
		// list is still written back below.
		if (index != areas.size()) { // 存在此栏目，替换
			areas.remove(index);
			areas.add(index, area);
			// 保存HTML页面
			if (!StringUtil.isEmpty(data)) {
				saveData(area.getAreaId(), data);
			}
		}
		// Null data makes the list sync skip every page write, and an empty stored list returns
		// there without writing.
		save(context, areas, null);
	}

	/**
	 * 栏目自定义
	 * 
	 * @param context
	 * @param areas
	 */
	public static void custom(Context context, List<Area> areas) {
		List<Area> oldAreas = AreaModel.get(context);
		
		// 用户选择的最新的栏目信息，使用原栏目的固定状态、md5和请求时间
		for (Area area : areas) {
			for (Area oldArea : oldAreas) {
				if (area.getAreaId().equals(oldArea.getAreaId())) {
					// The stored fixed flag always wins, while md5 and refresh time are taken from
					// storage only when the incoming md5 is empty. Areas not found in storage keep
					// their own values.
					area.setFixed(oldArea.getFixed());
					if (StringUtil.isEmpty(area.getMd5())) {
						area.setLatestRefresh(oldArea.getLatestRefresh());
						area.setMd5(oldArea.getMd5());
					}
					break;
				}
			}
		}
		
		// 保存用户自定义的栏目信息
		AreaModel.save(context, areas);
		
		// 用户栏目处于已自定义状态
		User user = UserModel.getUser(context);
		// Marks the user as customized, so that later server syncs keep the user's non-fixed
		// choices instead of replacing the list.
		user.setHasCustom(true);
		UserModel.save(context, user);
	}
	
	/**
	 * 栏目同步
	 * 
	 * @param context
	 * @param areas
	 * @param data
	 */
	public static void save(Context context, List<Area> areas, String data) {
		// An empty incoming list leaves storage untouched.
		if (areas.isEmpty()) {
			return;
		}
		List<Area> oldAreas = AreaModel.get(context);
		if (oldAreas.isEmpty()) { // 本地没有栏目，直接保存
			// 保存HTML页面
			if (!StringUtil.isEmpty(data)) {
				// On the first sync the page data belongs to the first area in the list.
				saveData(areas.get(0).getAreaId(), data);
			}
			AreaModel.save(context, areas);
			return;
		}
		
		// 新旧栏目之间同步md5和请求时间
		for (Area area : areas) {
			for (Area oldArea : oldAreas) {
				if (!area.getAreaId().equals(oldArea.getAreaId())) continue;
				// For a matching id, an empty incoming md5 takes the stored md5 and refresh time.
				// A non-empty one is copied onto the stored entry, which matters only for the
				// stored non-fixed areas that the customized branch keeps.
				if (StringUtil.isEmpty(area.getMd5())) {
					area.setLatestRefresh(oldArea.getLatestRefresh());
					area.setMd5(oldArea.getMd5());
				} else {
					oldArea.setLatestRefresh(area.getLatestRefresh());
					oldArea.setMd5(area.getMd5());
				}
				break;
			}
		}
		User user = UserModel.getUser(context);
		// When the user has not customized, the incoming list replaces storage wholesale. saveData
		// ignores empty or null data.
		if (!user.getHasCustom()) { // 没有自定义
			AreaModel.save(context, areas);
			// 保存HTML页面
			AreaModel.saveData(areas.get(0).getAreaId(), data);
			return;
		}
		
		// 同步后的动作：更新用户选择栏目
		List<Area> newAreas = new ArrayList<Area>();
		for (int i=0; i<areas.size(); i++) {
			Area area = areas.get(i);
			if (area.getFixed()) { // 抓取固定栏目
				// The page is saved only when the first incoming area is fixed, through the
				// single-area save, which looks the area up in the stored list.
				if (i == 0 && !StringUtil.isEmpty(data)) { // 第一个栏目带有页面数据
					// 保存HTML页面
					AreaModel.save(context, area, data);
				}
				newAreas.add(area);
			}
		}
		for (int i=0; i<oldAreas.size(); i++) { // 自定义栏目按照系统之前的顺序保存
			Area area = oldAreas.get(i);
			if (!area.getFixed()) {
				newAreas.add(area);
			}
		}
		// This final write replaces whatever the nested single-area save stored.
		AreaModel.save(context, newAreas);
	}
	
	/**
	 * 保存选择栏目列表
	 * 
	 * @param context
	 * @param areas
	 */
	private static void save(Context context, List<Area> areas) {
		// Builds the array by hand. An empty list gives "[]", which get parses back to an empty
		// list.
		StringBuilder str = new StringBuilder();
		str.append("[");
		for (int i=0; i<areas.size(); i++) {
			JSONObject json = JsonUtils.toJSON(areas.get(i));
			str.append(json.toString());
			if (i != areas.size() - 1) {
				str.append(",");
			}
		}
		str.append("]");
		PreferenceModel.instance(context).saveSystemProperties("areas_info_key", str.toString(), Types.STRING);
	}
	
	/**
	 * 获取选中栏目
	 * 
	 * @param context
	 * @param areaId
	 * @return
	 */
	public static Area get(Context context, String areaId) {
		// A linear search by id that returns null when no stored area matches.
		List<Area> areas = get(context);
		for (Area area : areas) {
			if (area.getAreaId().equals(areaId)) {
				return area;
			}
		}
		return null;
	}
	
	/**
	 * 获取用户选中的栏目信息
	 */
	public static List<Area> get(Context context) {
		// The default "[]" yields an empty list when nothing is stored. A parse error is logged
		// and returns the areas read so far, and missing fields become "" or false.
		String areasInfo = (String) PreferenceModel.instance(context).getSystemProperties("areas_info_key", "[]", Types.STRING);
		List<Area> areas = new ArrayList<Area>();
		try {
			JSONArray jsonArr = new JSONArray(areasInfo);
			for (int i=0; i<jsonArr.length(); i++) {
				JSONObject jsonObject = jsonArr.getJSONObject(i);
				Area area = new Area();
				area.setAreaId(JsonUtils.getString(jsonObject, "areaId", ""));
				area.setLatestRefresh(JsonUtils.getString(jsonObject, "latestRefresh", ""));
				area.setMd5(JsonUtils.getString(jsonObject, "md5", ""));
				area.setName(JsonUtils.getString(jsonObject, "name", ""));
				area.setImgPath(JsonUtils.getString(jsonObject, "imgPath", ""));
				area.setUrl(JsonUtils.getString(jsonObject, "url", ""));
				area.setFixed(JsonUtils.getBoolean(jsonObject, "fixed", false));
				areas.add(area);
			}
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return areas;
	}
	
	/**
	 * 保存HTML页面
	 * 
	 * @param areaId
	 * @param data
	 */
	public static void saveData(String areaId, String data) {
		// Empty data writes nothing, so any existing page file is kept.
		if (Validators.isEmpty(data)) {
			return;
		}
		try {
			File path = new File(Constants.HTML_PATH);
			if (!path.exists()) {
				FileUtils.forceMkdir(path);
			}
			// Overwrites the area's page file. Failures are only logged.
			FileUtils.writeStringToFile(new File(Constants.HTML_PATH + "area_" + areaId +".html"), data);
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}
	
	/**
	 * 远程获取栏目数据列表
	 * 
	 * @param context
	 * @param areaId
	 * @return 0 失败，1 有页面数据，2 无页面数据
	 */
	public static int getData(Context context, String areaId) {
		// Without a network it returns 0 and uploads no log.
		if (!Util.hasNetwork(context)) {
			return 0;
		}
		String url = Config.getBaseUrl(context) + URLConstants.AREA_URL;
		Area area = get(context, areaId);
		Map<String, String> headersMaps = Util.buildStaticHeaders(context);
		// The stored md5 is sent only when the area is stored and its page file exists. Otherwise
		// an empty md5 is sent, for example after the file was deleted.
		if (area != null && new File(Constants.HTML_PATH + "area_" + areaId +".html").exists()) {
			headersMaps.put("md5", area.getMd5());
		} else {
			headersMaps.put("md5", "");
		}
		headersMaps.put("areaId", areaId);
		Log log = new Log(LogConstants.AREA_LOG, areaId);
		String retStr;
		try {
			LogUtil.debug("get area data[" + url + "]");
			retStr = HttpUtils.requestURL(url, null, headersMaps);
		} catch (Exception e) {
			LogUtil.error("连接登录服务器失败", e);
			uploadLog(context, log, false);
			return 0;
		}
		LogUtil.info("服务器返回的内容：" + retStr);
		if (Validators.isEmpty(retStr)) {
			uploadLog(context, log, false);
			return 0;
		}
		try {
			JSONObject obj = new JSONObject(retStr);
			// The timing fields are filled before the status check, so failed logs carry them too.
			log.setBusinessRequestTime(JsonUtils.getString(obj, "startTime", ""));
			log.setBusinessResponseTime(JsonUtils.getLong(obj, "accessTime", 0L));
			JSONObject dataObj = JsonUtils.getJSONObject(obj, "data");
			// Any status other than 1000, including a missing one read as -1, counts as failure.
			if (JsonUtils.getInt(obj, "status", -1) != 1000) {
				uploadLog(context, log, false);
				return 0;
			}
			// An area that is no longer in the stored list has nowhere to keep its page.
			if (dataObj == null || area == null) {
				uploadLog(context, log, false);
				return 0;
			} else {
				log.setRequestSuccess(true);
				uploadLog(context, log, false);
				// The md5 comes from the data object, but the page comes from the top-level
				// homepageData field.
				area.setMd5(JsonUtils.getString(dataObj, "md5", ""));
				area.setLatestRefresh(StringUtil.formatDate(new Date()));
				
				String pageData = JsonUtils.getString(obj, "homepageData", "");
				AreaModel.save(context, area, pageData);
				
				// A missing homepageData reads as "", so the area is saved without touching its
				// page file and the result is 2.
				return Validators.isEmpty(pageData) ? 2 : 1;
			}
		} catch (JSONException e) {
			uploadLog(context, log, false);
			LogUtil.error(e);
			return 0;
		}
	}
	
	/**
	 * 清除内容列表的md5，使得下次刷新时，忽略md5的比较
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		// With every md5 empty, the next getData sends an empty md5 header.
		List<Area> areas = get(context);
		for (Area area : areas) {
			area.setMd5("");
		}
		AreaModel.save(context, areas);
	}
	
}

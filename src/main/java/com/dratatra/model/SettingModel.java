/*
 * Stores the app's Setting as JSON under the preference key "setting_info_key" and rebuilds it
 * field by field on read. buildSetting also checks that a chosen font file still exists.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Constants;
import com.dratatra.entity.Setting;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel extends AbstractModel {

	public static Setting getSetting(Context context){
		// An absent entry yields "{}", so every field takes its default below; invalid JSON makes
		// getSetting return null.
		String jsonStr = (String)PreferenceModel.instance(context).getSystemProperties("setting_info_key", "{}", Types.STRING);
		
		Setting setting = null;
		try {
			setting = buildSetting(jsonStr);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		
		return setting;
	}
	
	private static Setting buildSetting(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		Setting setting = new Setting();
		setting.setNightModel(JsonUtils.getBoolean(jsonObject, "nightModel", false));
		// Push messages default to on, while the other flags default to off.
		setting.setPushMessage(JsonUtils.getBoolean(jsonObject, "pushMessage", true));
		setting.setWordModel(JsonUtils.getBoolean(jsonObject, "wordModel", false));
		setting.setShareComment(JsonUtils.getBoolean(jsonObject, "shareComment", false));
		setting.setNextCheckUpgrate(JsonUtils.getLong(jsonObject, "nextCheckUpgrate", 0l));
		setting.setTextSize(JsonUtils.getInt(jsonObject, "textSize", 0));
		setting.setFullScreen(JsonUtils.getBoolean(jsonObject, "fullScreen", false));
		setting.setCurrentVersion(JsonUtils.getString(jsonObject, "currentVersion", ""));
		setting.setCurrentFont(JsonUtils.getString(jsonObject, "currentFont", "DroidSans.tff"));
		// A non-default font is kept only if its file exists under FONT_PATH; otherwise it falls
		// back to DroidSans.tff, whose file is not checked.
		if(!setting.getCurrentFont().equals("DroidSans.tff")){
			if(!new File(Constants.FONT_PATH+setting.getCurrentFont()).exists()){
				setting.setCurrentFont("DroidSans.tff");
			}
		}
		
		return setting;
	}
	
	public static void saveSetting(Context context, final Setting setting){
		// Writes the whole Setting through JsonUtils.toJSON, replacing the previous entry.
		PreferenceModel.instance(context).saveSystemProperties("setting_info_key", JsonUtils.toJSON(setting).toString(), Types.STRING);
	}
}

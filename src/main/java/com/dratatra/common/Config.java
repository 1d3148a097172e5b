/*
 * Reads the build settings from string resources, so each value can change by resource set without
 * changing code.
 */
package com.dratatra.common;

import android.content.Context;

import com.dratatra.R;

/**
 * 软件全局配置
 */
public class Config {

	/** 开发模式 **/
	public static boolean isDevMode(Context context) {
		// parseBoolean returns true only for "true" in any letter case; any other text means
		// false.
		return Boolean.parseBoolean(context.getString(R.string.devMode));
	}

	/** 接口访问地址 **/
	public static String getBaseUrl(Context context) {
		return context.getString(R.string.baseUrl);
	}

	/** 合作编号 **/
	public static String getPartnerNo(Context context) {
		return context.getString(R.string.partnerNo);
	}

	/** 客户端版本 **/
	public static String getVersioNo(Context context) {
		return context.getString(R.string.versionNo);
	}
}

package com.dratatra.util;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtil {

	private static DeviceUtil instance;

	private final String ua;

	private DeviceUtil() {
		ua = Build.MANUFACTURER + "_" + Build.MODEL + "_Android" + Build.VERSION.RELEASE;
	}

	public static synchronized DeviceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceUtil();
		}
		return instance;
	}

	/**
	 * 厂商_型号_Android版本, e.g. samsung_GT-I9300_Android4.0.4
	 */
	public String getUA() {
		return ua;
	}
}

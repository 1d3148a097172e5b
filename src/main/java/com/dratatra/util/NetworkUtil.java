/*
 * Returns the active connection's type name, such as WIFI or MOBILE, or the literal none when
 * nothing is connected.
 */
package com.dratatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * 当前网络类型，如 WIFI、MOBILE；无网络时为 none。
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting also counts as none.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getTypeName();
	}
}

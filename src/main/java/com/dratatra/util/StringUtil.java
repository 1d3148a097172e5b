package com.dratatra.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * yyyy-MM-dd HH:mm:ss, the form AreaFragment and ShelfActivity parse back.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 下拉刷新的“最后更新”文字；没有刷新过时为空。
	 */
	public static String buildLatestRefresh(String latestRefresh) {
		if (isEmpty(latestRefresh)) {
			return "";
		}
		return "最后更新：" + latestRefresh;
	}
}

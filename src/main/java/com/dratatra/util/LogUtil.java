/*
 * Each method passes its arguments straight to android.util.Log; log4jDebug logs at debug level,
 * just as debug does.
 */
package com.dratatra.util;

import android.util.Log;

/**
 * 日志输出，全部写到 android.util.Log，标签为 dratatra。
 */
public class LogUtil {

	private static final String TAG = "dratatra";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static void error(Throwable e) {
		// The exception's own text (its class and message) becomes the log message, followed by
		// its stack trace.
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * 接口调试日志
	 */
	public static void log4jDebug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * e may be null.
	 */
	public static void log4jDebug(String msg, Throwable e) {
		Log.d(TAG, msg, e);
	}
}

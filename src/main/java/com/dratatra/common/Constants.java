/*
 * Holds the app-wide refresh intervals, the local database name and version, and the storage
 * folders, all rooted under BASE_PATH.
 */
package com.dratatra.common;

import android.os.Environment;

/**
 * 软件全局常量类
 */
public class Constants {

	public final static long PAGE_REFRESH_TIMEINTERVAL = 10 * 60 * 1000; // 检查页面刷新的间隔时间：10分钟

	public final static long SHELF_REFRESH_TIMEINTERVAL = 10 * 60 * 1000; // 个人中心页面刷新时间间隔 ： 10分钟

	/**
	 * The product is computed in int arithmetic: 7*24*60*60*1000 = 604,800,000, which fits below
	 * the int limit before it widens to long.
	 */
	public final static long APP_UPGRATE_TIMEINTERVAL = 7 * 24 * 60 * 60 * 1000; // APP升级检查间隔： 1星期

	public final static String DATABASE_NAME = "dratatra_db"; // 本地数据库名

	public final static int DATABASE_VERSION = 1; // 本地数据库版本

	public final static String APK_NAME = "dratatra-android.apk"; // 升级包名字

	public final static String DEFAULT_FONT = "DroidSans.tff";// 默认字体

	/**
	 * Evaluated once when the class loads, from the external storage root; every folder below is
	 * built from this string.
	 */
	public final static String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/dratatra"; // 数据存储路径

	public final static String UPDATE_APK_PATH = BASE_PATH + "/apk/"; // APK存储路径

	public final static String USER_HEAD_PATH = BASE_PATH + "/head/"; // 用户头像存储路径

	public final static String LOGIN_IMAGE_PATH = BASE_PATH + "/loginimage/"; // 登陆引导页存储路径

	public final static String RESOURCE_PATH = BASE_PATH + "/resource/"; // 存储一些资源文件路径

	/**
	 * RESOURCE_PATH already ends in a slash, so this reads <base>/resource//font/; file paths
	 * treat the double slash as one.
	 */
	public final static String FONT_PATH = RESOURCE_PATH + "/font/"; // 字体资源存储路径

	public final static String DOWNLOAD_PATH = BASE_PATH + "/dratatra_down_pic/"; // 图片下载路径

	public final static String HTML_PATH = RESOURCE_PATH + "/html/"; // HTML存储路径

	public final static String TEMP_PATH = BASE_PATH + "/temp/"; // 临时文件缓存路径

	public final static String LOG_PATH = BASE_PATH + "/log/"; // log缓存路径

}

/*
 * Measures and clears two cache locations: the html/ directory under Constants.RESOURCE_PATH and
 * the activity's cache directory. clearWebViewCache also deletes four WebView databases. Sizes are
 * summed from FileUtil.getFileOrFilesSize, and deletion recurses through the directory trees.
 */
package com.dratatra.util;

import android.app.Activity;

import com.dratatra.common.Constants;

import java.io.File;

public class CacheUtil {

	/**
	 * 获取缓存大小
	 * 
	 * @param activity
	 * @return
	 */
	public static double sizeWebViewCache(Activity activity) {
		double cacheSize = 0;
		File appCacheDir = new File(Constants.RESOURCE_PATH + "html/");
		LogUtil.debug("appCacheDir path=" + appCacheDir.getAbsolutePath());
		if (appCacheDir.exists()) {
			// The size starts from the html/ directory, or stays 0 when it does not exist; the
			// cache directory's size is added below.
			cacheSize = FileUtil.getFileOrFilesSize(appCacheDir, 3);
		}

		File webviewCacheDir = new File(activity.getCacheDir().getAbsolutePath() + "/");
		LogUtil.debug("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
		if (webviewCacheDir.exists()) {
			cacheSize += FileUtil.getFileOrFilesSize(webviewCacheDir, 3);
		}

		// The sum is formatted with FileUtil.df and parsed back, so the result has only that
		// format's precision.
		cacheSize = Double.valueOf(FileUtil.df.format(cacheSize));
		return cacheSize;
	}

	/**
	 * 删除WebView数据库以及缓存目录，删除的目录和上面的sizeWebViewCache()方法所计算的目录是一致的
	 * 
	 * @param activity
	 */
	public static void clearWebViewCache(Activity activity) {
		// 清除SQLite数据库
		try {
			activity.deleteDatabase("webview.db");
			activity.deleteDatabase("webviewCache.db");
			activity.deleteDatabase("webviewCookiesChromium.db");
			activity.deleteDatabase("webviewCookiesChromiumPrivate.db");
		} catch (Exception e) {
			LogUtil.error("删除缓存数据库异常：" + e);
		}

		File appCacheDir = new File(Constants.RESOURCE_PATH + "html/");
		LogUtil.debug("appCacheDir path=" + appCacheDir.getAbsolutePath());
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}

		File webviewCacheDir = new File(activity.getCacheDir().getAbsolutePath() + "/");
		LogUtil.debug("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 * 
	 * @param file
	 */
	private static void deleteFile(File file) {

		LogUtil.debug("delete file path=" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			// Runs after the children are removed, so it deletes the directory itself, including
			// the cache and html/ roots. For a plain file this is a second delete call, which just
			// returns false.
			file.delete();
		} else {
			LogUtil.debug("delete file no exists " + file.getAbsolutePath());
		}
	}
}

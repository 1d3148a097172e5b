/*
 * Static helpers that screens call directly: they build the common request headers from the saved
 * user and config, check the active connection, make an endlessly spinning animation and look for
 * live activities in the application's list. No state is kept between calls; each method reads
 * only the context or value it is given.
 */
package com.dratatra.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dratatra.AppApplication;
import com.dratatra.common.Config;
import com.dratatra.entity.User;
import com.dratatra.model.UserModel;

import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * 接口公共请求头：userId、visitorId、partnerNo、versionNo。A new map on each call; callers add
	 * their own headers to it.
	 */
	public static Map<String, String> buildStaticHeaders(Context context) {
		// Values come from the user UserModel holds at call time, so a visitor id saved later
		// appears only in maps built after it.
		User user = UserModel.getUser(context);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", user.getUserId());
		headers.put("visitorId", user.getVisitorId());
		headers.put("partnerNo", Config.getPartnerNo(context));
		headers.put("versionNo", Config.getVersioNo(context));
		return headers;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean hasNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否为WIFI网络
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Both checks go through getActiveNetworkInfo; a connected mobile network makes hasNetwork
		// true but this false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 绕中心无限旋转，每圈 duration 毫秒
	 */
	public static Animation buildRotateAnimation(long duration) {
		RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed constant, so the repeats join without a slow-down
		// at each turn.
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	/**
	 * 指定类名的界面是否还存活（由 AppApplication 记录）
	 */
	public static boolean isActivityRunning(Context context, String className) {
		AppApplication application = (AppApplication) context.getApplicationContext();
		// Matches the exact class name, so a subclass of the named activity does not count.
		for (Activity activity : application.getActivities()) {
			if (activity.getClass().getName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * No shortening service is configured, so the url is returned as it is.
	 */
	public static String getShortUrl(String url) {
		return url;
	}
}

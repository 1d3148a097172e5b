package com.dratatra;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用入口：记录存活的界面，并初始化图片加载器。
 */
public class AppApplication extends Application {

	/**
	 * Activities add themselves in onCreate and remove themselves in onDestroy. Read from other
	 * threads (PushService), hence a copy-on-write list.
	 */
	private final List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// ChannelAreaAdapter uses ImageLoader.getInstance().displayImage, which throws until the
		// loader is configured.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 当前存活的界面
	 */
	public List<Activity> getActivities() {
		return activities;
	}
}

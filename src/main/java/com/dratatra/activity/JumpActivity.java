/*
 * Receives a URI intent, forwards it to another screen and shows nothing itself. When the
 * contentId and articleId query parameters are both present, it opens DetailActivity with a
 * message string, and otherwise CenterActivity. In either case it opens SplashActivity instead
 * when SplashActivity is not running. It registers with AppApplication in onCreate, unregisters in
 * onDestroy, and finishes after forwarding or when the intent has no data.
 */
package com.dratatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.dratatra.AppApplication;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;

/**
 * 跳转活动
 *
 */
public class JumpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加入到应用缓存
		AppApplication application = (AppApplication) getApplicationContext();
		application.addActivity(this);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Activity恢复方法
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 初始化
		Intent intent;
		Uri uri = getIntent().getData();
		if (uri == null) {
			// Without a URI nothing is forwarded and this activity just closes.
			finish();
			return;
		}

		// 判断逻辑
		String contentId = uri.getQueryParameter("contentId");
		String articleId = uri.getQueryParameter("articleId");
		String message = null;
		if (!(StringUtil.isEmpty(contentId) || StringUtil.isEmpty(articleId))) {
			// Example: contentId 12 and articleId 34 give "3;X;X;X;12;34". If either one is empty,
			// message stays null and the center screen is opened instead.
			message = "3;X;X;X;" + contentId + ";" + articleId;
		}

		// 检测程序是否已经启动
		boolean isRunning = Util.isActivityRunning(this,
				"com.dratatra.activity.SplashActivity");

		// 启动
		if (message != null) {
			intent = new Intent(this, isRunning ? DetailActivity.class
					: SplashActivity.class);
			intent.putExtra("message", message);
		} else {
			intent = new Intent(this, isRunning ? CenterActivity.class
					: SplashActivity.class);
		}

		// 跳转
		startActivity(intent);
		finish();
	}

	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		// 移除引用
		AppApplication application = (AppApplication) getApplicationContext();
		application.removeActivity(this);

		// 调用super销毁方法
		super.onDestroy();
	}
}

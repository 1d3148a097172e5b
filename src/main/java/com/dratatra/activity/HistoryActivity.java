/*
 * Shows the browsing history as a local HTML page in a pull-to-refresh web view. onResume loads
 * the page from Constants.HTML_PATH if the file exists, otherwise it starts a HistoryRefreshThread
 * that fetches data through UserModel.getHistoryData. A pull-down or a tap on the retry layout
 * starts the same thread. The thread posts its result code to handler, which ends the pull
 * indicator or reloads the page. When the web view reports the page finished or failed, handler
 * passes the night-mode flag to the page's setNightModel script.
 */
package com.dratatra.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshBase;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.dratatra.view.CustomWebView;

import java.io.File;

/**
 * 历史活动
 *
 */
public class HistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView> {

	// 消息常量
	private static final int MSG_WHAT_REFRESH_RESULT = 1;
	// 加载标签
	private boolean hasLoad = false;
	// Web视图
	private CustomWebView webView;
	// 是否是点击刷新
	private boolean clickRefresh = false;
	// 处理器
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 10000、10001: 页面加载完成或出错
			if (msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS || msg.what == CustomWebView.MSG_WHAT_REFRESH_ERROR) {
				// 设置模式
				webView.loadUrl("javascript:setNightModel("
						+ (SettingModel.getSetting(HistoryActivity.this)
								.getNightModel() ? 1 : 0) + ")");
				// 结束刷新
				if (!clickRefresh) {
					// A refresh started by the retry tap never opened the pull indicator, so only
					// pull refreshes are completed here.
					webView.getPullRefreshWebView().onRefreshComplete();
				}
			} else if (msg.what == MSG_WHAT_REFRESH_RESULT) {
				// msg.obj holds the boxed code and is parsed through its string form.
				int code = Integer.parseInt(msg.obj.toString());
				if (code != 1) {
					if (!clickRefresh) {
						webView.getPullRefreshWebView().onRefreshComplete();
					}
				} else {
					// With code 1 the indicator is left open here, and the loading view is shown
					// only for a tap refresh; the later page-finished message completes the pull.
					webView.setShowLoading(clickRefresh);
				}
				// The page reloads unless the code is 2 and a page was already loaded. For
				// example, code 2 with hasLoad true skips the reload, while code 0 always reloads.
				if (code != 2 || !hasLoad) {
					webView.loadUrl("file://" + Constants.HTML_PATH
							+ "history.html");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		setContentView(R.layout.history);

		// 初始化WebView
		initWebView();
	}

	/**
	 * 恢复方法
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 加载界面
		if (!new File(Constants.HTML_PATH + "history.html")
				.exists()) {
			// With no cached page, the data is fetched first and handler loads the page once the
			// thread reports back.
			new Thread(new HistoryRefreshThread()).start();
		} else {
			if (!hasLoad) {
				// hasLoad stops each later onResume from reloading a page that is already shown.
				hasLoad = true;
				webView.loadUrl("file://" + Constants.HTML_PATH
						+ "history.html");
			}
		}
	}

	/**
	 * 初始化模式
	 */
	@Override
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);
		webView.setModel(nightModel);
	}

	/**
	 * 初始化WebView
	 */
	@SuppressWarnings("deprecation")
	private void initWebView() {
		// Web视图
		webView = (CustomWebView) findViewById(R.id.webView);
		// 下拉刷新
		webView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		webView.setOnRefreshListener(this);
		webView.getPullRefreshWebView().getLoadingLayoutProxy()
				.setLastUpdatedLabel("");
		// 处理器
		webView.setHandler(handler);
		// 重试
		webView.getRefreshLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.clickRefresh = true;
				new Thread(new HistoryRefreshThread()).start();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		clickRefresh = false;
		new Thread(new HistoryRefreshThread()).start();
	}

	/**
	 * 历史数据刷新线程
	 *
	 */
	private class HistoryRefreshThread implements Runnable {

		@Override
		public void run() {
			Looper.prepare();

			// code stays 0 when there is no network, so handler still ends the pull and tries to
			// load any cached page.
			int code = 0;
			if (!Util.hasNetwork(HistoryActivity.this)) {
				// Showing a toast from this worker needs the Looper prepared above.
				ToastUtils.displayTextShort(HistoryActivity.this, "网络连接不可用!");
			} else {
				// 获取数据
				code = UserModel.getHistoryData(HistoryActivity.this);
				// 提示
				if (code == 0) {
					// The failure toast appears only when no cached page exists, since otherwise
					// the old page is still shown.
					if (!new File(Constants.HTML_PATH
							+ "history.html").exists()) {
						ToastUtils.displayTextShort(HistoryActivity.this,
								"加载失败!");
					}
				}
			}

			// 发送信息
			Message message = new Message();
			message.obj = code;
			message.what = MSG_WHAT_REFRESH_RESULT;
			handler.sendMessage(message);

			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}

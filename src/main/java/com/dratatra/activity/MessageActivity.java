/*
 * Shows the server's message page in a CustomWebView and sends Util.buildStaticHeaders with the
 * request. Opening the page clears the shelf's new-message flag. A JavaScript interface named
 * Android is registered on the inner WebView, and it routes the page's comment callback to
 * showComment. Night mode is set on the view and passed to the page through setNightModel, both on
 * mode changes and whenever handler hears that the page finished or failed to load.
 */
package com.dratatra.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Comment;
import com.dratatra.entity.Shelf;
import com.dratatra.model.SettingModel;
import com.dratatra.model.ShelfModel;
import com.dratatra.util.Util;
import com.dratatra.view.CustomJavascriptInterface;
import com.dratatra.view.CustomWebView;

/**
 * 消息活动
 * 
 */
public class MessageActivity extends BaseActivity {

	// Web视图
	private CustomWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		setContentView(R.layout.message);

		// 初始化WebView
		initWebView(Config.getBaseUrl(this) + URLConstants.MESSAGE_URL);
		// This sets the view's initial mode from the saved setting, before any initModel call.
		webView.setModel(SettingModel.getSetting(this).getNightModel());

		// 重置消息标志
		Shelf shelf = ShelfModel.get(this);
		// The shelf is saved only when the flag was set, so opening the page with no new messages
		// writes nothing.
		if (shelf.getHasNewMessage()) {
			shelf.setHasNewMessage(false);
			ShelfModel.save(this, shelf, null);
		}
	}

	/**
	 * 初始化皮肤
	 */
	@Override
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);
		webView.setModel(nightModel);
		// The script reaches only a page that is already loaded, which is why handler applies the
		// mode again after each load.
		webView.loadUrl("javascript:setNightModel(" + (nightModel ? 1 : 0) + ")");
	}

	/**
	 * 初始化WebView
	 * 
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	private void initWebView(String url) {
		// Web视图
		webView = (CustomWebView) findViewById(R.id.webView);
		// 处理器
		webView.setHandler(handler);
		// JavaScript接口
		WebView wv = webView.getPullRefreshWebView().getRefreshableView();
		// The interface is added before the first loadUrl, so scripts on the page can call it from
		// the start.
		wv.addJavascriptInterface(new ActivityJavascriptInterface(this, wv),
				"Android");
		// 缓存模式
		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 重试
		webView.getRefreshLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry tap reloads the inner WebView's current page.
				webView.getPullRefreshWebView().getRefreshableView().reload();
			}
		});

		// 加载界面
		webView.loadUrl(url, Util.buildStaticHeaders(this));
	}

	/**
	 * 处理器
	 */
	private Handler handler = new Handler() {

		// handler is a field set during construction, before onCreate runs initWebView, so the web
		// view gets a non-null handler even though the field is declared later.
		@Override
		public void handleMessage(Message msg) {
			// 10000、10001: 页面加载完成或出错
			if (msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS || msg.what == CustomWebView.MSG_WHAT_REFRESH_ERROR) {
				// 设置模式
				webView.loadUrl("javascript:setNightModel("
						+ (SettingModel.getSetting(MessageActivity.this)
								.getNightModel() ? 1 : 0) + ")");
			}
		}
	};

	/**
	 * JavaScript接口类 Activity内调用
	 * 
	 */
	private class ActivityJavascriptInterface extends
			CustomJavascriptInterface {

		public ActivityJavascriptInterface(Context mContext, WebView mWebView) {
			super(mContext, mWebView);
		}

		@Override
		protected void showCommentView(Comment comment, String content) {
			// Comment requests from the page are shown against this activity's web view.
			showComment(webView, comment, content);
		}
	}
}

/*
 * Shows a web page whose url and title arrive as intent extras, in a pull-to-refresh web view with
 * a reload button. onCreate wires the button, sets the title and loads the page, adding a night
 * flag to the url when night mode is on. The initModel override restyles the button and web view
 * and tells the page through setNightModel. Through the JavaScript bridge, pages can open further
 * banner pages, each as a new instance of this activity.
 */
package com.dratatra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.model.SettingModel;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.Util;
import com.dratatra.view.CustomJavascriptInterface;
import com.dratatra.view.CustomWebView;

import org.json.JSONObject;

public class BannerActivity extends BaseActivity
{
	private ImageView refreshImage;
	
	private CustomWebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);
		
		refreshImage = (ImageView)findViewById(R.id.refreshImage);
		refreshImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reloads whatever page the inner web view currently shows, not the original url
				// from the intent.
				webView.getPullRefreshWebView().getRefreshableView().reload();
			}
		});
		
		// Callers must supply extras holding 'title' and 'url', as the openNewPage handlers do.
		Bundle bundle = getIntent().getExtras();
		
		initTop(bundle.getString("title"));
		initWebView(bundle.getString("url"));
	}
	
	@Override
	protected void initModel(boolean nightModel)
	{
		super.initModel(nightModel);
		
		refreshImage.setImageResource(nightModel ? R.drawable.refresh_btn_night : R.drawable.refresh_btn);
		
		webView.setModel(nightModel);
		webView.loadUrl("javascript:setNightModel(" + (nightModel ? 1 : 0) + ");");
	}
	
	/*
	 * 初始化顶部标题栏的方法
	 */
	private void initTop(String title)
	{
		// The back label shows the page title passed in the extras.
		backText = (TextView)findViewById(R.id.backText);
		backText.setText(title);
	}
	
	/*
	 * 初始化webView的方法
	 */
	private void initWebView(String url)
	{
		webView = (CustomWebView)findViewById(R.id.webView);
		
		WebSettings webSetting = webView.getPullRefreshWebView().getRefreshableView().getSettings();
		// LOAD_DEFAULT makes the web view use its cache according to the usual HTTP cache rules.
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webView.getRefreshLayout().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping the refresh layout reloads the current page, the same as the refresh
				// button.
				webView.getPullRefreshWebView().getRefreshableView().reload();
			}
		});
		
		WebView myWebView = webView.getPullRefreshWebView().getRefreshableView();
		myWebView.addJavascriptInterface(new BannerJavascriptInterface(this, myWebView), "Android");
		
		webView.setModel(SettingModel.getSetting(this).getNightModel());
		// The flag is appended depending on whether the url already has a query. For example,
		// 'page' becomes 'page?night=1', and 'page?id=3' becomes 'page?id=3&night=1'.
		if(SettingModel.getSetting(this).getNightModel())
		{
			//处于夜间模式,追加night参数
			url += url.indexOf("?") == -1 ? "?night=1" : "&night=1";
		}
		// The page is requested with the extra headers built by Util.buildStaticHeaders.
		webView.loadUrl(url, Util.buildStaticHeaders(this));
	}
	
	/*
	 * Banner页JS封装类
	 */
	private class BannerJavascriptInterface extends CustomJavascriptInterface
	{
		public BannerJavascriptInterface(Context context, WebView webView)
		{
			super(context, webView);
		}
		
		protected void openNewPage(final JSONObject jsonObject)
		{
			// Type 2 stacks another BannerActivity, built from the url and title in the JSON, with
			// the same slide animation. Every other type, including a missing one read as 0, is
			// left to the base class.
			int type = JsonUtils.getInt(jsonObject, "type", 0);
			if(type != 2)
			{
				//非Banner页,父类处理
				super.openNewPage(jsonObject);
				return;
			}
			
			//Banner页
			
			Bundle bundle = new Bundle();
			bundle.putString("url", JsonUtils.getString(jsonObject, "url", ""));
			bundle.putString("title", JsonUtils.getString(jsonObject, "title", ""));
			
	       	Intent intent = new Intent(BannerActivity.this, BannerActivity.class);
	       	intent.putExtras(bundle);
	       	BannerActivity.this.startActivity(intent);
	       	
	       	BannerActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
}

/*
 * Shows one column's page, chosen by the 'position' argument, in a pull-to-refresh web view backed
 * by a cached local HTML file. loadData decides between showing that file and fetching new data. A
 * fetch runs AreaRefreshThread off the main thread; it calls AreaModel.getData and posts the
 * result code to handler. handler ends the pull header, updates the last-updated label and reloads
 * the local file. The flags clickRefresh, hasLoad, hasInit and loadResult are shared between these
 * paths and decide which feedback the user sees.
 */
package com.dratatra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.entity.Area;
import com.dratatra.model.AreaModel;
import com.dratatra.model.SettingModel;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshBase;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.DisplayUtil;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.dratatra.view.CustomJavascriptInterface;
import com.dratatra.view.CustomViewPager;
import com.dratatra.view.CustomWebView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class AreaFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<WebView>
{
	/**
	 * This is the what code for the result posted by AreaRefreshThread. It must differ from
	 * CustomWebView's MSG_WHAT_REFRESH_ERROR and MSG_WHAT_REFRESH_SUCCESS, because those messages
	 * arrive on the same handler.
	 */
	private static final int MSG_WHAT_REFRESH_RESULT = 1;
	
	private String areaId;
		
	/**
	 * True when a refresh was started by tapping the refresh layout rather than by pulling or by
	 * loadData. In that case the pull header is not completed, and failure toasts appear only when
	 * no cached page exists.
	 */
	private boolean clickRefresh = false;
	
	private boolean hasLoad = false;//标识是否已经加载
	
	private boolean hasInit = false;//标识界面是否初始化加载了
	
	/**
	 * Records whether the latest fetch returned a non-zero code; handler sets the 'just updated'
	 * label only while this is true.
	 */
	private boolean loadResult = true;
	
	private int position;
	
	private LinearLayout areaLayout;
	
	private CustomWebView areaWebView;
	
	private WebView webView;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// hasInit blocks loading until onCreateView has found the views, since this hint can
		// arrive before the view exists.
		if(isVisibleToUser && hasInit)
		{
			loadData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		View view = inflater.inflate(R.layout.area, null);
		
		areaLayout = (LinearLayout)view.findViewById(R.id.areaLayout);
		
		areaWebView = (CustomWebView)view.findViewById(R.id.webView);
		areaWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		areaWebView.setOnRefreshListener(this);
		areaWebView.setHandler(handler);
		
		// position indexes the AreaModel list, so the argument must be within that list's size.
		position = getArguments().getInt("position");
		areaWebView.setShowDefault(position == 0);
		areaId = AreaModel.get(getActivity()).get(position).getAreaId();
		
		areaWebView.getRefreshLayout().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickRefresh = true;
				
				new Thread(new AreaRefreshThread()).start();
			}
		});
		
		areaWebView.setModel(SettingModel.getSetting(getActivity()).getNightModel());
		
		webView = areaWebView.getPullRefreshWebView().getRefreshableView();
		webView.addJavascriptInterface(new AreaJavascriptInterface(getActivity(), webView), "Android");
		
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					int scrollY = webView.getScrollY();
					
					// Scrolls one pixel down and straight back on each touch down. Returning false
					// lets the web view still handle the touch as usual.
					webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
					
					webView.scrollTo(webView.getScrollX(), scrollY);
				}
				
				return false;
			}
		});
		
		hasInit = true;
		
		// Shows the cached page at once if the file exists, before any fetch; setting hasLoad
		// keeps the later paths from loading it again.
		if(!hasLoad)
		{
			String pagePath = Constants.HTML_PATH + "area_" + areaId + ".html";
			File pageFile = new File(pagePath);
			if(pageFile.exists())
			{
				hasLoad = true;
				areaWebView.loadUrl("file://" + pagePath);
			}
		}
		
		
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Only positions 0 and 1 fetch on resume. Other pages wait for setUserVisibleHint, and
		// pages already loaded only reapply the theme.
		if(position < 2 && !hasLoad)
		{
			loadData();
		}
		else
		{
			initModel(SettingModel.getSetting(getActivity()).getNightModel());
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	private void loadData()
	{
		initModel(SettingModel.getSetting(getActivity()).getNightModel());
		
		Area area = AreaModel.get(getActivity()).get(position);
		areaId = area.getAreaId();
		
		areaWebView.getPullRefreshWebView().getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.buildLatestRefresh(area.getLatestRefresh()));
		
		// Data counts as cached only when both a last-refresh stamp and an md5 exist; otherwise
		// the page is fetched right away as a non-click refresh.
		if(!StringUtil.isEmpty(area.getLatestRefresh()) && !StringUtil.isEmpty(area.getMd5()))
		{	
			try
			{
				long updateRefreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(area.getLatestRefresh()).getTime();//上次更新毫秒数
				long nowTime = System.currentTimeMillis();//当前毫秒数
				// 超过十分钟未更新则自动刷新
				if(nowTime - updateRefreshTime > Constants.PAGE_REFRESH_TIMEINTERVAL)
				{
					// When the gap exceeds PAGE_REFRESH_TIMEINTERVAL, the method puts the pull
					// control into its refreshing state and returns before the cached file is
					// loaded. For example, a stamp 15 minutes old gives a gap of 900000 ms.
					areaWebView.getPullRefreshWebView().setRefreshing();
					return;
				}
			}
			catch (ParseException error)
			{
				// A stamp that cannot be parsed is only logged, and the cached page is then shown
				// as if it were fresh.
				LogUtil.error(error);
			}
						
			if(!hasLoad)
			{
				hasLoad = true;
				areaWebView.loadUrl("file://" + Constants.HTML_PATH + "area_" + area.getAreaId() + ".html");
			}
		}
		else
		{
			clickRefresh = false;
			new Thread(new AreaRefreshThread()).start();
		}
	}
	
	//刷新线程
	private class AreaRefreshThread implements Runnable
	{
		@Override
		public void run()
		{
			// Gives the worker thread a Looper so that ToastUtils can create toasts from it.
			Looper.prepare();
			
			// Result code: it stays 0 when there is no network, and otherwise takes the value
			// returned by AreaModel.getData; handler acts on it.
			int result = 0;
			if(!Util.hasNetwork(getActivity()))
			{
				//没有网络失败
				
				String pagePath = Constants.HTML_PATH + "area_" + areaId + ".html";
				
				File pageFile = new File(pagePath);
				// Without network, the error toast appears only if no cached page exists to fall
				// back on.
				if(!pageFile.exists())
				{
					ToastUtils.displayTextShort(getActivity(), "网络连接不可用!");
				}
			}
			else
			{
				result = AreaModel.getData(getActivity(), areaId);
				if(result == 0)
				{
					// A failed pull or automatic refresh always reports failure; a failed tap
					// refresh reports it only when no cached page exists.
					if(!clickRefresh)
					{
						ToastUtils.displayTextShort(getActivity(), "刷新失败!");
					}
					else
					{
						String pagePath = Constants.HTML_PATH + "area_" + areaId + ".html";
						File pageFile = new File(pagePath);
						if(!pageFile.exists())
						{
							ToastUtils.displayTextShort(getActivity(), "加载失败!");
						}
					}
				}
			}
			
			// Posts the code to handler so that the view updates run on the handler's thread
			// rather than on this worker.
			Message msg = new Message();
			msg.obj = result;
			msg.what = MSG_WHAT_REFRESH_RESULT;
			handler.sendMessage(msg);
			
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView)
	{
		clickRefresh = false;
		
		new Thread(new AreaRefreshThread()).start();
	}
	
	/**
	 * Created together with the fragment, so it runs on the thread that constructed the fragment.
	 * It receives CustomWebView's page messages, passed in through setHandler, and this fragment's
	 * refresh results.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == CustomWebView.MSG_WHAT_REFRESH_ERROR || msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS)
			{
				if(msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS && loadResult)
				{
					areaWebView.getPullRefreshWebView().getLoadingLayoutProxy().setLastUpdatedLabel("刚刚更新");
				}
				if(!clickRefresh)
				{
					areaWebView.getPullRefreshWebView().onRefreshComplete();
				}
			}
			else if(msg.what == MSG_WHAT_REFRESH_RESULT)
			{
				int result = Integer.parseInt(msg.obj.toString());
				loadResult = result != 0;
				
				// Code 1 sets the loading view according to how the refresh started; every other
				// code ends the pull header for non-click refreshes.
				if(result == 1)
				{
					areaWebView.setShowLoading(clickRefresh);
				}
				else
				{
					if(!clickRefresh)
					{
						areaWebView.getPullRefreshWebView().onRefreshComplete();
					}
				}
				
				// The local file is reloaded for every code except 2 on a page already shown. For
				// example, result 2 with hasLoad true leaves the current page as it is, while
				// result 0 still reloads the cached file.
				if(result != 2 || !hasLoad)
				{
					hasLoad = true;
					areaWebView.loadUrl("file://" + Constants.HTML_PATH + "area_" + areaId + ".html");
				}
				
			}
			
		}
	};
	
	public String getAreaId()
	{
		return areaId;
	}
	
	//滚动到顶部
	public void scrollToTop()
	{
		// Scrolls to a vertical offset of 44 dp rather than to 0, keeping the current horizontal
		// offset.
		webView.scrollTo(webView.getScrollX(), (int)DisplayUtil.getPxByDp(getActivity(), 44));
	}
	
	//切换主题
	public void initModel(boolean nightModel)
	{
		areaLayout.setBackgroundColor(ColorUtil.getBackgroundColor(nightModel));
			
		// The background is always updated. The web view is restyled and told through
		// setNightModel only once a page has been loaded into it.
		if(null != areaWebView && hasLoad)
		{
			areaWebView.setModel(nightModel);
			areaWebView.loadUrl("javascript:setNightModel(" + (nightModel ? 1 : 0) + ")");
		}
	}
	
	/*
	 * 专栏JS封装类
	 */
	private class AreaJavascriptInterface extends CustomJavascriptInterface
	{
		public AreaJavascriptInterface(Context context, WebView webView)
		{
			super(context, webView);
		}
		
		protected void disableSliding(JSONObject jsonObject)
		{
			// A missing 'disabled' key counts as false, so the pager stays swipeable.
			boolean disabled = JsonUtils.getBoolean(jsonObject, "disabled", false);
				
			CustomViewPager areaPager = (CustomViewPager) AreaFragment.this.getActivity().findViewById(R.id.areaPager);
			
			LogUtil.error("disabled=" + disabled);
			areaPager.setScroll(!disabled);
		}
		
		protected void openNewPage(JSONObject jsonObject)
		{
			// Type 2 opens a BannerActivity with the url and title from the JSON, defaulting to
			// empty strings. All other types, including a missing type (read as 0), go to the base
			// class.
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
			
	       	Intent intent = new Intent(AreaFragment.this.getActivity(), BannerActivity.class);
	       	intent.putExtras(bundle);
	       	AreaFragment.this.getActivity().startActivity(intent);
	       	
	       	AreaFragment.this.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
}

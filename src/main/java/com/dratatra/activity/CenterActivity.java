/*
 * Runs the app's main screen: a top bar, a row of area tabs with one fragment page per area, and a
 * right-side slide menu for account, messages, contribute, settings, sharing, day/night mode and
 * logout. onCreate builds the top bar, the area pager, the menu and the first-use tips in that
 * order, and initModel then colors and fills them for the current mode. Background threads fetch
 * the head picture, the new-message flags and the share data, and hand their results to the
 * main-thread handler, which updates the views. While the screen is resumed and a user is logged
 * in, a self-reposting task polls for messages; push messages carried in the intent open detail or
 * web pages.
 */
package com.dratatra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.asynctask.PushClickTask;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Area;
import com.dratatra.entity.Index;
import com.dratatra.entity.Recommend;
import com.dratatra.entity.Setting;
import com.dratatra.entity.Share;
import com.dratatra.entity.Shelf;
import com.dratatra.entity.User;
import com.dratatra.helper.SinaWeiboHelper;
import com.dratatra.helper.TencentQQHelper;
import com.dratatra.model.AreaModel;
import com.dratatra.model.IndexModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.ShelfModel;
import com.dratatra.model.UserModel;
import com.dratatra.thirdparty.poptip.ArrowLocation;
import com.dratatra.thirdparty.poptip.PopTipRelativeLayout;
import com.dratatra.thirdparty.poptip.PopTipView;
import com.dratatra.thirdparty.residemenu.ResideMenu;
import com.dratatra.thirdparty.roundedimageview.RoundedImageView;
import com.dratatra.thirdparty.viewpagerindicator.TabPageIndicator;
import com.dratatra.util.BitmapUtils;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.DisplayUtil;
import com.dratatra.util.HttpResult;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LocalPxUtils;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ThreadUtils;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.dratatra.view.CustomDialog;
import com.dratatra.view.CustomViewPager;
import com.dratatra.view.ShareView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页
 */
public class CenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The three what codes below are the only messages handleMessage acts on; any other code is
	 * ignored.
	 */
	private static final int MSG_WHAT_UPDATE_HEAD = 1;
	private static final int MSG_WHAT_SHOW_SHARE = 2;
	private static final int MSG_WHAT_UPDATE_MESSAGE = 3;

	private ResideMenu resideMenu;// 滑动控件
	private RelativeLayout menuLayout;// 整个菜单布局控件
	private RelativeLayout titleLayout;// 顶部布局控件
	private RelativeLayout areaLayout;// 地区布局控件
	private CustomViewPager areaPager;// 地区Pager
	private AreaPagerAdapter areaPagerAdapter;// 地区Pager适配器
	private TabPageIndicator areaIndicator;// 地区选择Indicator
	private List<Area> areas;// 所有地区列表
	private ShareView shareView;

	private ImageView areaAddImage;
	private ImageView newUpdateImage;// 新的追帖
	private ImageView newCommentImage;// 新的评论和回复

	private PopTipRelativeLayout popTipLayout;// 弹出提示布局容器
	private PopTipView shelfPopTip;// 弹出提示-追帖
	private PopTipView customPopTip;// 弹出提示-自定义

	private RoundedImageView headImage;// 菜单头像
	private ImageView headDefaultImage;// 默认的菜单头像图片
	private ImageView shelfImage;// 追帖按钮
	private ImageView searchImage;// 搜索按钮
	private ImageView historyImage;// 查看追帖历史记录按钮
	private TextView titleText;

	private RoundedImageView menuHeadImage;// 头像图片
	private ImageView menuHeadDefaultImage;// 默认的头像图片
	private TextView nameText;// 姓名
	private TextView messageText;// 消息
	private ImageView messageNewImage;// 消息新数量标记图标
	private TextView contributeText;// 寄出帖子
	private TextView settingText;// 设置选项
	private TextView shareText;// 分享给好友选项
	private TextView logoutText;// 注销登录选项
	private TextView modelText;// 夜间/白天模式
	private View dividerView;// 分隔控件

	/**
	 * Set by the first back press and cleared again after 5000 ms, so a second press within that
	 * window goes to the home screen.
	 */
	private boolean goHome;
	/**
	 * Built in onCreate; it reposts itself, so it must be removed in onPause and on logout to stop
	 * polling.
	 */
	private Runnable messageCheckRunnable;
	/**
	 * Filled by AreaPagerAdapter.getItem so that initModel can recolor every page and reload can
	 * remove them all.
	 */
	private List<AreaFragment> areaFragments = new ArrayList<AreaFragment>();
	/**
	 * Area id of the tab shown when the "+" button was pressed, or "-1" when there were no areas;
	 * reload uses it to reselect that tab.
	 */
	private String selectAreaId;
	/**
	 * Written by the share thread before it sends MSG_WHAT_SHOW_SHARE, and read by the handler
	 * when it shows the share view.
	 */
	private Share share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.center);

		// 组装ResideMenu
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The menu layout is inflated with no parent because ResideMenu receives it, with its own
		// layout params, in setRightMenu.
		menuLayout = (RelativeLayout) inflater.inflate(R.layout.menu, null);
		// The menu fills the width and is 50 px shorter than the height held by LocalPxUtils.
		resideMenu.setRightMenu(menuLayout,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LocalPxUtils.height - 50));
		resideMenu.setMenuListener(new ResideMenu.OnMenuListener() {

			@Override
			public void openMenu() {
			}

			@Override
			public void closeMenu() {
			}
		});
		resideMenu.setScaleValue(0.55f);

		// initTop and initArea must run before initPopTip, since the tips anchor to shelfImage and
		// areaAddImage, and all views must exist before they are handed to addIgnoredView.
		initTop();
		initArea();
		initMenu();
		initPopTip();

		// Views marked as ignored do not start a menu swipe, so horizontal drags on the tabs and
		// pages scroll them instead of opening the menu.
		resideMenu.addIgnoredView(titleLayout);
		resideMenu.addIgnoredView(areaLayout);
		resideMenu.addIgnoredView(areaPager);

		messageCheckRunnable = new Runnable() {
			@Override
			public void run() {
				checkMessage();
				// Reposts itself every 300000 ms (five minutes) until removed, giving a steady
				// poll while the activity is resumed.
				handler.postDelayed(this, 300000);
			}
		};

		// Loads the recommend data off the main thread, as the model call may go to the network.
		new Thread() {
			@Override
			public void run() {
				IndexModel.loadRecommend(CenterActivity.this);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 启动消息检查
		if (UserModel.hasLogin(this)) {
			// The first check runs 100 ms after resuming; a logged-out user gets no polling at
			// all.
			handler.postDelayed(messageCheckRunnable, 100);
		}

		// 验证是否有新标记
		Shelf shelf = ShelfModel.get(this);

		if (shelf.getHasNewUpdate()) {
			newUpdateImage.setVisibility(View.VISIBLE);
		} else {
			newUpdateImage.setVisibility(View.GONE);
		}

		if (shelf.getHasNewMessage()) {
			newCommentImage.setVisibility(View.VISIBLE);
			messageNewImage.setVisibility(View.VISIBLE);
		} else {
			newCommentImage.setVisibility(View.GONE);
			messageNewImage.setVisibility(View.GONE);
		}

		// 检测是否需要跳转页面
		contentJump(getIntent());
	}

	/**
	 * The "message" extra is a ";"-separated string whose first field must be an integer type. For
	 * "5;News;a;page;b;c;42", type 5 opens WebActivity with title "News" and url "page", and
	 * because there are at least seven fields and field 6 is neither empty nor "X", PushClickTask
	 * runs with "42". Types 2 and 3 pass the whole string to DetailActivity, and other types open
	 * nothing.
	 */
	private void contentJump(Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			String message = bundle.getString("message");

			if (!StringUtil.isEmpty(message)) {
				// 用完信息即从Intent中删除此信息
				intent.removeExtra("message");

				String[] arr = message.split(";");
				int messageType = Integer.parseInt(arr[0]);

				if (messageType == 3 || messageType == 2) {
					startActivity(new Intent(this, DetailActivity.class)
							.putExtra("message", message));
				} else if (messageType == 5) {
					startActivity(new Intent(this, WebActivity.class).putExtra(
							"title", arr[1]).putExtra("url", arr[3]));
				}

				// The seventh field is optional; shorter messages still open their page but send
				// no click task.
				if (arr.length >= 7) {
					// 消息跳转不空
					if (!StringUtil.isEmpty(arr[6])) {
						// 点击消息
						if (!arr[6].equals("X")) {
							new PushClickTask(this).execute(arr[6]);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Handles the new intent directly; getIntent() still returns the old one, so onResume will
		// not see this message.
		contentJump(intent);
	}

	@Override
	protected void onPause() {
		// Stops the polling loop; a pending 100 ms start or five-minute repost would otherwise
		// keep firing while the screen is hidden.
		handler.removeCallbacks(messageCheckRunnable);

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CUSTOM_RESULT_CODE is the request code used when opening CustomActivity from the "+" button;
		// the login request code LOGIN_RESULT_CODE is not handled here.
		if (requestCode == CUSTOM_RESULT_CODE) {
			reload();
		}
	}

	/**
	 * 检查消息是否有新的
	 */
	private void checkMessage() {
		// Runs the request on its own thread so the network call stays off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpResult httpResult = HttpUtils.requestURLForJson(
						Config.getBaseUrl(CenterActivity.this)
								+ URLConstants.MESSAGE_CHECK_URL, null,
						Util.buildStaticHeaders(CenterActivity.this));

				if (httpResult.isSuccess()) {
					JSONObject dataObj = httpResult.getData();
					Shelf shelf = ShelfModel.get(CenterActivity.this);

					// Flags are only ever raised here, never cleared; a missing "isNew" or
					// "isNewComment" key counts as 0, so the flag is left as stored.
					if (JsonUtils.getInt(dataObj, "isNew", 0) == 1) {
						// 追帖有更新
						if (!shelf.getHasNewUpdate()) {
							shelf.setHasNewUpdate(true);
						}
					}

					if (JsonUtils.getInt(dataObj, "isNewComment", 0) == 1) {
						// 消息有更新
						if (!shelf.getHasNewMessage()) {
							shelf.setHasNewMessage(true);
						}
					}

					// The shelf is saved before the handler message is sent, because the handler
					// reads the flags back from ShelfModel rather than from this object.
					ShelfModel.save(CenterActivity.this, shelf, null);
					handler.sendEmptyMessage(MSG_WHAT_UPDATE_MESSAGE);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 初始化PopTip
	 */
	private void initPopTip() {
		popTipLayout = (PopTipRelativeLayout) findViewById(R.id.popTipLayout);

		// The Index values stored locally remember which tips were already seen, so each tip is
		// shown on first use only.
		Index index = IndexModel.getIndexInfoFromLocal(this);

		// 首次使用弹出追帖提示
		if (!index.getHasCenterShelf()) {
			shelfPopTip = new PopTipView(this, shelfImage);
			shelfPopTip.setHideOnClick(false);
			shelfPopTip.set_width(150);
			shelfPopTip.set_height(30);
			shelfPopTip.set_arrow_location(ArrowLocation.top);
			shelfPopTip.set_arrow_width(10);
			shelfPopTip.set_arrow_point_offset(0, 0);
			shelfPopTip.set_pop_text("点击进入“我的追帖”");
			// The shelf tip appears right away and is hidden after 8000 ms, unless a tap on the
			// shelf button hides it first.
			popTipLayout.show(shelfPopTip);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideShelfPopTip();
				}
			}, 8000);
		}

		// 首次切换到一个地区栏位提示进行自定义
		if (!index.getHasAreaCustom()) {
			// The custom tip is only built here; onPageSelected shows it the first time the user
			// switches to another tab.
			customPopTip = new PopTipView(this, areaAddImage);
			customPopTip.setHideOnClick(false);
			customPopTip.set_width(140);
			customPopTip.set_height(30);
			customPopTip.set_arrow_location(ArrowLocation.top_right);
			customPopTip.set_arrow_width(10);
			customPopTip.set_arrow_point_offset(0, 0);
			customPopTip.set_pop_text("点击“+”自定义频道");
		}
	}

	/**
	 * Saves the seen flag before hiding so the tip is not built on the next launch; the null check
	 * makes a second call, from the timer after a tap or the other way round, do nothing.
	 */
	private void hideCustomPopTip() {
		if (customPopTip != null) {
			Index index = IndexModel.getIndexInfoFromLocal(this);
			index.setHasAreaCustom(true);
			IndexModel.saveIndexInfo(this, index);
			customPopTip.hide();
			popTipLayout.removeView(customPopTip);
			customPopTip = null;
		}
	}

	/**
	 * Same steps as hideCustomPopTip, for the shelf tip and its own flag.
	 */
	private void hideShelfPopTip() {
		if (shelfPopTip != null) {
			Index index = IndexModel.getIndexInfoFromLocal(this);
			index.setHasCenterShelf(true);
			IndexModel.saveIndexInfo(this, index);
			shelfPopTip.hide();
			popTipLayout.removeView(shelfPopTip);
			shelfPopTip = null;
		}
	}

	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		// All menu views are looked up in menuLayout, not in the activity, because the menu layout
		// is attached to ResideMenu and not to the content view.
		menuHeadDefaultImage = (ImageView) menuLayout
				.findViewById(R.id.menuHeadDefaultImage);
		menuHeadDefaultImage.setOnClickListener(this);

		menuHeadImage = (RoundedImageView) menuLayout
				.findViewById(R.id.menuHeadImage);
		nameText = (TextView) menuLayout.findViewById(R.id.nameText);
		nameText.setOnClickListener(this);

		messageText = (TextView) menuLayout.findViewById(R.id.messageText);
		messageText.setOnClickListener(this);
		messageNewImage = (ImageView) menuLayout
				.findViewById(R.id.messageNewImage);

		contributeText = (TextView) menuLayout
				.findViewById(R.id.contributeText);
		contributeText.setOnClickListener(this);

		settingText = (TextView) menuLayout.findViewById(R.id.settingText);
		settingText.setOnClickListener(this);

		shareText = (TextView) menuLayout.findViewById(R.id.shareText);
		shareText.setOnClickListener(this);

		logoutText = (TextView) menuLayout.findViewById(R.id.logoutText);
		logoutText.setOnClickListener(this);

		modelText = (TextView) menuLayout.findViewById(R.id.modelText);
		modelText.setOnClickListener(this);

		dividerView = menuLayout.findViewById(R.id.dividerView);
	}

	/**
	 * 初始化中间地区Pager
	 */
	private void initArea() {
		// The field holds the list that the adapter's getCount, getItem and getPageTitle read, so
		// it must be set before setAdapter.
		areas = AreaModel.get(this);
		areaLayout = (RelativeLayout) findViewById(R.id.areaLayout);

		areaAddImage = (ImageView) findViewById(R.id.areaAddImage);
		areaAddImage.setOnClickListener(this);

		Index index = IndexModel.getIndexInfoFromLocal(this);

		// An areaAddSwitch of 0 hides the "+" button; any other value shows it.
		if (index.getAreaAddSwitch() == 0) {
			areaAddImage.setVisibility(View.GONE);
		} else {
			areaAddImage.setVisibility(View.VISIBLE);
		}

		areaPager = (CustomViewPager) findViewById(R.id.areaPager);
		areaPagerAdapter = new AreaPagerAdapter(getSupportFragmentManager());
		areaPager.setAdapter(areaPagerAdapter);
		// Sets the off-screen limit to the number of areas, so every page stays alive once created
		// and no fragment is destroyed while swiping.
		areaPager.setOffscreenPageLimit(areas.size());

		areaIndicator = (TabPageIndicator) findViewById(R.id.areaIndicator);
		areaIndicator.setViewPager(areaPager);
		// The listener is set on the indicator because the indicator takes over the pager's
		// page-change events once setViewPager has been called.
		areaIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Index index = IndexModel.getIndexInfoFromLocal(CenterActivity.this);

				// 弹出地区自定义提示
				if (customPopTip != null && !customPopTip.isShown() && !index.getHasAreaCustom()) {
					popTipLayout.show(customPopTip);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideCustomPopTip();
						}
					}, 8000);
				}
				// Recolors the tabs after every page change so the newly selected tab uses the
				// colors of the current mode.
				areaIndicator.setModel(isNightModel());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 初始化顶部区域信息
	 */
	private void initTop() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		titleText = (TextView) findViewById(R.id.titleText);
		// The title is always the app name from resources, with no per-area change.
		titleText.setText(getResources().getString(R.string.app_name));

		shelfImage = (ImageView) findViewById(R.id.shelfImage);
		shelfImage.setOnClickListener(this);

		newUpdateImage = (ImageView) findViewById(R.id.newUpdateImage);

		historyImage = (ImageView) findViewById(R.id.historyImage);
		historyImage.setOnClickListener(this);

		headDefaultImage = (ImageView) findViewById(R.id.headDefaultImage);
		headDefaultImage.setOnClickListener(this);

		headImage = (RoundedImageView) findViewById(R.id.headImage);
		headImage.setOnClickListener(this);

		searchImage = (ImageView) findViewById(R.id.searchImage);
		searchImage.setOnClickListener(this);

		newCommentImage = (ImageView) findViewById(R.id.newCommentImage);
	}

	@Override
	protected void initModel(boolean isNightModel) {
		super.initModel(isNightModel);

		resideMenu.setBackground(isNightModel ? R.drawable.menu_bg_night
				: R.drawable.menu_bg);
		titleText.setTextColor(ColorUtil.getTitleTextColor(isNightModel));
		shelfImage.setImageResource(isNightModel ? R.drawable.top_shelf_img_night
				: R.drawable.top_shelf_img);
		newUpdateImage.setImageResource(isNightModel ? R.drawable.top_message_circle_night
				: R.drawable.top_message_circle);
		searchImage.setImageResource(isNightModel ? R.drawable.top_search_img_night
				: R.drawable.top_search_img);
		historyImage.setImageResource(isNightModel ? R.drawable.top_history_img_night
				: R.drawable.top_history_img);
		headDefaultImage.setImageResource(isNightModel ? R.drawable.top_head_img_night
				: R.drawable.top_head_img);
		headImage.setBorderColor(isNightModel ? Color.rgb(127, 127, 127)
				: Color.WHITE);

		// 头部图片加载
		final User user = getLoginUser();
		// An empty user id means no one is logged in, and the top head picture is hidden.
		if (StringUtil.isEmpty(user.getUserId())) {
			headImage.setVisibility(View.GONE);
		} else {
			// The head picture is cached as USER_HEAD_PATH/<userId>.jpg; when the file exists it
			// is used directly and no download starts.
			final String headPath = Constants.USER_HEAD_PATH + "/"
					+ user.getUserId() + ".jpg";
			File file = new File(headPath);
			if (file.exists()) {
				headImage.setImageDrawable(Drawable.createFromPath(headPath));
				headImage.setVisibility(View.VISIBLE);
			} else {
				// Downloads the head on a worker thread, stores it as a file when the download
				// worked, and always sends MSG_WHAT_UPDATE_HEAD; the handler ignores a null
				// bitmap.
				new Thread() {
					public void run() {
						Looper.prepare();
						Bitmap bitmap = BitmapUtils.getHttpBitmap(user.getHeadUrl());
						if(bitmap != null) {
							BitmapUtils.saveBitmap2FileName(bitmap, headPath, 99, 99);
						}
						Message message = new Message();
						message.what = MSG_WHAT_UPDATE_HEAD;
						message.obj = bitmap;
						handler.sendMessage(message);
						Looper.myLooper().quit();
						Looper.loop();
					};
				}.start();
			}
		}

		newCommentImage.setImageResource(isNightModel ? R.drawable.top_message_circle_night
				: R.drawable.top_message_circle);

		areaIndicator
				.setBackgroundColor(ColorUtil.getTabBackgoundColor(isNightModel));
		areaIndicator.setModel(isNightModel);

		areaAddImage
				.setImageResource(isNightModel ? R.drawable.add_btn_night
						: R.drawable.add_btn);
		areaAddImage
				.setBackgroundColor(ColorUtil.getTabBackgoundColor(isNightModel));

		areaPager.setBackgroundColor(ColorUtil
				.getBackgroundColor(isNightModel));

		// Only pages that getItem has already created are in this list; pages made later take
		// their mode at creation.
		for (AreaFragment areaFragment : areaFragments) {
			areaFragment.initModel(isNightModel);
		}

		// 初始化菜单颜色
		menuHeadImage.setBorderColor(isNightModel ? Color.rgb(127, 127, 127)
				: Color.WHITE);
		menuHeadDefaultImage
				.setImageResource(isNightModel ? R.drawable.menu_head_night
						: R.drawable.menu_head);

		int textColor = ColorUtil.getMenuTextColor(isNightModel);

		// The menu head falls back to the default image and the login prompt when no one is logged
		// in; with a user but no cached file, it waits for the head update from the handler.
		if (StringUtil.isEmpty(user.getUserId())) {
			menuHeadDefaultImage.setVisibility(View.VISIBLE);
			menuHeadImage.setVisibility(View.GONE);
			nameText.setText("请先登录");
		} else {
			final String headPath = Constants.USER_HEAD_PATH + "/"
					+ user.getUserId() + ".jpg";
			File file = new File(headPath);
			if (file.exists()) {
				menuHeadImage
						.setImageDrawable(Drawable.createFromPath(headPath));
				menuHeadImage.setVisibility(View.VISIBLE);
				menuHeadDefaultImage.setVisibility(View.GONE);
			}
			nameText.setText(user.getNickName());
		}
		nameText.setTextColor(textColor);

		messageText.setTextColor(textColor);
		Drawable drawable = getResources().getDrawable(
				isNightModel ? R.drawable.menu_message_btn_night
						: R.drawable.menu_message_btn);
		// Compound drawables need bounds before setCompoundDrawables or they are not drawn; the
		// main items use 59 by 53 dp.
		drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 59),
				(int) DisplayUtil.getPxByDp(this, 53));
		messageText.setCompoundDrawables(drawable, null, null, null);
		messageNewImage
				.setImageResource(isNightModel ? R.drawable.menu_message_circle_night
						: R.drawable.menu_message_circle);

		contributeText.setTextColor(textColor);
		drawable = getResources().getDrawable(
				isNightModel ? R.drawable.menu_contribute_btn_night
						: R.drawable.menu_contribute_btn);
		drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 59),
				(int) DisplayUtil.getPxByDp(this, 53));
		contributeText.setCompoundDrawables(drawable, null, null, null);

		settingText.setTextColor(textColor);
		drawable = getResources().getDrawable(
				isNightModel ? R.drawable.menu_setting_btn_night
						: R.drawable.menu_setting_btn);
		drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 59),
				(int) DisplayUtil.getPxByDp(this, 53));
		settingText.setCompoundDrawables(drawable, null, null, null);

		shareText.setTextColor(textColor);
		drawable = getResources().getDrawable(
				isNightModel ? R.drawable.menu_share_btn_night
						: R.drawable.menu_share_btn);
		drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 59),
				(int) DisplayUtil.getPxByDp(this, 53));
		shareText.setCompoundDrawables(drawable, null, null, null);

		modelText
				.setTextColor(isNightModel ? Color.rgb(127, 127, 127) : Color
						.rgb(168, 167, 174));
		// The label names the mode the button switches to, so night mode shows the day label.
		String modelStr = isNightModel ? "白天" : "夜间";
		modelText.setText(modelStr);
		drawable = getResources().getDrawable(
				isNightModel ? R.drawable.menu_model_btn_night
						: R.drawable.menu_model_btn);
		// The mode and logout icons use a smaller 20 by 15 dp box than the other menu items.
		drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 20),
				(int) DisplayUtil.getPxByDp(this, 15));
		modelText.setCompoundDrawables(drawable, null, null, null);

		dividerView.setBackgroundColor(isNightModel ? Color.rgb(127, 127, 127)
				: Color.rgb(140, 139, 155));
		// The divider and the logout item are shown only to a logged-in user; clickLogout hides
		// them too.
		dividerView
				.setVisibility(StringUtil.isEmpty(user.getUserId()) ? View.GONE
						: View.VISIBLE);

		logoutText.setTextColor(isNightModel ? Color.rgb(127, 127, 127) : Color
				.rgb(168, 167, 174));
		drawable = getResources().getDrawable(
				isNightModel ? R.drawable.menu_logout_btn_night
						: R.drawable.menu_logout_btn);
		drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 20),
				(int) DisplayUtil.getPxByDp(this, 15));
		logoutText.setCompoundDrawables(drawable, null, null, null);
		logoutText
				.setVisibility(StringUtil.isEmpty(user.getUserId()) ? View.GONE
						: View.VISIBLE);

		if (shelfPopTip != null) {
			shelfPopTip.initModel(isNightModel);
		}

		if (customPopTip != null) {
			customPopTip.initModel(isNightModel);
		}
		
		// The share view is made on first share, so it may not exist yet; when made later it is
		// not given the mode here.
		if(shareView != null) {
			shareView.initModel(isNightModel);
		}
		
		// Resets the press selector on the four menu items after their colors and icons are set.
		messageText.setBackgroundResource(R.drawable.click_selector);
		contributeText.setBackgroundResource(R.drawable.click_selector);
		settingText.setBackgroundResource(R.drawable.click_selector);
		shareText.setBackgroundResource(R.drawable.click_selector);
	}

	/**
	 * Made with the default constructor on the main thread during construction, so every message
	 * it gets runs on the main thread, where the worker threads cannot touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_UPDATE_HEAD) {
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					Drawable drawable = BitmapUtils.convertBitmap2Drawable(bitmap);
					headImage.setImageDrawable(drawable);
					headImage.setVisibility(View.VISIBLE);
					menuHeadImage.setImageDrawable(drawable);
					menuHeadImage.setVisibility(View.VISIBLE);
					menuHeadDefaultImage.setVisibility(View.GONE);
				}
			} else if(msg.what == MSG_WHAT_SHOW_SHARE) {
				// The share view is created once and added full-screen to the ResideMenu; later
				// shares reuse it and bring it to the front.
				if(shareView == null) {
					shareView = new ShareView(CenterActivity.this);
					resideMenu.addView(shareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					
				}
				shareView.bringToFront();
				// Reads the share field set by clickShare's thread just before it sent this
				// message.
				shareView.setShare(share);
				shareView.show();
			} else if(msg.what == MSG_WHAT_UPDATE_MESSAGE) {
				// Reads the flags back from storage so this handler shows whatever checkMessage
				// last saved.
				Shelf shelf = ShelfModel.get(CenterActivity.this);
				if(shelf.getHasNewMessage()) {
					newCommentImage.setVisibility(View.VISIBLE);
					messageNewImage.setVisibility(View.VISIBLE);
				} else {
					newCommentImage.setVisibility(View.GONE);
					messageNewImage.setVisibility(View.GONE);
				}
				
				if(shelf.getHasNewUpdate()) {
					newUpdateImage.setVisibility(View.VISIBLE);
				} else {
					newUpdateImage.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment manager has no page for a position
	 * yet, so each page is built once while it stays attached.
	 */
	private class AreaPagerAdapter extends FragmentPagerAdapter {

		public AreaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its area id and its position as arguments; the position matches the
			// index in the areas list when the page was built.
			Area area = areas.get(position);
			AreaFragment areaFragment = new AreaFragment();
			Bundle bundle = new Bundle();
			bundle.putString("areaId", area.getAreaId());
			bundle.putInt("position", position);
			areaFragment.setArguments(bundle);
			// Records the page for initModel and reload; reload clears this list before pages are
			// built again.
			areaFragments.add(areaFragment);
			return areaFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String areaName = areas.get(position).getName();
			// Tab titles are cut to 4 characters, so a six-character name keeps only its first
			// four.
			if (areaName.length() > 4) {
				areaName = areaName.substring(0, 4);
			}
			return areaName;
		}

		@Override
		public int getCount() {
			// Reads the current field, so after reload reassigns areas the adapter reports the new
			// count.
			return areas.size();
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shelfImage:
			// Tapping the shelf button also counts as seeing the shelf tip and marks it done.
			if (shelfPopTip != null) {
				hideShelfPopTip();
			}

			// A logged-out user is sent to login instead of the shelf; that result is not acted on
			// in onActivityResult.
			if (!UserModel.hasLogin(this)) {
				startActivityForResult(new Intent(this, LoginActivity.class),
						LOGIN_RESULT_CODE);
			} else {
				startActivity(new Intent(this, ShelfActivity.class));
			}
			break;
		case R.id.searchImage:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.historyImage:
			startActivity(new Intent(this, HistoryActivity.class));
			break;
		case R.id.headImage:
		case R.id.headDefaultImage:
			resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
			break;
		case R.id.areaAddImage: {
			if (customPopTip != null) {
				hideCustomPopTip();
			}
			// Reads the area list fresh from the model; the tab index is used to remember which
			// area is selected so reload can come back to it.
			List<Area> areas = AreaModel.get(this);
			if (!areas.isEmpty()) {
				selectAreaId = areas.get(areaIndicator.getCurrentItem())
						.getAreaId();
			} else {
				// "-1" is a marker that reload will not find in the new list, so reload then falls
				// back to the first tab.
				selectAreaId = "-1";
			}
			startActivityForResult(new Intent(this, CustomActivity.class),
					CUSTOM_RESULT_CODE);
			break;
		}
		case R.id.shareText:
			clickShare();
			break;
		case R.id.nameText:
		case R.id.menuHeadDefaultImage:
			// Tapping the name or the default head opens login only when logged out; when logged
			// in it does nothing.
			if (!UserModel.hasLogin(this)) {
				startActivityForResult(new Intent(this, LoginActivity.class),
						LOGIN_RESULT_CODE);
			}
			break;
		case R.id.messageText:
			if (!UserModel.hasLogin(this)) {
				startActivityForResult(new Intent(this, LoginActivity.class),
						LOGIN_RESULT_CODE);
			} else {
				startActivity(new Intent(this, MessageActivity.class));
			}
			break;
		case R.id.contributeText:
			startActivity(new Intent(this, ContributeActivity.class));
			break;
		case R.id.settingText:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.logoutText:
			clickLogout();
			break;
		case R.id.modelText: {
			// Flips the stored night setting, saves it so it persists, and reapplies all colors at
			// once.
			Setting setting = SettingModel.getSetting(this);
			setting.setNightModel(!setting.getNightModel());
			SettingModel.saveSetting(this, setting);
			initModel(setting.getNightModel());
			break;
		}
		}
	}

	/**
	 * 分享处理
	 */
	private void clickShare() {
		// Without a network the user gets a toast and no thread is started.
		if (!Util.hasNetwork(CenterActivity.this)) {
			ToastUtils.displayTextShort(this, "无可用网络连接");
		} else {
			new Thread() {
				public void run() {
					// Uses the stored recommend first and fetches it only when none is stored; if
					// both give null, no share is shown.
					Recommend recommend = IndexModel.getRecommendFromLocal(CenterActivity.this);
					if(recommend == null) {
						recommend = IndexModel.loadRecommend(CenterActivity.this);
					}
					
					if(recommend == null) {
						ToastUtils.displayTextShort(CenterActivity.this, "获取应用推荐信息失败");
					} else {
						// The share is built and stored in the field before the message is sent,
						// so the handler never reads a half-filled share.
						share = new Share();
						share.setContent(recommend.getContent());
						share.setImage(recommend.getImage());
						share.setTitle(recommend.getTitle());
						share.setUrl(recommend.getUrl());
						Message message = new Message();
						message.what = MSG_WHAT_SHOW_SHARE;
						handler.sendMessage(message);
					}
				};
			}.start();
		}
	}

	/**
	 * 退出登录处理
	 */
	private void clickLogout() {
		// Logout only happens after the user confirms in the dialog; cancel just closes it.
		CustomDialog customDialog = new CustomDialog.Builder(this)
				.setMessage("确定要狠心离开追帖大军么？")
				.setYesText("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the app login and both third-party logins, then resets each view
						// that initModel would show for a logged-in user.
						UserModel.logout(CenterActivity.this);
						new TencentQQHelper(CenterActivity.this, null).logout();
						new SinaWeiboHelper(CenterActivity.this, null).logout();
						logoutText.setVisibility(View.GONE);
						dividerView.setVisibility(View.GONE);
						newUpdateImage.setVisibility(View.GONE);
						headImage.setVisibility(View.GONE);
						newCommentImage.setVisibility(View.GONE);
						menuHeadImage.setVisibility(View.GONE);
						menuHeadDefaultImage.setVisibility(View.VISIBLE);
						nameText.setText("请先登录");
						messageNewImage.setVisibility(View.GONE);
						// Polling stops at once on logout; onResume restarts it only after a new
						// login.
						handler.removeCallbacks(messageCheckRunnable);
						dialog.dismiss();
					}
				})
				.setNoText("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		customDialog.show();
	}

	private void reload() {
		// Reloads the list after CustomActivity; the tab to select is found by area id, because
		// positions may have changed. For example, if the saved id now sits at index 3, tab 3 is
		// selected, and if it is missing, tab 0 is.
		areas = AreaModel.get(this);
		int currentItem = 0;

		for (int i = 0; i < areas.size(); i++) {
			Area area = areas.get(i);
			if (area.getAreaId().equals(selectAreaId)) {
				currentItem = i;
				break;
			}
		}

		// The pages were made for the old list: they are removed, and the pager makes one page
		// for each area of the new list, all kept alive as in initArea.
		areaPager.setAdapter(null);
		// Old fragments must be removed before the adapter is set again, or the fragment manager
		// would hand back the old pages for the new positions.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (AreaFragment areaFragment : areaFragments) {
			transaction.remove(areaFragment);
		}
		transaction.commit();
		// Runs the removal right away so the pager cannot reuse any removed fragment when the
		// adapter is attached again.
		getSupportFragmentManager().executePendingTransactions();
		areaFragments.clear();
		areaPager.setAdapter(areaPagerAdapter);
		areaPager.setOffscreenPageLimit(areas.size());

		areaPagerAdapter.notifyDataSetChanged();
		areaIndicator.notifyDataSetChanged();
		// Selection goes through the indicator so the tab strip and the pager stay in step.
		areaIndicator.setCurrentItem(currentItem);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the slide menu; the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 用来模拟menu按钮
			if (resideMenu.isOpened())
				resideMenu.closeMenu();
			else
				resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back closes the share view first, then the menu, and only then takes the two-press route
		// home.
		if(shareView != null && shareView.getVisibility() == View.VISIBLE) {
			shareView.setVisibility(View.GONE);
		} else if (resideMenu.isOpened()) {
			resideMenu.closeMenu();
		} else {
			// A first press shows a toast and arms the flag; the task scheduled for 5000 ms
			// disarms it again.
			if (!goHome) {
				goHome = true;
				ToastUtils.displayTextShort(this, "再按一次返回桌面");
				ThreadUtils.schedule(new Runnable() {
					@Override
					public void run() {
						goHome = false;
					}
				}, 5000);
			} else {
				goHome = false;
				// A second press within the window opens the launcher home screen rather than
				// finishing this activity.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		}
	}
}

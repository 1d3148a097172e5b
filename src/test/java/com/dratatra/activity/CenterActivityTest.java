/*
 * Exercises the main screen against the test server: area tabs and their pages, the side menu, the
 * back-button steps, night mode and sharing, message checks for a logged-in user, first-use tips,
 * page refresh with the network off and on, and push-message intents. Before building the screen,
 * each test fetches the index and stores its user id as the visitor id, as the splash screen
 * would. Helpers find views by position: pager children for pages, the swipe-back layout's first
 * child for the menu.
 */
package com.dratatra.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.entity.Index;
import com.dratatra.entity.User;
import com.dratatra.model.IndexModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.thirdparty.residemenu.ResideMenu;
import com.dratatra.view.CustomWebView;
import com.dratatra.view.ShareView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CenterActivityTest extends AppTestBase {

	@Test
	public void mainScreenShowsAreaTabsAndPagesOpensMenuAndGoesHomeOnSecondBack() {
		final CenterActivity center = start(new Intent()).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (Constants.HTML_PATH + "area_12.html").equals(url(center, 1));
			}
		});
		// 第一个栏目页来自缓存文件（已加载的页面才会收到日夜模式），第二个由 AreaModel.getData 取得
		assertEquals("javascript:setNightModel(0)", url(center, 0));
		// The indicator's first child holds one label per area in order, so index 2 is the third
		// tab.
		TextView third = (TextView) ((ViewGroup) ((ViewGroup) center.findViewById(R.id.areaIndicator)).getChildAt(0)).getChildAt(2);
		assertEquals("悬疑", third.getText().toString());

		// Nobody is logged in here, so the shelf button leads to LoginActivity; in the logged-in
		// test it opens ShelfActivity.
		center.findViewById(R.id.shelfImage).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		center.findViewById(R.id.searchImage).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
		center.findViewById(R.id.headDefaultImage).performClick();
		assertTrue(menu(center).isOpened());

		// Back works in stages: the first press closes the open menu, the second only toasts and
		// starts nothing, the third starts the home screen.
		center.onBackPressed();
		assertFalse(menu(center).isOpened());
		center.onBackPressed();
		assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		center.onBackPressed();
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void menuSharesTheAppAndSwitchesNightModeBackClosesShareFirst() {
		final CenterActivity center = start(new Intent()).get();
		center.findViewById(R.id.headDefaultImage).performClick();
		// Toggling saves night mode at once, and the label then names the day mode it would switch
		// back to.
		center.findViewById(R.id.modelText).performClick();
		assertTrue(SettingModel.getSetting(app).getNightModel());
		assertEquals("白天", ((TextView) center.findViewById(R.id.modelText)).getText().toString());

		center.findViewById(R.id.shareText).performClick();
		// The share view may not yet be among the menu's children, so the test waits until it
		// exists and is visible.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share(center) != null && share(center).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("追帖", share(center).getShare().getTitle());
		// Back with the share view open hides it and leaves the menu open.
		center.onBackPressed();
		assertEquals(View.GONE, share(center).getVisibility());
		assertTrue(menu(center).isOpened());

		center.findViewById(R.id.messageText).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		center.findViewById(R.id.settingText).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedInChecksMessagesEveryFiveMinutesAndLogsOutByDialog() {
		prepareIndex();
		User user = UserModel.getUser(app);
		user.setAccount("t1-" + System.nanoTime());
		user.setUserType(1);
		UserModel.save(app, user);
		UserModel.login(app);
		final CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		final View badge = center.findViewById(R.id.newUpdateImage);
		// After one second of looper time, with nothing followed yet, the badge must still be
		// hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, badge.getVisibility());
		center.findViewById(R.id.shelfImage).performClick();
		assertEquals(ShelfActivity.class.getName(), nextStarted().getComponent().getClassName());

		// 追帖后，下一次检查（5分钟后）点亮标记
		assertTrue(UserModel.followContent(app, "101", true));
		// Moving the looper clock releases the delayed check, whose reply arrives asynchronously;
		// hence the waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});

		center.findViewById(R.id.logoutText).performClick();
		// The logout dialog's yes button does the logout, after which the badge and the name label
		// are reset.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
		assertFalse(UserModel.hasLogin(app));
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("请先登录", ((TextView) center.findViewById(R.id.nameText)).getText().toString());
	}

	@Test
	public void firstUseTipsShowOnceAndHideAfterEightSeconds() {
		final CenterActivity center = start(new Intent()).get();
		ViewGroup tips = (ViewGroup) center.findViewById(R.id.popTipLayout);
		assertEquals(1, tips.getChildCount());
		// Nine seconds passes the tip's eight-second limit, and the flag saved in the local index
		// keeps it from returning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, tips.getChildCount());
		assertTrue(IndexModel.getIndexInfoFromLocal(app).getHasCenterShelf());

		((View) ((ViewGroup) ((ViewGroup) center.findViewById(R.id.areaIndicator)).getChildAt(0)).getChildAt(1)).performClick();
		// Tapping the second tab shows a second tip, which the add-area button dismisses and
		// records.
		assertEquals(1, tips.getChildCount());
		center.findViewById(R.id.areaAddImage).performClick();
		assertEquals(0, tips.getChildCount());
		assertTrue(IndexModel.getIndexInfoFromLocal(app).getHasAreaCustom());

		// A new instance reads the saved flags, so tapping a tab shows no tip.
		CenterActivity again = Robolectric.buildActivity(CenterActivity.class).setup().get();
		((View) ((ViewGroup) ((ViewGroup) again.findViewById(R.id.areaIndicator)).getChildAt(0)).getChildAt(2)).performClick();
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.popTipLayout)).getChildCount());
	}

	@Test
	public void areaPageRefreshesOnPullAndRetriesOnTap() {
		final CenterActivity center = start(new Intent()).get();
		final File first = new File(Constants.HTML_PATH + "area_11.html");
		final File third = new File(Constants.HTML_PATH + "area_13.html");
		// Deleting area 11's cached page means only the pull refresh can make it reappear.
		assertTrue(first.delete());
		page(center, 0).getPullRefreshWebView().setRefreshing();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.exists();
			}
		});

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the tap must only toast and write no area_13.html; the saved info
		// is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		page(center, 2).getRefreshLayout().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络连接不可用!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(third.exists());
		shadowOf(cm).setActiveNetworkInfo(network);
		page(center, 2).getRefreshLayout().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return third.exists();
			}
		});
	}

	@Test
	public void pushMessageOpensDetailOrWebAndReportsTheClick() {
		// The whole message string is passed to DetailActivity unchanged, and its last field shows
		// up in the pushOpen records as visitor|t1.
		ActivityController<CenterActivity> controller = start(new Intent().putExtra("message", "3;今日推荐;text;X;103;1;t1"));
		String visitor = UserModel.getUser(app).getVisitorId();
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3;今日推荐;text;X;103;1;t1", detail.getStringExtra("message"));
		waitForRecord(visitor + "|t1");

		// 已在主页时的新推送；任务号为 X 的不上报
		controller.newIntent(new Intent().putExtra("message", "2;新回复;text;X;101;1;X"));
		assertEquals(DetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		String url = app.getString(R.string.baseUrl) + "/template/content/classify.vhtml";
		// A message with a url in its fourth field opens WebActivity with that url, titled by its
		// second field.
		controller.newIntent(new Intent().putExtra("message", "5;发现好帖;text;" + url + ";X;X;t2"));
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("发现好帖", web.getStringExtra("title"));
		assertEquals(url, web.getStringExtra("url"));
		waitForRecord(visitor + "|t2");
		// Filtering by visitor keeps other tests' records out; exactly t1 then t2 proves the X
		// message was skipped and the order kept.
		List<String> mine = new ArrayList<String>();
		for (String record : server.records("pushOpen")) {
			if (record.startsWith(visitor + "|")) {
				mine.add(record);
			}
		}
		assertEquals(Arrays.asList(visitor + "|t1", visitor + "|t2"), mine);
	}

	/** Fetches the index as the launcher screen does, then opens the main screen. */
	private ActivityController<CenterActivity> start(Intent intent) {
		prepareIndex();
		return Robolectric.buildActivity(CenterActivity.class, intent).setup();
	}

	private void prepareIndex() {
		Index index = IndexModel.getIndexInfo(app);
		User user = UserModel.getUser(app);
		user.setVisitorId(index.getUserId());
		UserModel.save(app, user);
	}

	private void waitForRecord(final String record) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.records("pushOpen").contains(record);
			}
		});
	}

	private static CustomWebView page(CenterActivity center, int position) {
		// Reads the pager's child at that position, so it works only for pages the pager has
		// already created.
		return (CustomWebView) ((ViewGroup) center.findViewById(R.id.areaPager)).getChildAt(position).findViewById(R.id.webView);
	}

	private static String url(CenterActivity center, int position) {
		WebView webView = page(center, position).getPullRefreshWebView().getRefreshableView();
		String url = shadowOf(webView).getLastLoadedUrl();
		return url == null ? null : url.replace("file://", "");
	}

	private static ResideMenu menu(CenterActivity center) {
		return (ResideMenu) center.getSwipeBackLayout().getChildAt(0);
	}

	private static ShareView share(CenterActivity center) {
		ResideMenu menu = menu(center);
		// Scans only the menu's direct children; returns null until a share view has been added.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof ShareView) {
				return (ShareView) menu.getChildAt(i);
			}
		}
		return null;
	}
}

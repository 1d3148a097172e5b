/*
 * Robolectric tests of the article screen. Each test opens DetailActivity with content and article
 * ids and waits for the local HTML file that article() names. It then plays the page's side
 * through js(...), which takes a numeric id, a method name and a JSON argument. The main looper is
 * idled so posted work runs, and the test checks views, the last URL loaded, saved settings,
 * toasts and started activities. open, loaded and waitTag share the steps the tests repeat.
 */
package com.dratatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatra.PageTestBase;
import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.model.ContentModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.thirdparty.poptip.PopTipView;
import com.dratatra.view.ShareView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the article screen. */
public class DetailActivityTest extends PageTestBase {

	/**
	 * Puts both ids in the intent, launches, and returns only once the web view has reached the
	 * article's local file, so callers can drive the page at once.
	 */
	private DetailActivity open(String contentId, String articleId) {
		DetailActivity detail = launch(new Intent(app, DetailActivity.class).putExtra("contentId", contentId).putExtra("articleId", articleId));
		waitUrl(web(detail), article(contentId, articleId));
		return detail;
	}

	private static String article(String contentId, String articleId) {
		return "file://" + Constants.HTML_PATH + contentId + "/" + contentId + "_" + articleId + ".html";
	}

	/** The page has loaded and tells the screen the follow state, as its onload does. */
	private void loaded(WebView web, boolean follow) {
		finished(web);
		// The JSON always names article "1" with isUpdate 0, whatever article is open. Only the
		// follow flag varies.
		js(web, "15", "detailInfo", "{\"articleId\":\"1\",\"isUpdate\":0,\"isFollow\":" + follow + ",\"callback\":\"fnSetting\"}");
		// Idling runs what the screen posted in answer, so views are current before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * String.valueOf lets a Boolean tag match "true" or "false"; a null tag reads as "null" and
	 * keeps the wait going.
	 */
	private void waitTag(final View view, final String tag) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tag.equals(String.valueOf(view.getTag()));
			}
		});
	}

	@Test
	public void readsArticleThenJumpsThroughCatalog() {
		DetailActivity detail = open("101", "1");
		WebView web = web(detail);
		// Opening the article alone is enough for ContentModel to hold content "101".
		assertTrue(ContentModel.get(app).contains("101"));
		finished(web);
		final TextView floors = (TextView) detail.findViewById(R.id.floorText);
		// The floor count is set only after the page finishes, so it is polled for rather than
		// read once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "共36楼".equals(floors.getText().toString());
			}
		});

		// Tapping the floor count does not open the catalog. It asks the page for its current
		// article; the answer with isUpdate 1 is what brings the catalog up.
		floors.performClick();
		assertEquals("javascript:getCurArtId();", url(web));
		js(web, "15", "detailInfo", "{\"articleId\":\"1\",\"isUpdate\":1}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.catalogLayout).getVisibility());
		ListView list = (ListView) detail.findViewById(R.id.catalogList);
		// Content 101 has three catalog rows. Row index 2 is the third article, so tapping its
		// name loads 101_3.html and hides the catalog.
		assertEquals(3, list.getAdapter().getCount());
		list.getAdapter().getView(2, null, list).findViewById(R.id.nameText).performClick();
		waitUrl(web, article("101", "3"));
		assertEquals(View.GONE, detail.findViewById(R.id.catalogLayout).getVisibility());
	}

	@Test
	public void followAsksForLoginFirstThenFollowsAndUnfollows() {
		DetailActivity detail = open("102", "1");
		loaded(web(detail), false);
		View follow = detail.findViewById(R.id.followImage);
		follow.performClick();
		// With no user logged in, follow starts LoginActivity for a result instead of following.
		Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// back from login, the follow state is asked again: this user already follows it
		login("读者");
		// The follow is saved before the result arrives, so when the state is asked again the
		// screen shows followed (tag "true").
		UserModel.followContent(app, "102", true);
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, null);
		waitTag(follow, "true");
		// Each further tap flips the state and shows a toast: first unfollow, then follow again.
		follow.performClick();
		waitTag(follow, "false");
		assertEquals("已停追", ShadowToast.getTextOfLatestToast());
		follow.performClick();
		waitTag(follow, "true");
		assertEquals("追帖成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsPanelThenNextArticleInFullScreen() {
		DetailActivity detail = open("103", "1");
		WebView web = web(detail);
		loaded(web, false);
		detail.findViewById(R.id.settingImage).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.settingLayout).getVisibility());

		// Each toggle in the panel both saves the setting and pushes a matching javascript: call
		// into the page.
		detail.findViewById(R.id.fullText).performClick();
		assertTrue(SettingModel.getSetting(app).getFullScreen());
		assertEquals("javascript:setFullScreen(1);", url(web));
		detail.findViewById(R.id.fontBigButton).performClick();
		assertEquals(1, SettingModel.getSetting(app).getTextSize());
		assertEquals("javascript:setFS(1);", url(web));
		detail.findViewById(R.id.nightText).performClick();
		assertTrue(SettingModel.getSetting(app).getNightModel());
		assertEquals("javascript:setNightModel(1);", url(web));

		// Back with the panel open closes the panel only; the screen stays.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, detail.findViewById(R.id.settingLayout).getVisibility());
		assertFalse(detail.isFinishing());

		// issue 7: with full screen on, the next article opened must not crash
		js(web, "1", "openNewPage", "{\"type\":0,\"contentId\":\"103\",\"articleId\":\"2\"}");
		// openNewPage with type 0 starts another DetailActivity. Its intent is launched here so
		// the second screen's bars can be checked.
		DetailActivity second = launch(nextStarted());
		waitUrl(web(second), article("103", "2"));
		assertEquals(View.VISIBLE, second.findViewById(R.id.titleLayout).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.footLayout).getVisibility());

		// 页面禁用滑动后，返回键又让它能从左边缘滑回
		js(web, "7", "disableSliding", "{\"disabled\":true}");
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		long t = SystemClock.uptimeMillis();
		// A touch goes down 2 px from the left edge and moves to x 200 on the same row. The
		// swipe-back layout intercepting it shows that sliding works again.
		detail.getSwipeBackLayout().onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
		assertTrue(detail.getSwipeBackLayout().onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0)));
	}

	@Test
	public void sharesSwipesToCommentsLoadsNextArticleAndTipsAtTheEnd() throws Exception {
		DetailActivity detail = open("104", "1");
		WebView web = web(detail);
		loaded(web, false);

		detail.findViewById(R.id.shareImage).performClick();
		assertEquals("javascript:fnShare();", url(web));
		// The url passed to showShare has no partner number; the check below expects "&partnerNo="
		// plus Config's value to be appended.
		js(web, "4", "showShare", "{\"title\":\"异地恋的第三年\",\"content\":\"晚安\",\"imgPath\":\"\",\"url\":\"" + Config.getBaseUrl(app)
				+ "/template/content/detail.vhtml?contentId=104\"}");
		shadowOf(Looper.getMainLooper()).idle();
		ShareView share = find(detail, ShareView.class);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals("异地恋的第三年", share.getShare().getTitle());
		assertTrue(share.getShare().getUrl().endsWith("?contentId=104&partnerNo=" + Config.getPartnerNo(app)));

		long t = SystemClock.uptimeMillis();
		// A drag from x 600 to x 300 (left by 300, down by 10) over the article asks the page to
		// go to its comments.
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 410, 0));
		assertEquals("javascript:goCommentsPage();", url(web));
		// openNewPage type 2 with a comments URL starts CommentsActivity.
		js(web, "1", "openNewPage", "{\"type\":2,\"url\":\"" + Config.getBaseUrl(app) + "/template/content/comments.vhtml?contentId=104\",\"isScroll\":1}");
		Intent comments = nextStarted();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());

		// loadContent for article 2 answers with a fnAppend call. The next article's text is
		// URL-encoded in it, hence the check against URLEncoder.encode.
		js(web, "18", "loadContent", "{\"articleId\":\"2\",\"callback\":\"fnAppend\"}");
		waitUrl(web, "javascript:fnAppend(\"");
		assertTrue(url(web).contains(URLEncoder.encode("第三年春天", "UTF-8")));

		js(web, "19", "noMoreContent", "{}");
		shadowOf(Looper.getMainLooper()).idle();
		// noMoreContent puts a PopTipView as the first child of popTipLayout.
		assertEquals(PopTipView.class, ((ViewGroup) detail.findViewById(R.id.popTipLayout)).getChildAt(0).getClass());
	}

	@Test
	public void pushMessageOpensItsArticleAndNoArticleCloses() {
		// The message fields are split on semicolons. Its fifth and sixth fields, 105 and 2,
		// become the content and article that load.
		DetailActivity push = launch(new Intent(app, DetailActivity.class).putExtra("message", "3;今日推荐;快来围观;X;105;2;t1"));
		waitUrl(web(push), article("105", "2"));
		// The article's HTML is written to disk under HTML_PATH.
		assertTrue(new File(Constants.HTML_PATH + "105/105_2.html").exists());

		// as on a device, a screen finished in onCreate is not resumed
		assertTrue(Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)).create().get().isFinishing());
	}

	/**
	 * Scans only the direct children of the content frame and returns the first of the given type.
	 * Fails the test if none matches.
	 */
	private static <T extends View> T find(Activity activity, Class<T> type) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) {
				return type.cast(content.getChildAt(i));
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}

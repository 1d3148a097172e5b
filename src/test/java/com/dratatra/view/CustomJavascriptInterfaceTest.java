/*
 * Tests the page bridge of CustomWebView inside a WebActivity. js passes an id, a method name and
 * JSON, and the bridge answers in one of several ways: it starts a screen, loads a page with extra
 * headers, shows a toast, reloads, or loads javascript:callback(...) into the WebView. openNewPage
 * picks a screen by type. Other calls cover request headers, settings, image saving, login and
 * going back. writeComment needs a login and refuses replies to one's own comment.
 */
package com.dratatra.view;

import android.content.Intent;
import android.webkit.WebView;

import com.dratatra.PageTestBase;
import com.dratatra.activity.CommentsActivity;
import com.dratatra.activity.DetailActivity;
import com.dratatra.activity.LoginActivity;
import com.dratatra.activity.SearchActivity;
import com.dratatra.activity.WebActivity;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.model.ContentModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the page bridge, here in a plain web page's CustomWebView. */
public class CustomJavascriptInterfaceTest extends PageTestBase {

	/**
	 * Set by page() so a test can check the hosting activity, for example that backPage finishes
	 * it.
	 */
	private WebActivity activity;

	private WebView page() {
		activity = launch(new Intent(app, WebActivity.class).putExtra("url", Config.getBaseUrl(app) + "/template/content/classify.vhtml"));
		return web(activity);
	}

	private String started() {
		return nextStarted().getComponent().getClassName();
	}

	/** The JSON the page's callback gets: javascript:cb('{...}'). */
	private static JSONObject callback(WebView web) throws Exception {
		String url = url(web);
		// Takes the text between the first "('" and the last "')", so
		// javascript:fnSetting('{...}') yields the {...} part.
		return new JSONObject(url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")));
	}

	@Test
	public void contentLinkOpensArticle() {
		js(page(), "1", "openNewPage", "{\"type\":0,\"contentId\":\"101\",\"articleId\":\"2\"}");
		Intent next = nextStarted();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("contentId"));
		assertEquals("2", next.getStringExtra("articleId"));
	}

	@Test
	public void openNewPageTypesChooseTheScreen() {
		WebView web = page();
		// Type 4 also opens DetailActivity, as type 0 does.
		js(web, "1", "openNewPage", "{\"type\":4,\"contentId\":\"102\",\"articleId\":\"1\"}");
		assertEquals(DetailActivity.class.getName(), started());
		// Type 2 opens CommentsActivity, and isScroll 1 becomes the boolean extra "scroll".
		js(web, "1", "openNewPage", "{\"type\":2,\"url\":\"u2\",\"isScroll\":1}");
		Intent comments = nextStarted();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertTrue(comments.getBooleanExtra("scroll", false));
		// Type 3 needs no fields and opens search. Type 1 opens another WebActivity and passes on
		// url and title.
		js(web, "1", "openNewPage", "{\"type\":3}");
		assertEquals(SearchActivity.class.getName(), started());
		js(web, "1", "openNewPage", "{\"type\":1,\"url\":\"u1\",\"title\":\"分类\"}");
		Intent other = nextStarted();
		assertEquals(WebActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("u1", other.getStringExtra("url"));
		assertEquals("分类", other.getStringExtra("title"));
	}

	@Test
	public void pageServices() throws Exception {
		WebView web = page();
		String base = Config.getBaseUrl(app);
		js(web, "2", "openPage", "{\"url\":\"" + base + "/template/content/classify.vhtml?channelId=1\"}");
		// Idling the main looper lets the load run before the address is read.
		ShadowLooper.idleMainLooper();
		assertEquals(base + "/template/content/classify.vhtml?channelId=1", url(web));
		// The load carries partnerNo as an additional HTTP header.
		assertEquals(Config.getPartnerNo(app), shadowOf(web).getLastAdditionalHttpHeaders().get("partnerNo"));

		js(web, "6", "getRequestHeader", "{\"callback\":\"fnHeaders\"}");
		assertTrue(url(web).startsWith("javascript:fnHeaders('"));
		assertEquals(Config.getPartnerNo(app), callback(web).getString("partnerNo"));

		// The id added to the reading list comes back first in contentIds; hasLogin is false
		// because no login has happened yet.
		ContentModel.add(app, "103");
		js(web, "9", "getSettingInfo", "{\"callback\":\"fnSetting\"}");
		JSONObject setting = callback(web);
		assertFalse(setting.getBoolean("hasLogin"));
		assertEquals("103", setting.getJSONArray("contentIds").getString(0));

		js(web, "3", "showMessage", "{\"msg\":\"已保存\"}");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		js(web, "13", "refresh", "");
		assertEquals(1, shadowOf(web).getReloadInvocations());
		js(web, "14", "saveImage", "{\"imgUrl\":\"" + base + "/img/c101.png\",\"callback\":\"fnSaved\"}");
		// Callback argument 1 reports the save. The file takes the image URL's last segment as its
		// name in DOWNLOAD_PATH.
		assertEquals("javascript:fnSaved(1)", url(web));
		assertTrue(new File(Constants.DOWNLOAD_PATH, "c101.png").length() > 0);

		js(web, "11", "goLogin", "");
		assertEquals(LoginActivity.class.getName(), started());
		js(web, "5", "backPage", "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void writeCommentNeedsLoginAndRefusesOwnComment() {
		WebView web = page();
		// Without a login, writeComment sends the user to LoginActivity.
		js(web, "8", "writeComment", "{\"contentId\":\"101\"}");
		assertEquals(LoginActivity.class.getName(), started());

		String me = login("自己").getUserId();
		// byUserId equal to the logged-in user's own id is refused with a toast.
		js(web, "8", "writeComment", "{\"contentId\":\"101\",\"byCommentId\":\"1\",\"byUserId\":\"" + me + "\"}");
		assertEquals("不能回复自己的评论", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives WebActivity and BannerActivity under Robolectric through the PageTestBase helpers launch,
 * web, url, nextStarted and js. The first test checks three things: the title shown in backText,
 * how the WebViewClient routes links, and the back, forward and refresh buttons, counted by the
 * shadow WebView. The second test shows two things about a banner: an openNewPage call of type 2
 * opens another BannerActivity with its own title, and type 0 still opens DetailActivity.
 */
package com.dratatra.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dratatra.PageTestBase;
import com.dratatra.R;
import com.dratatra.common.Config;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: web pages and banners. */
public class WebBannerTest extends PageTestBase {

	@Test
	public void webPageGoesBackForwardAndRefreshes() {
		String page = Config.getBaseUrl(app) + "/template/content/classify.vhtml";
		WebActivity activity = launch(new Intent(app, WebActivity.class).putExtra("url", page).putExtra("title", "分类"));
		WebView web = web(activity);
		assertEquals(page, url(web));
		assertEquals("分类", ((TextView) activity.findViewById(R.id.backText)).getText().toString());
		// 外部网页交给浏览器，不在带接口的页面里打开
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An address outside the app's base URL is handed to an ACTION_VIEW intent. An address
		// that extends the page's own address is loaded in the same WebView.
		client.shouldOverrideUrlLoading(web, "https://example.com/a");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		client.shouldOverrideUrlLoading(web, page + "?a=1");
		assertEquals(page + "?a=1", url(web));

		// Before any history entry is pushed, the back button makes no goBack call. After two
		// entries are pushed, one click gives exactly one call.
		activity.findViewById(R.id.prevImage).performClick();
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory(page + "?channelId=2");
		activity.findViewById(R.id.prevImage).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		activity.findViewById(R.id.nextImage).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		activity.findViewById(R.id.refreshImage).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void bannerLinkOpensAnotherBannerOtherLinksGoOn() {
		String page = Config.getBaseUrl(app) + "/template/content/classify.vhtml";
		BannerActivity banner = launch(new Intent(app, BannerActivity.class).putExtra("url", page).putExtra("title", "发现"));
		WebView web = web(banner);
		// The JSON is built by string concatenation, so the page address plus "?channelId=2"
		// becomes the new banner's url, and its "title" ends up in the second banner's backText.
		js(web, "1", "openNewPage", "{\"type\":2,\"url\":\"" + page + "?channelId=2\",\"title\":\"分类\"}");
		Intent next = nextStarted();
		assertEquals(BannerActivity.class.getName(), next.getComponent().getClassName());
		BannerActivity second = launch(next);
		assertEquals("分类", ((TextView) second.findViewById(R.id.backText)).getText().toString());

		// Type 0 with contentId and articleId opens the article screen even from inside a banner.
		js(web, "1", "openNewPage", "{\"type\":0,\"contentId\":\"106\",\"articleId\":\"1\"}");
		assertEquals(DetailActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}

/*
 * Tests the shelf and history screens for a logged-in user. Both show pages saved under HTML_PATH
 * as shelf.html and history.html. waitPage polls those files until the expected title text is in
 * them, and pull reaches the PullToRefreshWebView inside the screen's CustomWebView to start a
 * refresh. The shelf is checked fresh and from a cached page, and history is checked before and
 * after new reading.
 */
package com.dratatra.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dratatra.PageTestBase;
import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.entity.Index;
import com.dratatra.entity.Shelf;
import com.dratatra.model.ContentModel;
import com.dratatra.model.IndexModel;
import com.dratatra.model.ShelfModel;
import com.dratatra.model.UserModel;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshWebView;
import com.dratatra.util.StringUtil;
import com.dratatra.view.CustomWebView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: shelf and history pages. */
public class ShelfHistoryTest extends PageTestBase {

	private static PullToRefreshWebView pull(android.app.Activity activity) {
		return ((CustomWebView) activity.findViewById(R.id.webView)).getPullRefreshWebView();
	}

	private void waitPage(final String name, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				File page = new File(Constants.HTML_PATH + name);
				// The exists check comes first so the file is not read before it is written. A
				// page without the text keeps the wait going.
				return page.exists() && FileUtils.readFileToString(page, "UTF-8").contains(text);
			}
		});
	}

	@Test
	public void shelfFetchesPageClearsUpdateFlagAndTipsOnce() {
		login("追帖人");
		UserModel.followContent(app, "101", true);
		Shelf shelf = ShelfModel.get(app);
		// A pending update flag is saved so that opening the shelf can be seen to clear it and
		// show exactly one pop tip.
		shelf.setHasNewUpdate(true);
		ShelfModel.save(app, shelf, null);

		ShelfActivity activity = launch(new Intent(app, ShelfActivity.class));
		assertFalse(ShelfModel.get(app).getHasNewUpdate());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.popTipLayout)).getChildCount());
		waitUrl(web(activity), "file://" + Constants.HTML_PATH + "shelf.html");
		waitPage("shelf.html", "北漂十年的出租屋");

		// Advancing the main looper nine seconds lets delayed work run. After it the stored index
		// has hasShelfCenter set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(IndexModel.getIndexInfoFromLocal(app).getHasShelfCenter());
	}

	@Test
	public void shelfShowsCachedPageThenPullRefreshFetches() {
		login("老读者");
		UserModel.followContent(app, "106", true);
		Shelf shelf = ShelfModel.get(app);
		// With a refresh time of now, a cached page and hasShelfCenter already true, the shelf
		// shows the cached file and no tip.
		shelf.setLastRefresh(StringUtil.formatDate(new Date()));
		ShelfModel.save(app, shelf, "<html>cached</html>");
		Index index = IndexModel.getIndexInfoFromLocal(app);
		index.setHasShelfCenter(true);
		IndexModel.saveIndexInfo(app, index);

		ShelfActivity activity = launch(new Intent(app, ShelfActivity.class));
		WebView web = web(activity);
		assertEquals("file://" + Constants.HTML_PATH + "shelf.html", url(web));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.popTipLayout)).getChildCount());

		pull(activity).setRefreshing();
		// While refreshing, the pull header has a positive height. Once the page finishes it goes
		// back to 0.
		assertTrue(pull(activity).getChildAt(0).getLayoutParams().height > 0);
		waitPage("shelf.html", "大明小吏");
		finished(web);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pull(activity).getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void historyFetchesPageThenPullRefreshShowsNewReading() {
		login("历史");
		// Reading article 1 of content 105 gives the fetched history an entry; reading 106/2
		// before the pull gives the refresh something new to show.
		ContentModel.getData(app, "105", "1");
		HistoryActivity activity = launch(new Intent(app, HistoryActivity.class));
		waitUrl(web(activity), "file://" + Constants.HTML_PATH + "history.html");
		waitPage("history.html", "消失的邻居");

		ContentModel.getData(app, "106", "2");
		pull(activity).setRefreshing();
		waitPage("history.html", "大明小吏");
	}
}

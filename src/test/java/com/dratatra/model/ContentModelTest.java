/*
 * Tests ContentModel.getCatalog. It fetches a content's catalog from the test server and keeps it
 * as HTML_PATH plus contentId plus "/catalog.data". It reads that file when the server refuses the
 * id or no network is active, and returns null when neither source exists. The second test covers
 * the reading list kept by add and get, which holds 49 ids and drops the oldest first.
 */
package com.dratatra.model;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dratatra.AppTestBase;
import com.dratatra.common.Constants;
import com.dratatra.entity.Catalog;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** ContentModel: the catalog from the server, then from disk; the capped reading list. */
public class ContentModelTest extends AppTestBase {

	@Test
	public void catalogFromServerThenFromDisk() throws Exception {
		Catalog catalog = ContentModel.getCatalog(app, "101");
		assertEquals(36, catalog.getFloors());
		assertEquals(3, catalog.getArticles().size());
		assertEquals("合租的日子", catalog.getArticles().get(1).getArticleName());

		// the server refuses an unknown content: its copy on disk is used
		File saved = new File(Constants.HTML_PATH + "101/catalog.data");
		FileUtils.copyFile(saved, new File(Constants.HTML_PATH + "999/catalog.data"));
		assertEquals("2", ContentModel.getCatalog(app, "999").getArticles().get(1).getArticleId());
		assertNull(ContentModel.getCatalog(app, "998"));

		// With no active network, getCatalog must use the disk copy. The same floor count and
		// article names as the server answer show the file round-trips.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Catalog offline = ContentModel.getCatalog(app, "101");
		assertEquals(36, offline.getFloors());
		assertEquals("终于有了自己的书桌", offline.getArticles().get(2).getArticleName());
	}

	@Test
	public void readingListKeepsTheLatest49() {
		for (int i = 1; i <= 50; i++) {
			ContentModel.add(app, String.valueOf(i));
		}
		// After adding 1 to 50, the list holds 2 to 50. Re-adding "50" must not push out another
		// id, so the count stays 49 and iteration still starts at "2".
		ContentModel.add(app, "50");
		Set<String> read = ContentModel.get(app);
		assertEquals(49, read.size());
		assertFalse(read.contains("1"));
		assertEquals("2", read.iterator().next());
	}
}

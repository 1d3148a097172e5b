/*
 * Tests ShelfModel.getData with a logged-in user. With logSize 1, a refresh's success log reaches
 * the server, where its fields are checked. A stored shelf that is not valid JSON is replaced by
 * the server's answer instead of stopping the refresh.
 */
package com.dratatra.model;

import com.dratatra.PageTestBase;
import com.dratatra.entity.Index;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A successful shelf refresh is logged as successful; an unreadable stored shelf does not stop it. */
public class ShelfModelTest extends PageTestBase {

	@Test
	public void successfulRefreshUploadsSuccessLog() {
		Index index = IndexModel.getIndexInfoFromLocal(app);
		// logSize 1 means a single log fills a batch, so it is sent without waiting for others.
		index.setLogSize(1);
		IndexModel.saveIndexInfo(app, index);
		final String userId = login("日志").getUserId();

		assertEquals(1, ShelfModel.getData(app));
		final String[] log = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String entry : server.records("log")) {
					// Records are fields joined by "||". Type 1 followed by this user's id picks
					// out the shelf refresh log among other tests' records.
					if (entry.contains("||1||" + userId + "||")) {
						log[0] = entry;
					}
				}
				return log[0] != null;
			}
		});
		// date||type||data||network||device||success||...
		assertEquals("1", log[0].split("\\|\\|")[5]);
	}

	@Test
	public void unreadableStoredShelfIsReplacedByTheAnswer() {
		login("书架");
		// "{" under the shelf key is JSON that cannot be parsed.
		PreferenceModel.instance(app).saveSystemProperties("shelf_info_key", "{", Types.STRING);
		assertEquals(1, ShelfModel.getData(app));
		assertNotNull(ShelfModel.get(app));
	}
}

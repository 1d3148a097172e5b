/*
 * Tests AbstractModel.uploadLog and the SQLite log cache read through LogDaoAdapter. The helper
 * index stores the switch, the slowness threshold in milliseconds and the batch size. upload hands
 * over a log with a unique mark and a past request time, cached lists the kept logs, and uploaded
 * counts the server records containing a mark. With the switch off, nothing is kept or sent, even
 * when forced. Unforced requests faster than the threshold are dropped, while slow ones are kept
 * until logSize of them exist and then sent together. A forced log is sent alone, or kept when
 * there is no network.
 */
package com.dratatra.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratatra.AppTestBase;
import com.dratatra.db.LogDaoAdapter;
import com.dratatra.entity.Index;
import com.dratatra.entity.Log;
import com.dratatra.entity.User;
import com.dratatra.helper.QQTokenKeeper;
import com.dratatra.helper.TencentQQToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16 (slow-request logs kept in SQLite, uploaded in batches) and the rules of AbstractModel.uploadLog. */
public class UploadLogTest extends AppTestBase {

	@Test
	public void loginLogsAreKeptThenUploadedAsABatch() {
		// Switch on, threshold 0 and batch size 2: each login's log is kept, and the second one
		// completes the batch.
		index(1, 0, 2);
		// nanoTime makes the token unique, so records left by other tests cannot match it.
		final String token = "t3-log-" + System.nanoTime();
		TencentQQToken qq = new TencentQQToken();
		qq.setAccess_token(token);
		qq.setExpires_in("7776000");
		QQTokenKeeper.writeAccessToken(app, qq);
		User user = new User();
		user.setAccount("t3-log");
		user.setUserType(1);
		UserModel.save(app, user);

		UserModel.login(app);
		assertEquals(1, cached().size());
		UserModel.login(app);
		// The second login fills the batch of 2, so both logs carrying the token are sent and the
		// cache empties.
		waitFor(() -> uploaded(token) == 2);
		assertTrue(cached().isEmpty());
	}

	@Test
	public void switchThresholdAndNetworkDecideWhatIsKept() {
		index(0, 0, 5);
		// With the switch off, even a forced log is neither kept nor sent; this is checked at the
		// end.
		String off = upload(true, 0);
		// Threshold 60000 ms: a request 0 ms old is fast and dropped, while one 120000 ms old is
		// slow and kept.
		index(1, 60000, 5);
		String fast = upload(false, 0);
		assertTrue(cached().isEmpty());
		String slow = upload(false, 120000);
		assertEquals(1, cached().size());
		assertTrue(cached().get(0).contains(slow));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network, a forced log is kept instead of sent, which brings the cache to 2.
		upload(true, 120000);
		assertEquals(2, cached().size());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the forced log is sent alone. The two kept logs stay unsent
		// because the batch size of 5 is not reached.
		final String forced = upload(true, 120000);
		waitFor(() -> uploaded(forced) == 1);
		assertEquals(0, uploaded(off) + uploaded(fast) + uploaded(slow));
	}

	@Test
	public void batchOfLogSizeAndForcedUpload() {
		index(1, 0, 3);
		String a = upload(false, 0);
		String b = upload(false, 0);
		// A forced log goes out by itself and does not take a and b with it.
		final String forced = upload(true, 0);
		waitFor(() -> uploaded(forced) == 1);
		assertEquals(0, uploaded(a) + uploaded(b));
		assertEquals(2, cached().size());

		// c is the third kept log, matching logSize 3, so a, b and c are sent as one batch and the
		// cache empties.
		final String c = upload(false, 0);
		waitFor(() -> uploaded(c) == 1);
		assertTrue(cached().isEmpty());
		// one batch, in the order the logs were kept
		List<String> logs = server.records("log");
		int i = 0;
		// The search starts at a's record; b and c must then be the next two records.
		while (!logs.get(i).contains(a)) {
			i++;
		}
		assertTrue(logs.get(i + 1).contains(b) && logs.get(i + 2).contains(c));
	}

	private void index(int logSwitch, int logThreshold, int logSize) {
		Index index = IndexModel.getIndexInfoFromLocal(app);
		index.setLogSwitch(logSwitch);
		index.setLogThreshold(logThreshold);
		index.setLogSize(logSize);
		IndexModel.saveIndexInfo(app, index);
	}

	/** Hands a log of a request made ageMillis ago to uploadLog; returns its mark. */
	private String upload(boolean force, long ageMillis) {
		String mark = "t3-mark-" + System.nanoTime();
		// Type 9 with the mark as the log's data; uploaded() and cached() look for this mark.
		Log log = new Log(9, mark);
		log.setRequestTime(new Date(System.currentTimeMillis() - ageMillis));
		AbstractModel.uploadLog(app, log, force);
		return mark;
	}

	private List<String> cached() {
		List<String> logs = new ArrayList<String>();
		// Each row's "log" column holds the kept log text that the mark is searched in.
		for (Map<String, String> row : new LogDaoAdapter(app).list(0, 100)) {
			logs.add(row.get("log"));
		}
		return logs;
	}

	private int uploaded(String mark) {
		int n = 0;
		for (String log : server.records("log")) {
			n += log.contains(mark) ? 1 : 0;
		}
		return n;
	}
}

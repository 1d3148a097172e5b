package com.dratatra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dratatra.common.Constants;
import com.dratatra.entity.User;
import com.dratatra.model.IndexModel;
import com.dratatra.model.UserModel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app's own application with the backend replacement listening at baseUrl.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AppApplication app;
	protected BackendServer server;
	private Set<Thread> earlier;

	@Before
	public void startBackend() {
		earlier = Thread.getAllStackTraces().keySet();
		app = (AppApplication) RuntimeEnvironment.getApplication();
		server = BackendServer.start(Uri.parse(app.getString(R.string.baseUrl)).getPort());
		FileUtils.deleteQuietly(new File(Constants.BASE_PATH));
	}

	/** A worker of the app's own that is left in Looper.loop after its work never ends. */
	@After
	public void workersEnd() throws InterruptedException {
		for (int i = 0; i < 100 && worker("com.dratatra."); i++) {
			Thread.sleep(20);
		}
		assertFalse("a worker thread is left in Looper.loop", worker("android.os.Looper.loop("));
	}

	/** Whether a thread started in this test runs the app's code with this frame on its stack. */
	private boolean worker(String frame) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String frames = Arrays.toString(thread.getValue());
			if (!earlier.contains(thread.getKey()) && frames.contains("com.dratatra.") && frames.contains(frame)) {
				return true;
			}
		}
		return false;
	}

	/** Takes a visitor id from the index, as SplashActivity does. */
	protected String visitor() {
		User user = UserModel.getUser(app);
		user.setVisitorId(IndexModel.getIndexInfo(app).getUserId());
		UserModel.save(app, user);
		return user.getVisitorId();
	}

	/** Runs the main looper, its clock a little ahead of real time, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertTrue("timed out", false);
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity the intent names, as the host does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Tests what SplashActivity does on start. It fetches the index and areas, writes pages and
 * templates, makes a visitor id, and sends shortcut and push broadcasts before starting
 * CenterActivity with any incoming message. Offline, a newer version stored in the local index
 * brings up an upgrade dialog. Yes starts UpgradeService, no puts off the question for a week, and
 * both still go on to the main screen. A failed unpack of resources is retried on the next start.
 */
package com.dratatra.activity;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.entity.Area;
import com.dratatra.entity.Index;
import com.dratatra.model.AreaModel;
import com.dratatra.model.IndexModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.service.PushBroadcastReceiver;
import com.dratatra.service.UpgradeService;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

	/**
	 * The message is passed on to CenterActivity unchanged.
	 */
	private static final String MESSAGE = "3;今日推荐;text;X;103;1;t1";

	@Test
	public void startFetchesIndexShowsSplashImageAndOpensMainScreenWithMessage() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("message", MESSAGE)).setup().get();
		Intent next = nextStarted();
		assertEquals(CenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MESSAGE, next.getStringExtra("message"));

		List<String> ids = new ArrayList<String>();
		for (Area area : AreaModel.get(app)) {
			ids.add(area.getAreaId());
		}
		// The areas are stored in the order 11, 12, 13, and area 11's page is written to disk.
		assertEquals("[11, 12, 13]", ids.toString());
		assertTrue(new File(Constants.HTML_PATH + "area_11.html").exists());
		assertTrue(new File(Constants.RESOURCE_PATH + "template/html/noSearch.html").exists());
		String visitor = UserModel.getUser(app).getVisitorId();
		assertTrue(visitor.startsWith("v"));
		assertNotNull(((ImageView) splash.findViewById(R.id.splashImage)).getBackground());
		// Counts after the first start: one shortcut broadcast and one push broadcast.
		assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT"));
		assertEquals(1, broadcasts(PushBroadcastReceiver.class.getName()));

		// 再次启动：访客号不变，快捷方式不再创建
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// A start without a message extra passes none on.
		assertEquals(null, nextStarted().getStringExtra("message"));
		assertEquals(visitor, UserModel.getUser(app).getVisitorId());
		assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT"));
		// The push broadcast goes out on every start, so the count reaches 2, while the shortcut
		// count stays at 1.
		assertEquals(2, broadcasts(PushBroadcastReceiver.class.getName()));
	}

	/**
	 * The backend offers an update only to a client whose versionNo differs from its own, which is never
	 * this build; so the newer version comes from the stored index of an earlier answer, read when offline.
	 */
	@Test
	public void newerVersionOffersUpgradeYesDownloadsNoWaitsAWeek() throws Exception {
		// With no active network the splash reads the stored index instead of fetching it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Index index = IndexModel.getIndexInfoFromLocal(app);
		index.setVersionNo("dratatra_V2.0");
		index.setVersionUrl("http://127.0.0.1/download/app.apk");
		index.setVersionDesc("新版本");
		IndexModel.saveIndexInfo(app, index);

		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// 首次运行从 assets 解压资源
		String asset = new String(FileUtils.readFileToByteArray(new File("resource/template/html/noSearch.html")), "UTF-8");
		assertEquals(asset, FileUtils.readFileToString(new File(Constants.RESOURCE_PATH + "template/html/noSearch.html"), "UTF-8"));
		// null as previous accepts any dialog that is showing.
		Dialog yes = dialogAfter(null);
		yes.findViewById(R.id.yesButton).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://127.0.0.1/download/app.apk", service.getStringExtra("downloadUrl"));
		// Accepting the download still goes on to the main screen.
		assertEquals(CenterActivity.class.getName(), nextStarted().getComponent().getClassName());

		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The wait must skip the first dialog, which is still the latest until the new one
		// appears.
		Dialog no = dialogAfter(yes);
		long before = System.currentTimeMillis();
		no.findViewById(R.id.noButton).performClick();
		long next = SettingModel.getSetting(app).getNextCheckUpgrate();
		// The next check is one week (604,800,000 ms) after the tap. The bounds bracket the tap,
		// since the exact time is not known.
		assertTrue(next >= before + 604800000L && next <= System.currentTimeMillis() + 604800000L);
		assertEquals(CenterActivity.class.getName(), nextStarted().getComponent().getClassName());

		// 7天内不再询问
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertEquals(CenterActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The latest dialog is still the declined one, so no new offer was shown and no service
		// started.
		assertSame(no, ShadowDialog.getLatestDialog());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void resourcesUnpackOnTheNextStartWhenUnpackingFailed() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		File resources = new File(Constants.RESOURCE_PATH);
		FileUtils.writeStringToFile(resources, "", "UTF-8"); // a file where the folder goes
		// This start fails to unpack because a file sits at the folder's path. nextStarted is read
		// so that the later call gets the second start's intent.
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		nextStarted();
		// With the file gone, the next start unpacks the resources again.
		resources.delete();
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		nextStarted();
		assertTrue(new File(Constants.RESOURCE_PATH + "template/html/noSearch.html").exists());
	}

	/**
	 * An intent counts when its action matches, or when it has a component whose class name
	 * matches; && binds tighter than ||.
	 */
	private int broadcasts(String actionOrClass) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (actionOrClass.equals(intent.getAction())
					|| intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Waits until the latest dialog exists, is not the given previous one and is showing, then
	 * returns it.
	 */
	private Dialog dialogAfter(final Dialog previous) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}

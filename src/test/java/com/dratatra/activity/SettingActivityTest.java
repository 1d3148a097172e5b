/*
 * Drives SettingActivity's rows through click, which taps a view and then idles the main looper,
 * so toasts, saved settings and started services are in place when checked. Async replies (upgrade
 * check, weibo binding) are polled for with waitFor. The tests cover the toggles, clearing the
 * cache, the upgrade offer and its deferral, and binding and unbinding weibo.
 */
package com.dratatra.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.entity.Index;
import com.dratatra.entity.Push;
import com.dratatra.entity.User;
import com.dratatra.model.IndexModel;
import com.dratatra.model.PushModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.service.PushService;
import com.dratatra.service.UpgradeService;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the settings screen. */
public class SettingActivityTest extends AppTestBase {

	@Test
	public void togglesClearCacheAndPages() throws Exception {
		// push hours 0-23 hold the present hour: push on starts the service, push off stops it
		Push push = new Push();
		push.setPushSwitch(1);
		push.setPushTimeEnd(23);
		PushModel.save(app, push);
		Index index = IndexModel.getIndexInfoFromLocal(app);
		// A non-empty resource version is saved so that clearing the cache can be seen to reset it
		// to "".
		index.setResourceVersion("2");
		IndexModel.saveIndexInfo(app, index);
		File cached = new File(Constants.HTML_PATH + "area_1.html");
		// 2 << 20 is 2,097,152 bytes, exactly 2 MiB, which the screen shows as "2.0M".
		FileUtils.writeByteArrayToFile(cached, new byte[2 << 20]);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) setting.findViewById(R.id.cacheSizeText);
		assertEquals("2.0M", size.getText().toString());

		// Push starts on, so the first tap turns it off and stops PushService, and the second
		// turns it on and starts it again.
		click(setting, R.id.pushText);
		assertFalse(SettingModel.getSetting(app).getPushMessage());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		click(setting, R.id.pushText);
		assertTrue(SettingModel.getSetting(app).getPushMessage());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Both settings start off, so one tap each turns them on.
		click(setting, R.id.wordText);
		click(setting, R.id.shareText);
		assertTrue(SettingModel.getSetting(app).getWordModel());
		assertTrue(SettingModel.getSetting(app).getShareComment());

		// Clearing the cache deletes the cached page, shows "0.0M" and empties the stored resource
		// version.
		click(setting, R.id.cacheText);
		assertEquals("0.0M", size.getText().toString());
		assertFalse(cached.exists());
		assertEquals("", IndexModel.getIndexInfoFromLocal(app).getResourceVersion());

		click(setting, R.id.aboutText);
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(setting, R.id.feedbackText);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradeCheckOffersDownloadOrDefers() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// the server holds this version: nothing to offer
		click(setting, R.id.upgradeText);
		waitFor(() -> "当前是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());

		// Making the server report a different release makes the next check offer an update. The
		// finally block restores this build's versionNo so other tests see no update.
		server.release("dratatra_V9.9");
		try {
			click(setting, R.id.upgradeText);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
			// The download URL is baseUrl + "/download/app.apk", and the file goes to
			// UPDATE_APK_PATH as dratatra-android.apk.
			assertEquals(app.getString(R.string.baseUrl) + "/download/app.apk", service.getStringExtra("downloadUrl"));
			assertEquals(Constants.UPDATE_APK_PATH + "dratatra-android.apk", service.getStringExtra("apkFile"));

			// Reset so the wait below sees the new dialog and not the one just answered.
			ShadowDialog.reset();
			click(setting, R.id.upgradeText);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
			// 604,800,000 ms is 7 × 24 × 3600 × 1000, one week. The 800 s slack below it allows
			// for time passing between saving and reading.
			long next = SettingModel.getSetting(app).getNextCheckUpgrate() - System.currentTimeMillis();
			assertTrue(next > 604000000L && next <= 604800000L);
			// Declining starts no service.
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			server.release(app.getString(R.string.versionNo));
		}
	}

	@Test
	public void weiboBindAndUnbind() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With nobody logged in, the weibo row opens LoginActivity.
		click(setting, R.id.weiboText);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A type-1 user is saved and logged in. The first tap then binds, and the server answers
		// with uid 1000000001; the second tap unbinds.
		User user = new User();
		user.setAccount("t3-setting");
		user.setUserType(1);
		UserModel.save(app, user);
		UserModel.login(app);
		click(setting, R.id.weiboText);
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1000000001", UserModel.getUser(app).getBindingWeiboUid());

		click(setting, R.id.weiboText);
		waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", UserModel.getUser(app).getBindingWeiboUid());
		// the server dropped the binding too
		UserModel.login(app);
		assertEquals("", UserModel.getUser(app).getBindingWeiboUid());
	}

	/**
	 * Idling after the tap lets work the click posted run before the caller asserts.
	 */
	private static void click(SettingActivity setting, int id) {
		setting.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Tests UpgradeService, started with downloadUrl and apkFile extras. On success, the apkFile path
 * holds the downloaded package, and an ACTION_VIEW intent offers it with the package-archive MIME
 * type. When the URL is missing on the server, a toast reports the failure, no activity starts and
 * no file is left behind.
 */
package com.dratatra.service;

import android.content.Intent;
import android.net.Uri;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.common.Constants;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 15: the upgrade package is downloaded, then offered for install. */
public class UpgradeServiceTest extends AppTestBase {

	@Test
	public void downloadsThePackageAndOffersToInstallIt() throws Exception {
		File apk = new File(Constants.UPDATE_APK_PATH + "dratatra-android.apk");
		start(app.getString(R.string.baseUrl) + "/download/app.apk", apk);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The first two bytes must be the zip signature "PK", showing the file holds the package
		// itself.
		assertEquals("PK", new String(FileUtils.readFileToByteArray(apk), 0, 2, "ISO-8859-1"));
	}

	@Test
	public void failedDownloadOffersNothing() {
		File apk = new File(Constants.UPDATE_APK_PATH + "dratatra-android.apk");
		start(app.getString(R.string.baseUrl) + "/download/missing.apk", apk);
		waitFor(() -> "升级包下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
		assertFalse(apk.exists());
	}

	private void start(String url, File apk) {
		Intent intent = new Intent(app, UpgradeService.class).putExtra("downloadUrl", url).putExtra("apkFile", apk.getPath());
		// The service is created and then given one start command, with flags 0 and start id 1, to
		// begin the download.
		Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
	}
}

package com.dratatra.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dratatra.util.LogUtil;
import com.dratatra.util.ToastUtils;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * 下载升级包并打开安装界面。Started with the extras "downloadUrl" and "apkFile" (the path to save
 * to); stops itself when done or on failure.
 */
public class UpgradeService extends Service {

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		final File apkFile = new File(intent.getStringExtra("apkFile"));
		new Thread() {
			@Override
			public void run() {
				boolean success = download(downloadUrl, apkFile);
				// The result is handled on the main thread.
				handler.post(success ? new Runnable() {
					@Override
					public void run() {
						install(apkFile);
						stopSelf();
					}
				} : new Runnable() {
					@Override
					public void run() {
						ToastUtils.displayTextShort(UpgradeService.this, "升级包下载失败，请稍后再试");
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String downloadUrl, File apkFile) {
		try {
			// Creates the directory, overwrites an older package and closes the stream.
			FileUtils.copyURLToFile(new URL(downloadUrl), apkFile, 10 * 1000, 30 * 1000);
			return true;
		} catch (Exception e) {
			LogUtil.error("下载升级包[" + downloadUrl + "]失败", e);
			return false;
		}
	}

	/**
	 * 打开系统安装界面
	 */
	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}

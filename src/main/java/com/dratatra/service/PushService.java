/*
 * Polls for messages on a Timer and posts each one as a system notification. onCreate schedules
 * the task to run at once and then repeat, every minute in dev mode or every pushInterval hours
 * otherwise; onDestroy cancels the timer. Notification ids come from a counter stored in Push,
 * which is raised and saved after each successful post so each message gets a new id. A message is
 * a ';'-separated string needing at least six fields. Field 1 is the title and ticker, field 2 is
 * the body, and the whole string goes to the opened activity as the "message" extra.
 */
package com.dratatra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import com.dratatra.R;
import com.dratatra.activity.CenterActivity;
import com.dratatra.activity.SplashActivity;
import com.dratatra.common.Config;
import com.dratatra.entity.Push;
import com.dratatra.model.PushModel;
import com.dratatra.util.LogUtil;
import com.dratatra.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	/**
	 * The Timer runs its task on its own background thread; onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.error("PushService onCreate");
		
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The interval is read once, so a changed setting applies only after the service is
		// created again. Timer needs a positive period, so a stored interval of 0 makes schedule
		// throw.
		int pushInterval = PushModel.get(PushService.this).getPushInterval();
		timer.schedule(new TimerTask() {
			public void run() {
				LogUtil.error("PushService timer");
				Push push = PushModel.get(PushService.this);
				List<String> messages = PushModel.listMessage(PushService.this);
				for (String message : messages) {
					// The Push object is loaded once per run and updated in memory after each
					// post. For example, a stored id of 5 and two valid messages give ids 6 and 7,
					// and 7 is saved.
					if (sendNotification(push.getNotificationId() + 1, message)) { // 接收到新消息，发告警通知
						push.setNotificationId(push.getNotificationId() + 1);
						PushModel.save(PushService.this, push);
					}
				}
			}
		}, 0, Config.isDevMode(this) ? 1 * 60 * 1000 : pushInterval * 60 * 60 * 1000); // 开发模式每分钟一次，否则按推送间隔（小时）
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.error("PushService onStart");
	}

	/**
	 * Returns false without posting when the message has fewer than six fields. String.split drops
	 * trailing empty fields, so "a;b;c;;;" counts as 3.
	 */
	private boolean sendNotification(int notificationId, String message) {
		LogUtil.error("pushService=" + message);
		if (message.split(";").length >= 6) {
			Notification notification = buildNotification1(notificationId, message);
			if (notification != null) {
				mManager.notify(notificationId, notification);
				return true;
			}
		}
		return false;
	}

	private Notification buildNotification3(int notificationId, String message) {
		return null;
	}

	private Notification buildNotification2(int notificationId, String message) {
		return null;
	}

	/***
	 * 文本通知
	 */
	private Notification buildNotification1(int notificationId, String message) {
		String[] arr = message.split(";");
		Notification mNotification = new Notification();
		mNotification.contentView = null;
		// Lights and vibration are added on top of the default sound.
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotification.ledARGB = Color.GREEN;
		mNotification.ledOnMS = 300;
		mNotification.ledOffMS = 1000;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		mNotification.vibrate = new long[] { 0, 100, 200, 300 };
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.notification_icon;
		mNotification.tickerText = arr[1];
		// The notification id is used as the PendingIntent request code, so each notification
		// keeps its own intent and extras. With a shared code, FLAG_UPDATE_CURRENT would overwrite
		// the earlier notifications' message extra.
		mNotification.setLatestEventInfo(getApplicationContext(), arr[1], arr[2], PendingIntent.getActivity(getApplicationContext(), notificationId, buildIntent(message), PendingIntent.FLAG_UPDATE_CURRENT));
		return mNotification;
	}

	private Intent buildIntent(String message) {
		// Targets CenterActivity when Util.isActivityRunning returns true for the SplashActivity
		// class name, otherwise SplashActivity.
		Intent messageIntent = new Intent(getApplicationContext(), Util.isActivityRunning(this, "com.dratatra.activity.SplashActivity") ? CenterActivity.class : SplashActivity.class);
		messageIntent.setAction(Intent.ACTION_VIEW);
		// If the target activity is already in the task, the activities above it are closed and
		// the intent is delivered to it.
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		messageIntent.putExtra("message", message);
		return messageIntent;
	}

	@Override
	public void onDestroy() {
		LogUtil.error("PushService onDestroy");
		super.onDestroy();
		timer.cancel();
	}
}

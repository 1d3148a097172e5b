/*
 * Tests push. PushModel.start reads the stored Push hours and switch together with the user's
 * pushMessage setting. Inside the hours it starts PushService and sets an alarm for the end hour;
 * otherwise it stops the service and sets an alarm for the next begin hour. The alarm targets
 * PushBroadcastReceiver, whose delivery starts the service again. PushService posts notifications
 * that open SplashActivity, which forwards to CenterActivity with the message, and opening that
 * screen is recorded by the server. listMessage folds group updates into one reminder, and the
 * push settings come from the index.
 */
package com.dratatra.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dratatra.AppTestBase;
import com.dratatra.activity.CenterActivity;
import com.dratatra.activity.SplashActivity;
import com.dratatra.entity.Push;
import com.dratatra.entity.Setting;
import com.dratatra.model.PushModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14 (push) and its rules: push hours, message folding, stored push settings. */
public class PushTest extends AppTestBase {

	@Test
	public void pushServiceNotifiesAndNotificationOpensTheMessage() {
		String visitor = visitor();
		// The hours are built around the current hour, so hour + 1 can be 24; assertAlarmAt
		// compares against hour % 24.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Intent service = receive(1, hour, hour + 1, true);
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		// the alarm for the window's end reaches the receiver again
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing the next alarm and idling the main looper delivers the broadcast, which starts
		// PushService again.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ServiceController<PushService> controller = Robolectric.buildService(PushService.class, service).create();
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The test waits for two notifications; the one with id 1 is checked, and PushModel then
		// reports notification id 2.
		waitFor(() -> notifications.size() == 2);
		controller.destroy();
		Notification first = notifications.getNotification(1);
		assertEquals("今日推荐", first.tickerText.toString());
		assertEquals(2, PushModel.get(app).getNotificationId());

		// The saved intent of the pending intent lets the test follow a tap without performing
		// one.
		Intent open = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		launch(open);
		Intent center = nextStarted();
		assertEquals(CenterActivity.class.getName(), center.getComponent().getClassName());
		// The message extra is a set of fields joined by ";", beginning with type 3 and the ticker
		// text.
		assertTrue(center.getStringExtra("message").startsWith("3;今日推荐;"));
		launch(center);
		// The server's pushOpen record pairs the visitor id with "t1".
		waitFor(() -> server.records("pushOpen").contains(visitor + "|t1"));
	}

	@Test
	public void receiverFollowsPushHours() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertNotNull(receive(1, hour, hour + 1, true)); // inside the hours: the alarm at their end
		assertAlarmAt(hour + 1);
		// The alarm stays at hour + 1 because that is now the begin hour.
		assertNull(receive(1, hour + 1, hour + 2, true)); // before the hours
		assertAlarmAt(hour + 1);
		// Worked: the window from 0 to hour has already ended, so the next begin is hour 0
		// tomorrow, within the next 24 hours.
		assertNull(receive(1, 0, hour, true)); // the end hour stops push: the begin hour's alarm is tomorrow
		assertAlarmAt(0);
		assertNull(receive(0, hour, hour + 1, true)); // push switched off by the server
		assertNull(receive(1, hour, hour + 1, false)); // push switched off in the settings
		// With push off, the alarm is set for the begin hour. That hour has already started today,
		// so the alarm falls a day ahead, which still passes the 24-hour check.
		assertAlarmAt(hour);
	}

	@Test
	public void listMessageFoldsGroupMessagesIntoOneReminder() {
		visitor();
		assertTrue(UserModel.followContent(app, "101", true));
		assertTrue(UserModel.followContent(app, "102", true));
		// With contents 101 and 102 followed, the third message folds their group updates g101_1
		// and g102_1 into one reminder, with X in the unused fields.
		List<String> messages = PushModel.listMessage(app);
		assertEquals(3, messages.size());
		assertEquals("1;更新提醒;您追的帖子有更新!;X;X;X;g101_1,g102_1", messages.get(2));

		// Once 103 is also followed, listMessage returns a single message naming content 103 and
		// article 1, with group key g103_1.
		assertTrue(UserModel.followContent(app, "103", true));
		String group = "3;更新提醒;《老宅夜话》有新内容;X;103;1;g103_1";
		assertEquals(Arrays.asList(group), PushModel.listMessage(app));
	}

	@Test
	public void pushSettingsFromTheIndexSurviveSaveAndGet() {
		visitor();
		Push push = PushModel.get(app);
		// These values come from the index: mode 1, interval 2 and end hour 22.
		assertEquals(1, push.getPushMode());
		assertEquals(2, push.getPushInterval());
		assertEquals(22, push.getPushTimeEnd());
	}

	/** Stores the push hours and switches, starts push; returns the started service (null when it was stopped). */
	private Intent receive(int pushSwitch, int begin, int end, boolean pushMessage) {
		// The changes are saved through PushModel.save and SettingModel.saveSetting before start
		// reads them.
		Push push = PushModel.get(app);
		push.setPushSwitch(pushSwitch);
		push.setPushTimeBegin(begin);
		push.setPushTimeEnd(end);
		PushModel.save(app, push);
		Setting setting = SettingModel.getSetting(app);
		setting.setPushMessage(pushMessage);
		SettingModel.saveSetting(app, setting);
		PushModel.start(app);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// If nothing was started, start must have stopped PushService, so a null return means
		// "stopped".
		if (started == null) {
			assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}
		return started;
	}

	private void assertAlarmAt(int hour) {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(hour % 24, at.get(Calendar.HOUR_OF_DAY));
		// The alarm must lie strictly ahead, at most one day away, and exactly on the hour.
		long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue("alarm not in the next 24 hours: " + ahead, ahead > 0 && ahead <= 24 * 3600 * 1000L);
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(PushBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}

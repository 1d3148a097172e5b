/*
 * Decides on each broadcast whether the push service should be running, then schedules the next
 * broadcast to itself with AlarmManager, so the receiver keeps re-arming itself. If the push
 * switch is 0 or the message-push setting is off, it stops the service and wakes again at the
 * begin hour. Inside the hour window it starts the service and wakes at the end hour; outside the
 * window it stops the service and wakes at the begin hour. onReceive stores the context before
 * either helper runs, because both helpers read it.
 */
package com.dratatra.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratatra.entity.Push;
import com.dratatra.entity.Setting;
import com.dratatra.model.PushModel;
import com.dratatra.model.SettingModel;
import com.dratatra.util.LogUtil;

import java.util.Calendar;

/**
 * 开启和关闭服务
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Set by onReceive on every broadcast; startService and closeService read it, so they must
	 * only be called after it is assigned.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.error("PushBroadcastReceiver onReceive");
		this.context = context;
		Push push = PushModel.get(context);
		if (push.getPushSwitch() == 0) {// 推送关闭
			closeService(push.getPushTimeBegin());
		} else {
			Setting setting = SettingModel.getSetting(context);
			if (!setting.getPushMessage()) {// 是否获取系统消息推送
				closeService(push.getPushTimeBegin());
			} else {
				int alarmTime = 0;
				// Local hour from 0 to 23. The window runs from the begin hour up to, not including,
				// the end hour: with begin 8 and end 22, hour 22 is outside.
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// 在推送时段内则启动服务，否则关闭
				if (push.getPushTimeBegin() <= hour && hour < push.getPushTimeEnd()) {
					// The next wake-up is at the end hour, so the service gets stopped when the
					// window closes. For example, with begin 8, end 22 and hour 10, the service
					// starts and the alarm is set for 22:00 today.
					alarmTime = push.getPushTimeEnd();
					startService(alarmTime);
				} else {
					// Outside the window the alarm is set for the begin hour. For example, with
					// begin 8 and hour 23, today's 08:00 has passed, so closeService rolls the
					// alarm to 08:00 the next day.
					alarmTime = push.getPushTimeBegin();
					closeService(alarmTime);
				}
			}
		}
	}

	/**
	 * 启动推送服务
	 */
	private void startService(int alarmTime) {
		LogUtil.error("PushBroadcastReceiver startService");
		context.startService(new Intent(context, PushService.class));

		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(System.currentTimeMillis());
		// Gives alarmTime:00:00.000 on today's date, or on the next day when that time is not after now.
		c1.set(Calendar.HOUR_OF_DAY, alarmTime);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		// For example, with alarmTime 22 at 22:30, today's 22:00 is not after now, so one day is
		// added.
		if (c1.getTimeInMillis() <= System.currentTimeMillis()) c1.add(Calendar.DAY_OF_MONTH, 1);

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Every call builds the same broadcast PendingIntent with request code 0, so AlarmManager
		// replaces the earlier alarm instead of adding a second one.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, c1.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, new Intent(context, PushBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * 关闭推送服务
	 */
	private void closeService(int alarmTime) {
		LogUtil.error("PushBroadcastReceiver stopService");
		context.stopService(new Intent(context, PushService.class));

		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(System.currentTimeMillis());
		c1.set(Calendar.HOUR_OF_DAY, alarmTime);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		// Same rollover as in startService: a begin hour that has already passed today moves to
		// tomorrow.
		if (c1.getTimeInMillis() <= System.currentTimeMillis()) c1.add(Calendar.DAY_OF_MONTH, 1);

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, c1.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, new Intent(context, PushBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}
}

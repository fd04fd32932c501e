/*
 * All of the service's work happens in onStartCommand, which reloads the stored time, computes its
 * next occurrence and hands AlarmManager one daily RTC_WAKEUP alarm. No state is kept between
 * starts.
 */
package com.lorvabex.YGLife;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.RequestHead;

import java.util.Calendar;

/**
 * Sets the daily reminder: one repeating alarm at RequestHead.SEETING_HOUR:SEETING_MINUTE that
 * broadcasts MY_ACTION to NotifyBroadcast. Each start replaces the alarm, so a new time moves it.
 */
public class YGLifeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		((DataManagerApp) getApplicationContext()).loadSettingTime();

		// 下一个提醒时刻：今天的设置时间已过则为明天
		Calendar calendar = Calendar.getInstance();
		// parseInt throws on text that is not a number, so the stored hour and minute must be
		// digits such as "09".
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(RequestHead.SEETING_HOUR));
		calendar.set(Calendar.MINUTE, Integer.parseInt(RequestHead.SEETING_MINUTE));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Example: with the time set to 09:00 and a start at 10:15, today's 09:00 has passed, so
		// the first alarm is tomorrow at 09:00. A start at 08:00 gives today. A time equal to now
		// also moves to tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis())
			calendar.add(Calendar.DAY_OF_MONTH, 1);

		// The same request code and action each time make this PendingIntent match the previous
		// one, so setRepeating replaces the old alarm instead of adding a second.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0,
				new Intent(RequestHead.MY_ACTION), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, sender);
		// START_STICKY asks the system to recreate the service after killing it, which sets the
		// alarm again.
		return START_STICKY;
	}
}

/*
 * Covers what happens from the launcher on: StartPage handing over to HomePage, the reminder time
 * on the settings screen, and the daily reminder. YGLifeService schedules that reminder with
 * AlarmManager, and it ends in a notification. Robolectric does not run the services the app
 * starts. runStartedService therefore pops the next recorded service intent, checks that it
 * targets YGLifeService and drives create and onStartCommand by hand. The alarm checks depend on
 * that call coming first.
 */
package com.lorvabex.YGLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvabex.YGHelpTools.RequestHead;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the settings screen and the daily reminder. */
public class StartTest extends AppTestSupport {

	private AlarmManager alarms() {
		return app.getSystemService(AlarmManager.class);
	}

	/** Runs the service that the app started last, as the system does. */
	private void runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(YGLifeService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(YGLifeService.class, started).create().startCommand(0, 1);
	}

	private Setting openSetting() throws Exception {
		HomePage home = launch();
		runStartedService();
		touch(home.findViewById(R.id.homepage_imageButton_setting));
		return open(home);
	}

	private AlertDialog pickTime(Setting setting, int hour, int minute) {
		// Clicking the time row opens an AlertDialog holding timePicker1; the picker is set here,
		// and pressing a button is left to the caller.
		setting.findViewById(R.id.setting_linearlayout_time).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = dialog.findViewById(R.id.timePicker1);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		return dialog;
	}

	@Test
	public void launcherHandsOnTheSettingsAndEndsOnHomePage() throws Exception {
		HomePage home = launch();
		assertNotNull(home);
		// startPage is the inherited field holding the launcher activity, which must be finishing
		// once HomePage is up.
		assertTrue(startPage.isFinishing());
		// The error map turns the server result code -20014 into its message.
		assertEquals("获取养生秘诀数据为空", app.getNetworkErrorMap("-20014"));
		assertEquals(RequestHead.AREA_ID, app.getCityId());
		runStartedService();
		ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		// The service sets a repeating alarm with a one-day interval.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
	}

	@Test
	public void chosenTimeIsSavedShownAndMovesTheReminder() throws Exception {
		Setting setting = openSetting();
		TextView time = setting.findViewById(R.id.setting_textView_receivingTime);
		// 09:00 is the time shown before any choice is saved.
		assertEquals("09:00", time.getText().toString());

		pickTime(setting, 7, 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:05", time.getText().toString());
		// Blanking the static first proves that loadSettingTime reads the saved value back rather
		// than keeping the one the dialog set.
		RequestHead.SEETING_HOUR = "";
		app.loadSettingTime();
		// Hour and minute are kept as two-digit strings, so 7 and 5 become 07 and 05.
		assertEquals("07", RequestHead.SEETING_HOUR);
		assertEquals("05", RequestHead.SEETING_MINUTE);

		runStartedService();
		List<ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
		// The service runs once at launch and once after the change, yet only one alarm remains,
		// so the new alarm replaces the old one.
		assertEquals(1, scheduled.size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled.get(0).triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The trigger must lie in the future, so if 07:05 has already passed today it falls on a
		// later day.
		assertTrue(scheduled.get(0).triggerAtTime > System.currentTimeMillis());
	}

	@Test
	public void cancelKeepsTheOldTime() throws Exception {
		Setting setting = openSetting();
		pickTime(setting, 7, 5).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("09:00", ((TextView) setting.findViewById(R.id.setting_textView_receivingTime)).getText().toString());
		// Cancel starts no service, so the reminder is not rescheduled.
		assertNull(shadowOf(app).getNextStartedService());
		app.loadSettingTime();
		assertEquals("09", RequestHead.SEETING_HOUR);
	}

	@Test
	public void alarmPostsTheNotificationThatOpensStartPage() throws Exception {
		// Starting the service directly, without launching the app, is enough to schedule the
		// alarm.
		app.startService(new Intent(app, YGLifeService.class));
		runStartedService();
		// fireAlarm delivers the alarm's intent, and idling the looper lets what it triggers run
		// and post the notification.
		shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("天天养生", shadowOf(posted.get(0)).getContentTitle().toString());
		assertEquals("赶快查看今天的养生秘诀吧！", shadowOf(posted.get(0)).getContentText().toString());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(StartPage.class.getName(), tap.getComponent().getClassName());
		// The START extra set to NOTIFICATION marks the tap as coming from the notification.
		assertEquals("NOTIFICATION", tap.getStringExtra("START"));
	}

	@Test
	public void bootStartsTheReminder() throws Exception {
		// The boot broadcast must start YGLifeService, which runStartedService then checks and
		// runs.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
	}
}

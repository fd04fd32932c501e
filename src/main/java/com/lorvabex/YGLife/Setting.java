/*
 * Settings tab: shows the reminder time held in RequestHead, lets the user pick a new one in a
 * dialog, opens About, and switches to the other tabs. imageButton_state records which tab button
 * is highlighted, and setbg repaints all four buttons from it, so every change to the state is
 * followed by setbg. Tab buttons act through onTouch when the finger lands, while the rows use
 * onClick. A confirmed time is saved through DataManagerApp, copied into RequestHead and pushed to
 * YGLifeService by restarting the service.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.RequestHead;

import java.util.Calendar;

/**
 * Settings: the daily reminder time and the about page, with the bottom tab bar, settings being
 * the current tab.
 */
public class Setting extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private ImageButton imagebtn_Homepage;

	private ImageButton imagebtn_Specailcolumn;

	private ImageButton imagebtn_favorite;

	private ImageButton imagebtn_seting;

	/**
	 * Highlighted tab as setbg reads it: 1 home, 2 health topics, 4 favorites, 5 settings. It
	 * starts at 5 because this screen is the settings tab.
	 */
	private int imageButton_state = 5;

	private LinearLayout linearlayout_time;

	private LinearLayout linearlayout_about;

	private ImageButton imagebtn_receivingTime;

	private ImageButton imagebtn_about;

	private TextView textview_receivingTime;

	private DataManagerApp dataManagerApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.setting);
		findView();
		setListener();

		// Only used by the time dialog to save the chosen time.
		dataManagerApp = (DataManagerApp) getApplicationContext();
		// Shown as the strings stand; times saved by the dialog below are already two digits each,
		// so the label reads like 09:00.
		textview_receivingTime.setText(RequestHead.SEETING_HOUR + ":"
				+ RequestHead.SEETING_MINUTE);
		setbg();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen resets the highlight, since onTouch changed it to the tab
		// that was opened from here.
		imageButton_state = 5;
		setbg();
	}

	private void findView() {
		imagebtn_Homepage = (ImageButton) findViewById(R.id.setting_imageButton_homepage);
		imagebtn_Specailcolumn = (ImageButton) findViewById(R.id.setting_imageButton_healthSpecial);
		imagebtn_favorite = (ImageButton) findViewById(R.id.setting_imageButton_favorite);
		imagebtn_seting = (ImageButton) findViewById(R.id.setting_imageButton_setting);

		linearlayout_time = (LinearLayout) findViewById(R.id.setting_linearlayout_time);
		imagebtn_receivingTime = (ImageButton) findViewById(R.id.setting_imageButton_receivingTime);
		textview_receivingTime = (TextView) findViewById(R.id.setting_textView_receivingTime);
		linearlayout_about = (LinearLayout) findViewById(R.id.setting_linearlayout_about);
		imagebtn_about = (ImageButton) findViewById(R.id.setting_imageButton_about);
	}

	private void setListener() {
		// The settings button gets no listener, so tapping the current tab does nothing.
		imagebtn_Homepage.setOnTouchListener(this);
		imagebtn_Specailcolumn.setOnTouchListener(this);
		imagebtn_favorite.setOnTouchListener(this);

		linearlayout_time.setOnClickListener(this);
		imagebtn_receivingTime.setOnClickListener(this);
		linearlayout_about.setOnClickListener(this);
		imagebtn_about.setOnClickListener(this);
	}

	private void setbg() {
		if (imageButton_state == 1) {
			imagebtn_Homepage.setBackgroundResource(R.drawable.btn_tb01_home_2);
		} else {
			imagebtn_Homepage.setBackgroundResource(R.drawable.btn_tb01_home);
		}
		if (imageButton_state == 2) {
			imagebtn_Specailcolumn.setBackgroundResource(R.drawable.btn_tb01_column_2);
		} else {
			imagebtn_Specailcolumn.setBackgroundResource(R.drawable.btn_tb01_column);
		}
		if (imageButton_state == 4) {
			imagebtn_favorite.setBackgroundResource(R.drawable.btn_tb01_favor_2);
		} else {
			imagebtn_favorite.setBackgroundResource(R.drawable.btn_tb01_favor);
		}
		if (imageButton_state == 5) {
			imagebtn_seting.setBackgroundResource(R.drawable.btn_tb01_setting_2);
		} else {
			imagebtn_seting.setBackgroundResource(R.drawable.btn_tb01_setting);
		}
	}

	/**
	 * Acts only on ACTION_DOWN, so the highlight and the next screen start as the finger lands.
	 * This screen is not finished, which is why onRestart repaints it. Returning false leaves the
	 * event to the button's own handling.
	 */
	public boolean onTouch(View v, MotionEvent me) {
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.setting_imageButton_homepage:
				imageButton_state = 1;
				setbg();
				it.setClass(this, HomePage.class);
				this.startActivity(it);
				break;
			case R.id.setting_imageButton_healthSpecial:
				imageButton_state = 2;
				setbg();
				it.setClass(this, HealthSpecial.class);
				this.startActivity(it);
				break;
			case R.id.setting_imageButton_favorite:
				imageButton_state = 4;
				setbg();
				it.setClass(this, Favorite.class);
				this.startActivity(it);
				break;
			}
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The row and its icon share each action, so a tap anywhere on the row works.
		case R.id.setting_linearlayout_time:
		case R.id.setting_imageButton_receivingTime:
			showTimePicker();
			break;
		case R.id.setting_linearlayout_about:
		case R.id.setting_imageButton_about:
			Intent intent = new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 设置提醒时间：确定后保存、显示，并重启YGLifeService使提醒改到新时间；取消不做改动
	 */
	private void showTimePicker() {
		View view = getLayoutInflater().inflate(R.layout.timepicker, null);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		// The picker opens at the current clock time, not at the saved reminder time.
		Calendar calendar = Calendar.getInstance();
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(this).setTitle("设置提醒时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Zero-padded to two digits, e.g. hour 9 and minute 5 give "09" and "05".
						// The label then shows 09:05, and YGLifeService parses the same strings.
						String hour = String.format("%1$02d", timePicker.getCurrentHour());
						String minute = String.format("%1$02d", timePicker.getCurrentMinute());
						// Saved first, because the restarted service loads the stored time again
						// rather than only reading RequestHead.
						dataManagerApp.saveSettingTime(hour, minute);
						RequestHead.SEETING_HOUR = hour;
						RequestHead.SEETING_MINUTE = minute;
						textview_receivingTime.setText(hour + ":" + minute);

						Intent serviceIntent = new Intent(Setting.this, YGLifeService.class);
						// Stopping and then starting runs onStartCommand again, which computes the
						// new next time and replaces the old alarm.
						stopService(serviceIntent);
						startService(serviceIntent);
					}
				}).setNegativeButton("取消", null).show();
	}
}

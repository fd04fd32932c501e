/*
 * Splash screen that prepares the shared state before any other screen runs. It hands the error
 * map, the saved reminder time and the city ID to DataManagerApp, then starts YGLifeService so the
 * daily alarm is set. After START_DELAY milliseconds it opens HomePage and finishes, so Back does
 * not return to it.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.RequestHead;

/**********************************************************
 *                                                        *
 *                     启动页                              *
 *                                                        *
 **********************************************************/
public class StartPage extends Activity {

	/** 启动页显示的时长（毫秒） */
	public static final int START_DELAY = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.start_page);

		// 错误码表、提醒时间和城市ID在这里交给DataManagerApp，各页面从它读取
		DataManagerApp dataManagerApp = (DataManagerApp) getApplicationContext();
		dataManagerApp.setNetworkErrorMap();
		dataManagerApp.loadSettingTime();
		dataManagerApp.setCityId(RequestHead.AREA_ID);

		// 启动每日提醒
		startService(new Intent(this, YGLifeService.class));

		// The Handler is created on the main thread, so the jump runs on the UI thread once the
		// delay has passed on its looper.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(StartPage.this, HomePage.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack.
				StartPage.this.finish();
			}
		}, START_DELAY);
	}
}

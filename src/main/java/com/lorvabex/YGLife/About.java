/*
 * Shows the about screen and fills a text view with the app version taken from
 * RequestHead.VERSION_ID.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lorvabex.YGHelpTools.RequestHead;

public class About extends Activity {
	
	TextView about_textview_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.about);
		// Must run before getVersion, which writes into the view found here.
		getView();
		getVersion();
	}

	private void getView() {
		about_textview_version = (TextView)findViewById(R.id.about_textview_version);
	}

	/**
	 * @功能描述 获取版本信息
	 */
	private void getVersion(){
		// Drops the part after the last dot: for "1.2.0.2524" the last dot is at index 5, so the
		// label reads "版本信息 V 1.2.0"; with no dot v stays empty.
		String v = "";
		int i = RequestHead.VERSION_ID.lastIndexOf(".");
		if(i!=-1){
			v = RequestHead.VERSION_ID.substring(0, i);
		}
		about_textview_version.setText("版本信息 V "+v);
	}
}

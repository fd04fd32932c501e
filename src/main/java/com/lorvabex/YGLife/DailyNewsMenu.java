/*
 * Lists news items of type "D" for one parent id passed in the starting Intent, taking today's
 * items when CATEGORY is "home" and history items otherwise, and opens SubDailyNews for a tapped
 * row. onCreate finds views, wires listeners and reads the Intent extras. It then loads rows from
 * DataBase through a Cursor into adapterList, which DailyNewsAdapter renders. A bottom bar of four
 * image buttons launches other screens on touch; imageButton_state picks which one setbg
 * highlights, and imageButton_state_history keeps the value from the Intent so onRestart can
 * restore it and reload the list.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.YGNewsItem;
import com.lorvabex.YGHelpTools.RequestHead;

import java.util.ArrayList;

public class DailyNewsMenu extends Activity implements OnItemClickListener,
		OnTouchListener {

	private Context context;

	ProgressDialog progressDialog;

	private ListView listView;

	private DailyNewsAdapter adapter;

	private ArrayList<YGNewsItem> adapterList;

	private ImageButton imageButton_homePage;

	private ImageButton imageButton_healthSpecial;

	private ImageButton imageButton_favorite;

	private ImageButton imageButton_setting;

	/**
	 * Button number that setbg highlights: 1 home, 2 health special, 4 favorite, 5 setting; any
	 * other value highlights none.
	 */
	private int imageButton_state;

	/**
	 * State received with the Intent; onTouch compares against it and onRestart copies it back
	 * into imageButton_state.
	 */
	private int imageButton_state_history;

	private TextView textview_title;

	private String intent_category;

	private String intent_id;

	private String title;

	private LinearLayout linearlayout_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.dailynews);

		// findView must run first, because setListener, getIntentNum and setbg all use the views
		// it looks up.
		findView();
		setListener();

		// Set before getDailyNewsList, which opens the DataBase with this context.
		context = getApplicationContext();

		adapterList = new ArrayList<YGNewsItem>();

		getIntentNum();
		getDailyNewsList();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen undoes the highlight a button touch set before leaving, then
		// reloads the list.
		imageButton_state = imageButton_state_history;
		setbg();
		getDailyNewsList();
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.dailynews_list);
		listView.setDividerHeight(0);

		linearlayout_list = (LinearLayout) findViewById(R.id.dailynews_linearLayout_list);
		// Height is WINDOWS_HEIGHT minus WINDOWS_REMIND scaled by density; with the defaults 480 -
		// 118 * 1 = 362, and the int cast drops any fraction.
		linearlayout_list.setLayoutParams(new LinearLayout.LayoutParams(
				RequestHead.WINDOWS_WIDTH, (int) (RequestHead.WINDOWS_HEIGHT
						- RequestHead.WINDOWS_REMIND
						* RequestHead.WINDOWS_DENSITY)));

		textview_title = (TextView) findViewById(R.id.dailynews_textView_title);

		imageButton_homePage = (ImageButton) findViewById(R.id.dailynews_imageButton_homepage);
		imageButton_healthSpecial = (ImageButton) findViewById(R.id.dailynews_imageButton_healthSpecial);
		imageButton_favorite = (ImageButton) findViewById(R.id.dailynews_imageButton_favorite);
		imageButton_setting = (ImageButton) findViewById(R.id.dailynews_imageButton_setting);
	}

	private void setListener() {
		listView.setOnItemClickListener(this);

		imageButton_healthSpecial.setOnTouchListener(this);
		imageButton_homePage.setOnTouchListener(this);
		imageButton_favorite.setOnTouchListener(this);
		imageButton_setting.setOnTouchListener(this);
	}

	/**
	 * @功能描述 获取上一页传过来的信息
	 */
	private void getIntentNum() {
		// 接收Intent传来的id
		Intent intent = getIntent();
		// 接受传过来page值
		imageButton_state_history = intent.getIntExtra("IMAGEBUTTON_STATE", -1);
		// Both states start from IMAGEBUTTON_STATE, which reads as -1 when absent, a value for
		// which setbg highlights nothing.
		imageButton_state = imageButton_state_history;
		intent_id = intent.getStringExtra("ID");
		title = intent.getStringExtra("TITLE");
		intent_category = intent.getStringExtra("CATEGORY");

		// CATEGORY must be present because equals is called on it; "home" gets a fixed heading,
		// and anything else shows the TITLE extra.
		if (intent_category.equals("home")) {
			textview_title.setText("今日养生秘诀");
		} else {
			textview_title.setText(title);
		}
		setbg();
	}

	/**
	 * @功能描述 获取所有数据
	 */
	private void getDailyNewsList() {
		DataBase dao = new DataBase(context);
		dao.open();
		Cursor c;

		// The same category test chooses between today's rows and history rows, both filtered by
		// type "D" and the passed id.
		if (intent_category.equals("home")) {
			c = dao.getTodaySubNews("D", intent_id);
		} else {
			c = dao.getHistorySubNews("D", intent_id);
		}
		// With no rows, the list and adapter are left as they were, so a reload that finds nothing
		// keeps the earlier items on screen.
		if (c.getCount() > 0) {
			// 获取数据下标
			c.moveToFirst();
			// These locals are column indexes and shadow the title field; the column names must
			// exist or getColumnIndexOrThrow throws.
			int title = c.getColumnIndexOrThrow("news_title");
			int briefDesc = c.getColumnIndexOrThrow("news_outline");
			int id = c.getColumnIndexOrThrow("news_id");
			int smallImge = c.getColumnIndexOrThrow("news_image_small");
			int tags = c.getColumnIndexOrThrow("news_tags");

			// Each reload clears the shared list and builds a fresh adapter around it before
			// filling, so rows are never appended twice.
			adapterList.clear();
			adapter = new DailyNewsAdapter(this);
			adapter.setListUrl(adapterList);
			listView.setAdapter(adapter);

			// The do-while reads the first row unconditionally, which the getCount() > 0 check
			// allows.
			do {
				YGNewsItem note = new YGNewsItem();
				note.title = c.getString(title);
				note.briefDesc = c.getString(briefDesc);
				note.smallImge = c.getString(smallImge);
				note.id = c.getString(id);
				note.tags = c.getString(tags);
				adapterList.add(note);
				c.moveToNext();
			} while (!c.isAfterLast());
			adapter.notifyDataSetChanged();
		}
		c.close();
		dao.close();
	}

	private void setbg() {
		if (imageButton_state == 1) {
			imageButton_homePage
					.setBackgroundResource(R.drawable.btn_tb01_home_2);
		} else {
			imageButton_homePage
					.setBackgroundResource(R.drawable.btn_tb01_home);
		}
		if (imageButton_state == 2) {
			imageButton_healthSpecial
					.setBackgroundResource(R.drawable.btn_tb01_column_2);
		} else {
			imageButton_healthSpecial
					.setBackgroundResource(R.drawable.btn_tb01_column);
		}
		if (imageButton_state == 4) {
			imageButton_favorite
					.setBackgroundResource(R.drawable.btn_tb01_favor_2);
		} else {
			imageButton_favorite
					.setBackgroundResource(R.drawable.btn_tb01_favor);
		}
		if (imageButton_state == 5) {
			imageButton_setting
					.setBackgroundResource(R.drawable.btn_tb01_setting_2);
		} else {
			imageButton_setting
					.setBackgroundResource(R.drawable.btn_tb01_setting);
		}
	}

	public boolean onTouch(View v, MotionEvent me) {
		Intent it = new Intent();
		int id = v.getId();

		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (id) {
			case R.id.dailynews_imageButton_homepage:
				// Home and health special do nothing when they match the state this screen was
				// opened with; favorite and setting always launch.
				if (imageButton_state_history != 1) {
					imageButton_state = 1;
					setbg();
					it.setClass(this, HomePage.class);
					this.startActivity(it);
				}
				break;
			case R.id.dailynews_imageButton_healthSpecial:
				if (imageButton_state_history != 2) {
					imageButton_state = 2;
					setbg();
					it.setClass(this, HealthSpecial.class);
					it.putExtra("IMAGEBUTTON_STATE", 11);
					this.startActivity(it);
				}
				break;
			case R.id.dailynews_imageButton_favorite:
				imageButton_state = 4;
				setbg();
				it.setClass(this, Favorite.class);
				this.startActivity(it);
				break;
			case R.id.dailynews_imageButton_setting:
				imageButton_state = 5;
				setbg();
				it.setClass(this, Setting.class);
				this.startActivity(it);
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the button still handles the touch
		// itself.
		return false;
	}

	/**
	 * 点击跳到 详细新闻
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		progressDialog = new ProgressDialog(DailyNewsMenu.this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(RequestHead.NO_NETWORK_WAIT);
		progressDialog.show();

		// 把当前的id传递到详细新闻的程序中
		Intent intent = new Intent(this, SubDailyNews.class);
		// id is the value from DailyNewsAdapter.getItemId, the parsed news id, turned back into a
		// string.
		intent.putExtra("NEWSITEM_ID", id + "");

		intent.putExtra("CATEGORY", intent_category);
		startActivity(intent);

		progressDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Redraws with the current state, keeping any highlight a touch set until onRestart
		// restores the original.
		setbg();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "关于")
				.setIcon(R.drawable.ico_setting_about);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		// Matches the single item added in onCreateOptionsMenu and opens About; every selection
		// then goes on to the superclass.
		case Menu.FIRST + 1:
			intent.setClass(this, About.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}

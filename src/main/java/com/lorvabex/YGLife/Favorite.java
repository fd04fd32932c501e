/*
 * Shows saved favorites from DataBase.getAllFavorite in a list rendered by the inner
 * FavoriteAdapter, and opens Favorite_Detail for a tapped row. onCreate attaches an adapter to
 * adapterList, then setFavoriteAdapter refills that same list from a Cursor. onRestart refills it
 * again, so the list reflects the database on return. A bottom bar of image buttons launches other
 * screens, and setbg highlights the one named by imageButton_state, which onStop and onRestart
 * reset to 4. The options menu opens About or Favorite_Edit.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.YGNewsItem;
import com.lorvabex.YGHelpTools.RequestHead;

import java.util.ArrayList;

public class Favorite extends Activity implements OnItemClickListener,
		OnTouchListener {

	private ImageButton imagebtn_Homepage;

	private ImageButton imagebtn_Specailcolumn;

	private ImageButton imagebtn_favorite;

	private ImageButton imagebtn_seting;

	private int imageButton_state = 1;

	private ListView listView;

	private FavoriteAdapter adapter;

	private ArrayList<YGNewsItem> adapterList;

	private Context context;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.favorite);
		findView();
		setListener();

		context = getApplicationContext();

		// The adapter and list must exist before setFavoriteAdapter, which clears the list and
		// notifies the adapter.
		adapter = new FavoriteAdapter(this);
		adapterList = new ArrayList<YGNewsItem>();
		adapter.setListUrl(adapterList);
		listView.setAdapter(adapter);

		setFavoriteAdapter();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		imageButton_state = 4;
		setbg();
		setFavoriteAdapter();
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.favorite_list);
		listView.setDividerHeight(0);
		// Height is computed as in the daily news list: 480 - 118 * 1 = 362 with the default
		// metrics, truncated to int.
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				RequestHead.WINDOWS_WIDTH, (int) (RequestHead.WINDOWS_HEIGHT
						- RequestHead.WINDOWS_REMIND
						* RequestHead.WINDOWS_DENSITY)));

		imagebtn_Homepage = (ImageButton) findViewById(R.id.favorite_imageButton_homepage);
		imagebtn_Specailcolumn = (ImageButton) findViewById(R.id.favorite_imageButton_healthSpecial);
		imagebtn_favorite = (ImageButton) findViewById(R.id.favorite_imageButton_favorite);
		imagebtn_seting = (ImageButton) findViewById(R.id.favorite_imageButton_setting);

	}

	private void setListener() {
		listView.setOnItemClickListener(this);

		// Only three buttons get this listener; the favorite button is not wired, and onTouch has
		// no case for it.
		imagebtn_Homepage.setOnTouchListener(this);
		imagebtn_Specailcolumn.setOnTouchListener(this);
		imagebtn_seting.setOnTouchListener(this);
	}

	private void setFavoriteAdapter() {
		// Clearing first means an empty query leaves an empty list rather than the previous
		// favorites.
		adapterList.clear();
		// 获得数据库收藏数据
		DataBase dao = new DataBase(context);
		dao.open();
		Cursor c = dao.getAllFavorite();
		if (c.getCount() > 0) {
			c.moveToFirst();
			int title = c.getColumnIndexOrThrow("news_title");
			int briefDesc = c.getColumnIndexOrThrow("news_outline");
			int id = c.getColumnIndexOrThrow("news_id");
			int smallImge = c.getColumnIndexOrThrow("news_image_small");
			int date = c.getColumnIndexOrThrow("news_date");

			do {
				YGNewsItem note = new YGNewsItem();
				note.title = c.getString(title);
				note.briefDesc = c.getString(briefDesc);
				note.smallImge = c.getString(smallImge);
				note.id = c.getString(id);
				note.date = c.getString(date);
				// Keeps the first ten characters of news_date, which must hold at least ten or
				// substring throws.
				note.date = note.date.substring(0, 10);
				adapterList.add(note);
				c.moveToNext();
			} while (!c.isAfterLast());
		} else {
			// An empty favorites table shows a notice instead of rows.
			Toast.makeText(this, "收藏夹为空", RequestHead.DURATION).show();
		}
		// Notified in both branches so that a list emptied by clear() is redrawn too.
		adapter.notifyDataSetChanged();
		c.close();
		dao.close();
	}

	/**
	 * 点击进入到 新闻详细页
	 */
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		Intent intent = new Intent(this, Favorite_Detail.class);
		// id comes from FavoriteAdapter.getItemId, the numeric news id, and is passed on as a
		// string.
		intent.putExtra("NEWSITEM_ID", id + "");
		this.startActivity(intent);
	}

	/**
	 * 收藏列表用的适配器
	 */
	private class FavoriteAdapter extends BaseAdapter {
		/**
		 * Rows show title, outline, date and small image; the context must be an Activity because
		 * rows are inflated through its layout inflater, and setListUrl must be called before the
		 * list asks for its count.
		 */
		Context context;
		ArrayList<YGNewsItem> favoriteList;
		ImageView smallImage;
		TextView title;
		TextView briefDesc;
		TextView date;

		public FavoriteAdapter(Context context) {
			this.context = context;
		}

		public void setListUrl(ArrayList<YGNewsItem> favoriteList) {
			this.favoriteList = favoriteList;
		}

		public int getCount() {
			// Equals the list size; an empty list gives 0.
			return (favoriteList.size() != 0) ? favoriteList.size() : 0;
		}

		public Object getItem(int arg0) {
			// Returns the position itself, not the item.
			return arg0;
		}

		public long getItemId(int i) {
			// The id string must parse as a long; the ListView passes this value to onItemClick.
			String index = favoriteList.get(i).id;
			return Long.parseLong(index);
		}

		public View getView(final int k, View v, ViewGroup arg2) {
			// A new row is inflated on every call, and the view fields are overwritten each time,
			// so they hold only the last row's views.
			v = ((Activity) context).getLayoutInflater().inflate(
					R.layout.favorite_adapter, null);
			smallImage = (ImageView) v.findViewById(R.id.favorite_imageview_small);
			title = (TextView) v.findViewById(R.id.favorite_textview_title);
			briefDesc = (TextView) v.findViewById(R.id.favorite_textview_brief);
			date = (TextView) v.findViewById(R.id.favorite_textview_date);
			title.setText(favoriteList.get(k).title);
			briefDesc.setText(favoriteList.get(k).briefDesc);
			date.setText(favoriteList.get(k).date);
			final YGNewsItem currentitem = favoriteList.get(k);
			try {
				// Rows without a bitmap start an ImageDownLoadTask with the item, its small-image
				// URL and this row's ImageView; otherwise the stored bitmap is shown directly.
				if (currentitem.bitmap == null) {
					String imageurl = favoriteList.get(k).smallImge;
					ImageDownLoadTask r = new ImageDownLoadTask(currentitem,
							imageurl, context);
					r.execute(smallImage);
				} else {
					smallImage.setImageBitmap(currentitem.bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}

	private void setbg() {
		if (imageButton_state == 1) {
			imagebtn_Homepage
					.setBackgroundResource(R.drawable.btn_tb01_home_2);
		} else {
			imagebtn_Homepage.setBackgroundResource(R.drawable.btn_tb01_home);
		}
		if (imageButton_state == 2) {
			imagebtn_Specailcolumn
					.setBackgroundResource(R.drawable.btn_tb01_column_2);
		} else {
			imagebtn_Specailcolumn
					.setBackgroundResource(R.drawable.btn_tb01_column);
		}
		if (imageButton_state == 4) {
			imagebtn_favorite
					.setBackgroundResource(R.drawable.btn_tb01_favor_2);
		} else {
			imagebtn_favorite.setBackgroundResource(R.drawable.btn_tb01_favor);
		}
		if (imageButton_state == 5) {
			imagebtn_seting
					.setBackgroundResource(R.drawable.btn_tb01_setting_2);
		} else {
			imagebtn_seting.setBackgroundResource(R.drawable.btn_tb01_setting);
		}
	}
	
	public boolean onTouch(View v, MotionEvent me) {

		// Only ACTION_DOWN acts, and the outer switch has no other case.
		switch (me.getAction()) {

		case MotionEvent.ACTION_DOWN:
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.favorite_imageButton_homepage:
				imageButton_state = 1;
				setbg();
				it.setClass(this, HomePage.class);
				this.startActivity(it);
				break;
			case R.id.favorite_imageButton_healthSpecial:
				imageButton_state = 2;
				setbg();
				it.setClass(this, HealthSpecial.class);
				this.startActivity(it);
				break;
			case R.id.favorite_imageButton_setting:
				imageButton_state = 5;
				setbg();
				it.setClass(this, Setting.class);
				this.startActivity(it);
				break;
			}
		}
		// Returning false lets the button go on handling the touch itself.
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving this screen puts the highlight back on favorite (4), undoing whatever a touch
		// selected.
		imageButton_state = 4;
		setbg();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "关于")
				.setIcon(R.drawable.ico_setting_about);
		// Both items share order 1; their ids, Menu.FIRST + 1 and Menu.FIRST + 2, pick the screen
		// in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 2, 1, "编辑")
				.setIcon(R.drawable.btn_menu_edit);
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
		case Menu.FIRST + 1:
			intent.setClass(this, About.class);
			startActivity(intent);
			break;
		case Menu.FIRST + 2:
			intent.setClass(this, Favorite_Edit.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Lists every saved favorite from the database with a check box on each row, and deletes either
 * the checked rows or all of them. indexList holds the numeric ids of checked items: onItemClick
 * toggles an id in it, FavoriteAdapter.getView reads it to restore check marks whenever it
 * rebuilds a row, and the delete-selected button passes it to the database. setFavoriteAdapter
 * refills the shared adapterList from a cursor and notifies the adapter; it runs on create, on
 * restart and after a selective delete. Both buttons act on ACTION_DOWN and restore their normal
 * images on ACTION_UP.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.YGNewsItem;
import com.lorvabex.YGHelpTools.RequestHead;

import java.util.ArrayList;

public class Favorite_Edit extends Activity implements AdapterView.OnItemClickListener,View.OnTouchListener{

	private Context context;
	/**
	 * list view
	 */
	private ListView listView;
	/**
	 * bottom
	 */
	private Button button_allDelete,button_selectDelete;

	private FavoriteAdapter adapter;

	/**
	 * The same list object is handed to the adapter, so clearing or refilling it here changes what
	 * the list shows once notifyDataSetChanged is called.
	 */
	private ArrayList<YGNewsItem> adapterList;

	/**
	 * save the id of item,when the item need to delete
	 */
	private ArrayList<Integer> indexList;
	/**
	 * need to set the delete item in listview
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//set no title
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.favorite_edit);
		findView();
		setListener();
		context = getApplicationContext();
		indexList = new ArrayList<Integer>();
		adapter = new FavoriteAdapter(this);
		adapterList = new ArrayList<YGNewsItem>();
		// The list must be attached before setAdapter, because the adapter's getCount dereferences
		// it.
		adapter.setListUrl(adapterList);
		listView.setAdapter(adapter);//settting
		
		setFavoriteAdapter();//setting favorite list
	}
	
	@Override
	protected void onRestart() {		
		super.onRestart();
		
		// Reloads from the database when the activity comes back, so the rows match any favorites
		// changed while it was stopped.
		setFavoriteAdapter();
	}
	
	/**
	 * find the view
	 */
	private void findView(){
		listView = (ListView)findViewById(R.id.favorite_edit_listview);
		listView.setDividerHeight(0);
		// Height is the screen height minus WINDOWS_REMIND scaled by density, leaving room for the
		// bottom buttons.
		listView.setLayoutParams(new LinearLayout.LayoutParams(RequestHead.WINDOWS_WIDTH,(int) ((RequestHead.WINDOWS_HEIGHT - 
				RequestHead.WINDOWS_REMIND*RequestHead.WINDOWS_DENSITY))));
		button_allDelete = (Button)findViewById(R.id.favorite_edit_button_alldelete);
		button_selectDelete = (Button)findViewById(R.id.favorite_edit_button_selectdelete);
	}

	private void setListener(){
		listView.setOnItemClickListener(this);
		button_allDelete.setOnTouchListener(this);
		button_selectDelete.setOnTouchListener(this);
	}
	/**
	 * settting listview adapter
	 */
	private void setFavoriteAdapter(){
		DataBase dao = new DataBase(context);
		dao.open();
		Cursor cursor = dao.getAllFavorite();
		// With no rows it shows a toast and clears the list, so the adapter shows nothing after
		// notify.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			final int title_index = cursor.getColumnIndexOrThrow("news_title");
			final int briefDesc_index = cursor.getColumnIndexOrThrow("news_outline");
			final int id_index = cursor.getColumnIndexOrThrow("news_id");
			final int smallImge_index = cursor.getColumnIndexOrThrow("news_image_small");
			final int date_index = cursor.getColumnIndexOrThrow("news_date");
			// The list is cleared only after every column lookup succeeds; a missing column throws
			// IllegalArgumentException and leaves the old rows in place.
			adapterList.clear();

			do{
				YGNewsItem item = new YGNewsItem();
				item.title = cursor.getString(title_index);
				item.briefDesc = cursor.getString(briefDesc_index);
				item.smallImge = cursor.getString(smallImge_index);
				item.id = cursor.getString(id_index);

				item.date = cursor.getString(date_index);
				// Keeps the first ten characters, such as a year-month-day prefix of a longer
				// timestamp; a shorter value throws StringIndexOutOfBoundsException.
				item.date = item.date.substring(0,10);//keep only the date part
				
				adapterList.add(item);						
				// The do-while reads the first row before any check, which is safe only because
				// the count was found to be above zero.
				cursor.moveToNext();
			}while(!cursor.isAfterLast());
		}
		else{
			Toast.makeText(this,"收藏夹为空", RequestHead.DURATION).show();

			adapterList.clear();
		}
		adapter.notifyDataSetChanged();
		cursor.close();
		dao.close();

	}

	/**
	 * listview onItemClick event,set checkBox is checked or not
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {

		LinearLayout layout  =(LinearLayout) view;						
		CheckBox cb = (CheckBox) layout.findViewById(R.id.favorite_edit_adapter_checkbox);
		// Flips the visible box at once; the loop below keeps indexList in step so getView shows
		// the same state when the row is rebuilt.
		cb.setChecked(!cb.isChecked());

		boolean flag = false;
		int row;
		Integer item;
		/**
		 * judge the item id is in list or not
		 */
		row = indexList.size();
		for(int i=0;i<row;i++){
			item = indexList.get(i);
			// id comes from the adapter's getItemId, meaning the parsed news_id. For example, the
			// first click on the row with id 42 adds 42 and a second click removes it.
			if(item == (int)id){
				indexList.remove(i);
				flag = true;
				break;
			}
		}
		if(!flag){
			indexList.add((int)id);
		}
	}

	/**
	 * touch event of bottom button,
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int row;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			switch(v.getId()){
			case R.id.favorite_edit_button_alldelete:
			{
				// Shows the pressed image; the normal image comes back on ACTION_UP.
				button_allDelete.setBackgroundResource(R.drawable.btn_tb03_clear_1);

				//judge whether there have list view item or not;
				DataBase dao = new DataBase(context);
				dao.open();
				// Counts rows in the database rather than in adapterList, to decide whether to ask
				// for confirmation.
				Cursor cursor = dao.getAllFavorite();
				int count = cursor.getCount();
				cursor.close();
				dao.close();

				if(count>0){
					//if there have list item,show dialog
					new AlertDialog.Builder(this)
					.setTitle("提示")   
					.setMessage("是否全部删除？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							//get all the favorite list items,delete them

							DataBase dao = new DataBase(context);
							dao.open();
							dao.deleteAllFavorite();
							dao.close();
							
							//reposition
							indexList.clear();
							// Clears the lists in memory instead of querying again, since the
							// database is now empty.
							adapterList.clear();
							adapter.notifyDataSetChanged();
						}
					})       
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {	
						}
					})
					.show();
				}

				else{
					Toast.makeText(this,"收藏夹为空", RequestHead.DURATION).show();
				}					
				break;
			}
			case R.id.favorite_edit_button_selectdelete:
				button_selectDelete.setBackgroundResource(R.drawable.btn_tb03_del_1);

				//judge have select items or no;
				row = indexList.size();
				if(row==0){
					Toast.makeText(this, "没有选中删除内容",RequestHead.DURATION).show();
				}
				else{
					//delete
					DataBase dao = new DataBase(context);
					dao.open();
					// Deletes every favorite whose id is in indexList.
					dao.deleteFavorite(indexList);
					dao.close();
					// Cleared before the reload so that the rebuilt rows come up unchecked.
					indexList.clear();//clear the delete id

					//reposition the data
					setFavoriteAdapter();
				}

				break;				
			}
			break;
		case MotionEvent.ACTION_UP:
			switch(v.getId()){
			case R.id.favorite_edit_button_alldelete:
				button_allDelete.setBackgroundResource(R.drawable.btn_tb03_clear);
				break;
			case R.id.favorite_edit_button_selectdelete:
				button_selectDelete.setBackgroundResource(R.drawable.btn_tb03_del);
				break;
			}
			break;
		}
		// Returning false lets the button's own touch handling go on after this listener.
		return false;
	}

	/**
	 * listview adapter
	 *
	 */
	private class FavoriteAdapter extends BaseAdapter{
		TextView title,briefDesc,date;
		ImageView smallImage;
		CheckBox checkbox;
		Context context;
		ArrayList<YGNewsItem> favoriteList;

		public FavoriteAdapter(Context context){
			this.context = context;
		}

		public void setListUrl(ArrayList<YGNewsItem> list)
		{
			favoriteList = list;
		}

		@Override
		public int getCount() {
			// This amounts to favoriteList.size(); the list must have been set through setListUrl
			// first.
			return (favoriteList.size()!=0)?favoriteList.size():0;
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the YGNewsItem.
			return position;
		}

		@Override
		public long getItemId(int position) {

			String stringId = favoriteList.get(position).id;
			// news_id must be a numeric string, otherwise parseLong throws NumberFormatException.
			return Long.parseLong(stringId);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = ((Activity) context).getLayoutInflater();
			// Each call inflates a new row and ignores convertView, so the widget fields above
			// always point at the most recently built row.
			View view = li.inflate(R.layout.favorite_edit_adapter, null);
			smallImage = (ImageView)view.findViewById(R.id.favorite_edit_adapter_imageview_small);
			title = (TextView)view.findViewById(R.id.favorite_edit_adapter_textView_title);			
			briefDesc = (TextView)view.findViewById(R.id.favorite_edit_adapter_textView_outline);
			date = (TextView)view.findViewById(R.id.favorite_edit_adapter_textView_time);
			checkbox = (CheckBox)view.findViewById(R.id.favorite_edit_adapter_checkbox);

			title.setText(favoriteList.get(position).title);								
			briefDesc.setText(favoriteList.get(position).briefDesc);
			date.setText(favoriteList.get(position).date);

			//judge it should be checked or not

			Integer item;
			boolean flag = false;
			int row = indexList.size();
			// Rows are rebuilt as they scroll back into view, so check state is recomputed from
			// indexList rather than kept in the view.
			for(int i=0;i<row;i++){
				item = indexList.get(i);
				if(item==Integer.parseInt(favoriteList.get(position).id)){
					checkbox.setChecked(true);
					flag = true;
					break;
				}
			}

			if(!flag){
				checkbox.setChecked(false);
			}

			YGNewsItem newItem = favoriteList.get(position);
			try
			{
				// Uses the item's cached bitmap if it has one; otherwise ImageDownLoadTask is
				// started for this row's ImageView with the item and its small-image URL.
				if (newItem.bitmap == null)
				{									
					String url = favoriteList.get(position).smallImge;
					new ImageDownLoadTask(newItem, url,context).execute(smallImage);	
				}
				else
				{
					smallImage.setImageBitmap(newItem.bitmap);
				}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}
	}
}

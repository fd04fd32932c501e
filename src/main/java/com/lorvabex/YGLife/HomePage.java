/*
 * Shows today's daily health item on the home screen. getTodayNewsFormDao reads it from the local
 * DataBase by today's compact date key, fills the title, outline and date views, and starts
 * ImageDownLoadTask for the large picture. Only when no row exists does getDailyNews show a
 * spinner and send a DailyNewsProtocol request through Network. The result comes back through
 * onProtocolListener as a Message to myHandler, which reads the database again on success and
 * always dismisses the spinner. The tab buttons record the selected tab in imageButton_state,
 * redraw it with setbg and open other activities, and onRestart resets the selection to home and
 * reloads.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.Network;
import com.lorvabex.YGHelpTools.RequestHead;
import com.lorvabex.appProtocol.DailyNewsProtocol;
import com.lorvabex.appProtocol.ProtocolListener;

import java.util.Calendar;

/**********************************************************
 *                                                        *
 *                     首页                                *
 *                                                        *
 **********************************************************/
public class HomePage extends Activity 
			 implements View.OnClickListener,View.OnTouchListener,ProtocolListener{

	/**
	 * Tag that onProtocolListener puts on every Message it posts; handleMessage acts on this value
	 * only.
	 */
	private static final int MESSAGETYPE__DOWNLOAD_OK = 1;

	// 变量的定义
	private int imageButton_state = 1;	
	/**
	 * The application object, cast from the application context in onCreate; it supplies the
	 * network check, the city id and the error mapping.
	 */
	DataManagerApp dataManagerApp;
	int dailyNewsIndex;
	/**
	 * Application context, set in onCreate; the DataBase instances and the connectivity lookup are
	 * built from it.
	 */
	Context context;	

	// 资源的定义
	ProgressDialog progressDialog;
	Bitmap bitmap_bigImage;
	
	//控件资源的定义
	TextView textView_more ;
	TextView textViewNews_Title;
	TextView textViewNews_BriefDesc;
	TextView textViewNews_Date;
	TextView textViewNews_Category;
	ImageView imageViewNews_ImageBig;
	
	LinearLayout linearLayout_dailynews;
	
	/**
	 * The home button gets no listener; it is only redrawn by setbg.
	 */
	ImageButton imagebtn_Homepage;
	ImageButton imagebtn_Specailcolumn;
	ImageButton imagebtn_favorite;
	ImageButton imagebtn_seting;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.homepage);		
		getWindowSize();

		findView();	
		setListener();
	    // context and dataManagerApp must be assigned before getDailyNews, which uses both right
	    // away.
	    context = getApplicationContext();	     	
	    dataManagerApp = (DataManagerApp)context;	  
	    getDailyNews();			
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// Other tabs set the state to 2, 4 or 5 before leaving, so returning here puts the
		// highlight back on home and reloads in case today's data changed.
		imageButton_state = 1;
		setbg();		
		getDailyNews();
	}	
	

	/**
	 * Must run before setListener, which dereferences every view found here.
	 */
	private void findView(){
		
		textViewNews_Title = (TextView)this.findViewById(R.id.homepage_textView_title);
		textViewNews_BriefDesc = (TextView)this.findViewById(R.id.homepage_textView_detail);
		textViewNews_Date = (TextView)this.findViewById(R.id.homepage_textView_time);
		imageViewNews_ImageBig = (ImageView)this.findViewById(R.id.homepage_imageView_dailyNews);
		textView_more = (TextView) this.findViewById(R.id.homepage_textView_clickmore);
		linearLayout_dailynews = (LinearLayout) this.findViewById(R.id.homepage_linearLayout_dailynews);
	
		imagebtn_Homepage = (ImageButton) this.findViewById(R.id.homepage_imageButton_homepage);
		imagebtn_Specailcolumn = (ImageButton) this.findViewById(R.id.homepage_imageButton_healthSpecial);
		imagebtn_favorite = (ImageButton) this.findViewById(R.id.homepage_imageButton_favorite);
		imagebtn_seting = (ImageButton) this.findViewById(R.id.homepage_imageButton_setting);
		
	}

	
	/**
	 * The three tab buttons get touch listeners rather than click listeners, so they react on
	 * finger down; the five item views share one click handler.
	 */
	private void setListener(){
		textView_more.setOnClickListener(this);	
		
		imagebtn_Specailcolumn.setOnTouchListener(this);
		imagebtn_favorite.setOnTouchListener(this);
		imagebtn_seting.setOnTouchListener(this);
		
		imageViewNews_ImageBig.setOnClickListener(this);
		textViewNews_Title.setOnClickListener(this);	
		textViewNews_Date.setOnClickListener(this);
		textViewNews_BriefDesc.setOnClickListener(this);
	}
	
	/*****
	 * 获取最新窗口的大小
	 */
	private void getWindowSize() {
		// Publishes the screen size and density into RequestHead static fields for other code to
		// read; WINDOWS_REMIND is set to a fixed value rather than taken from the display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		RequestHead.WINDOWS_WIDTH = screenWidth;
		RequestHead.WINDOWS_HEIGHT = screenHeight;
		RequestHead.WINDOWS_DENSITY = density;
		RequestHead.WINDOWS_REMIND = 118;

	}


	/*******
	 * 从数据库中读取数据
	 */
	boolean getTodayNewsFormDao() {
		// Builds an 8-digit yyyyMMdd key with each part zero-padded; Calendar months start at 0,
		// hence the +1, so month index 0 and day 9 give "…0109".
		Calendar calendar = Calendar.getInstance();		
		String strTimeFormat = "%1$04d";
		String Time = String.format(strTimeFormat, calendar.get(Calendar.YEAR));

		strTimeFormat = "%1$02d";
		Time += String.format(strTimeFormat, calendar.get(Calendar.MONTH) + 1);

		
		strTimeFormat = "%1$02d";
		Time += String.format(strTimeFormat, calendar.get(Calendar.DAY_OF_MONTH));

		boolean isOK = false;
		// Opened here and closed in both branches below, after the cursor.
		DataBase dataBase = new DataBase(context);
		dataBase.open();

		Cursor cursor = dataBase.getTodayNews(Time);
		
		// Only the first matching row is shown, even if several rows match today's key.
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			isOK = true;
		}
		else
		{
			isOK = false;
		}
		
		if (isOK) {
			String news_title="";
			String news_desc="";
			String news_time ="";
			String url_Image="";

			try { 
				
				// getColumnIndexOrThrow throws if a column is missing; the catch below swallows
				// that, and the cursor and database are still closed afterwards.
				textView_more.setText("点击阅读详细 >>");
				news_title = cursor.getString(cursor.getColumnIndexOrThrow("news_title"));
				news_desc = cursor.getString(cursor.getColumnIndexOrThrow("news_outline"));
				news_time = cursor.getString(cursor.getColumnIndexOrThrow("news_date"));
				url_Image = cursor.getString(cursor.getColumnIndexOrThrow("news_image_big"));
								
				textViewNews_Title.setText(news_title);
				textViewNews_BriefDesc.setText(news_desc);
				textViewNews_Date.setText(news_time);				
				// Starts an asynchronous download, so the picture may appear after this method
				// returns.
				getBigImage(url_Image);
			} catch (Exception e) {
				e.getStackTrace();
			}
			cursor.close();
			dataBase.close();

		} else {

			
			// With no row for today, the texts are cleared and the bundled cover image is shown as
			// a placeholder.
			textViewNews_Title.setText("");
			textViewNews_BriefDesc.setText("");
			textViewNews_Date.setText("");
			textView_more.setText("无今日养生数据");
			imageViewNews_ImageBig.setImageResource(R.drawable.img_frontcover);
			cursor.close();
			dataBase.close();
		}

		// false tells getDailyNews to fall back to the network.
		return isOK;
	}
	
	
	/*****
	 * 获取每日一学
	 */

	private void getDailyNews() {

		// The network is used only when the database has nothing for today.
		if (!getTodayNewsFormDao()) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			boolean networkstate = dataManagerApp.getConnectNetState(cm);
			if (networkstate) {

				// This dialog is dismissed in myHandler once the protocol reports back, whether it
				// succeeded or failed.
				progressDialog = new ProgressDialog(HomePage.this); // 实例化progressDialog对象
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的形式为圆形转动的进度条
				progressDialog.setMessage("正在加载，请稍候...");
				progressDialog.show();

				DailyNewsProtocol p = new DailyNewsProtocol();
				p.setOnParseListener(this);
				// The city id comes from DataManagerApp, so the request depends on the user's
				// chosen city.
				p.setRequestParam(HomePage.this, "1",dataManagerApp.getCityId(), 0, 100);
				
				Network nt = new Network();
				// No data is read from the response here; on success myHandler simply runs
				// getTodayNewsFormDao again against the database.
				nt.SendData(p);
				
				
			} else {

				Toast.makeText(HomePage.this, "没有网络,请检查网络连接", RequestHead.DURATION).show();
				
			}

		}
		
	}
	
	
    /**
     * Tab states map as 1 home, 2 special column, 4 favorite, 5 setting; the matching button gets
     * its "_2" drawable and the rest get the normal one, so state 3 would leave all four normal.
     */
    private void setbg(){
    	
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
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Navigation happens on ACTION_DOWN only; returning false lets the button go on with its
		// normal touch handling.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			Intent intent = new Intent();

			switch (v.getId()) {
			
			case R.id.homepage_imageButton_healthSpecial:// 健康专栏
				imageButton_state = 2;
				setbg();				
				intent.setClass(HomePage.this, HealthSpecial.class);				
                // Tells HealthSpecial which tab state to use, here the home value.
                intent.putExtra("IMAGEBUTTON_STATE", 1);
		        startActivity(intent);				
					
				break;
		
			case R.id.homepage_imageButton_favorite:// 收藏
				imageButton_state = 4;
				setbg();
				intent.setClass(HomePage.this, Favorite.class);		        
				startActivity(intent);				
					
				break;
		
			case R.id.homepage_imageButton_setting:// 设置
				imageButton_state = 5;
				setbg();
				intent.setClass(HomePage.this, Setting.class);
				startActivity(intent);				
					
				break;
			}
			break;
		}

		return false;
	}
	

	/**
	 * All five views of the daily item do the same thing.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		
		case R.id.homepage_textView_time:
		case R.id.homepage_textView_title:
		case R.id.homepage_imageView_dailyNews:
		case R.id.homepage_textView_detail:
		case R.id.homepage_textView_clickmore:
		
			Calendar calendar = Calendar.getInstance();
			int mHour = calendar.get(Calendar.HOUR);       //时
			if (calendar.get(Calendar.AM_PM) != Calendar.AM)              //下午时换算为24小时制
				mHour = mHour + 12;

			
			// Hyphenated yyyy-MM-dd key, unlike the compact key in getTodayNewsFormDao; month
			// index 0 and day 9 give "…-01-09".
			String strTimeFormat = "%1$04d-%2$02d-%3$02d";
			String Time = String.format(strTimeFormat,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
				
			
			DataBase dataBase = new DataBase(context);
			dataBase.open();
			// The detail menu opens only if the query for type "D" and today's date finds rows; in
			// both branches the cursor and database are closed first.
			Cursor cursor = dataBase.getTodaySubNews("D",Time);
			if(cursor.getCount()>0)
			{
				cursor.close();
				dataBase.close();
				intent.setClass(HomePage.this, DailyNewsMenu.class);
				intent.putExtra("ID", Time);// 今日日期
				intent.putExtra("IMAGEBUTTON_STATE", 1);
				// The title shown on screen is handed to the next activity, which is empty when no
				// item was loaded.
				intent.putExtra("TITLE", textViewNews_Title.getText().toString());
				intent.putExtra("CATEGORY", "home");
				startActivity(intent);				
			}
			else
			{
				cursor.close();
				dataBase.close();
				Toast.makeText(HomePage.this, "无今日养生数据", RequestHead.DURATION).show();
			}
	
			break;
		}

	}
	
	
	/**
	 * Skips the download when the image view has its drawing cache enabled. Passes no news item,
	 * so only the view receives the bitmap.
	 */
	private void getBigImage(final String url){
    	  if(!imageViewNews_ImageBig.isDrawingCacheEnabled())
    	  {
	      try
	      {
	    	    	new ImageDownLoadTask(null,url,this).execute(imageViewNews_ImageBig);				    		  
	      }
	      catch (Exception ex) {
			ex.printStackTrace();
	      }
    	  }
	      
  }
	 
	/**
	 * Back is consumed by returning true and only asks for confirmation; the activity finishes
	 * only if the positive button is pressed, and every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(HomePage.this).setTitle("提示").setMessage(
					"确定退出天天养生？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// 退出
							HomePage.this.finish();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process once this activity is destroyed.
		System.exit(0);
	}
	
	//创建必要的消息处理器
	private Handler myHandler = new Handler(){ 
	   // The handler is created when the activity is built on the main thread, so messages are
	   // handled there and may touch views.
	   @Override 
	   public void handleMessage(Message msg) {
		   switch(msg.what)
		   {
		       case MESSAGETYPE__DOWNLOAD_OK:
		       {
		    	   Bundle b = msg.getData();
		    	   // FLAG comes from onProtocolListener; on failure the ERROR text goes to
		    	   // getNetworkErrorMap and a toast is shown.
		    	   boolean flag = b.getBoolean("FLAG");
					if (flag) {
						// 开始获取解析后的数据列表
						getTodayNewsFormDao();

					} else {
						String err = b.getString("ERROR");

						dataManagerApp.getNetworkErrorMap(err);

						Toast.makeText(HomePage.this, "网络连接失败", RequestHead.DURATION).show();
					}				    			    	   
		    	   
		    	   // Runs for both outcomes, so the spinner never stays on screen after the
		    	   // protocol answers.
		    	   progressDialog.dismiss();
		    	   break;
		       }
		   }
	    }
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 are the ones matched in onOptionsItemSelected.
		menu.add(0, 2, 1, "关于").setIcon(R.drawable.ico_setting_about);
		menu.add(0, 3, 1, "退出").setIcon(R.drawable.btn_menu_exit);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Exit uses the same confirmation as the Back key.
		case 3:
			new AlertDialog.Builder(HomePage.this).setTitle("提示").setMessage(
					"确定退出天天养生？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// 退出
							HomePage.this.finish();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();

			break;

		case 2:

			Intent intent1 = new Intent();
			intent1.setClass(HomePage.this, About.class);
			startActivity(intent1);
			break;

		}

		// The superclass is called for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Packs the outcome into a Message so that the UI work is done in myHandler; type is not used.
	 */
	@Override
	public void onProtocolListener(int type, boolean flag, String err) {
		Message msg_listData = new Message();
		msg_listData.what = MESSAGETYPE__DOWNLOAD_OK;
		Bundle b = new Bundle();
		b.putBoolean("FLAG", flag);
		b.putString("ERROR", err);
		msg_listData.setData(b);
		myHandler.sendMessage(msg_listData);	
	}
	
}

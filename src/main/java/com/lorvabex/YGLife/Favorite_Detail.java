/*
 * Shows the detail HTML of one saved favorite news item in a WebView. It first reads the stored
 * text through the application's DataManagerApp, and only when that text is empty does it download
 * the item with DailyNewsItemProtocol behind a progress dialog. The protocol reports back through
 * onProtocolListener, which posts a message to myHandler; the handler then calls setWebData again
 * and dismisses the dialog. A touch on the WebView sets isWebviewListenerFlag, and the
 * GestureDetector's single-tap callback uses that flag to switch between a full-screen WebView and
 * one shown below the title bar. Touching the favorite button removes the item from the database
 * and closes the screen.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.Network;
import com.lorvabex.YGHelpTools.RequestHead;
import com.lorvabex.appProtocol.DailyNewsItemProtocol;
import com.lorvabex.appProtocol.ProtocolListener;

public class Favorite_Detail extends Activity implements View.OnTouchListener,GestureDetector.OnGestureListener,ProtocolListener{
	/**
	 * Message code sent by onProtocolListener; myHandler handles it after a download whether it
	 * succeeded or failed.
	 */
	private static final int MESSAGETYPE__DOWNLOAD_OK = 1;
	
	private Context context;
	
	private DataManagerApp dataManagerApp ;
	
	private WebView webview;
	private LinearLayout linearlayout_title,linearlayout_menu;
	private ImageButton imageButton_favorite;//favorite
	/**
	 * Item id taken from the NEWSITEM_ID extra; it keys the stored detail file, the download
	 * request and the favorite row that gets deleted.
	 */
	private String intent_id;
	
	private ProgressDialog progressDialog;//progress dialog
	
	//webview
	boolean isWebviewListenerFlag = false;	
	/**
	 * Receives every touch event forwarded from onTouch, so its onSingleTapUp callback can toggle
	 * the WebView size.
	 */
	GestureDetector gd;
	private String detailText;//detail text
	/**
	 * True while the WebView fills the screen with the title bar hidden; onSingleTapUp flips it on
	 * each WebView tap.
	 */
	boolean isWebFill = false;
	/**
	 * if the detail text has been load from memory,judge it null or not.if null,
	 * get detail by protocol
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//set no title
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.favorite_detail);
		findView();
		setListener();       
		
		context = getApplicationContext();
		// The cast works only if the application object is a DataManagerApp; otherwise it throws
		// ClassCastException.
		dataManagerApp = (DataManagerApp)context;
		isWebFill = false;
		
		// Deprecated constructor taking only a listener, which is why onCreate suppresses
		// deprecation warnings.
		gd = new GestureDetector(this);
		
		Intent intent = this.getIntent();
		intent_id = intent.getStringExtra("NEWSITEM_ID");
		// intent_id has to be read before this call, because both the stored-file lookup and the
		// download request use it.
		getDetail();	
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * find the view
	 */
	private void findView(){
		webview = (WebView)findViewById(R.id.favoriteDetail_webview);					
		// Height is the screen height minus the title-and-menu height scaled by density; for
		// example 800 - 90 * 1.5 = 665 pixels. onSingleTapUp restores this same size.
		webview.setLayoutParams(new LinearLayout.LayoutParams(RequestHead.WINDOWS_WIDTH,(int) ((RequestHead.WINDOWS_HEIGHT - 
				RequestHead.WINDOWS_TITLE_MENU*RequestHead.WINDOWS_DENSITY))));
		
		linearlayout_title = (LinearLayout)findViewById(R.id.favorite_detail_linearlayout_title);
		linearlayout_menu = (LinearLayout)findViewById(R.id.favorite_detail_linearlayout_menu);
		// The menu bar starts hidden, so only the title bar is counted when the layout is not full
		// screen.
		linearlayout_menu.setVisibility(View.GONE);
		imageButton_favorite = (ImageButton)findViewById(R.id.favorite_detail_ImageButton_favorites);
	}
	
	/**
	 * bind listener
	 */
	private void setListener(){
		webview.setOnTouchListener(this);
		webview.setLongClickable(true);
		imageButton_favorite.setOnTouchListener(this);
	}
	
	private boolean setWebData(){
		//read the saved detail file
		detailText = dataManagerApp.readNewsDetailFile(intent_id);
		boolean flag = false;
		// An empty string means no saved detail, and the false result makes getDetail download
		// instead.
		if(!detailText.equals("")){
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);//setting enable javascript
			webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//inside overlay style
			webview.setWebChromeClient(new WebChromeClient());
			// Loads the HTML string directly, with that text as the base URL and no history URL.
			webview.loadDataWithBaseURL("详细内容", detailText, "text/html", "utf-8", null);					
			flag = true;
		}
		return flag;
	}
	
	/**
	 *the detail data is null,if so,send the protocol 
	 */
	private void getDetail(){
		boolean isReadMemoryOk = setWebData();
		
		//if no the file,download form internet
		if(!isReadMemoryOk){
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Downloads only when the connectivity check passes; otherwise it only shows a
				// toast and the WebView stays empty.
				boolean isConnect = dataManagerApp.getConnectNetState(cm);
				if(isConnect){//judge connect network
					//progress dialog
					progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在加载，请稍候...");
					progressDialog.show();
					
					DailyNewsItemProtocol dailyNewsItemPro = new DailyNewsItemProtocol();
					dailyNewsItemPro.setOnParseListener(this);
					// Registers this activity as listener so onProtocolListener runs when the
					// request finishes; the request uses the stored city id and this item's id.
					dailyNewsItemPro.setRequestParam(this, dataManagerApp.getCityId(), intent_id);
					Network network = new Network();	
					network.SendData(dailyNewsItemPro);	
				}
				else{
					Toast.makeText(this, "没有网络,请检查网络连接",RequestHead.DURATION).show();
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			switch(v.getId()){
			case R.id.favoriteDetail_webview:
				break;
			}
			//falls through to the ACTION_UP handling
		case MotionEvent.ACTION_UP:
			// Because ACTION_DOWN falls through, these branches run on press as well as release,
			// so a press on the favorite button already deletes the item and finishes the
			// activity.
			switch(v.getId()){
			case R.id.favoriteDetail_webview:
				isWebviewListenerFlag = true;
				
				// A new client is installed on each WebView touch; returning true from
				// shouldOverrideUrlLoading keeps the WebView from navigating to any clicked link.
				WebViewClient wvc = new WebViewClient(){
					//block all links of webview by changing this method
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return true;
					}									
				};
				webview.setWebViewClient(wvc);
				break;
			case R.id.favorite_detail_ImageButton_favorites:
				// Deletes the favorite row for intent_id, then shows a toast, swaps the button
				// image and closes this screen.
				DataBase dao = new DataBase(context);
				dao.open();
				dao.deleteSubFavorite(intent_id);
				dao.close();
				
				Toast.makeText(this, "已取消收藏", RequestHead.DURATION).show();						
				imageButton_favorite.setBackgroundResource(R.drawable.btn_favorite);
				
				this.finish();								
				break;
			}					
			break;
		}
		// Each event, whatever its type, goes on to the gesture detector, and its result is
		// returned as this listener's result.
		return gd.onTouchEvent(event);		
	}
	
	/**
	 * here on,load options menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the value onOptionsItemSelected checks to open the About screen.
		menu.add(0, 2, 1, "关于").setIcon(R.drawable.ico_setting_about);

		return true;
	}
	
	/*
	 * when show option menu,call this method
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
        return super.onPrepareOptionsMenu(menu);
	}
	
	/**
     * when a item of optionsmenu is clicked
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 2:
        	Intent intent = new Intent();
			intent.setClass(this, About.class);			
			startActivity(intent);
            break;
        
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}



	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}



	@Override
	public void onLongPress(MotionEvent e) {
		
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}



	@Override
	public void onShowPress(MotionEvent e) {
		
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		//手势相应事件,设置webview的可视范围
		if(isWebviewListenerFlag){
			if(!isWebFill){
				linearlayout_title.setVisibility(View.GONE);				
				webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

				isWebFill = true;
			}
			else{
				linearlayout_title.setVisibility(View.VISIBLE);

				webview.setLayoutParams(new LinearLayout.LayoutParams(RequestHead.WINDOWS_WIDTH,(int) ((RequestHead.WINDOWS_HEIGHT - 
						RequestHead.WINDOWS_TITLE_MENU*RequestHead.WINDOWS_DENSITY))));						
				isWebFill = false;
			}
		}
		// Reset after each tap so the next toggle needs a fresh WebView touch.
		isWebviewListenerFlag = false;
		return false;
	}
	
	//handler
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			boolean flag; 
			Bundle bundle;
			String errorCose;
			
			// The only message type handled is MESSAGETYPE__DOWNLOAD_OK; the progress dialog is
			// dismissed after the try block whatever the result.
			switch (msg.what) {
			//download data ok
			case MESSAGETYPE__DOWNLOAD_OK:
				try {
					bundle = msg.getData();
					flag = bundle.getBoolean("FLAG");
					if(flag)//if connect successfully,add list view items
					{						
						//set webview frame
						setWebData();															
					}
					else {
						// Maps the protocol's error code to the message text shown to the user.
						errorCose = dataManagerApp.getNetworkErrorMap(bundle.getString("ERROR"));
						Toast.makeText(Favorite_Detail.this, errorCose,RequestHead.DURATION).show();
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
				
				//progress dismiss
				progressDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * call this method after download data from network.
	 */
	public void onProtocolListener(int protocolName,boolean isSuccess,String errorCode){
		// Wraps the result in a Message so that setWebData and the dialog dismissal run in
		// handleMessage on the thread that created myHandler, that is, the thread that built the
		// activity.
		Message msg_listData = new Message();
		msg_listData.what = MESSAGETYPE__DOWNLOAD_OK;
		Bundle bundle = new Bundle();
		bundle.putBoolean("FLAG", isSuccess);
		bundle.putString("ERROR", errorCode);
		msg_listData.setData(bundle);
		myHandler.sendMessage(msg_listData);		
	}
}

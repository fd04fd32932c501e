/*
 * Shows one news item's detail page in a WebView, loading it from the local cache first and over
 * the network only when nothing is cached. onCreate wires the views and then reads the news id and
 * category from the Intent, sets the favorite icon from the database and loads the content, in
 * that order, since each later step uses values set by the earlier ones. When the cache is empty
 * and a connection exists, it sends a DailyNewsItemProtocol request; the result comes back through
 * onProtocolListener, which posts a message to myHandler, and on success myHandler reloads the
 * cache into the WebView. Touches drive two features: pressing the star adds or removes the news
 * item from the favorites table, and a single tap on the WebView switches between full screen and
 * the normal layout.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;
import android.widget.Toast;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.YGHelpTools.Network;
import com.lorvabex.YGHelpTools.RequestHead;
import com.lorvabex.appProtocol.DailyNewsItemProtocol;
import com.lorvabex.appProtocol.ProtocolListener;

/**
 * SubDailyNews
 * <p>
 * Description
 * <p>
 * 用来联网获取《用户详细新闻内容》，并且显示。
 * <p>
 * Caveats
 * 协议是需要区别新闻类别及ID，当返回状态码不为0时，给予相应的提示，
 * 【收藏功能】如果收藏按钮为亮，表示已经收藏；如果为暗，表示没有收藏；
 * 如果在没有网络连接中，且本地没有缓存的详细内容，则给予提示用户【无网络连接】；
 */
public class SubDailyNews extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener, ProtocolListener {

	/** 标题栏上显示的文字 */
	TextView textview_title;

	/** 新闻收藏按钮 */
	ImageButton imagebtn_favorite;

	/** 显示新闻详细内容的WebView */
	WebView webview;

	/** 标题栏的线形控件 */
	LinearLayout linearlayout_title;

	/** 菜单栏的线形控件 */
	LinearLayout linearlayout_menu;

	/**
	 * Set to true only by an ACTION_UP on the WebView and to false by the star button;
	 * onSingleTapUp reads it and then clears it, so only a tap that lands on the WebView switches
	 * the layout.
	 */
	boolean isWebviewListenerFlag = false;

	/** HOME的HandlerMessage */
	private static final int MESSAGETYPE__DOWNLOAD_OK = 1;

	/** 定义ProgressDialog */
	ProgressDialog progressDialog;

	/** 定义全局变量 */
	private DataManagerApp dataManagerApp;

	/** 新闻 */
	String newsItemId;

	/** 新闻标题 */
	String title;

	/** 新闻作者 */
	String author;

	/** 新闻日期 */
	String time;

	/** 新闻冗述 */
	String driefDesc;

	/** 新闻小图 */
	String smallImage;

	/** 新闻评论数 */
	String commentCount;

	/** menu的序号 */
	int newsMenuIndex;

	/** 用户点击了新闻列表中的哪一条 */
	int newsItemIndex;

	/** Menu的标题 */
	String newsMenuTitle;

	/** 是否要把View隐藏标志 */
	boolean isWebFill = false;

	/** 从Intent获取到的SubDailyNewsId */
	private String intent_id;

	/** 从Intent获取到的SubDailyNewsCategory */
	private String intent_category;

	/** 上下文 */
	private Context context;

	/**
	 * Receives every touch passed through onTouch, with this activity as its listener.
	 */
	GestureDetector gd;

	/**
	 * Cached HTML for intent_id; an empty string means no detail is stored locally.
	 */
	private String detailText;

	/**
	 * onCreate
	 * @param savedInstanceState
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before setListener and getIntentNum, which use the views it looks up,
		// and context must be set before isFavorite and getSubDailyNewsList, which use it to open
		// the database and read the cache.
		super.onCreate(savedInstanceState);

		// 无标题窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// 明确窗口布局
		setContentView(R.layout.newsdetail);
		// 寻找View
		findView();
		// 设置监听器
		setListener();

		// 获取Application上下文
		context = getApplicationContext();
		// The cast works only when the manifest names DataManagerApp as the application class; any
		// other class throws ClassCastException here.
		dataManagerApp = (DataManagerApp) context;
		isWebFill = false;
		// Webview网页捕获手势对象
		gd = new GestureDetector(this);
		// 获取Intent中传过来的ID和CATEGORY
		getIntentNum();
		// 获取数据库中的收藏表，显示收藏标志
		isFavorite();
		// 读取本地内容，没有则联网获取新闻
		getSubDailyNewsList();
	}

	/**
	 * 方法用户寻找控件
	 * 
	 * @param
	 * @return void
	 */
	private void findView() {
		// 寻找appbar上的【textview_title】显示新闻
		textview_title = (TextView) findViewById(R.id.newsdetial_textview_title);
		// 寻找appbar上的collect按钮
		imagebtn_favorite = (ImageButton) findViewById(R.id.newsdetail_imagebutton_favorites);
		// 寻找新闻详细信息的webview
		webview = (WebView) findViewById(R.id.newsdetail_webview);
		// The height leaves room for the title and menu bars: WINDOWS_HEIGHT minus
		// WINDOWS_TITLE_MENU times WINDOWS_DENSITY, truncated to int; with 800, 50 and 1.5 this
		// gives 800 − 75 = 725 pixels.
		webview.setLayoutParams(new LinearLayout.LayoutParams(
				RequestHead.WINDOWS_WIDTH, (int) (RequestHead.WINDOWS_HEIGHT
						- RequestHead.WINDOWS_TITLE_MENU
						* RequestHead.WINDOWS_DENSITY)));

		// 注：appbar及menu均需要设置
		linearlayout_title = (LinearLayout) findViewById(R.id.newsdetail_linearlayout_title);
		linearlayout_menu = (LinearLayout) findViewById(R.id.newsdetail_linearlayout_menu);
		// The menu bar stays hidden for the whole life of this screen, yet the WebView height
		// computed above still leaves room for it.
		linearlayout_menu.setVisibility(View.GONE);
	}

	/**
	 * 设置监听器
	 * 
	 * @param
	 * @return void
	 */
	private void setListener() {
		// 设置appbar上的collect按钮监听事件
		imagebtn_favorite.setOnTouchListener(this);
		// 设置新闻详细描述WebView的监听事件
		webview.setOnTouchListener(this);
		webview.setLongClickable(true);

	}

	/**
	 * 获取Intent中传过来的Id/category
	 * 
	 * @param
	 * @return void
	 */
	private void getIntentNum() {

		// 默认首页要显示
		Intent intent = getIntent();
		intent_id = intent.getStringExtra("NEWSITEM_ID");
		intent_category = intent.getStringExtra("CATEGORY");
		// The "home" category gets the daily-tips title; every other category value gets the
		// topics title.
		if (intent_category.equals("home")) {
			textview_title.setText("今日养生秘诀");
		} else {
			textview_title.setText("养生专题");
		}

	}

	/**
	 * 获取数据库中的收藏表，显示收藏标志
	 * 
	 * @param
	 * @return void
	 */
	private void isFavorite() {
		// 获取新闻详情中的【是否收藏】新闻的标志
		DataBase dao = new DataBase(context);
		dao.open();
		Cursor cursor = dao.getFavorite(intent_id);
		int isExsitFavorite = cursor.getCount();
		cursor.close();
		dao.close();
		// A count of zero shows the unlit star; one or more matching favorite rows show the lit
		// one.
		if (isExsitFavorite == 0) {
			imagebtn_favorite.setBackgroundResource(R.drawable.btn_favorite);
		} else {
			imagebtn_favorite.setBackgroundResource(R.drawable.btn_favorite_1);
		}
	}

	/**
	 * 读取本地新闻详情，没有则联网获取新闻
	 * 
	 * @param
	 * @return void
	 */
	private void getSubDailyNewsList() {
		detailText = dataManagerApp.readNewsDetailFile(intent_id);
		/** 说明没有读到,而且网络畅通 */
		if (!this.setWebData()) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean flag = dataManagerApp.getConnectNetState(cm);
				/** 网络畅通 */
				if (flag) {
					// The spinner is shown before the request is sent, and myHandler dismisses it
					// once the result has been handled, whether it succeeded or failed.
					progressDialog = new ProgressDialog(SubDailyNews.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在加载，请稍候...");

					progressDialog.show();
					// 拼装DailyNewsItemProtocol协议
					DailyNewsItemProtocol newsProtocol = new DailyNewsItemProtocol();
					// Registering this activity as listener is what routes the parse result back
					// to onProtocolListener.
					newsProtocol.setOnParseListener(this);

					// The request pairs the current city id held by the application with the news
					// id from the Intent.
					newsProtocol.setRequestParam(this, dataManagerApp
							.getCityId(), intent_id);
					Network network = new Network();
					network.SendData(newsProtocol);
				} else {
					// 无网络提示
					Toast.makeText(this, "没有网络,请检查网络连接",
							RequestHead.DURATION).show();
				}

			} catch (Exception ex) {
				ex.getStackTrace();
			}
		}
	}

	/**
	 * onTouch
	 * @param v
	 * @param event
	 * @return boolean
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Releasing a finger sets the tap target, and pressing the star toggles the favorite, so
		// the toggle happens on ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.newsdetail_imagebutton_favorites:
				isWebviewListenerFlag = false;
				break;
			case R.id.newsdetail_webview: {
				isWebviewListenerFlag = true;
				// Returning true from shouldOverrideUrlLoading stops a clicked link from loading
				// anywhere, so the page never leaves the cached detail.
				WebViewClient wvc = new WebViewClient() {
					// 重写此方法表明当页面点击WebView时不跳出系统浏览器
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						return true;
					}
				};
				webview.setWebViewClient(wvc);
				break;
			}
			default:
				break;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.newsdetail_imagebutton_favorites: {
				// 收藏按钮：已收藏则取消收藏，否则从新闻表中取出该新闻加入收藏
				DataBase dao = new DataBase(context);
				dao.open();
				Cursor cursor = dao.getFavorite(intent_id);
				int existFavorite = cursor.getCount();
				cursor.close();
				// A row already in the favorites table means this press removes the favorite.
				if (existFavorite > 0) {
					// 删除收藏里的
					dao.deleteSubFavorite(intent_id);
					Toast.makeText(this, "已取消收藏！", RequestHead.DURATION)
							.show();
					imagebtn_favorite
							.setBackgroundResource(R.drawable.btn_favorite);
				} else {
					ContentValues values;
					// The favorite row is copied column by column from the stored news row; when
					// the news table has no row for this id, nothing is saved, and neither a toast
					// nor an icon change follows.
					Cursor cursorNews = dao.getNews(this.intent_id);
					// 从新闻表中取出收藏的新闻并加入收藏
					if (cursorNews.getCount() > 0) {
						cursorNews.moveToFirst();
						values = new ContentValues();
						values.put("news_id", cursorNews.getString(cursorNews
								.getColumnIndex("news_id")));
						values
								.put("news_title", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_title")));
						values
								.put("news_author", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_author")));
						values
								.put("news_date", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_date")));
						values
								.put("news_outline", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_outline")));
						values
								.put("news_image_small", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_image_small")));
						values
								.put("news_image_big", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_image_big")));
						values
								.put("news_category", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_category")));
						values
								.put("news_detail_url", cursorNews
										.getString(cursorNews
												.getColumnIndexOrThrow("news_detail_url")));
						dao.saveFavorite(values);
						Toast.makeText(this, "成功添至“我的收藏”",
								RequestHead.DURATION).show();
						imagebtn_favorite
								.setBackgroundResource(R.drawable.btn_favorite_1);
					}
					cursorNews.close();
				}
				// This connection stays open through both branches above, so it is closed once
				// here.
				dao.close();
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Every event also goes to the gesture detector, and its result becomes the return value;
		// since onDown and onSingleTapUp return false, the view normally still receives the event
		// and handles it itself.
		return gd.onTouchEvent(event);
	}

	/**
	 * setWebData
	 * <p>
	 * Description 读取本地保存的新闻详情并显示在WebView中
	 * @return boolean 本地有内容并已显示时返回true
	 */
	private boolean setWebData() {

		detailText = dataManagerApp.readNewsDetailFile(intent_id);
		boolean loaded = true;
		// An empty cache makes this method return false, and the WebView is left as it was.
		if (!detailText.equals("")) {
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// 设置滚动条为系统的（普通）类型
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webview.setWebChromeClient(new WebChromeClient());

			// The HTML is loaded as UTF-8 text with a fixed base URL and no history URL.
			webview.loadDataWithBaseURL("详细内容", detailText, "text/html",
					"utf-8", null);
		} else {
			loaded = false;
		}
		return loaded;
	}

	/**
	 * onSingleTapUp
	 * @param e
	 * @return boolean
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		if (isWebviewListenerFlag) {
			if (!isWebFill) {
				// Entering full screen hides the title bar and lets the WebView fill its parent.
				linearlayout_title.setVisibility(View.GONE);
				webview.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				isWebFill = true;
			} else {
				linearlayout_title.setVisibility(View.VISIBLE);
				// Restoring uses the same height formula as findView, so the two layouts stay
				// consistent.
				webview.setLayoutParams(new LinearLayout.LayoutParams(
						RequestHead.WINDOWS_WIDTH,
						(int) (RequestHead.WINDOWS_HEIGHT - RequestHead.WINDOWS_TITLE_MENU
								* RequestHead.WINDOWS_DENSITY)));
				isWebFill = false;
			}
		}
		// Cleared after every single tap so that a later tap not started on the WebView cannot
		// switch the layout.
		isWebviewListenerFlag = false;
		return false;
	}

	/**
	 * onScroll
	 * @param e1
	 * @param e2
	 * @param distanceX
	 * @param distanceY
	 * @return boolean
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * onLongPress
	 * @param e
	 * @return void
	 */
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * onFling
	 * @param e1
	 * @param e2
	 * @param velocityX
	 * @param velocityY
	 * @return boolean
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * onDown
	 * @param e
	 * @return boolean
	 */
	public boolean onDown(MotionEvent e) {
		// Returning false here makes the detector report ACTION_DOWN as unhandled, which leaves
		// scrolling and button presses to the views themselves.
		return false;
	}

	/**
	 * onShowPress
	 * @param e
	 * @return void
	 */
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 第1个参数为：组号 第2个参数ID：2 方便解决参数相同时解决
		// 第3个参数：顺序号，哪个在前哪个在后
		menu.add(0, 2, 1, "关于").setIcon(R.drawable.ico_setting_about);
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

		case 2: {
			intent.setClass(this, About.class);
			startActivity(intent);
			break;
		}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * onProtocolListener
	 * @param type
	 * @param isSuccess
	 * @param errorCode
	 * @return void
	 */
	@Override
	public void onProtocolListener(int type, boolean isSuccess, String errorCode) {
		// The type argument is not used.
		Message msg_listData = new Message();
		// The result travels in a Message so that the UI work runs in myHandler; FLAG carries
		// success and ERROR carries the code for failures.
		msg_listData.what = MESSAGETYPE__DOWNLOAD_OK;
		Bundle bundle = new Bundle();
		bundle.putBoolean("FLAG", isSuccess);
		bundle.putString("ERROR", errorCode);
		msg_listData.setData(bundle);
		myHandler.sendMessage(msg_listData);
	}

	/**
	 * 创建Handler对象
	 * <p>接收协议解析结果，成功则显示详细内容，失败则提示错误信息
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE__DOWNLOAD_OK: {
				try {
					Bundle bundle = msg.getData();
					boolean isSuccess = bundle.getBoolean("FLAG");
					if (isSuccess) {

						// On success the protocol has already saved the detail file before calling
						// back, so reading the cache now finds the new content.
						setWebData();
					} else {
						String errorCose = bundle.getString("ERROR");
						// 显示错误码
						errorCose = dataManagerApp
								.getNetworkErrorMap(errorCose);
						Toast.makeText(SubDailyNews.this, errorCose,
								RequestHead.DURATION).show();
					}

				} catch (Exception ex) {
					ex.getStackTrace();
				}
				// Reached after both outcomes; progressDialog was created in getSubDailyNewsList
				// before the request was sent, so it exists whenever this message arrives.
				progressDialog.dismiss();
				break;
			}
			}
		}
	};
}

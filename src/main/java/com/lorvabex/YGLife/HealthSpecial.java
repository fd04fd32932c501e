package com.lorvabex.YGLife;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.DataManager.YGNewsItem;
import com.lorvabex.YGHelpTools.Network;
import com.lorvabex.YGHelpTools.RequestHead;
import com.lorvabex.appProtocol.DailyNewsProtocol;
import com.lorvabex.appProtocol.ProtocolListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *通过implements AdapterView.OnItemClickListener实现点击列表时调用其中函数onItemClick
 */
public class HealthSpecial extends Activity implements android.widget.AdapterView.OnItemClickListener,View.OnTouchListener, ProtocolListener
{
    private ImageButton imageButton_homepage;
    private ImageButton imageButton_healthSpecial;
    private ImageButton imageButton_favorite;
    private ImageButton imageButton_setting;
    
    private ListView listView;
    private LinearLayout linearLayout_list;
    private HealthAdapter adapter;
    
    private ProgressDialog progressDialog = null;
    
    private Context context;
    private DataManagerApp dataManagerApp;

    private View footerView = null;
    private Button button_more; 
    
    private ArrayList<YGNewsItem> adapterList;
    private int imageButton_state = 2;
    /**
     * Static, so the paging offset outlives this activity instance and is shared with any later
     * one. It counts the rows already requested and is advanced by resultNum after each successful
     * download.
     */
    private static int startNum=0;
    private int resultNum=10;
    private boolean freshFlag=false;
    
    private static final int MESSAGETYPE_DOWNLOAD_OK = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        getWindow().setFormat(PixelFormat.RGBA_8888); //设置图片效果
       
        setContentView(R.layout.healthspecial);
        
        context=this.getApplicationContext();
        dataManagerApp = (DataManagerApp)context;
        
        findView();
        setListener();
        
        progressDialog = new ProgressDialog(this);
        adapterList = new ArrayList<YGNewsItem>();
        adapter = new HealthAdapter(this);
        adapter.setListUrl(adapterList);
        listView.setAdapter(adapter);
        
        setbg();
        
        //加载数据
        getHistory();
    }
        
    @Override
    protected  void onRestart() 
    {
        super.onRestart();
        // Pressing another tab set the state to 1, 4 or 5; returning here restores 2 so this tab
        // is drawn as selected.
        imageButton_state = 2;
        setbg();
        
        //加载数据
        getHistory();
    }

    /**
     * 用来动态设置控件的宽和高，findViewById
     */
     private void findView() 
     {
         imageButton_homepage = (ImageButton)findViewById(R.id.healthSpecial_imageButton_homepage);
         imageButton_healthSpecial = (ImageButton)findViewById(R.id.healthSpecial_imageButton_healthSpecial);
         imageButton_favorite = (ImageButton)findViewById(R.id.healthSpecial_imageButton_favorite);
         imageButton_setting = (ImageButton)findViewById(R.id.healthSpecial_imageButton_setting);
        
         listView = (ListView)this.findViewById(R.id.healthSpecial_list);
         listView.setDividerHeight(0);

         footerView = 
             ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footview, null, false);
         button_more = (Button) footerView.findViewById(R.id.footview_button);
         // The footer is added here, before onCreate calls setAdapter, and then hidden until
         // getHistoryNewsFormDao finds more rows to page in.
         listView.addFooterView(footerView);
         footerView.setVisibility(View.GONE);

         linearLayout_list = (LinearLayout)findViewById(R.id.healthSpecial_linearLayout_list);
         // The height subtracts WINDOWS_REMIND scaled by WINDOWS_DENSITY, converting it from
         // density-independent units to pixels.
         linearLayout_list.setLayoutParams(new LinearLayout.LayoutParams(
                 RequestHead.WINDOWS_WIDTH, 
                 (int)(RequestHead.WINDOWS_HEIGHT - RequestHead.WINDOWS_REMIND * RequestHead.WINDOWS_DENSITY)
         ));
     }

     private void setListener() 
     {
         imageButton_homepage.setOnTouchListener(this);
         imageButton_favorite.setOnTouchListener(this);
         imageButton_setting.setOnTouchListener(this);
         
         listView.setOnItemClickListener(this);
         button_more.setOnTouchListener(this);
     }

     boolean getHistoryNewsFormDao(){
         Log.e("onRestart",DataManagerApp.newsAllCount+"-"+startNum);
         // The "more" footer stays only while the server total is above the offset. For example,
         // with 25 in total, an offset of 20 shows it and an offset of 30 removes it.
         if((DataManagerApp.newsAllCount>startNum))
         {
             if(listView.getFooterViewsCount() == 0)
                 listView.addFooterView(footerView);
             else
                 footerView.setVisibility(View.VISIBLE);
         }
         else
         {         
             listView.removeFooterView(footerView);
         }
         
         Calendar c = Calendar.getInstance();
         int hour = c.get(Calendar.HOUR);
         if (c.get(Calendar.AM_PM) != Calendar.AM) 
             hour=hour+12;
         // Builds a yyyyMMdd key for the history query. Calendar.MONTH is zero-based, hence the
         // +1, so month index 2 prints as 03.
         String currentDate = String.format("%1$04d%2$02d%3$02d",
         c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
         c.get(Calendar.DAY_OF_MONTH));
        
         // A new DataBase is opened on every call and closed on both branches below, so no
         // connection outlives this method.
         final DataBase dao = new DataBase(context);
         dao.open();
         
         Cursor cur = dao.getHistoryNews("S",currentDate);
      
         if((cur.getCount()) > 0)
         {
             cur.moveToFirst();
             int newsTitle = cur.getColumnIndexOrThrow("news_title");
             int newsOutline = cur.getColumnIndexOrThrow("news_outline");
             int newsId = cur.getColumnIndexOrThrow("news_id");
             int newsImage_small = cur.getColumnIndexOrThrow("news_image_small");
             int newsAuthor = cur.getColumnIndexOrThrow("news_author");
             int newsDate = cur.getColumnIndexOrThrow("news_date");
             
             adapterList.clear();
             // After a refresh the adapter is reattached instead of only notified, which resets
             // the list's scroll position; freshFlag is cleared here so this happens once per
             // refresh.
             if(freshFlag){
                 
                 freshFlag=false;
                 adapter.setListUrl(adapterList);
                 listView.setAdapter(adapter);
             }
             
             //从数据库读取历史新闻
             do
             {
                YGNewsItem newsItem = new YGNewsItem();
                newsItem.title = cur.getString(newsTitle);
                newsItem.briefDesc = cur.getString(newsOutline);
                newsItem.smallImge = cur.getString(newsImage_small);
                newsItem.id = cur.getString(newsId);
                
                newsItem.author = cur.getString(newsAuthor);
                
                
                newsItem.date = cur.getString(newsDate);
                // Keeps the first 10 characters of the stored date; a value shorter than 10 throws
                // StringIndexOutOfBoundsException.
                newsItem.date = newsItem.date.substring(0, 10);
             
                adapterList.add(newsItem);
                cur.moveToNext();
             }while(!cur.isAfterLast());

             adapter.notifyDataSetChanged();
             cur.close();
             dao.close();
             return  true;
         }
         else
         {
             cur.close();
             dao.close();
             return  false;
         }
     
     } 
     void getHistoryNewsFormNetwork(){
         
         
         ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         boolean connectNet = dataManagerApp.getConnectNetState(cm);
         if(connectNet)
         {
             progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
             progressDialog.setMessage("正在加载，请稍候...");
             progressDialog.show();

             DailyNewsProtocol mGetDailyNews = new DailyNewsProtocol();
             mGetDailyNews.setOnParseListener(this);
             mGetDailyNews.setRequestParam(this,"2",dataManagerApp.getCityId(),startNum,resultNum);
             
             
             Network n=new Network();
             n.SendData(mGetDailyNews);
         }
        else
        {
            Toast.makeText(this, "没有网络,请检查网络连接", RequestHead.DURATION).show();
            // With no network, IS_FIRST goes back to 0 so the next getHistory tries the network
            // again before the database.
            if(RequestHead.IS_FIRST == 1)
                RequestHead.IS_FIRST = 0;
            getHistoryNewsFormDao();
        }
     }
     
     private void getHistory()
     {
         // IS_FIRST of 0 means the first entry, so the list comes from the network starting at
         // offset 0. Otherwise the local copy is tried first, and the network is used only when it
         // is empty.
         if(RequestHead.IS_FIRST == 0){
             //首次进来，直接连接网络获取list，不进行数据库操作
             startNum = 0;
             RequestHead.IS_FIRST = 1;
             getHistoryNewsFormNetwork();
         }
         else{
             boolean readLocalFlag = getHistoryNewsFormDao();
             if(!readLocalFlag){
                 startNum = 0;
                 getHistoryNewsFormNetwork();
             }
         }
     }
     
     /**
      * imageButton_state selects the highlighted tab: 1 home, 2 this screen, 4 favorites, 5
      * settings. Every other value leaves all of them unhighlighted.
      */
     private void setbg(){
         if(imageButton_state==1)
             imageButton_homepage.setBackgroundResource(R.drawable.btn_tb01_home_2);
         else 
             imageButton_homepage.setBackgroundResource(R.drawable.btn_tb01_home);
         if(imageButton_state==2)
             imageButton_healthSpecial.setBackgroundResource(R.drawable.btn_tb01_column_2);
         else 
             imageButton_healthSpecial.setBackgroundResource(R.drawable.btn_tb01_column);
         if(imageButton_state==4)
             imageButton_favorite.setBackgroundResource(R.drawable.btn_tb01_favor_2);
         else 
             imageButton_favorite.setBackgroundResource(R.drawable.btn_tb01_favor);
         if(imageButton_state==5)
             imageButton_setting.setBackgroundResource(R.drawable.btn_tb01_setting_2);
         else 
             imageButton_setting.setBackgroundResource(R.drawable.btn_tb01_setting);  
     }
     
     @Override
     public boolean onTouch(View v, MotionEvent event) 
     {
         Intent intent = new Intent();
         switch(event.getAction())
         {
             // The tabs navigate on press, while the footer button loads the next page only on
             // release.
             case MotionEvent.ACTION_DOWN:
                     switch(v.getId())
                     {
                        case R.id.healthSpecial_imageButton_homepage:
                            imageButton_state=1;
                            setbg();
                            intent.setClass(this, HomePage.class);
                            startActivity(intent);
                            break;
                        case R.id.healthSpecial_imageButton_favorite:
                            imageButton_state=4;
                            setbg();
                            Intent intentFavorite = new Intent(HealthSpecial.this, Favorite.class);
                            startActivity(intentFavorite);
                            break;
                        case R.id.healthSpecial_imageButton_setting:
                            imageButton_state=5;
                            setbg();
                            intent.setClass(this, Setting.class);
                            startActivity(intent);
                            break;
                     }
                     break;
             case MotionEvent.ACTION_UP: 
                     switch(v.getId())
                     {
                         case R.id.footview_button:
                             getHistoryNewsFormNetwork();
                             break;
                     }
                     
                     break;
         }
         // Returning false leaves the event unconsumed, so the buttons keep their normal
         // pressed-state handling.
         return false;
     }
     
     /*
      * 点击列表项，打开新闻内容
      */
     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
     {
         
         progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progressDialog.setMessage("正在加载，请稍候...");
         progressDialog.show();
         
         Intent intent = new Intent();
         intent.setClass(this, DailyNewsMenu.class);
         intent.putExtra("IMAGEBUTTON_STATE", 2);
         // The ListView row id is passed on as a string, and position indexes adapterList for the
         // title.
         intent.putExtra("ID", String.valueOf(id));
         intent.putExtra("TITLE", adapterList.get(position).title);
         intent.putExtra("CATEGORY", "special");
         
         startActivity(intent);
         
         progressDialog.dismiss();
     }
     
     @Override
     public boolean onCreateOptionsMenu(Menu menu) 
     {
         menu.add(0, 2, 1, "关于").setIcon(R.drawable.ico_setting_about);
         menu.add(0, 3, 1, "刷新").setIcon(R.drawable.btn_menu_refresh);
         return true;
     }
     
     @Override
     public boolean onPrepareOptionsMenu(android.view.Menu menu) 
     {    
         return super.onPrepareOptionsMenu(menu);
     }

    
     
     @Override
     public boolean onOptionsItemSelected(MenuItem item) 
     {
         switch (item.getItemId()) 
         {
              //”关于”的界面
              case 2:
                   Intent intent = new Intent();
                   intent.setClass(this, About.class);
                   startActivity(intent);
                   break;
              case 3:
                  if(RequestHead.IS_FIRST == 0)
                      RequestHead.IS_FIRST = 1;
                  
                  ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                  boolean connectNet = dataManagerApp.getConnectNetState(cm);
                  if(connectNet)
                  {
                      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                      progressDialog.setMessage("正在加载，请稍候...");
                      progressDialog.show();

                      DailyNewsProtocol mGetDailyNews = new DailyNewsProtocol();
                      mGetDailyNews.setOnParseListener(this);
                      // A refresh always asks for offset 0 and leaves startNum alone; the handler
                      // adjusts it once the result arrives.
                      mGetDailyNews.setRequestParam(this,"2",dataManagerApp.getCityId(),0,resultNum);
                      
                      
                      Network n=new Network();
                      n.SendData(mGetDailyNews);
                      // Set after sending so the handler and getHistoryNewsFormDao treat the reply
                      // as a refresh.
                      freshFlag=true;
                  }
                 else
                 {
                     Toast.makeText(this, "没有网络,请检查网络连接", RequestHead.DURATION).show();
                     getHistoryNewsFormDao();
                 }
                  break;
         }
         return super.onOptionsItemSelected(item);
     }
     
     
    @Override
    public void onProtocolListener(int opNum, boolean result, String errorString) 
    {
        // Only the outcome and error text are forwarded; the data itself is read back from the
        // database by getHistoryNewsFormDao.
        Message msg_listData = new Message();
        msg_listData.what = MESSAGETYPE_DOWNLOAD_OK;
        Bundle bundle = new Bundle();
        bundle.putBoolean("FLAG", result);  
        bundle.putString("ERROR", errorString);//用来获取网络错误的消息  
        msg_listData.setData(bundle);
        myHandler.sendMessage(msg_listData);
    }
    
    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper;
     * onProtocolListener posts here so that the list and dialog are only touched on the UI thread.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            case MESSAGETYPE_DOWNLOAD_OK:
                Bundle bundle = msg.getData();
                if(bundle.getBoolean("FLAG"))
                {
                    // On a refresh, page 0 was requested, so the offset only grows while below 10.
                    // For example, 0 becomes 10, but 20 stays 20 and the pages already read are
                    // not counted twice.
                    if(freshFlag)
                    {
                        if(startNum<10)
                        startNum+=resultNum;
                    }
                    else
                        startNum+=resultNum;

                    getHistoryNewsFormDao();
                }
                else
                {
                    // The raw error string goes to the app's error map before a generic failure
                    // toast is shown.
                    dataManagerApp.getNetworkErrorMap(bundle.getString("ERROR"));
                    Toast.makeText(HealthSpecial.this, "网络连接失败", RequestHead.DURATION).show();
                }
                progressDialog.dismiss();
                break;
            }
        }
    }; 
}

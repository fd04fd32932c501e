/*
 * Application-wide helpers: saving and reading news detail text in app-private files, holding the
 * current city id, checking the active network with a toast on failure, mapping result codes to
 * messages, and storing a daily hour and minute in SharedPreferences that loadSettingTime copies
 * into RequestHead's static fields. setNetworkErrorMap must run before getNetworkErrorMap can
 * return anything but null.
 */
package com.lorvabex.DataManager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lorvabex.YGHelpTools.RequestHead;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class DataManagerApp extends Application{
	
	private HashMap<String, String> networkErrorMap = null;
	private String cityId;//当前城市ID
	
	/**
	 * Static, so one count is shared by the whole process.
	 */
	public static int newsAllCount = 0;

	/**
	 * Writes detail with writeUTF to the app-private file id.xml. False when writing fails, as for
	 * a detail over 64 KB in modified UTF-8; true when id is null, though nothing is written.
	 */
	public static boolean saveNewsDetailFile(Context context, String id, String detail){
		if(id!=null){
			// DataOutputStream has no buffer of its own, so closing only the file stream here
			// still keeps every written byte.
			try (FileOutputStream os = context.openFileOutput(id + ".xml", Context.MODE_PRIVATE)) {
			    DataOutputStream dos = new DataOutputStream(os);
				dos.writeUTF(detail);  //写字符串的方法									
			} catch (Exception e) {
				e.getStackTrace();			
				return false;
			}	
		}
		
		return true;
	}
	
	
	/**
	 * Reads what saveNewsDetailFile wrote, using readUTF. The name is first looked up in fileList,
	 * so a missing file returns an empty string without an exception; a failed read also leaves it
	 * empty.
	 */
	public String readNewsDetailFile(String id){
		String detail = "";
		String fileName = id+".xml";
		
		String fileNameArrs[] = fileList();
		for(int i=0;i<fileNameArrs.length;i++){
			if(fileNameArrs[i].equals(fileName)){
				boolean isOK  = true;
				FileInputStream is = null;
				try {
					is = openFileInput(fileName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					isOK = false;
				}	
				
				if(isOK){
					DataInputStream dis = new DataInputStream(is);  
					 try {
						detail = dis.readUTF();
					} catch (IOException e) {
						e.printStackTrace();
					}  
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 		
				}
				break;
			}
		}
		
		return detail;
	}
	
	
	public String getCityId() {
		return cityId;
	}



	public void setCityId(String cityId) {
		this.cityId = cityId;
	}



	public void setImsi(String imsi) {
		RequestHead.IMSI = imsi;
	}
	
	
	/**
	 * Returns false when there is no available active network; for Wi-Fi or mobile it then
	 * requires that type's state to be CONNECTED, showing a toast for RequestHead.DURATION and
	 * returning false otherwise.
	 */
	public boolean getConnectNetState(ConnectivityManager manager){
		try {
			// 获取当前活动的网络信息
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
			{
				if(info.getType() == ConnectivityManager.TYPE_WIFI)
				{
					// 判断当前网络是否已经连接
					NetworkInfo.State stateWIFI = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					if(NetworkInfo.State.CONNECTED==stateWIFI)
					{
						return true;
					}
					else
					{						
						Toast.makeText(this, "WIFI网络没有连接", RequestHead.DURATION).show();	
						return false;
					}	
				}
				else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					// 判断当前网络是否已经连接
					NetworkInfo.State stateMOBILE = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
					if(NetworkInfo.State.CONNECTED==stateMOBILE)
					{
						return true;
					}
					else
					{
						Toast.makeText(this, "3G网络没有连接", RequestHead.DURATION).show();
						return false;
					}	
				} 
			}
			else
			{
				return false;	
			}		
		} catch (Exception e) {
			e.getStackTrace();		
		}
		return true;
	}
	
	/**
	 * Filled only on the first call; later calls keep the existing map.
	 */
	public void setNetworkErrorMap(){
		if(networkErrorMap==null){
			networkErrorMap = new HashMap<String, String>();
			
			networkErrorMap.put("0000", "请求成功服务");
			networkErrorMap.put("1001", "交易超时");
			networkErrorMap.put("1002", "报文XML格式错误");
			networkErrorMap.put("1003", "报头Message Header格式错误");
			networkErrorMap.put("1004", "报体Service Content格式错误");
			networkErrorMap.put("1005", "其他错误");
			networkErrorMap.put("1006", "格式错误");
			networkErrorMap.put("1009", "未识别的错误码");
			
			networkErrorMap.put("-20007", "帐号名已存在");
			networkErrorMap.put("-20008", "用户名或密码错误, 登陆失败");
			networkErrorMap.put("-20009", "下载健康专栏资讯失败");
			networkErrorMap.put("-20010", "无天气预报数据");
			networkErrorMap.put("-20011", "当前区域无医院数据信息");
			networkErrorMap.put("-20012", "当前医院无科室数据信息");
			networkErrorMap.put("-20013", "当前科室无医生数据信息");
			networkErrorMap.put("-20014", "获取养生秘诀数据为空");
			
			networkErrorMap.put("-70000", "网络连接失败");
			
			
		}
	}
	
	/**
	 * Null before setNetworkErrorMap or for a code not in the table.
	 */
	public String getNetworkErrorMap(String key){
		String errorMessage = null;
		
		if(networkErrorMap!=null){
			errorMessage = networkErrorMap.get(key);
		}
		
		return errorMessage;
		
	}
	
	
	public void saveSettingTime(String hour, String minute){
		SharedPreferences mShare = this.getSharedPreferences("settingTime", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor ed = mShare.edit();
		ed.putString("KEY_HOUR", hour);
		ed.putString("KEY_MINUTE", minute);
		// commit writes to storage before returning.
		ed.commit();
		
	}
	
	/**
	 * Values are copied as saved, with no padding: saving 7 and 5 loads as 7 and 5, not 07 and 05.
	 * An empty or missing hour selects the default even if a minute was saved.
	 */
	public void loadSettingTime(){
		SharedPreferences mShare = this.getSharedPreferences("settingTime", Context.MODE_PRIVATE);
		if(!mShare.getString("KEY_HOUR", "").equals(null)
				&&!mShare.getString("KEY_HOUR", "").equals("")){
			RequestHead.SEETING_HOUR = mShare.getString("KEY_HOUR", "");
			RequestHead.SEETING_MINUTE = mShare.getString("KEY_MINUTE", "");		
		}else{
			// 默认时间 09:00
			RequestHead.SEETING_HOUR = "09";
			RequestHead.SEETING_MINUTE = "00";
		}
	}
		
}

/*
 * Loads a bitmap for a URL into an ImageView in the background, using the app's private files as a
 * cache keyed by the last path segment of the URL. doInBackground runs downImage, which decodes a
 * cached file if one with that name exists. Otherwise it downloads the image and saves the decoded
 * bitmap as JPEG. onPostExecute then sets the bitmap on the view and, when an item was given,
 * stores it on that YGNewsItem. The ImageView must be passed as the first argument to execute.
 */
package com.lorvabex.YGLife;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorvabex.DataManager.YGNewsItem;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**********************************************************
 *                                                        *
 *              图片下载任务（带本地缓存）                  *
 *                                                        *  
 **********************************************************/
public class ImageDownLoadTask extends AsyncTask<Object, Object, Object> {


	private String iconurl;
	private ImageView imageView;
	Bitmap bmp;
	Context context;
	YGNewsItem item;

	public ImageDownLoadTask(YGNewsItem item,String url,Context ctx){
		this.iconurl = url;
		this.context = ctx;
		this.item = item;
	}
	

	@Override
	protected void onPostExecute(Object result) {
		// Runs only when a bitmap was produced; the view reference is dropped afterwards, so a
		// task sets its image at most once.
		if (result != null && imageView!=null) {
			if(item!=null)
			  item.bitmap = (Bitmap) result;
			imageView.setImageBitmap((Bitmap) result);
			imageView = null;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		bmp = downImage(iconurl,context);
		// Read on the background thread but used only in onPostExecute.
		imageView=(ImageView) params[0];
		return bmp;		

	}

	public Bitmap downImage(String url,Context ctx)
	{
		// 取最后一个 "/" 之后的部分作为本地文件名
		int start = 0;
		int pos ;
		do
		{
			pos = url.indexOf("/",start);
			if(pos != -1)
			   start = pos + 1;						
		}while(pos != -1);
		
		String fileName = url.substring(start);
		InputStream cis = null;
		Bitmap rImage = null;		
		// Linear search of the app's private files for an exact name match.
		String[] files = ctx.fileList();
		for(int i=0;i<files.length;i++)
		{
			if(files[i].equals(fileName))
			{
				try {
					cis = ctx.openFileInput(fileName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// A file that won't decode leaves rImage null, so the code below downloads the
				// image again.
				rImage = BitmapFactory.decodeStream(cis);
				if (cis != null)
					try {
						cis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}										
				break;				

			}
		}
		if(rImage == null)
		{
			try {
				
				 URLConnection conn = new URL(url).openConnection();
				 conn.connect();
				 cis = conn.getInputStream();					 
				 rImage = BitmapFactory.decodeStream(cis);
				
				 if (cis != null)
					try {
						cis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
			 
				 // The cache is written only after a successful decode, re-encoded as JPEG at
				 // quality 50, so the stored bytes differ from the downloaded ones.
				 if(rImage != null)
				 {
					 FileOutputStream  cos= ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
					 rImage.compress(Bitmap.CompressFormat.JPEG, 50, cos);
					 cos.flush();
					 cos.close();					 	    	  					 
				 }
								
			} catch (Exception e) {
				e.printStackTrace();
			
			}			
		}			
		
		return rImage;
	}
}

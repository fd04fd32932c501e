/*
 * Binds a list of YGNewsItem to rows of the healthspeciallist layout, showing the title, outline,
 * date and small image. setListUrl must be called before the list view first asks for its count.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvabex.DataManager.YGNewsItem;

import java.util.ArrayList;

public class HealthAdapter extends BaseAdapter{

	TextView healthAdapter_title,healthAdapter_outline,healthAdapter_time;
	ImageView healthAdapter_flag,healthAdapter_img;
	Context context;
	ArrayList<YGNewsItem> healthlist;
	
	public HealthAdapter(Context context){
		this.context = context;
	}
	
	public void setListUrl(ArrayList<YGNewsItem> list)
	{
		healthlist = list;
	}
	
	@Override
	public int getCount() {
		// This amounts to healthlist.size(); a null list throws NullPointerException.
		return (healthlist.size()!=0)?healthlist.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position rather than the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		String stringId = healthlist.get(position).id;
		// Item ids must be numeric strings for parseLong to succeed.
		return Long.parseLong(stringId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = ((Activity) context).getLayoutInflater();
		// A new row is inflated on every call, and convertView is never reused.
		View view = li.inflate(R.layout.healthspeciallist, null);
		healthAdapter_img = (ImageView)view.findViewById(R.id.healthSpecialList_imageview_small);
		healthAdapter_title = (TextView)view.findViewById(R.id.healthSpecialList_title);			
		healthAdapter_outline = (TextView)view.findViewById(R.id.healthSpecialList_outline);
		healthAdapter_time = (TextView)view.findViewById(R.id.healthSpecialList_time);	
				
		healthAdapter_title.setText(healthlist.get(position).title);								
		healthAdapter_outline.setText(healthlist.get(position).briefDesc);
		healthAdapter_time.setText(healthlist.get(position).date);
		
		YGNewsItem newItem = healthlist.get(position);
		try
		{
			// Uses the cached bitmap when present; otherwise the image is loaded by
			// ImageDownLoadTask into this row's ImageView.
			if (newItem.bitmap == null)
			{									
				String url = healthlist.get(position).smallImge;
				new ImageDownLoadTask(newItem, url,context).execute(healthAdapter_img);	
			}
			else
			{
				healthAdapter_img.setImageBitmap(newItem.bitmap);
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}
}

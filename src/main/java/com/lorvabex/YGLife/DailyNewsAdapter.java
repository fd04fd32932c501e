/*
 * Supplies list rows for a list of YGNewsItem, showing title, brief description and tags, plus an
 * image that is either the item's stored bitmap or fetched by an ImageDownLoadTask. The owning
 * activity must call setListUrl before the list asks for its count. It must also pass an Activity
 * as context, because rows are inflated through that activity's layout inflater.
 */
package com.lorvabex.YGLife;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.DataManager.YGNewsItem;

import java.util.ArrayList;

public class DailyNewsAdapter extends BaseAdapter {

	Context context;
	ArrayList<YGNewsItem> DailyNewslist;
	ImageView newsImage;
	TextView title;
	TextView briefDesc;
	TextView tags;
	DataManagerApp dataManagerApp;
	ImageView downloadOKImage;
	String index;
	String mapName = "";
	Context contexts;

	public DailyNewsAdapter(Context context) {
		this.context = context;
	}

	public void setListUrl(ArrayList<YGNewsItem> DailyNewslist) {
		this.DailyNewslist = DailyNewslist;
	}

	// 获取列表长度
	public int getCount() {
		return (DailyNewslist.size() != 0) ? DailyNewslist.size() : 0;
	}

	public Object getItem(int arg0) {
		return arg0;
	}

	/**
	 * Parses the item's id string, so ids must be numeric; the ListView hands this value to
	 * item-click handlers as the id.
	 */
	public long getItemId(int i) {
		index = DailyNewslist.get(i).id;
		return Long.parseLong(index);
	}

	public View getView(final int k, View v, ViewGroup arg2) {
		v = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dailynews_listadapter, null);

		newsImage = (ImageView) v
				.findViewById(R.id.dailyNewsList_ImageView_News);
		title = (TextView) v.findViewById(R.id.dailyNewsList_title);
		briefDesc = (TextView) v.findViewById(R.id.dailyNewsList_driefdesc);
		tags = (TextView) v.findViewById(R.id.dailyNewsList_tags);

		title.setText(DailyNewslist.get(k).title);
		briefDesc.setText(DailyNewslist.get(k).briefDesc);
		tags.setText(DailyNewslist.get(k).tags);
		final YGNewsItem currentitem = DailyNewslist.get(k);
		try {
			// With no bitmap yet, the task gets the item, its small-image URL and this row's
			// ImageView to load into.
			if (currentitem.bitmap == null) {
				String imageurl = DailyNewslist.get(k).smallImge;
				ImageDownLoadTask r = new ImageDownLoadTask(currentitem,
						imageurl, context);
				r.execute(newsImage);
			} else {
				newsImage.setImageBitmap(currentitem.bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;

	}

}

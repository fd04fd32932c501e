/*
 * Mutable holder for one news item: public text fields plus a Bitmap, with no logic.
 */
package com.lorvabex.DataManager;

import android.graphics.Bitmap;

public class YGNewsItem {
	public String id;
	public String title;
	public String author;
	public String date;
	public String briefDesc;
	public String smallImge;
	public String tags;
	
	public Bitmap bitmap;
}

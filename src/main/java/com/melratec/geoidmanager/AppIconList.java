/*
 * Decodes drawable resources into bitmaps and keeps them in the order they were added, so get(idx)
 * returns the icon added idx-th, counting from 0.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class AppIconList {
	Context mContext;
	ArrayList<Bitmap> mIcons;
	
	public AppIconList(Context ctx) {
		mContext = ctx;
		mIcons = new ArrayList<Bitmap>();
	}
	
	public void AddIconFromResource(int icon_id) {
		mIcons.add(BitmapFactory.decodeResource(mContext.getResources(), icon_id));
	}
	
	public Bitmap get(int idx) {
		return mIcons.get(idx);
	}

}

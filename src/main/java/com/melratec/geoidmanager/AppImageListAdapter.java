/*
 * Adapts a TArrayResult's display names to list rows and pairs each position with the bitmap at
 * the same position in an AppIconList. A row is inflated from list_item_icon_text only when no
 * view is handed back for reuse. A reused row keeps its inflated children and just has its icon
 * and text overwritten, so the number of rows follows List alone.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each item of a TArrayResult as a row of its icon (the icon at the same index in the
 * AppIconList) and its text.
 */
public class AppImageListAdapter extends BaseAdapter {
	private Context mContext;
	private TArrayResult mList;
	private AppIconList mIcons;
	
	public AppImageListAdapter(Context ctx, TArrayResult list, AppIconList iconList) {
		mContext = ctx;
		mList = list;
		mIcons = iconList;
	}
	
	@Override
	public int getCount() {
		return mList.List.length;
	}
	
	@Override
	public Object getItem(int pos) {
		return mList.List[pos];
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.list_item_icon_text, parent, false);
		}
		((ImageView) row.findViewById(R.id.icon)).setImageBitmap(mIcons.get(pos));
		((TextView) row.findViewById(R.id.text)).setText(mList.List[pos]);
		return row;
	}
}

/*
 * List adapter that shows StorageClass1 entries as name/value rows: Field2 is the name and Field3,
 * after a fixed label, is the value. The row whose position equals the index given at construction
 * is drawn in bold. The list is kept as the same object, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class LVAdapterProject extends BaseAdapter implements View.OnClickListener {
	   private List<StorageClass1> list;
	   private Context context;
	   private int SelIndex;

	   public LVAdapterProject(Context ctx, List<StorageClass1> l, int sidx) { //Constructor 
	      context = ctx;
	      list = l;
		  SelIndex = sidx;
	   }

	   @Override
	   public int getCount() {
	      return list.size();
	   }

	   @Override
	   public Object getItem(int arg0) {
	      return list.get(arg0);
	   }

	   @Override
	   public long getItemId(int arg0) {
	      // The item id is simply the position.
	      return arg0;
	   }

	  	   
	   public View getView(final int pos, View listViewItem, ViewGroup parent) {

	       StorageClass1 entry = list.get(pos);
	       // Reuses a recycled row view when one is given and inflates the layout only when none
	       // is.
	       if (listViewItem == null) {
	           LayoutInflater inflater = (LayoutInflater) context.getSystemService
	              (Context.LAYOUT_INFLATER_SERVICE);
	           listViewItem = inflater.inflate(R.layout.listrow_project, null);
	       }

	       if (entry != null) {
	     	  TextView itemName = (TextView) listViewItem.findViewById(R.id.LRPItemName);
	           TextView itemValue = (TextView) listViewItem.findViewById(R.id.LRPItemValue);
	     	   itemName.setText(entry.getField2());	           
	           itemValue.setText("Katalog /" + entry.getField3());
			   // Both branches set the typeface because a recycled row may still be bold from
			   // another position.
			   if (pos == SelIndex) {
				   itemName.setTypeface(null, Typeface.BOLD);
				   itemValue.setTypeface(null, Typeface.BOLD);
			   } else {
				   itemName.setTypeface(null, Typeface.NORMAL);
				   itemValue.setTypeface(null, Typeface.NORMAL);				   				   
			   }
	       }
	       return listViewItem;
	   }


	   @Override
	   public void onClick(View v) {
	   }
	}

/*
 * Static helpers that fill spinners and list views from a TArrayResult, and move form values to
 * and from one tab-separated string. Each Serialize method returns one value followed by a tab, so
 * joining their results in field order builds the string. BeginFormSerialization splits that
 * string and resets a shared cursor, and each InitializeControl or UnserializeString call then
 * takes the next value in the same order. The array and cursor are static, so
 * BeginFormSerialization must run before any read, and calling it again restarts the cursor for
 * every caller.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

public class CU {
	/**
	 * Context handed to every adapter these helpers create, so it must be set before
	 * FillIconComboBoxList or FillListView is called.
	 */
	public static Context AppContext;
	public static View Form;
	public static String[] FieldsSerializedStrings;	
	/**
	 * Position of the next unread value in FieldsSerializedStrings; every successful read advances
	 * it by one.
	 */
	public static int FieldSerializedIndex;
	
	public static void FillIconComboBoxList(Spinner cb, TArrayResult list, AppIconList iconList) {
		cb.setAdapter(new AppImageListAdapter(AppContext,list,iconList));
		cb.setSelection(0);	
	}
	public static void FillListView(ListView lv, TArrayResult list, AppIconList iconList) {
		lv.setAdapter(new AppImageListAdapter(AppContext,list,iconList));
		lv.setSelection(0);	
	}	
	public static void BeginFormSerialization(View form, String args) {
		// String.split drops trailing empty strings, so the final tab left by SerializeValue adds
		// no extra field, and trailing empty values vanish too. Reads past the end then fall back
		// to "" or position 0.
		FieldsSerializedStrings = args.split("\t");
		Form = form;
		FieldSerializedIndex = 0;
	}
	public static void InitializeControl(EditText ctrl, TextView view) {
		InitializeControl(ctrl);
		InitializeControl(view);
	}
	public static void InitializeControl(Spinner combo, TextView view) {
		InitializeControl(combo);
		InitializeControl(view);
	}
	public static void InitializeControlList(TArrayResult array, Spinner combo, TextView view) {
		InitializeControlList(combo, array);
		InitializeControl(view);
	}
	public static void InitializeControl(TextView ctrl) {
		// Past the end the control is cleared and the cursor is not moved.
		if (FieldSerializedIndex < FieldsSerializedStrings.length) ctrl.setText(FieldsSerializedStrings[FieldSerializedIndex++]);
		else ctrl.setText("");
	}
	public static void InitializeControl(EditText ctrl) {
		if (FieldSerializedIndex < FieldsSerializedStrings.length) ctrl.setText(FieldsSerializedStrings[FieldSerializedIndex++]);
		else ctrl.setText("");
	}
	public static void InitializeControl(Spinner ctrl) {
		if (FieldSerializedIndex < FieldsSerializedStrings.length) { 
			try {
				// The slot is used up even when parsing fails, because the index is incremented
				// before parseInt runs; a non-numeric value selects position 0.
				ctrl.setSelection(Integer.parseInt(FieldsSerializedStrings[FieldSerializedIndex++]));
			} catch (Exception e) { ctrl.setSelection(0); }
		} else ctrl.setSelection(0);
	}
	public static void InitializeControlList(Spinner ctrl, TArrayResult array) {
		if (FieldSerializedIndex < FieldsSerializedStrings.length) {
			String itemValue = FieldsSerializedStrings[FieldSerializedIndex++];
			int pos = 0;
			// Matches on the stored ID rather than on a position, so the right item is found even
			// if the list order changed; an unknown ID selects position 0.
			for (int i=0; i<array.ListID.length; i++) {
				if (array.ListID[i].equals(itemValue)) {
					pos = i;
					break;
				}
			}
			ctrl.setSelection(pos);
		} else ctrl.setSelection(0);
	}
	public static void InitializeControlList(ListView ctrl, TArrayResult array) {
		if (FieldSerializedIndex < FieldsSerializedStrings.length) {
			String itemValue = FieldsSerializedStrings[FieldSerializedIndex++];
			int pos = 0;
			for (int i=0; i<array.ListID.length; i++) {
				if (array.ListID[i].equals(itemValue)) {
					pos = i;
					break;
				}
			}
			ctrl.setSelection(pos);
		} else ctrl.setSelection(0);
	}	
	public static void InitializeControl(CheckBox ctrl) {
		// A checkbox uses two slots: first its checked flag, where only "1" means checked, then
		// its label text.
		if (FieldSerializedIndex < FieldsSerializedStrings.length) {
			ctrl.setChecked(FieldsSerializedStrings[FieldSerializedIndex++].equals("1"));
		} else ctrl.setChecked(false);
		if (FieldSerializedIndex < FieldsSerializedStrings.length) { 
			ctrl.setText(FieldsSerializedStrings[FieldSerializedIndex++]);
		} else ctrl.setText("");
	}
	public static String UnserializeString() {
		return FieldSerializedIndex < FieldsSerializedStrings.length ? FieldsSerializedStrings[FieldSerializedIndex++] : "";
	}
	public static String SerializeValue(String val) {
		// Tabs inside the value become spaces so they cannot split a field; for example "a\tb" is
		// written as "a b\t".
		return val.replace('\t', ' ')+"\t"; 
	}
	public static String SerializeControl(EditText ctrl) {
		return SerializeValue(ctrl.getText().toString());
	}
	public static String SerializeControlList(TArrayResult array, Spinner ctrl) {
		int pos = ctrl.getSelectedItemPosition();
		String response = "";
		try {
			// With nothing selected the position is -1, the array access throws, and an empty ID
			// is written.
			response = array.ListID[pos];
		} catch (Exception e) { }
		return SerializeValue(response);
	}
	public static String SerializeControlList(TArrayResult array, ListView ctrl) {
		int pos = ctrl.getSelectedItemPosition();
		String response = "";
		try {
			response = array.ListID[pos];
		} catch (Exception e) { }
		return SerializeValue(response);
	}	
	public static String SerializeControl(Spinner ctrl) {
		// Stores the position itself, which InitializeControl(Spinner) parses back.
		return SerializeValue(Integer.toString(ctrl.getSelectedItemPosition()));
	}	
	public static String SerializeControl(CheckBox ctrl) {
		return SerializeValue(Integer.toString(ctrl.isChecked() ? 1 : 0)); 
	}
}

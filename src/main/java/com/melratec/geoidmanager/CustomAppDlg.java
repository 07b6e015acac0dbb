/*
 * Holds dialog state like AppDlg, but for a dialog hosted by a separate activity: the second
 * context is cast to Activity and the first to Main, and either cast throws on a wrong type.
 */
package com.melratec.geoidmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class CustomAppDlg {
	public View EntryView;
	public Activity main;
	public Main main_hq;
	Bundle Args;
	int dlgMsgID;
	boolean Updating;
	String RetCode;
	AlertDialog dlgLic;
	
	public CustomAppDlg(Context mainctx, Context ctx) {
		main = ((Activity)ctx);
		main_hq = ((Main)mainctx);
		Updating=false;
	}
	
	public View GetViewByName(String NameID) {
		return null;
	}
}

/*
 * Holds one dialog's state: its entry view, arguments, message id, update flag and return code.
 * The constructor's context must be the Main activity, or the cast throws.
 */
package com.melratec.geoidmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class AppDlg {
	public View EntryView;
	public Main main;
	Bundle Args;
	int dlgMsgID;
	boolean Updating;
	String RetCode;
	AlertDialog dlgLic;
	
	public AppDlg(Context ctx) {
		main = ((Main)ctx);
		Updating=false;
	}
	
	public View GetViewByName(String NameID) {
		return null;
	}
}

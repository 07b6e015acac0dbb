/*
 * Checks how Main reports host events to the engine: the battery state it reads from the sticky
 * broadcast, and the results of activities it started. Pictures answers media queries so that a
 * picked image URI can be resolved to a file path.
 */
package com.melratec.geoidmanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HostEventsTest extends MainRun {
	@Test
	public void batteryLevelInPercentAndChargingModeReachTheEngine() {
		// The report comes from Main's own timer, so this polls for up to about five seconds.
		for (int i = 0; i < 500 && last("Main.SetNativeBatteryLevel") == null; i++) pause(10);
		String[] report = last("Main.SetNativeBatteryLevel").split("\n");
		// MainRun sends level 45 of scale 200, which arrives as 22.5 percent; the second line is 1
		// while charging.
		assertEquals(22.5, Double.parseDouble(report[0]), 0);
		assertEquals("1", report[1]);

		battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Runs one pass of the timer's loop directly, so the new discharging status is read
		// without waiting for the timer.
		main.mNSTimer.new LazySupportLoop().run();
		assertEquals("0", last("Main.SetNativeBatteryLevel").split("\n")[1]);
	}

	/** Plays MediaStore: the picked image's DATA column. */
	public static class Pictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds a one-row cursor over whatever columns were asked for, holding a path that
			// ends in the URI's last segment.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void activityResultsReportTheOutcomeOrShowThePickedPath() {
		main.ReturnCode = "RC";
		// Request 1 hands back ReturnCode with 1 for RESULT_OK and 0 for a cancel.
		main.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("RC\n1", last("Main.SetNativeDataString2"));
		main.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals("RC\n0", last("Main.SetNativeDataString2"));

		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/42"));
		// Request 2 looks up the picked URI's path and shows it as a toast: media 42 becomes
		// /sdcard/DCIM/42.jpg.
		main.onActivityResult(2, Activity.RESULT_OK, picked);
		assertEquals("/sdcard/DCIM/42.jpg", ShadowToast.getTextOfLatestToast());
	}
}

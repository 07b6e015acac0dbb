/*
 * Base for the Robolectric tests. Before each test it clears Engine, posts a charging battery
 * broadcast and starts Main through its full lifecycle; after each test it cancels Main's two
 * timers so they stop polling. Tests feed the engine with deliver and inspect what Main sent with
 * last and count, which scan Engine's recorded calls, each a call name followed by its arguments
 * one per line.
 */
package com.melratec.geoidmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Main as Android does, on a host whose battery is at 45 of 200 and charging, with the
 * engine stand-in behind it; the tests play the engine through Engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainRun {
	ActivityController<Main> controller;
	Main main;

	@Before
	public void start() {
		Engine.Reset();
		// The sticky broadcast must exist before Main starts, because a sticky broadcast is handed
		// to any receiver registered later.
		battery(BatteryManager.BATTERY_STATUS_CHARGING);
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	@After
	public void stopTimers() {
		main.mNSTimer.timer.cancel();
		main.mNSTimer.timer2.cancel();
	}

	static void battery(int status) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 200);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
	}

	/** Queues the engine's message (no data: a message without a string) and lets the 100 ms
	 * poll hand it to MainHandler. */
	static void deliver(int id, String data) {
		int taken = count("Main.GetNativeMsg");
		Engine.Queue(data == null ? 1 : 2, id, data == null ? "" : data);
		// Waits up to about five seconds for Main to fetch the message, seen as one more
		// GetNativeMsg call; the extra 50 ms and idle let the handler's posted work run on the
		// main looper.
		for (int i = 0; i < 500 && count("Main.GetNativeMsg") == taken; i++) pause(10);
		pause(50);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The arguments of the last such call that reached the engine, one a line; null if none. */
	static String last(String call) {
		String[] calls = Engine.Calls();
		for (int i = calls.length - 1; i >= 0; i--) {
			// A call recorded without arguments matches exactly and yields an empty string, which
			// differs from the null returned when there was no such call.
			if (calls[i].equals(call)) return "";
			// The prefix includes the newline so that a name such as SetNativeDataString does not
			// match SetNativeDataString2.
			if (calls[i].startsWith(call + "\n")) return calls[i].substring(call.length() + 1);
		}
		return null;
	}

	static int count(String call) {
		int n = 0;
		for (String c : Engine.Calls()) if (c.equals(call) || c.startsWith(call + "\n")) n++;
		return n;
	}
}

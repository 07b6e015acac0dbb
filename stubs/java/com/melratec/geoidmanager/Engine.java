package com.melratec.geoidmanager;

/**
 * Stand-in for the app's native engine, libgeoidmanager: the test's or run's side of
 * stubs/geoidmanager.c, whose natives are these. It lets a test play the engine.
 * A call is named "Class.Method", followed by each argument on a line of its own.
 */
public class Engine {
	static {
		System.loadLibrary("geoidmanager");
	}

	/** Queues a message for Main's poll; type 2 carries data as its string. */
	public static native void Queue(int type, int id, String data);

	/** What the engine answers to call, e.g. "Main.GetNativeStorageListItemsCount\n5" -> "2". */
	public static native void Answer(String call, String value);

	/** Every call that handed something over, in order. */
	public static native String[] Calls();

	/** Forgets calls, answers and queued messages. */
	public static native void Reset();
}

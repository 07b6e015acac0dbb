/*
 * Checks, once Main has started, what Main handed the engine: the fields of its InitializeNative
 * call, and the screen size in pixels and millimetres in SetResolution. It also checks the order
 * of the GL and overlay views in the content frame, and that a message of type 255 ends in a toast
 * of its text.
 */
package com.melratec.geoidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends MainRun {
	@Test
	public void startHandsTheEngineItsDataShowsTheViewAndPolls() throws Exception {
		// A limit of -1 keeps trailing empty fields, so the indices stay fixed even when the last
		// arguments are empty strings.
		String[] init = last("Main.InitializeNative").split("\n", -1);
		assertEquals(main.getFilesDir().toString(), init[0]);
		assertEquals(main.getPackageManager().getApplicationInfo("com.melratec.geoidmanager", 0).sourceDir, init[3]);
		assertEquals("35", init[4]);
		assertEquals("PHONE", init[18]);

		DisplayMetrics m = main.getResources().getDisplayMetrics();
		String[] res = last("Main.SetResolution").split("\n");
		assertEquals(m.widthPixels, Integer.parseInt(res[0]));
		assertEquals(m.heightPixels, Integer.parseInt(res[1]));
		// Millimetres are pixels divided by dots per inch, times 25.4; for example, 480 px at 160
		// dpi gives 76.2 mm.
		assertEquals(m.widthPixels * 25.4 / m.xdpi, Double.parseDouble(res[2]), 1e-9);
		assertEquals(m.heightPixels * 25.4 / m.ydpi, Double.parseDouble(res[3]), 1e-9);

		ViewGroup content = main.findViewById(android.R.id.content);
		// Child order is drawing order, so the overlay is drawn above the GL view.
		assertSame(main.mGFXView, content.getChildAt(0));
		assertSame(main.overlayView, content.getChildAt(1));

		deliver(255, "Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives Main's GL view and renderer with fake GL contexts and built events. Through the engine's
 * call log, it checks that surface setup, frames, touches, keys and lifecycle changes reach the
 * engine in order and with their arguments. framebuffer supplies pixels for SavePixels, whose
 * output is checked for red and blue swapping and row flipping; touch and assertTouch send one
 * event and compare the last logged arguments of the expected call.
 */
package com.melratec.geoidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class SurfaceInputTest extends MainRun {
	/** A GL10 whose framebuffer holds these RGBA pixels, bottom row first. */
	static GL10 framebuffer(int... pixels) {
		// The proxy returns null for every GL10 method; only glReadPixels acts, filling its
		// destination buffer, the seventh argument, with the given pixels whatever rectangle was
		// asked for.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glReadPixels")) ((IntBuffer) args[6]).put(pixels);
					return null;
				});
	}

	@Test
	public void rendererReachesTheEngineAndSavePixelsSwapsRedBlueAndFlipsRows() {
		GL10 gl = framebuffer(0xFF0000FF, 0xFF00FF00, 0xFFFF0000, 0xFF332211);
		GFXViewRenderer renderer = main.mGFXView.Renderer;
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 480);
		renderer.onDrawFrame(gl);
		List<String> calls = Arrays.asList(Engine.Calls());
		// Each call is found by its full logged text, so indexOf gives -1 if the call is missing
		// or has other arguments; the chain of comparisons then pins the order.
		int created = calls.indexOf("GFXViewRenderer.InitSurface\n");
		int resolution = calls.indexOf("GFXViewRenderer.SetResolution\n" + last("Main.SetResolution"));
		int resized = calls.indexOf("GFXViewRenderer.ResizeSurface\n320\n480");
		int rendered = calls.indexOf("GFXViewRenderer.RenderSurface");
		assertTrue(created >= 0 && created < resolution && resolution < resized && resized < rendered);

		// The framebuffer's upper row, 0xFFFF0000 and 0xFF332211, becomes bitmap row 0 with red
		// and blue swapped, as 0xFF0000FF and 0xFF112233; the lower row becomes row 1, and
		// green-only 0xFF00FF00 is unchanged by the swap.
		Bitmap bitmap = renderer.SavePixels(0, 0, 2, 2);
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
		assertEquals(0xFF0000FF, bitmap.getPixel(0, 0));
		assertEquals(0xFF112233, bitmap.getPixel(1, 0));
		assertEquals(0xFFFF0000, bitmap.getPixel(0, 1));
		assertEquals(0xFF00FF00, bitmap.getPixel(1, 1));

		// y=1 skips the bottom row: rows 1 and 2 of a one-pixel-wide framebuffer, flipped.
		GFXViewRenderer.glContext = framebuffer(0xFF0000FF, 0xFF00FF00, 0xFFFF0000);
		// The static glContext now holds a new framebuffer, and the expected pixels show that
		// SavePixels reads from it.
		bitmap = renderer.SavePixels(0, 1, 1, 2);
		// Framebuffer row 2, 0xFFFF0000, comes out on top as 0xFF0000FF; row 1, green, lies below
		// it; row 0 does not appear.
		assertEquals(0xFF0000FF, bitmap.getPixel(0, 0));
		assertEquals(0xFF00FF00, bitmap.getPixel(0, 1));
	}

	@Test
	public void message251AsksTheViewForARender() {
		int[] requests = { 0 };
		// The replacement view makes message 251 observable only as a count of requestRender
		// calls.
		main.mGFXView = new GFXView(main) {
			@Override
			public void requestRender() {
				requests[0]++;
			}
		};
		deliver(251, null);
		assertEquals(1, requests[0]);
	}

	/**
	 * Builds one pointer per (x, y) pair, with ids counting up from 0; an odd trailing value is
	 * dropped by the integer division.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	void assertTouch(String call, String args, int action, float... xy) {
		assertTrue(main.mGFXView.dispatchTouchEvent(touch(action, xy)));
		assertEquals(args, last("GFXView." + call));
	}

	@Test
	public void oneToThreePointersReachTheEngineWithTheirCoordinates() {
		assertTouch("SurfaceTouchDown", "1\n2", MotionEvent.ACTION_DOWN, 1, 2);
		assertTouch("SurfaceTouchMove", "1.5\n2", MotionEvent.ACTION_MOVE, 1.5f, 2);
		// For two or three pointers, down and up calls lead with the 1-based index taken from the
		// action: ACTION_POINTER_2_DOWN carries index 1 and logs 2, while ACTION_POINTER_1_UP
		// further down carries index 0 and logs 1; moves log coordinates only.
		assertTouch("SurfaceTouchDown2", "2\n1\n2\n3\n4", MotionEvent.ACTION_POINTER_2_DOWN, 1, 2, 3, 4);
		assertTouch("SurfaceTouchMove2", "1\n2\n3\n5", MotionEvent.ACTION_MOVE, 1, 2, 3, 5);
		assertTouch("SurfaceTouchDown3", "3\n1\n2\n3\n4\n5\n6", MotionEvent.ACTION_POINTER_3_DOWN, 1, 2, 3, 4, 5, 6);
		assertTouch("SurfaceTouchMove3", "1\n2\n3\n4\n5\n7", MotionEvent.ACTION_MOVE, 1, 2, 3, 4, 5, 7);
		assertTouch("SurfaceTouchUp3", "3\n1\n2\n3\n4\n5\n7", MotionEvent.ACTION_POINTER_3_UP, 1, 2, 3, 4, 5, 7);
		assertTouch("SurfaceTouchUp2", "1\n1\n2\n3\n4", MotionEvent.ACTION_POINTER_1_UP, 1, 2, 3, 4);
		assertTouch("SurfaceTouchUp", "3\n4", MotionEvent.ACTION_UP, 3, 4);
	}

	@Test
	public void keysAndLifecycleReachTheEngine() {
		// Only key A gets the answer "1", so A counts as handled and B does not, yet B is still
		// forwarded to the engine.
		Engine.Answer("Main.PassNativeKeyDown\n" + KeyEvent.KEYCODE_A, "1");
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B)));
		assertEquals("" + KeyEvent.KEYCODE_B, last("Main.PassNativeKeyDown"));

		// Back asks NativeCanClose once, and with no answer set the activity stays open; both
		// volume keys are consumed, while other keys pressed down are not.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, count("Main.NativeCanClose"));
		assertFalse(main.isFinishing());
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B)));

		controller.pause();
		assertEquals(1, count("GFXView.SurfacePause"));
		controller.resume();
		// The count of 2 includes the resume made when the activity started.
		assertEquals(2, count("GFXView.SurfaceResume"));
		main.finish();
		assertEquals(1, count("Main.FreeSurface"));
	}
}

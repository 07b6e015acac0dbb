/*
 * Checks how Main acts on engine messages that open no dialog: closing, orientation, toasts,
 * audio, sounds and viewer intents. after advances the main looper's clock, so delayed work such
 * as the close timer runs at an exact simulated time instead of waiting on a sleep.
 */
package com.melratec.geoidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MessagesTest extends MainRun {
	static void after(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void message1ClosesAfterTheGivenDelay() {
		// Message 1 data is a delay in ms: nothing happens at 49, Main is finishing at 50, and the
		// surface is freed once.
		deliver(1, "50");
		after(49);
		assertFalse(main.isFinishing());
		after(1);
		assertTrue(main.isFinishing());
		assertEquals(1, count("Main.FreeSurface"));
	}

	@Test
	public void message1WithoutDataClosesAfter300() {
		// Without data the delay defaults to 300 ms.
		deliver(1, null);
		after(299);
		assertFalse(main.isFinishing());
		after(1);
		assertTrue(main.isFinishing());
	}

	@Test
	public void messages5To7SetTheOrientation() {
		// Message 6 asks for landscape, 7 for portrait and 5 for sensor-driven orientation.
		deliver(6, null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		deliver(7, null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		deliver(5, null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
	}

	@Test
	public void toastsShowTheText() {
		// Message 255 toasts the text for the long duration, while messageMe uses the short one
		// and returns its text.
		deliver(255, "Saved to card");
		assertEquals("Saved to card", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("Done", main.messageMe("Done"));
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void audioPlaysPausesResumesAndReportsItsEnd() {
		String file = "/sdcard/track.mp3";
		// Registers the file with a 1000 ms duration so the simulated player can prepare it and
		// reach its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// 230 before any file is loaded leaves the player idle.
		deliver(230, null);
		assertFalse(main.audioPlayer.isPlaying());

		// 229 starts the file, and each 230 after that toggles between pause and resume.
		deliver(229, file);
		assertTrue(main.audioPlayer.isPlaying());
		deliver(230, null);
		assertFalse(main.audioPlayer.isPlaying());
		deliver(230, null);
		assertTrue(main.audioPlayer.isPlaying());
		// Running past the 1000 ms length completes playback, which Main reports as PLAY and the
		// path.
		after(1000);
		assertEquals("PLAY\n" + file, last("Main.OnCompleteProc"));
	}

	@Test
	public void message233PlaysTheSoundOnceLoadedAndAgainAtOnce() {
		deliver(233, "/sdcard/click.ogg");
		// The first request only loads the file; it plays once the load-complete notification
		// arrives.
		assertFalse(shadowOf(main.sound.Pool).wasPathPlayed("/sdcard/click.ogg"));
		shadowOf(main.sound.Pool).notifyPathLoaded("/sdcard/click.ogg", true);
		assertTrue(shadowOf(main.sound.Pool).wasPathPlayed("/sdcard/click.ogg"));
		deliver(233, "/sdcard/click.ogg");
		// The second request plays the stored id at once, which makes two playbacks.
		assertEquals(2, shadowOf(main.sound.Pool).getPathPlaybacks("/sdcard/click.ogg").size());
	}

	@Test
	public void filesAndLinksOpenInViewers() {
		// Message 170 joins folder and file name into a file URI and passes the MIME type from the
		// third field.
		deliver(170, "/sdcard/maps\tarea.pdf\tapplication/pdf");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("file:///sdcard/maps/area.pdf"), intent.getData());
		assertEquals("application/pdf", intent.getType());

		// Message 1542 opens its data as a link.
		deliver(1542, "http://localhost/help");
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://localhost/help"), intent.getData());

		main.OpenBrowserLinkExt("/sdcard/maps/area.kml", "application/xml");
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse("file:///sdcard/maps/area.kml"), intent.getData());
		assertEquals("application/xml", intent.getType());
		// Only those three intents were started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

/*
 * Plays short sound effects through a SoundPool that runs at most four streams at once. Play loads
 * a path on its first request and keeps the returned id in Loaded. The load-complete listener
 * plays the sound once the load succeeds, and later requests for the same path play the stored id
 * directly.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays short sound effects. Each file is loaded once and played as soon as its loading
 * completes; later calls play the loaded sound at once.
 */
public class Sound {
	SoundPool Pool;
	HashMap<String, Integer> Loaded;
	
	public Sound(Context ctx) {
		Pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		Loaded = new HashMap<String, Integer>();
		Pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int soundId, int status) {
				// Status 0 means the load succeeded; a failed load is not played, but its id still
				// stays in Loaded.
				if (status == 0) pool.play(soundId, 1, 1, 1, 0, 1);
			}
		});
	}
	
	public void Play(String file) {
		Integer soundId = Loaded.get(file);
		if (soundId != null) Pool.play(soundId, 1, 1, 1, 0, 1);
		else Loaded.put(file, Pool.load(file, 1));
	}
}

/*
 * Creates its player on the first bind, returns that same binder to every later bind, and stops it
 * when the service is destroyed.
 */
package com.mellano.voicerec;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's own music service, which MusicController starts and binds when no music app's player
 * is running. It serves one BulletproofPlayerStub.
 */
public class MediaPlaybackService extends Service {
	BulletproofPlayerStub player;

	@Override
	public IBinder onBind(Intent intent) {
		if (player == null)
			player = new BulletproofPlayerStub(this);
		return player;
	}

	@Override
	public void onDestroy() {
		if (player != null)
			player.stop();
	}
}

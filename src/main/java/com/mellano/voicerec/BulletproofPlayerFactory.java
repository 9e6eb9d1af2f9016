/*
 * Casts the binder only when it is the in-process BulletproofPlayerStub; any proxy or other binder
 * gives null.
 */
package com.mellano.voicerec;

import android.os.IBinder;

/**
 * Gives MusicController the app's own player from the binder that its music service returned;
 * null for any other binder.
 */
class BulletproofPlayerFactory {
	static BulletproofPlayerStub create(IBinder service) {
		if (service instanceof BulletproofPlayerStub)
			return (BulletproofPlayerStub) service;
		return null;
	}
}

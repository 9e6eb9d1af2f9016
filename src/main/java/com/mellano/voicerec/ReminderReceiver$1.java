/*
 * Holds the reminder's wake lock for about thirty seconds on its own thread and then releases it,
 * even if the sleep is interrupted.
 */
package com.mellano.voicerec;

import android.os.PowerManager;

class ReminderReceiver$1 implements Runnable {
	final ReminderReceiver receiver;
	private final PowerManager.WakeLock wakeLock;

	ReminderReceiver$1(ReminderReceiver Receiver, PowerManager.WakeLock wl) {
		receiver = Receiver;
		wakeLock = wl;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(30000);
		} catch (Exception e) {}
		wakeLock.release();
	}
}

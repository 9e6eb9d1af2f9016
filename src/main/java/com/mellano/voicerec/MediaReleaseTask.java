/*
 * Timer task that releases the service's CPU wake lock, ignoring errors such as releasing a lock
 * no longer held.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class MediaReleaseTask extends TimerTask {
	final BackgroundService service;

	public MediaReleaseTask(BackgroundService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.cpuWakeLock != null) {
		  try {
			  service.cpuWakeLock.release();
		  } catch (Exception e) {
		  }
		}
	}
}

/*
 * Timer task that releases the BackgroundService screen wake lock when it fires, ignoring any
 * exception the release throws.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class WakeLockReleaseTask extends TimerTask {
	final BackgroundService service;
		
	public WakeLockReleaseTask(final BackgroundService service) {
		this.service=service;
	}
	
	@Override
	public void run() {
	  if(service.screenWakeLock!=null) {
      	try {
      		service.screenWakeLock.release();
      	} catch(Exception e) {}
     }
	}
}

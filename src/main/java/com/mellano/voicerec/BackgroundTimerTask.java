/*
 * Timer task that keeps a BackgroundService and a request code given at construction; its run body
 * is empty, so firing has no effect.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class BackgroundTimerTask extends TimerTask {

	BackgroundService service;
	int requestCode;
	
	public BackgroundTimerTask(BackgroundService service, int requestCode) {
		super();
		this.service = service;
		this.requestCode = requestCode;
	}
		
	@Override
	public void run() {
	}

}

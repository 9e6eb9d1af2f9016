/*
 * Starts an activity with no commands, waits ten seconds, then retries delivery, which may
 * announce queued birthdays first.
 */
package com.mellano.voicerec;

import java.util.ArrayList;

class DelayedRetryTask implements Runnable {
	private final FacebookFeedMode view;
	
	DelayedRetryTask(FacebookFeedMode viewArg) {
		view = viewArg;
	}
	
	@Override
	public void run() {
		
		view.service.service.startActivityWithCommands(new ArrayList());
		
		try {
			Thread.sleep(10000);
		} catch (Exception e) {
		}
		
		view.tryStartDelivery();
	}
}

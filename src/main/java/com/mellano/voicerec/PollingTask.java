/*
 * Timer task that stops early while the main activity or its settings are missing or a refresh
 * runs; clears FormatUtils.needsRefresh once a license check time exists, otherwise sets it and
 * starts SmsMode.refresh.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class PollingTask extends TimerTask {
	
	final FormatUtils session;

	public PollingTask(FormatUtils session) {
		this.session = session;
	}
	
	@Override
	public void run() {
		if (ActivityMain.instance == null || ActivityMain.instance.settings == null || FormatUtils.isRefreshing()) {
			return;
		}
		if (ActivityMain.instance.settings.getLastLicenseCheck() > 0) {
			FormatUtils.needsRefresh = false;
			return;
		}
		FormatUtils.needsRefresh = true;
		// A separate thread keeps a slow refresh from holding up the timer's later tasks.
		Thread t = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	// Requires smsMode to be a SmsMode, or the cast throws
	        	// on that thread.
	        	SmsMode rm23 = (SmsMode)ActivityMain.instance.smsMode;
	        	rm23.refresh();
	        }
	    });
	    t.start();
	}
}

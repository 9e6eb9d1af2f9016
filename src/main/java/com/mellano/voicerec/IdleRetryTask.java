package com.mellano.voicerec;

import java.util.TimerTask;

/**
 * Idle task run by a timer. When a retry is due, it stops
 * the idle timer and, unless already waiting, restarts
 * listening on the UI thread.
 */
public class IdleRetryTask extends TimerTask {

    /**
     * Constructor.
     * 
     * @param activity Reference to the activity creating this instance
     */
    public IdleRetryTask(ActivityMain activity) {
        this.activity = activity;
    }
	
    @Override
    public void run() {
		
		// Cleared first, so the activity sees no pending task whether or not a retry follows.
		activity.idleTask = null;

        if (activity.shouldRetryWakeUp()) {

        	activity.stopIdleTimer();

        	// Both flags are set on the timer thread, before anything is posted to the UI thread.
        	ActivityMain.wakeRequested = false;
        	ActivityMain.retryPending = true;

			// if not already waiting, then start listening again

        	if (!ActivityMain.scoWaiting) {
            	activity.listeningPending = false;
        		activity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				
        				// scoWaiting is set only when this code runs on the UI thread, not when it
        				// is posted.
        				ActivityMain.scoWaiting = true;
        	        	activity.prepareListening();
        			
        	        	activity.waitForBluetoothSco();
        	        	
        	        	// listenerReady is reset just before startListening, after the Bluetooth
        	        	// SCO wait.
        	        	activity.listenerReady = false;
        	        	activity.startListening();
        	        	
        			}
        		});
        	}
        	
        }
    }
	
    /** reference to the activity creating this instance */
    final ActivityMain activity;
}

package com.mellano.voicerec;

import java.util.TimerTask;

//****************************************************
//Class:    ScreenTimeoutTask
//Purpose:  Cancels the idle timer, releases the wake lock if one is held
//          and calls acquireScreenLock(false).
//
//****************************************************
public class ScreenTimeoutTask extends TimerTask {

	
    public ScreenTimeoutTask(ActivityMain activity) {
        this.activity = activity;
    }
    
	@Override
	public void run() {
        // cancel idle timer
        activity.cancelIdleTimer();

        // release the wake lock if one exists
        // so that the screen can go to sleep
        try {

            // release() throws if the lock is not held. The exception is dropped so the steps
            // after it still run.
            if ( activity.wakeLock != null) {
            	activity.wakeLock.release();
            }

        } catch (Exception e) { }

        // Cleared whether or not the release succeeded.
        activity.wakeLock = null;
        activity.acquireScreenLock(false);

	}
	
    /** handle to the activity creating this task */
    final ActivityMain activity;
}

package com.mellano.voicerec;

import java.util.TimerTask;

/**
 * Releases the wake lock and clears the screen timer.
 */
public class WakeLockCleanupTask extends TimerTask {

	/**
	 * Constructor.
	 * 
	 * @param activity Reference to the activity creating this instance
	 */
    public WakeLockCleanupTask(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {
        	
            // release() throws if the lock is not held. The exception is dropped so both fields
            // below are still cleared.
            if (activity.wakeLock != null) {
            	activity.wakeLock.release();
            }
            
        } catch (Exception e1) {
        	
        }
        
        activity.wakeLock = null;
        // Only the reference is dropped here. This task does not cancel the timer.
        activity.screenTimer = null;
    }

    /** reference to the activity creating this instance */
    final ActivityMain activity;
}

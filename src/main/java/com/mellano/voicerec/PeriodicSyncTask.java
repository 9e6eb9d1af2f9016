/*
 * Timer task that calls pollFeed(true, 0) on the monitor each time it fires, but only while
 * isFeedActive returns true.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class PeriodicSyncTask extends TimerTask {
    final FacebookFeedMonitor monitor;
    
    public PeriodicSyncTask(FacebookFeedMonitor monitor) {
        super();
        this.monitor = monitor;
    }
    
    @Override
    public void run() {
    	  if(monitor.isFeedActive() == true) {
    		monitor.pollFeed(true,0);
    	  }
    }
}

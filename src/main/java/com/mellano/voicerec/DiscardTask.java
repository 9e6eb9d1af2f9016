/*
 * Clears queued messages while DiscardingMessages is stored as true for two seconds, so
 * deliverNextMessage skips any bundle it dequeues meanwhile.
 */
package com.mellano.voicerec;

class DiscardTask implements Runnable {

    private final FacebookFeedMode view;

    DiscardTask(FacebookFeedMode viewArg) {
        view = viewArg;
    }

    @Override
    public void run() {
    	
		view.service.settingsStore.storeValue("DiscardingMessages", "true");
		
    	view.messageQueue.clear();
    	
    	try {
    		Thread.sleep(2000);
		} catch (Exception e) {
		}
    	
		view.service.settingsStore.storeValue("DiscardingMessages",  "false");
    	
    }
}

/*
 * Runnable whose run does nothing, so starting it only spawns an empty thread.
 */
package com.mellano.voicerec;

class NoOpTask implements Runnable {
	private final FacebookFeedMode view;
    
    NoOpTask(FacebookFeedMode viewArg) {
        view = viewArg;
    }
    
    @Override
    public void run() {

    }
}

/*
 * Runnable that calls connect on the given EvernoteClient, so the connection can be made on a
 * background thread.
 */
package com.mellano.voicerec;

//==================================================================================================================
// EvernoteConnectTask

class EvernoteConnectTask implements Runnable {

	final EvernoteClient outer;

	EvernoteConnectTask(EvernoteClient outer) {
		this.outer = outer;
	}
	
    /**
     * Connects to Evernote on a background thread.
     */
    public void run() {
    	outer.connect();
    }

}

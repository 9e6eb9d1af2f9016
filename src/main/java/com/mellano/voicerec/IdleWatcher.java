/*
 * Keeps an IMAP folder in IDLE on its own thread for an EmailPoller. run calls idle repeatedly for
 * as long as this watcher stays in the poller's idleWatchers collection. After a failed idle it
 * sleeps timeout milliseconds and asks the folder for its message count before looping. shutdown
 * interrupts the thread, then closes the folder and the store, ignoring any errors.
 */
package com.mellano.voicerec;

import javax.mail.Folder;
import javax.mail.Store;

public class IdleWatcher extends Thread {

	final EmailPoller service;
    Store store;
    Folder folder;
    com.sun.mail.imap.IMAPFolder idleManager;
    long timeout;

    //====================================================================================================================
    // Constructor and selector methods

    public IdleWatcher(EmailPoller service, Store store, Folder folder, com.sun.mail.imap.IMAPFolder idleManager, long timeout) {
		super();
		this.service = service;
		this.store = store;
		this.folder = folder;
		this.idleManager = idleManager;
		this.timeout = timeout;
	}

    //====================================================================================================================
    // Thread control

    public void shutdown() {
    	this.interrupt();
    	try {
			folder.close(false);
		} catch (Exception ex) {}
		try {
			store.close();
		} catch (Exception ex) {}
	}
    
    public void run() {
    	while (service.idleWatchers.contains(this)) {
			try {
				idleManager.idle();
			} catch (Exception ex) {
				try {
					Thread.sleep(timeout);
					folder.getMessageCount();
				} catch (Exception ex2) {}
			}
		}
    }

}

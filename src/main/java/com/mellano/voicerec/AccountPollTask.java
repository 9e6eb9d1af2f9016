/*
 * Runs on a Timer for one account and feeds the shared queues in EmailPoller. For POP3 or IMAP it
 * fetches unread mail. A non-empty result is queued as one batch and processing is started;
 * otherwise any folder and store that were collected are closed at once. Exchange accounts fetch
 * through their client, and processing starts afterwards.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.Vector;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;

public class AccountPollTask extends TimerTask {

	final EmailPoller owner;
	String[] account;
	ExchangeClient excClient;

	public AccountPollTask(EmailPoller owner, String[] account, ExchangeClient excClient) {
		this.owner = owner;
		this.account = account;
		this.excClient = excClient;
	}

    @Override
	public void run() {

		if (account[4].equals("POP3") || account[4].equals("IMAP")) {

	        ArrayList stores = new ArrayList();
	        ArrayList folders = new ArrayList();

	        Message[] messages = owner.fetchNewMessages(account, stores, folders);

	        if (messages != null && messages.length > 0) {
	        	
	        	// Order matters: startProcessing reads account, messages, store and folder at
	        	// indexes 0 to 3, and the batch now owns the store and folder, which
	        	// processMessages closes.
	        	Vector b = new Vector();
	        	b.add(account);
	        	b.add(messages);
	        	b.add(stores.get(0));

	        	b.add(folders.get(0));

	        	EmailPoller.pendingBatches.add(b);        	
	        	owner.startProcessing();

	        } else {

	            try { if (folders.size() > 0) ((Folder)folders.get(0)).close(false); } catch (Exception e) {}
	            try { if (stores.size() > 0) ((Store)stores.get(0)).close(); } catch (Exception e) {}
	        }
		}

        if (account[4].equals("EXCHANGE")) {
            excClient.fetchNewEmails(owner.self, owner.settings);
            owner.startProcessing();
        }
	}
}

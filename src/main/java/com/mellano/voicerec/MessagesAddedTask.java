/*
 * Queues newly added messages as a four-element batch of folder names, messages, null and null on
 * the static EmailPoller.pendingBatches, then asks the owning poller to start processing. Events
 * with no messages are skipped, and exceptions go to the poller's log.
 */
package com.mellano.voicerec;

import java.util.Vector;

import javax.mail.Message;
import javax.mail.event.MessageCountEvent;

class MessagesAddedTask implements Runnable {

	final MessageListener listener;
	private final MessageCountEvent event;

	MessagesAddedTask(MessageListener listener, MessageCountEvent event) {
		this.listener = listener;
		this.event = event;
	}

	public void run() {
	    try {
			Message[] messages = event.getMessages();
			if (messages != null && messages.length > 0) {
				// Queue the new messages for processing
				Vector<Object> batch = new Vector<Object>();
				batch.add(listener.folderNames);
				batch.add(messages);
				batch.add(null);
				batch.add(null);
				EmailPoller.pendingBatches.add(batch);
				listener.owner.startProcessing();			
			}
	    } catch (Exception ex) {
			listener.owner.logException(ex);
		}
	}

}

/*
 * Listens for messages added to a JavaMail folder and hands each event to a MessagesAddedTask on a
 * new thread, passing along the folder names this listener was built with; removals are ignored.
 */
package com.mellano.voicerec;

import javax.mail.Folder;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

//===================================================================================================================
// MessageListener

public class MessageListener extends MessageCountAdapter {

	final EmailPoller owner;
    String[] folderNames;
	private Folder folder;	

	//====================================================================================
	// Constructors and Selectors
	
    public MessageListener(EmailPoller owner, String[] folderNames, Folder folder) {
		super();
		this.owner = owner;
		this.folderNames = folderNames;
		this.folder = folder;
	}

	//====================================================================================
	// Event handlers
	
	public void messagesAdded(MessageCountEvent event) {
        // A new thread per event keeps the folder's event delivery from waiting while the messages
        // are queued.
        new Thread(new MessagesAddedTask(this, event)).start();
    }

    public void messagesRemoved(MessageCountEvent event) {
    }

}

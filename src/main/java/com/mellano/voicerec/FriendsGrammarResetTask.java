/*
 * Fires a FriendsMode grammar rebuild, which then runs on its own thread.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class FriendsGrammarResetTask extends TimerTask {
	final FriendsMode owner;
	
	public FriendsGrammarResetTask(FriendsMode owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.resetInBackground();					
	}
}

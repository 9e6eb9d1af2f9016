package com.mellano.voicerec;

import java.util.TimerTask;

public class TickTask2 extends TimerTask {
	final FriendsMode owner;
	
	public TickTask2(FriendsMode owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.resetInBackground();					
	}
}

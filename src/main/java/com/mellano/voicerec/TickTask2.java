package com.mellano.voicerec;

import java.util.TimerTask;

public class TickTask2 extends TimerTask {
	final RecognitionModeSix owner;
	
	public TickTask2(RecognitionModeSix owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.resetInBackground();					
	}
}

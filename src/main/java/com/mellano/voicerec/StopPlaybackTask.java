package com.mellano.voicerec;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread and ends the owner's preview playback.
 */
public class StopPlaybackTask extends TimerTask {

	final AlarmMode2 owner;
	
	public StopPlaybackTask(AlarmMode2 alarmMode2) {
		super();
		this.owner = alarmMode2;
	}

	@Override
	public void run() {
		owner.stopPlayback();
	}

}

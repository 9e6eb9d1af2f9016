/*
 * Timer task that tells its AlarmsMode owner to stop playback when scheduled.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class StopPlaybackTask extends TimerTask {

	final AlarmsMode owner;
	
	public StopPlaybackTask(AlarmsMode alarmsMode) {
		super();
		this.owner = alarmsMode;
	}

	/**
	 * Runs on the scheduling Timer's background thread.
	 */
	@Override
	public void run() {
		owner.stopPlayback();
	}

}

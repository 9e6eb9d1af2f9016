/*
 * One step of the alarm volume ramp. While the alarm plays, it adds 0.05 and chains another step
 * below 0.96, so from 0.05 full volume 1.0 comes after 19 steps, about 28.5 s.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class VolumeRampTask extends TimerTask {
	final AlarmController alarm;

	public VolumeRampTask(AlarmController alarm) {
		this.alarm = alarm;
	}

	@Override
	public void run() {
		if (alarm.isPlaying && alarm.player != null) {
			alarm.volume += .05f;
			alarm.player.setVolume(alarm.volume, alarm.volume);
			if (alarm.volume < .96f) {
				alarm.scheduleVolumeRamp();
			}
		}
	}
}

/*
 * Timer task that winds down voice audio. Unless utterances are pending, it drops Bluetooth SCO
 * and audio focus and turns wake listening off. Once text-to-speech is idle, it re-arms the sleep
 * timer or sends "-1" when the service is not running.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class AudioStopTask extends TimerTask {
	final BackgroundService service;

	public AudioStopTask(BackgroundService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.pendingUtterances>0) {
			return;
		}
	    if (service.audioManager != null) {
	    	if (service.audioManager.isBluetoothScoOn()) {
	    		service.audioManager.stopBluetoothSco();
	    	}
	    	service.audioManager.abandonAudioFocus(BackgroundService.instance);
	    }

	    service.setWakeListening(false);
	    if (!service.isTtsSpeaking()) {
	    			// Checked again, since the count can change between the start of run and this
	    			// point.
	    			if (service.pendingUtterances > 0) {
	    				service.scheduleSleepTimer();
	    			} else {
	    		        if (!BackgroundService.isRunning) {
	    		        	service.sendTextMessage("-1");
	    		        }
	    			}
	    }
	}
}

/*
 * Timer task that, once the service's retry check passes, clears its paused flag and resumes wake
 * listening, first scheduling wake-off if the screen is off.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.os.PowerManager;

import java.util.TimerTask;

public class RestartListeningTask extends TimerTask {

    final BackgroundService service;

    public RestartListeningTask(BackgroundService service) {
        this.service = service;
    }

    public void run() {
        // Cleared first, so the service holds no timer reference even when the retry check ends
        // the run.
        service.wakeTimer = null;
        if (!service.checkWakeRetry())
            return;
        if (!((PowerManager) service.getSystemService(Context.POWER_SERVICE)).isScreenOn())
            service.scheduleWakeOff();
        service.speechPaused = false;
        service.resumeWakeListening();
    }
}

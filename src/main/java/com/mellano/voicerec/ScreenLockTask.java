/*
 * Timer task that, each time it fires, asks the BackgroundService it was built with to apply its
 * screen lock.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class ScreenLockTask extends TimerTask {

    final BackgroundService service;

    public ScreenLockTask(BackgroundService service) {
        this.service = service;
    }

    public void run() {
        // This runs on the Timer's thread each time the timer fires, not on the main thread.
        service.applyScreenLock();
    }
}

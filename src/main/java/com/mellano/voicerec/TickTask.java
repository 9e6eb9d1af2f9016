package com.mellano.voicerec;

import java.util.TimerTask;

public class TickTask extends TimerTask {

    final BackgroundService service;

    public TickTask(BackgroundService service) {
        this.service = service;
    }

    public void run() {
        // This runs on the Timer's thread each time the timer fires, not on the main thread.
        service.applyScreenLock();
    }
}

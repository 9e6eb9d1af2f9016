package com.mellano.voicerec;

/**
 * Casts locationMode to LocationMode; another type throws ClassCastException.
 */
class ActivityMain$46 implements Runnable {
    final ActivityMain activity;

    ActivityMain$46(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        ((LocationMode) this.activity.locationMode).processReminderQueue();
    }
}

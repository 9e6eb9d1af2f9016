/*
 * Small Runnable that lets the caller choose the thread for the reminder queue; it holds only the
 * activity.
 */
package com.mellano.voicerec;

/**
 * Runs locationMode.processReminderQueue().
 */
class ActivityMain$46 implements Runnable {
    final ActivityMain activity;

    ActivityMain$46(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        this.activity.locationMode.processReminderQueue();
    }
}

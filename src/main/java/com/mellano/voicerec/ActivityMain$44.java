/*
 * Small Runnable that lets the caller choose the thread for pending SMS work; it holds only the
 * activity.
 */
package com.mellano.voicerec;

/**
 * Runs smsMode.processPendingSms().
 */
class ActivityMain$44 implements Runnable {
    final ActivityMain activity;

    ActivityMain$44(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        this.activity.smsMode.processPendingSms();
    }
}

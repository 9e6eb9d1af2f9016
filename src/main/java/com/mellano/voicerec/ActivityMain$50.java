/*
 * Waits 30 seconds, ignoring interruption, then calls finish on the activity with no further
 * checks.
 */
package com.mellano.voicerec;

class ActivityMain$50 implements Runnable {
    final ActivityMain activity;

    ActivityMain$50(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(30000);
        } catch (Exception e) {
        }
        this.activity.finish();
    }
}

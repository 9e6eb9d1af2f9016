/*
 * Waits 20 seconds, ignoring interruption, then calls finish on the activity with no further
 * checks.
 */
package com.mellano.voicerec;

class ActivityMain$51 implements Runnable {
    final ActivityMain activity;

    ActivityMain$51(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(20000);
        } catch (Exception e) {
        }
        this.activity.finish();
    }
}

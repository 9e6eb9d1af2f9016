/*
 * Waits two seconds on its own thread, ignoring interruption, then calls refreshState on the
 * activity.
 */
package com.mellano.voicerec;

class ActivityMain$40 implements Runnable {
    final ActivityMain activity;

    ActivityMain$40(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        this.activity.refreshState();
    }
}

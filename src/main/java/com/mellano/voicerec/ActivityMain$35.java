/*
 * Resets the activity's recognizer when one exists; when the recognizer is null, the run does
 * nothing.
 */
package com.mellano.voicerec;

class ActivityMain$35 implements Runnable {
    final ActivityMain activity;

    ActivityMain$35(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        if (this.activity.recognizer != null) {
            this.activity.recognizer.reset();
        }
    }
}

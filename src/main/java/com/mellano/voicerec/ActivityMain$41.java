/*
 * Only while the static busy flag is set, resets the activity state and restarts listening;
 * otherwise it does nothing.
 */
package com.mellano.voicerec;

class ActivityMain$41 implements Runnable {
    final ActivityMain activity;

    ActivityMain$41(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        if (ActivityMain.busy) {
            this.activity.resetState();
            this.activity.restartListening();
        }
    }
}

/*
 * Calls setAudioRoute(false) on the activity each time it is run.
 */
package com.mellano.voicerec;

class ActivityMain$38 implements Runnable {
    final ActivityMain activity;

    ActivityMain$38(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        this.activity.setAudioRoute(false);
    }
}

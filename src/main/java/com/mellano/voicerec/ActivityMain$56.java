/*
 * Turns off keep-listening, then refreshes the view so that it shows the new state.
 */
package com.mellano.voicerec;

class ActivityMain$56 implements Runnable {

    final ActivityMain activity;

    ActivityMain$56(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        this.activity.setKeepListening(false);
        this.activity.refreshView();
    }
}

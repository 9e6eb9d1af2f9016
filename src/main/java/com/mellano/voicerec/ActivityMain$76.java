package com.mellano.voicerec;

/**
 * Sets the mic button to its idle icon.
 */
class ActivityMain$76 implements Runnable {

    final ActivityMain activity;

    ActivityMain$76(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        // micButton must already be set when this runs.
        this.activity.micButton.setImageResource(ResourceIds.micIdle);
    }
}

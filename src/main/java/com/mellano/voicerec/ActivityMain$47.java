package com.mellano.voicerec;

/**
 * Casts facebookMode to FacebookFeedMode; another type throws ClassCastException.
 */
class ActivityMain$47 implements Runnable {
    final ActivityMain activity;

    ActivityMain$47(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        ((FacebookFeedMode) this.activity.facebookMode).processPendingBundles();
    }
}

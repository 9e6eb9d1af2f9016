/*
 * Small Runnable that lets the caller choose the thread for pending bundles; it holds only the
 * activity.
 */
package com.mellano.voicerec;

/**
 * Runs facebookMode.processPendingBundles().
 */
class ActivityMain$47 implements Runnable {
    final ActivityMain activity;

    ActivityMain$47(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        this.activity.facebookMode.processPendingBundles();
    }
}

/*
 * Runs processPendingBundles on a new thread when the feed mode is created.
 */
package com.mellano.voicerec;

class StartupTask implements Runnable {
    private final FacebookFeedMode view;

    StartupTask(FacebookFeedMode viewArg) {
        view = viewArg;
    }

    @Override
    public void run() {
        view.processPendingBundles();
    }
}

/*
 * Small Runnable that lets the caller choose the thread for pending email work; it holds only the
 * activity.
 */
package com.mellano.voicerec;

/**
 * Runs emailMode.processPendingMessages().
 */
class ActivityMain$45 implements Runnable {
    final ActivityMain activity;

    ActivityMain$45(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        this.activity.emailMode.processPendingMessages();
    }
}

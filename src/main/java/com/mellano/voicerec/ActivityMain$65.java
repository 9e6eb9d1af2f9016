/*
 * Resets the recognizer, then clears stopRequested before startListening, so the new listening run
 * does not start with an earlier stop request still set.
 */
package com.mellano.voicerec;

/**
 * Resets the recognizer and starts listening again.
 */
class ActivityMain$65 implements Runnable {

    final ActivityMain activity;

    ActivityMain$65(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        this.activity.resetRecognizer();
        this.activity.stopRequested = false;
        this.activity.startListening();
    }
}

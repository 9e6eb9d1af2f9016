/*
 * Cancels the sleep timer when a follow-up is awaited, then resets the recognizer and clears
 * stopRequested. Listening restarts only if it is not already active and shouldRetryWakeUp returns
 * true. isListening is then set here after startListening.
 */
package com.mellano.voicerec;

/**
 * Resets the recognizer and restarts listening if it is not active.
 */
class ActivityMain$67 implements Runnable {

    final ActivityMain activity;

    ActivityMain$67(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        if (ActivityMain.awaitingFollowUp) {
            this.activity.cancelSleepTimer();
        }
        this.activity.resetRecognizer();
        this.activity.stopRequested = false;
        if (!ActivityMain.isListening && this.activity.shouldRetryWakeUp()) {
            this.activity.startListening();
            ActivityMain.isListening = true;
        }
    }
}

/*
 * Sets stopRequested before calling stopListening, so the flag is already true when the recognizer
 * stops. When speechRecognizer is null, only the flag is set.
 */
package com.mellano.voicerec;

/**
 * Requests a stop and stops the speech recognizer.
 */
class ActivityMain$63 implements Runnable {

    final ActivityMain activity;

    ActivityMain$63(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        this.activity.stopRequested = true;
        if (ActivityMain.speechRecognizer != null) {
            ActivityMain.speechRecognizer.stopListening();
        }
    }
}

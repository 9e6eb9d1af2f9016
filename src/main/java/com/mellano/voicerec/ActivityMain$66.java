/*
 * Acts only when follow-up is enabled, a follow-up is awaited and the session is not locked. If
 * listening is active, it requests a stop and waits up to 10 × 500 ms = 5 s for isListening to
 * clear. It then finishes the session.
 */
package com.mellano.voicerec;

/**
 * Stops listening if needed and finishes the current follow-up session.
 */
class ActivityMain$66 implements Runnable {

    final ActivityMain activity;

    ActivityMain$66(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        if (ActivityMain.followUpEnabled && ActivityMain.awaitingFollowUp && !this.activity.sessionLocked) {
            if (ActivityMain.isListening) {
                this.activity.stopRequested = true;
                this.activity.stopListening();
                int waitCount = 0;
                while (ActivityMain.isListening) {
                    if (waitCount >= 10) break;
                    waitCount++;
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }
                }
            }
            // These flags are cleared even if the wait above ran out with isListening still true.
            // isListening is forced false before finishSession.
            ActivityMain.awaitingFollowUp = false;
            ActivityMain.keepSession = false;
            this.activity.stopRequested = false;
            ActivityMain.isListening = false;
            this.activity.finishSession();
        }
    }
}

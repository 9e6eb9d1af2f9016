/*
 * A positive delay starts a follow-up period: the follow-up flags are set, a silence timer of
 * delaySeconds × 1000 is started (5 gives 5000), and a prompt is spoken. A zero or negative delay
 * only cancels the sleep timer if a follow-up is already awaited. Otherwise it posts a listening
 * restart to the UI thread when shouldRetryWakeUp allows.
 */
package com.mellano.voicerec;

/**
 * Starts a follow-up listening period, or restarts listening when none is requested.
 */
class ActivityMain$73 implements Runnable {

    private final int delaySeconds;
    final ActivityMain activity;

    ActivityMain$73(ActivityMain activity2, int i) {
        this.activity = activity2;
        this.delaySeconds = i;
    }

    public void run() {
        if (this.delaySeconds > 0) {
            ActivityMain.awaitingFollowUp = true;
            ActivityMain.idleListening = false;
            this.activity.followUpStarted = true;
            this.activity.startSilenceTimer(this.delaySeconds * 1000);
            this.activity.speakText("OK go ahead", 0);
            return;
        }
        if (ActivityMain.awaitingFollowUp) {
            this.activity.cancelSleepTimer();
            return;
        }
        if (this.activity.shouldRetryWakeUp()) {
            this.activity.runOnUiThread(new ActivityMain$73$1(this));
        }
    }
}

package com.mellano.voicerec;

import java.util.TimerTask;

/**
 * Timer task that refreshes the display on the UI
 * thread while a speech session exists and is not
 * active.
 */
public class PeriodicUiTask extends TimerTask {

    public PeriodicUiTask(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The timer thread must not touch views, so the refresh is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The session is checked when the posted code runs, not when the timer fired.
                if (ActivityMain.speechSession != null && !ActivityMain.speechSession.isActive()) {
                    activity.refreshDisplay();
                }
            }
        });
    }

    /** reference to the activity creating this instance */
    final ActivityMain activity;
}

/*
 * Timer task that calls resetAudioRouting on the main activity each time the timer fires it, on
 * the timer's thread.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class MainTimerTask extends TimerTask {
    final ActivityMain activity;
    public MainTimerTask(ActivityMain activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
          activity.resetAudioRouting();
    }
}

/*
 * Does nothing when the shared progress bar is null. Visibility 4 is View.INVISIBLE, so the bar
 * keeps its layout space.
 */
package com.mellano.voicerec;

/**
 * Hides the progress bar.
 */
class ActivityMain$57 implements Runnable {

    final ActivityMain activity;

    ActivityMain$57(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        if (ActivityMain.progressBar != null) {
            ActivityMain.progressBar.setVisibility(4);
        }
    }
}

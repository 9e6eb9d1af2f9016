/*
 * Makes the shared progress bar visible (0 is View.VISIBLE) and sets its progress to the value
 * captured at construction. Any exception, including one from a null progressBar, is caught and
 * ignored.
 */
package com.mellano.voicerec;

/**
 * Shows the progress bar and updates its progress.
 */
class ActivityMain$58 implements Runnable {

    private final int progress;
    final ActivityMain activity;

    ActivityMain$58(ActivityMain activity2, int i) {
        this.activity = activity2;
        this.progress = i;
    }

    public void run() {
        try {
            ActivityMain.progressBar.setVisibility(0);
            ActivityMain.progressBar.setProgress(this.progress);
        } catch (Exception e) {
        }
    }
}

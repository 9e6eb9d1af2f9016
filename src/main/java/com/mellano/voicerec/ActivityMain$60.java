/*
 * Hides the activity's overlay view. Any exception, including one from a null overlayView, is
 * caught and ignored.
 */
package com.mellano.voicerec;

class ActivityMain$60 implements Runnable {

    final ActivityMain activity;

    ActivityMain$60(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        try {
            this.activity.overlayView.hide();
        } catch (Exception e) {
        }
    }
}

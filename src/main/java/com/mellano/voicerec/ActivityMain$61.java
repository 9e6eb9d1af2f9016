package com.mellano.voicerec;

/**
 * Inner class for updating microphone button image.
 * Sets the mic button to the idle microphone icon.
 */
class ActivityMain$61 implements Runnable {

    final ActivityMain activity;

    ActivityMain$61(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        // Changes a view's image, so it must run on the UI thread.
        this.activity.micButton.setImageResource(ResourceIds.micIdle);
    }
}

/*
 * Looks up the mic button again on every run and stores the result in activity.micButton, so the
 * field becomes null if the view is not found. It then shows the active icon. Any exception, such
 * as a ClassCastException from a view that is not an ImageButton, is ignored.
 */
package com.mellano.voicerec;

import android.widget.ImageButton;

/**
 * Looks up the mic button and sets its active icon.
 */
class ActivityMain$74 implements Runnable {

    final ActivityMain activity;

    ActivityMain$74(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        try {
            this.activity.micButton = (ImageButton) this.activity.findViewById(ViewIds.micButton);
            if (this.activity.micButton != null) {
                this.activity.micButton.setImageResource(ResourceIds.micActive);
            }
        } catch (Exception e) {
        }
    }
}

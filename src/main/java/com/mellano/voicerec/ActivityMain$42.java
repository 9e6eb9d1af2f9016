/*
 * Looks the mic button up again, stores it in the activity's micButton field and shows
 * micProcessing on it. A missing view, or any exception, leaves the image unchanged.
 */
package com.mellano.voicerec;

import android.widget.ImageButton;

class ActivityMain$42 implements Runnable {
    final ActivityMain activity;

    ActivityMain$42(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        try {
            this.activity.micButton = (ImageButton) this.activity.findViewById(ViewIds.micButton);
            if (this.activity.micButton != null) {
                this.activity.micButton.setImageResource(ResourceIds.micProcessing);
            }
        } catch (Exception e) {
        }
    }
}

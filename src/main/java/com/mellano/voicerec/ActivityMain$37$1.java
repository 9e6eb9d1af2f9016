/*
 * Maps a state index to one of eight mic button images. It looks the button up again, then posts
 * the matching nested runnable to the button's own handler. Index 0 posts ActivityMain$37$1$1, and
 * so on up to index 7, which posts ActivityMain$37$1$8; for example, index 3 posts
 * ActivityMain$37$1$4, which shows micSpeaking.
 */
package com.mellano.voicerec;

import android.widget.ImageButton;

class ActivityMain$37$1 implements Runnable {
    final ActivityMain$37 owner;

    /**
     * State index taken from the message's arg1; only 0 to 7 select an image, and any other value
     * does nothing.
     */
    private final int index;

    ActivityMain$37$1(ActivityMain$37 o, int i) {
        super();
        this.owner = o;
        this.index = i;
    }

    @Override
    public void run() {
        // Any exception is swallowed, including the one from a null getHandler() result on a
        // detached view, so the image may stay unchanged.
        try {
            // Re-fetched on each run so the shared field tracks the current view; if the view is
            // missing, the field becomes null and nothing is posted.
            this.owner.activity.micButton = (ImageButton) this.owner.activity.findViewById(ViewIds.micButton);
            if (this.owner.activity.micButton != null) {
                if (this.index == 0) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$1(this));
                } else if (this.index == 1) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$2(this));
                } else if (this.index == 2) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$3(this));
                } else if (this.index == 3) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$4(this));
                } else if (this.index == 4) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$5(this));
                } else if (this.index == 5) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$6(this));
                } else if (this.index == 6) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$7(this));
                } else if (this.index == 7) {
                    this.owner.activity.micButton.getHandler().post(new ActivityMain$37$1$8(this));
                }
            }
        } catch (Exception e) {
        }
    }
}

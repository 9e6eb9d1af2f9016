/*
 * Sets the mic button image to micProcessing; ActivityMain$37$1 posts this for state index 2.
 */
package com.mellano.voicerec;

class ActivityMain$37$1$3 implements Runnable {
    final ActivityMain$37$1 owner;

    ActivityMain$37$1$3(ActivityMain$37$1 o) {
        super();
        this.owner = o;
    }

    @Override
    public void run() {
        this.owner.owner.activity.micButton.setImageResource(ResourceIds.micProcessing);
    }
}

/*
 * Sets the mic button image to micReady; ActivityMain$39 posts this through the button's handler.
 */
package com.mellano.voicerec;

class ActivityMain$39$1 implements Runnable {
    final ActivityMain$39 owner;

    ActivityMain$39$1(ActivityMain$39 o) {
        super();
        this.owner = o;
    }

    @Override
    public void run() {
        this.owner.activity.micButton.setImageResource(ResourceIds.micReady);
    }
}

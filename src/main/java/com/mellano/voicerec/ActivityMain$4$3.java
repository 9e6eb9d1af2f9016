/*
 * Restores the evaOpen image after a blink; ActivityMain$4 posts it through the view's handler 50
 * ms after the blink.
 */
package com.mellano.voicerec;

import android.widget.ImageView;

class ActivityMain$4$3 implements Runnable {
    final ActivityMain$4 owner;
    private final ImageView view;

    ActivityMain$4$3(ActivityMain$4 o, ImageView v) {
        super();
        this.owner = o;
        this.view = v;
    }

    @Override
    public void run() {
        this.view.setImageResource(ResourceIds.evaOpen);
    }
}

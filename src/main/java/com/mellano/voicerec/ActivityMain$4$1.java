/*
 * Shows the evaBlink image on the given view; ActivityMain$4 posts it through the view's handler
 * to start a blink.
 */
package com.mellano.voicerec;

import android.widget.ImageView;

class ActivityMain$4$1 implements Runnable {
    final ActivityMain$4 owner;
    private final ImageView view;

    ActivityMain$4$1(ActivityMain$4 o, ImageView v) {
        super();
        this.owner = o;
        this.view = v;
    }

    @Override
    public void run() {
        this.view.setImageResource(ResourceIds.evaBlink);
    }
}

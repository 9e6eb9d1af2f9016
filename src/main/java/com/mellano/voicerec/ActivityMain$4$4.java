/*
 * Restores evaOpen like ActivityMain$4$3, but ActivityMain$4 sends it with runOnUiThread when the
 * view had no handler.
 */
package com.mellano.voicerec;

import android.widget.ImageView;

class ActivityMain$4$4 implements Runnable {
    final ActivityMain$4 owner;
    private final ImageView view;

    ActivityMain$4$4(ActivityMain$4 o, ImageView v) {
        super();
        this.owner = o;
        this.view = v;
    }

    @Override
    public void run() {
        this.view.setImageResource(ResourceIds.evaOpen);
    }
}

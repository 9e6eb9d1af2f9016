/*
 * Shows the messages with the timeout and keep-open flag captured at construction. It then looks
 * up the mic button again and schedules the idle icon, and sets the listening state to false. The
 * icon change is posted rather than done directly, so it may run after setListeningState. If the
 * button is not found, no icon change is scheduled, but the listening state is still reset.
 */
package com.mellano.voicerec;

import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Shows the given messages, resets the mic button icon and the listening state.
 */
class ActivityMain$75 implements Runnable {

    private final boolean keepOpen;
    private final ArrayList messages;
    private final int timeout;
    final ActivityMain activity;

    ActivityMain$75(ActivityMain activity2, int timeout2, ArrayList arrayList, boolean z) {
        this.activity = activity2;
        this.timeout = timeout2;
        this.messages = arrayList;
        this.keepOpen = z;
    }

    public void run() {
        this.activity.showMessages(this.timeout, this.messages, this.keepOpen);
        this.activity.micButton = (ImageButton) this.activity.findViewById(ViewIds.micButton);
        if (this.activity.micButton != null) {
            // getHandler is null while the view is not attached to a window, so runOnUiThread is
            // used instead of the view's handler.
            if (this.activity.micButton.getHandler() == null) {
                this.activity.runOnUiThread(new ActivityMain$75$1(this));
            } else {
                this.activity.micButton.getHandler().post(new ActivityMain$75$2(this));
            }
        }
        this.activity.setListeningState(false);
    }
}

/*
 * Clears the processing state and then shows the list captured at construction, passing 10000 and
 * false. The list is kept by reference and passed as is.
 */
package com.mellano.voicerec;

import java.util.ArrayList;

/**
 * Shows the given messages.
 */
class ActivityMain$69 implements Runnable {

    final ActivityMain activity;
    private final ArrayList messages;

    ActivityMain$69(ActivityMain activity2, ArrayList arrayList) {
        this.activity = activity2;
        this.messages = arrayList;
    }

    public void run() {
        this.activity.setProcessing(false);
        this.activity.showMessages(10000, this.messages, false);
    }
}

/*
 * Creates uiHandler bound to the Looper of the thread that runs it. On a thread without a Looper,
 * the exception is swallowed and the field is left unchanged.
 */
package com.mellano.voicerec;

import android.os.Handler;

class ActivityMain$5 implements Runnable {
    final ActivityMain activity;

    ActivityMain$5(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        try {
            this.activity.uiHandler = new Handler();
        } catch (Exception e) {
        }
    }
}

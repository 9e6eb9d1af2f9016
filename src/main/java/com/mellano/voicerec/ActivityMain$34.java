/*
 * Background task that waits half a second and then, unless the activity is destroyed, leaves car
 * mode and queues a UI-thread resume of listening.
 */
package com.mellano.voicerec;

class ActivityMain$34 implements Runnable {
    final ActivityMain activity;

    ActivityMain$34(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        // Checked after the sleep so that a destroyed activity gets no further calls; an
        // interrupted sleep still reaches this check.
        if (!ActivityMain.destroyed) {
            if (this.activity.isInCarMode()) {
                this.activity.setInCarMode(false);
                this.activity.setBluetoothA2dp(true);
            }
            this.activity.runOnUiThread(new ActivityMain$34$1(this));
        }
    }
}

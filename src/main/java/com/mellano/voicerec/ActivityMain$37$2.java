/*
 * Delayed check run on its own thread. After one second, if the activity is neither busy nor has
 * the mic open, it clears micOpen, waitingForResult and busy and ends the session.
 */
package com.mellano.voicerec;

class ActivityMain$37$2 implements Runnable {
    final ActivityMain$37 owner;

    ActivityMain$37$2(ActivityMain$37 o) {
        super();
        this.owner = o;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        // Re-checked after the delay, so a session that became busy or reopened the mic in the
        // meantime is left running.
        if (!ActivityMain.busy && !ActivityMain.micOpen) {
            ActivityMain.micOpen = false;
            this.owner.activity.waitingForResult = false;
            ActivityMain.busy = false;
            ActivityMain.instance.endSession();
        }
    }
}

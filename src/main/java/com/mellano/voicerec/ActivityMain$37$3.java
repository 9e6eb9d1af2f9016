/*
 * Calls restartListening on the activity; the message handler starts it on a new thread.
 */
package com.mellano.voicerec;

class ActivityMain$37$3 implements Runnable {
    final ActivityMain$37 owner;

    ActivityMain$37$3(ActivityMain$37 o) {
        super();
        this.owner = o;
    }

    @Override
    public void run() {
        this.owner.activity.restartListening();
    }
}

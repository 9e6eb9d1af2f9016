/*
 * Runnable posted to the UI thread that makes the activity resume listening.
 */
package com.mellano.voicerec;

class ActivityMain$34$1 implements Runnable {
    final ActivityMain$34 owner;

    ActivityMain$34$1(ActivityMain$34 o) {
        super();
        this.owner = o;
    }

    @Override
    public void run() {
        this.owner.activity.resumeListening();
    }
}

package com.mellano.voicerec;

/**
 * Casts emailMode to EmailReadMode; another type throws ClassCastException.
 */
class ActivityMain$45 implements Runnable {
    final ActivityMain activity;

    ActivityMain$45(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        ((EmailReadMode) this.activity.emailMode).processPendingMessages();
    }
}

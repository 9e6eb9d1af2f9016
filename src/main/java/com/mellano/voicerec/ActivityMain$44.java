package com.mellano.voicerec;

/**
 * Casts smsMode to SmsMode; another type throws ClassCastException.
 */
class ActivityMain$44 implements Runnable {
    final ActivityMain activity;

    ActivityMain$44(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        ((SmsMode) this.activity.smsMode).processPendingSms();
    }
}

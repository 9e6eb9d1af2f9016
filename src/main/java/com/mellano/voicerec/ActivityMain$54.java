package com.mellano.voicerec;

class ActivityMain$54 implements Runnable {

    final ActivityMain activity;

    ActivityMain$54(ActivityMain activity2) {
        this.activity = activity2;
    }

    /**
     * Needs locationMode to exist. If modes were not created, this call throws.
     */
    public void run() {
        this.activity.locationMode.processReminderQueue();
    }
}

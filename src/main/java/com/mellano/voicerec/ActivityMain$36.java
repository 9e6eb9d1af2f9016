/*
 * If car mode is on, turns it off and calls setBluetoothA2dp(true) before opening the settings
 * menu, so settings never open with car mode still set.
 */
package com.mellano.voicerec;

class ActivityMain$36 implements Runnable {
    final ActivityMain activity;

    ActivityMain$36(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        if (this.activity.isInCarMode()) {
            this.activity.setInCarMode(false);
            this.activity.setBluetoothA2dp(true);
        }
        this.activity.settingsMode.showSettingsMenu();
    }
}

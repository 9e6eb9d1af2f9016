/*
 * Timer task that, while the screen is off and the stored ScreenLockState is Off, sets the
 * service's keyguard-disabled state on and then straight back off.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.os.PowerManager;

import java.util.TimerTask;

public class ScreenOffCheckTask extends TimerTask {

    final BackgroundService service;

    public ScreenOffCheckTask(BackgroundService service) {
        this.service = service;
    }

    public void run() {
        if (!((PowerManager) service.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            // Creates the shared settings store on first use, from the static service instance.
            if (BackgroundService.settings == null)
                BackgroundService.settings = new SettingsStore(BackgroundService.instance);
            String s = BackgroundService.settings.getValue("ScreenLockState", true);
            if (s != null && s.equals("Off")) {
                service.setKeyguardDisabled(true);
                service.setKeyguardDisabled(false);
            }
        }
    }
}

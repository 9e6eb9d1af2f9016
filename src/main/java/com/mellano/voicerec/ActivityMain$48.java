/*
 * Connection to the background service. On connect it wraps the binder, and only if that gives a
 * non-null interface does it mark the service bound, set the volume to 100, update the proximity
 * sensors, register the activity callback and set the ready flags. On disconnect it drops the
 * interface and clears serviceBound.
 */
package com.mellano.voicerec;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ActivityMain$48 implements ServiceConnection {
    final ActivityMain activity;

    ActivityMain$48(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.backgroundService = BackgroundServiceStub.asInterface(service);
        if (this.activity.backgroundService != null) {
            ActivityMain.serviceBound = true;
            this.activity.updateVolume(100);
            if (this.activity.proximityMonitor != null) {
                this.activity.proximityMonitor.updateSensors(true);
            }
            this.activity.setProcessing(false);
            try {
                // A failing registerCallback is swallowed; serviceConnected is still set
                // afterwards.
                this.activity.backgroundService.registerCallback(this.activity.callback);
            } catch (Exception e) {
            }
            this.activity.serviceConnected = true;
            this.activity.setReady(false);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the interface and serviceBound are cleared; serviceConnected keeps its value.
        this.activity.backgroundService = null;
        ActivityMain.serviceBound = false;
    }
}

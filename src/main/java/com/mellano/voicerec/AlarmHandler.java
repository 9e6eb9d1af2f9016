/*
 * Runs AlarmController's delayed messages on the controller's looper thread. A timeout (1000)
 * notifies the listener and snoozes or dismisses the alarm. A start request (1001) wakes the
 * screen over the lock screen and starts the alarm, with the Context in obj and the notification
 * id in arg1.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class AlarmHandler extends Handler {
    final AlarmController controller;
    
	AlarmHandler(AlarmController controller) {
	    this.controller = controller;
    }

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1000: // MSG_TIMEOUT:
		    if (controller.listener != null) {
		        controller.listener.onTick();
		    }
		    // The old count is tested, so the timeouts that see 0 to 3 snooze and the fifth,
		    // seeing 4, dismisses.
		    int snoozes = controller.snoozeCount++;
		    if (snoozes < 4) {
		        controller.stopAlarm(controller.activity, true);
		    } else {
		        controller.stopAlarm(controller.activity, false);
		    }
			break;
		case 1001: // MSG_START_ALARM:
	  		controller.activity.acquireScreenLock();
            controller.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            controller.startAlarm((Context)msg.obj, msg.arg1);
			break;
		}
	}
}

/*
 * Timer task that turns wake-up mode off. It stores "WakeUpMode" as Off, posts a message to the
 * service handler, disables wake mode and sets wakeOnScreenPending. It does nothing while
 * WakeModeOnPowerConnected is On and power is connected.
 */
package com.mellano.voicerec;

import android.os.Message;

import java.util.TimerTask;

public class WakeModeResetTask extends TimerTask {
	 final BackgroundService service;

	 public WakeModeResetTask(final BackgroundService service)
	 {
	     this.service=service;
	 }
	 
	 public void run() {
	 	  String pc=BackgroundService.settings.getValue("WakeModeOnPowerConnected", true);
	 	  if(pc!=null && pc.equals("On")) {
	 	    if(service.powerConnectedFlag) return;
	      }
		 BackgroundService.settings.storeValue("WakeUpMode", "Off");
		 Message msg=new Message();
		 msg.arg1=3;
		 msg.what=8;
		 service.messageHandler.sendMessage(msg);
		 service.setWakeMode(false);
		 service.wakeOnScreenPending=true;
	 }
}

/*
 * Tracks screen-off and screen-on broadcasts, telling the ProximityMonitor first and then
 * recording the state that isScreenOn reports. User-present broadcasts change nothing.
 */
package com.mellano.voicerec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {
	
	ProximityMonitor listener;
	/**
	 * Starts true on the assumption that the screen is on when this receiver is registered.
	 */
	boolean screenOn=true;
	
	public ScreenReceiver(ProximityMonitor listener)
	{
		this.listener=listener;
	}
	
	public boolean isScreenOn() { return(screenOn); }
	
	public void onReceive(Context context, Intent intent) {
	   if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		  if(listener!=null)
		    listener.onScreenOff();
		  screenOn=false;
	   } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		   if(listener!=null)
		     listener.onScreenOn();
		   screenOn=true;
	   } else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
		  
	   }
  }

}

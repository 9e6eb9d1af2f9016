/*
 * Broadcast receiver that hands the list of friends' birthdays to the running command processor so
 * they can be announced. onReceive stores the context, intent, settings and debug flag in fields,
 * then runs deliverFacebookReminders on a new thread. That method returns early unless announcing
 * is enabled and there are birthdays. Otherwise it wakes the screen with a wake lock, starts the
 * background service if it is not up, and polls for
 * BackgroundService.commandProcessor.facebookFeedMode before passing it the list. The wake lock is
 * released 60 s later on a separate thread. Failure is reported by logToSmsRec.
 */
package com.mellano.voicerec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.ArrayList;

public class FacebookReminderReceiver extends BroadcastReceiver 
{
	
	/**
	 * Set by onReceive before the worker thread starts, then read by that thread.
	 */
	Context context;
	Intent  intent;
	boolean smsEnabled;

	final void deliverFacebookReminders()
	{		
		boolean shouldAnnounce = false;
		
		// A missing setting or "No" means no announcement; any other value enables it.
		String facebookBirthdayTimePref = settings.getSetting("FacebookBirthdayAnnounce");
		
		if (facebookBirthdayTimePref != null)
		{	
			if (!facebookBirthdayTimePref.equals("No"))
			{
				shouldAnnounce = true;
			}
		}
		
		if (!shouldAnnounce) return;
		
		FacebookFriendManager fbf = new FacebookFriendManager(context);
		ArrayList birthdays = fbf.getBirthdays();
		
		// An empty list returns before any wake lock is taken.
		if (birthdays.size() == 0) return;
		
		WakeLock wl              = null;
		PowerManager pm          = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the tag is
        // this class's name.
        if (pm != null) wl       = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
        if (wl != null) wl.acquire();
        
        final WakeLock finalWakeLock = wl;
        
        intent.getExtras();
        
        // If the service is not up, it is started and given a fixed 5 s head start.
        if (BackgroundService.commandProcessor == null || BackgroundService.instance == null)
		{
			Intent svc = new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(context.getPackageName());
			context.startService(svc);
			try{Thread.sleep(5000);}catch(Exception whatever){}
		}
		
        // wait up to 100 seconds for the command processor to become available
        int i = 0;
		// The body runs at most 100 times, one second apart, until the feed mode exists and takes
		// the birthday list.
		while (i++ < 100)
    	{
        	if (BackgroundService.commandProcessor != null && BackgroundService.commandProcessor.facebookFeedMode != null)
			{	
        		FacebookFeedMode feed = (FacebookFeedMode)BackgroundService.commandProcessor.facebookFeedMode;
	    		
				feed.setBirthdayList(birthdays);			
				break;
			}
        	try{Thread.sleep(1000);}catch(Exception whatever){}
		}
  
		if (i >= 100)
		{
			logToSmsRec("Failed to deliver message to SMSRec");
		}
		
		// The lock is held for another 60 s after delivery or failure; a separate thread releases
		// it so this one can finish.
		if (wl != null)
        {
        	Thread t = new Thread( new Runnable(){
				
				@Override
				public void run() {
					try{Thread.sleep(60000);}catch(Exception whatever){}
					finalWakeLock.release();
				 } 		
			} );
        	t.start();
        }
		
	}
	
	/**
	 * Starts the service if needed, then speaks the message with an "SMSRec>" prefix. It speaks
	 * only when the debug setting is on and the service instance exists.
	 */
	private void logToSmsRec(String msg)
	{
		if (BackgroundService.commandProcessor == null || BackgroundService.instance == null)
		{
			Intent svc = new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(context.getPackageName());
			context.startService(svc);
			try{Thread.sleep(5000);}catch(Exception whatever){}
		}
		
		if (smsEnabled && BackgroundService.instance != null)
		{
			BackgroundService.instance.speakText("SMSRec>"+msg);
		}
	}
	
	
	SettingsStore settings;
	
	/**
	 * Delivery sleeps for many seconds, so it runs on a new thread and onReceive returns at once.
	 */
	public void onReceive(Context _context, Intent _intent) 
	{
		this.context = _context;
		this.intent  = _intent;
		settings = new SettingsStore(context);
		smsEnabled = settings.isDebugEnabled();
		Thread t = new Thread(new Runnable()
		{
			public void run() 
			{
				deliverFacebookReminders();
			}
		});
		t.start();
	}
}

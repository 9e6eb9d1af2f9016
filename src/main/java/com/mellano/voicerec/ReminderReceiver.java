package com.mellano.voicerec;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.ArrayList;

/**
 * Handles a reminder alarm. It wakes the screen, runs an Action reminder's command directly when
 * allowed, and otherwise opens ActivityMain with the reminder extras.
 */
public class ReminderReceiver extends BroadcastReceiver {

	static int sequenceNumber = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
	    final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wl = null;

	    if (pm != null)
	    	wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName());
	    
	    if (wl != null)
	    	wl.acquire();
	    
	    Bundle b = intent.getExtras();
	    
		SettingsStore s = new SettingsStore(context);
		
		String notify = s.getValue("NotifyTimeCommands", true);
		
		CalendarProvider p = new CalendarProvider(context);
		
		// The sequence is persisted, and an unset value (0) becomes 1. With 5 stored, this
		// reminder is stamped 5 and 6 is saved.
		sequenceNumber = s.getInt("reminderSeqNum");
		
		if (sequenceNumber == 0) sequenceNumber = 1;
		b.putInt("ReminderSeqNum", sequenceNumber++);
		s.storeInt("reminderSeqNum", sequenceNumber);
		
		// The wait for the service below runs on its own thread: the service can only start on
		// the main thread once this method has returned.
		final PendingResult pending = goAsync();
		new Thread(new Runnable() {
		public void run() {
		// Get the real event, we need its action if there is one.
		boolean proccessed = false;
		int evId = b.getInt("reminderRecNum");
	    String evIdStr = b.getString("reminderRecNumString");
		// The string id, when present, is used instead of the int id.
		ArrayList<CalendarEvent> evs = p.query(null, ((evIdStr == null) ? Integer.toString(evId) : evIdStr), 1);
		if (evs.size() == 1) {
			
			CalendarEvent ev  = evs.get(0);
			
			if (ev.eventType != null && ev.eventType.equals("Action")) {
				// Action reminders are processed here directly when time command notifications are turned off.
				if (notify != null && notify.equals("Off")) {
					String command = ev.description.toLowerCase();
	
					// Starts the service and gives it five seconds before polling.
					if (BackgroundService.commandProcessor == null || BackgroundService.instance == null) {
						context.startService(new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(context.getPackageName()));
						
						try {
							Thread.sleep(5000);
						} catch (Exception e) {}
					}
					
					// Wait up to 100 seconds for the background service to start and process the command
					for (int i = 0; i < 100; i++) {
						if (BackgroundService.commandProcessor != null) {
							
							// The flag is set before the command is handed over and cleared again
							// if the command was not handled.
							BackgroundService.instance.ignoreNextMessage = true;
							ArrayList<String> words = new ArrayList();
							words.add(command);
							if (BackgroundService.instance.handleEnableDisable(words)) {
								// For one time event, if no repeat rule is associated with the event, delete the reminder.
								if (ev.recurrence == null || ev.recurrence.equals(""))
									p.deleteEvent(ev, "_id = ?", new String[] { ev.id } );
								proccessed = true;
							} else {
								BackgroundService.instance.ignoreNextMessage = false;
							}
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {}
					} 
				}
			}
		} 
		
		// Every reminder not handled above, including all non-Action ones, opens the main
		// activity. NEW_TASK is required when starting from a receiver context; CLEAR_TOP with
		// SINGLE_TOP reuses a running instance.
		if (!proccessed) {
			String cls = context.getPackageName() + ".ActivityMain";
	        Intent notificationIntent;
	
	        notificationIntent = new Intent(Intent.ACTION_MAIN);
	        notificationIntent.setComponent(new ComponentName(context.getPackageName(), cls));
	        notificationIntent.putExtras(b);

	        notificationIntent.addFlags(
	            Intent.FLAG_ACTIVITY_CLEAR_TOP |
	            Intent.FLAG_ACTIVITY_SINGLE_TOP |
	            Intent.FLAG_ACTIVITY_NEW_TASK
	        );
	        context.startActivity( notificationIntent );
		}
		pending.finish();
		}
		}).start();
		
		// We don't release right now because we want to give screen a chance to come on
		if (wl != null) (new Thread(new ReminderReceiver$1(this, wl))).start(); 
	}
}

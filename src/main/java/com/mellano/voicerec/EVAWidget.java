/*
 * Drives a home-screen widget showing a status summary, the next upcoming reminder and a blinking
 * indicator. onUpdate stores its arguments in static fields, then builds one RemoteViews per
 * widget id on a new thread. Each view gets a background choice, tap actions and two status lines
 * read from SettingsStore, plus a reminder label and time. The first update after enabling also
 * starts a watcher thread that registers a ScreenReceiver and flashes blinkView on the last
 * updated widget while the screen is on. onDisabled unregisters the receiver and increments
 * watcherRun so the watcher's loop stops. firstTime keeps a second watcher from starting while one
 * runs.
 */
package com.mellano.voicerec;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class EVAWidget extends AppWidgetProvider
{ 
	/**
	 * Set to the provider object that most recently ran onUpdate.
	 */
	public static EVAWidget Widget = null;
	
	/**
	 * Created and registered by the watcher thread; the loop polls isScreenOn on it, and
	 * onDisabled unregisters it.
	 */
	public static ScreenReceiver screenReceiver;
	 /**
	  * True once a watcher thread has been started. onEnabled, onDisabled or a failure inside the
	  * watcher clears it, so that a later update starts a new watcher.
	  */
	 static boolean firstTime = false;
	 /**
	  * Changed on disable so that a running watcher loop ends.
	  */
	 static volatile int watcherRun = 0;
	 public static HistoryDbHelper historyAcc;
	 /**
	  * Whether the watcher's last pass saw the screen on. While false, each update shows
	  * blinkView, and the next screen-on pass waits only 1 s before flashing.
	  */
	 static boolean wasOn = false;	
	 /**
	  * Picks the random wait between blinks.
	  */
	 public static final Random RANDOM = new Random();
	 /**
	  * Created by the worker thread the first time it is needed, then shared by later updates.
	  */
	 public static SettingsStore currentState;
	 /**
	  * Last non-null values passed to onUpdate; a later call with null arguments reuses them.
	  */
	 public static AppWidgetManager appWidgetManager;
	 public static Context context;
	 public static int[] appWidgetIds;
	 
	/**
	 * Returns the first entry, in returned order, dated more than 5 s ahead whose type is neither
	 * "Alarm" nor "Action". Failing that, it returns the first such "Alarm", or null if there is
	 * none. Each entry needs a non-null date.
	 */
	public Reminder getNextReminder(Context context)
	{
		CalendarProvider provider = new CalendarProvider(context);
    	List <Reminder> reminders = provider.getReminders(null,null,50);
    	Reminder reminder = null;
    	Reminder nextAlarm = null;
    	Date now = new Date();
    	long l = now.getTime() + 5000;
    	
    	for (Iterator <Reminder> i = reminders.iterator();i.hasNext();)
    	{
    		reminder = i.next();
    		
    		if (reminder.date.getTime() <= l) continue;
    		
    		// alarms and actions are skipped; the first alarm is kept as a fallback
    		if (reminder.type != null && (reminder.type.equals("Alarm") ||  reminder.type.equals("Action")))
    		{
    			if (nextAlarm == null && reminder.type.equals("Alarm")) nextAlarm = reminder;
    			continue;
    		}
    		
    		return reminder;
    	}
    	
    	return nextAlarm;
    }
   
 	/**
 	 * The receiver is registered on the application context, so it is unregistered there; an
 	 * exception from unregistering one that is not registered is swallowed.
 	 */
 	public void onDisabled(final Context context) 
 	{
 		
 		if (screenReceiver != null)
 		{
 			try
 			{
 				context.getApplicationContext().unregisterReceiver(screenReceiver);
 			}catch(Exception ignore){}
 		}
 		
 		// The watcher captured the old value, so its loop condition fails after its current sleep,
 		// at most 15 s later.
 		watcherRun++;
 		firstTime = false;
 		super.onDisabled(context);
	}
 	
 	public void onEnabled(final Context context) 
 	{
		// Only clears the flag; the watcher itself starts on the next onUpdate.
		firstTime = false;
		
	}
	
    @Override
    public void onUpdate(Context context, AppWidgetManager _appWidgetManager, int[] _appWidgetIds)
    {
    	Context _context = context;
    	 
    	// Each null argument falls back to what the previous call stored.
    	if (_context == null) _context = EVAWidget.context;
    	
    	AppWidgetManager __appWidgetManager = _appWidgetManager;
    	
    	if (__appWidgetManager == null) __appWidgetManager = appWidgetManager;
    	
    	int[] __appWidgetIds = _appWidgetIds;
		
		if (__appWidgetIds == null) __appWidgetIds = appWidgetIds;
		EVAWidget.Widget = this;
		EVAWidget.context = _context;
		EVAWidget.appWidgetManager = __appWidgetManager;
		EVAWidget.appWidgetIds = __appWidgetIds;
		 // Read from the static that was just set, so it equals the local appWidgetIds.length.
		 final int length = appWidgetIds.length;
		 final Context resolvedContext 			   = _context;
		 final AppWidgetManager appWidgetManager   = __appWidgetManager ;
		 final int[]            appWidgetIds        = __appWidgetIds;
		 
		 // The settings and calendar queries run on this new thread, so onUpdate returns at once.
		 Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					
					int i = 0;
					for (i=0;i<length;i++)
					{
						int appWidgetId =  appWidgetIds[i];
						String class1 = resolvedContext.getPackageName()+".ActivityMain";
						Intent intent = new Intent("android.intent.action.MAIN");
						intent.setComponent(new ComponentName(resolvedContext.getPackageName(),class1));
						// Request code 0 and flags 0 give every widget id the same launch
						// PendingIntent.
						PendingIntent pi = android.app.PendingIntent.getActivity(resolvedContext, 0, intent, 0);
						Intent activeIntent = new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(resolvedContext.getPackageName());
						Bundle args = new Bundle();
						args.putInt("WakeModeStateToggle", 1);
						activeIntent.putExtras(args);
						// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the
						// WakeModeStateToggle=1 extra.
						PendingIntent pbi = android.app.PendingIntent.getService(resolvedContext, 0, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
						RemoteViews views = new RemoteViews(resolvedContext.getPackageName(), R.layout.evawidget_layout);
						views.setOnClickPendingIntent(R.id.imageA, pi);
						
						if (historyAcc == null)
						{
							historyAcc = new HistoryDbHelper(resolvedContext);
						}
						
						if (currentState == null)
						{
							currentState = new SettingsStore(resolvedContext);
						}
						
						String background = currentState.getSetting("WidgetBackground");
						
						// A missing setting or "Red" shows im1; any other value shows im2 instead.
						if (background == null || background.equals("Red"))
						{
							views.setViewVisibility(R.id.im1, View.VISIBLE);
							views.setViewVisibility(R.id.im2, View.INVISIBLE);
						}else
						{
							views.setViewVisibility(R.id.im1, View.INVISIBLE);
							views.setViewVisibility(R.id.im2, View.VISIBLE);
						}
						
						String left = currentState.getSetting("WidgetLeftTapWake");
						
						// A missing setting or "On" sends imageB taps to the service toggle;
						// otherwise imageB opens the main activity.
						if (left == null || left.equals("On"))
						{
							views.setOnClickPendingIntent(R.id.imageB, pbi);
						}else
						{
							views.setOnClickPendingIntent(R.id.imageB, pi);
						}
						
						// For example, shake on with sensitivity 3 and lock state "Off" gives
						// "Shake On, Sensitivity 3, Unlocked ". A missing lock state adds nothing.
						String status1 = "Shake ";
			    		    		
			    		if (currentState.isShakeActivityOn())
						{	
			    			status1 += "On";
			    			status1 += ", Sensitivity ";
							status1 += Integer.toString(currentState.getShakeSensitivity());
						}else
						{	
							status1 += "Off";
						}
			    		
			    		String lockState = currentState.getSetting("ScreenLockState");

						// Any stored value other than "Off" is shown as Locked.
						if (lockState != null) if (lockState.equals("Off")) status1 += ", Unlocked "; else status1 += ", Locked ";
			    		
			    		// startsWith is called on the result, so getSMSMessages must not return
			    		// null. Values starting with "SpeakSoftly" show as "Whisper", values
			    		// starting with "Notify" as "Notify", and other values as stored.
			    		String smsStatus = currentState.getSMSMessages();
			    		
			    		if (smsStatus.startsWith("SpeakSoftly")) smsStatus = "Whisper";
			    		if (smsStatus.startsWith("Notify")) smsStatus = "Notify";
			    		
			    		
			    		// Produces text such as "Whisper Texts, " followed by the inbound-call
			    		// value and " Calls ".
			    		String status2 = smsStatus+" Texts, ";
			    		
			    		String inboundCallStatus = currentState.getInboundCalls();
			    		
			    		status2 += inboundCallStatus;
			    		
			    		status2 += " Calls ";
			    		
						// The status lines use values read before this reload.
						currentState.reloadProfile();
						views.setTextViewText(R.id.statusLine1, status1); 
						views.setTextViewText(R.id.statusLine2, status2); 
						
						Reminder reminder = getNextReminder(resolvedContext);
						
						String reminderPart2 = "";
						
						if (reminder == null)
						{
							views.setTextViewText(R.id.reminderText, "No Reminders "); 
							views.setTextViewText(R.id.reminderTime,"");
						}else
						{
							String reminderPart1 = "";
							
							// The label is the description if non-empty, else the type. It is
							// prefixed by the type unless the type equals the label or is
							// "Reminder". Line breaks become ". ".
							if (reminder.description != null && !reminder.description.equals(""))
							{
								reminderPart1 = reminder.description;
							}else
							{
								reminderPart1 = reminder.type;
							}
							
							if (reminderPart1 == null) reminderPart1 = "";
							
							if (reminder.type != null && !reminder.type.equals(reminderPart1) && !reminder.type.equals("Reminder")) reminderPart1 = reminder.type + " : " + reminderPart1;
							
							reminderPart1 = reminderPart1.replace("\n\r",". ").replace("\n",". ").replace("\r",". ");
							
							reminderPart1 = FormatUtils.cleanText(reminderPart1);
							
							// The label and time go to separate text views in this layout.
							views.setTextViewText(R.id.reminderText, reminderPart1 + " ");
							
							// All-day entries show the date plus "All Day". Others show the date
							// with a 12-hour time. A null date leaves reminderTime unset.
							if (reminder.allDay == 1)
							{
								reminderPart2 = FormatUtils.formatDate(reminder.date,"EEE MMM dd") + " ";
								reminderPart2 += "All Day ";
								views.setTextViewText(R.id.reminderTime, reminderPart2);
							}else
							{
								if (reminder.date != null)
								{
									reminderPart2 = FormatUtils.formatDate(reminder.date,"EEE MMM dd hh:mm a") + " ";
									views.setTextViewText(R.id.reminderTime, reminderPart2);
								}
							}
							
						}
						
						// While the watcher considers the screen off, every update shows blinkView
						// steadily.
						if (!wasOn) views.setViewVisibility(R.id.blinkView, View.VISIBLE);
						
						appWidgetManager.updateAppWidget(appWidgetId, views);
						
						EVAWidget.this.lastAppWidgetId = appWidgetId;
					}
					// Starts the watcher only on the first update after enable, disable or a
					// watcher failure.
					if (!firstTime)
					{
						firstTime = true;
						final Context _context = resolvedContext;
						// The watcher animates only this id, the last one in this update's array.
						// _run records the generation that onDisabled later invalidates.
						final int _lastId = lastAppWidgetId;
						final int _run = watcherRun;
						
						Thread thread = new Thread(new Runnable(){
							@Override
							public void run() {
								try
								{
									// Registered on the application context so it outlives this
									// provider object.
									screenReceiver = new ScreenReceiver(null);
									IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
									filter.addAction(Intent.ACTION_SCREEN_OFF);
									filter.addAction(Intent.ACTION_USER_PRESENT);
									_context.getApplicationContext().registerReceiver(screenReceiver,filter);
									// One RemoteViews is reused for every blink.
									RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.evawidget_layout);
									
									// This loop runs until the widget is disabled. An exception
									// also stops it, which then clears firstTime.
									while (_run == watcherRun)
									{	
										// After a 1 s wait following screen-on, or a random wait
										// otherwise, blinkView is shown for about 10 ms and then
										// hidden again.
										if (screenReceiver.isScreenOn())
										{	
											try
											{
												if (!wasOn)
												{
													Thread.sleep(1000);
												}else
												{
													// nextInt(8) yields 0 to 7, so the wait is 8000 to
													// 15000 ms.
													Thread.sleep((RANDOM.nextInt(8) + 8)*1000);
												}
											}catch(Exception whatever)
											{}
											
											views.setViewVisibility(R.id.blinkView, View.VISIBLE);
											appWidgetManager.updateAppWidget(_lastId, views);
											try
											{
												Thread.sleep(10);
											}catch(Exception whatever)
											{}
											views.setViewVisibility(R.id.blinkView, View.INVISIBLE);
											appWidgetManager.updateAppWidget(_lastId, views);
											// Later screen-on passes use the longer random wait.
											wasOn = true;
										}else
										{
											counter++;
											// On the switch to screen-off, blinkView is shown once
											// and left visible; the screen is then polled every 5
											// s.
											if (wasOn)
											{
												wasOn = false;
												views.setViewVisibility(R.id.blinkView, View.VISIBLE);
												appWidgetManager.updateAppWidget(_lastId, views);
											}
											
											try
											{
												Thread.sleep(5000);
											}catch(Exception whatever)
											{}
										}
										
									}
								}catch(Exception e)
								{
									//didn't work, try again later;
									firstTime = false;
								}
								
							}	
						});
						thread.start();
					}
				}	
			});
		 thread.start();
		
    }
	/**
	 * Id of the widget most recently updated by the worker thread, read by the watcher when it
	 * starts.
	 */
	int lastAppWidgetId;
	 static int counter = 0;

}

/*
 * Drives a home-screen widget that shows the next upcoming reminder. onUpdate saves its arguments
 * in static fields, then builds one RemoteViews per widget id on a new thread and pushes it
 * through the AppWidgetManager. In each view, the first image opens the main activity. The second
 * image either sends a wake-mode toggle to the background service or also opens the activity,
 * depending on a stored setting. The text line comes from getNextReminder, which scans calendar
 * entries returned by CalendarProvider.
 */
package com.mellano.voicerec;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AVXWidget extends AppWidgetProvider
{ 
	/**
	 * Set to the provider object that most recently ran onUpdate.
	 */
	public static AVXWidget instance = null;
	
	 /**
	  * Created by the worker thread the first time it is needed, then reused by every later update
	  * and widget id.
	  */
	 public static HistoryDbHelper historyAcc;
		
	 public static SettingsStore currentState;
	 /**
	  * Last non-null values passed to onUpdate; a later call with null arguments reuses them.
	  */
	 public static AppWidgetManager appWidgetManager;
	 public static Context appContext;
	 public static int[] appWidgetIds;
	 
	/**
	 * Walks the list from getReminders(null, null, 50) in the order it is returned. It returns the
	 * first entry dated more than 5 s from now whose type is neither "Alarm" nor "Action". If
	 * there is none, it returns the first such later "Alarm", or null. Every entry's date is read,
	 * so each entry must carry a non-null date.
	 */
	public Reminder getNextReminder(Context context)
	{
		CalendarProvider provider = new CalendarProvider(context);
    	List <Reminder> reminders = provider.getReminders(null,null,50);
    	Reminder reminder = null;
    	Reminder nextAlarm = null;
    	Date now = new Date();
    	// Cutoff in milliseconds: with now at t, entries at or before t + 5000 are ignored.
    	long l = now.getTime() + 5000;
    	
    	for (Iterator <Reminder> i = reminders.iterator();i.hasNext();)
    	{
    		reminder = i.next();
    		
    		if (reminder.date.getTime() <= l) continue;
    		
    		// alarms and actions are skipped; the first alarm is kept as a fallback
    		if (reminder.type != null && (reminder.type.equals("Alarm") ||  reminder.type.equals("Action")))
    		{
    			// Only the first qualifying Alarm in list order is kept; an "Action" is never
    			// returned.
    			if (nextAlarm == null && reminder.type.equals("Alarm")) nextAlarm = reminder;
    			continue;
    		}
    		
    		return reminder;
    	}
    	
    	return nextAlarm;
    }
   
    @Override
    public void onUpdate(Context context, AppWidgetManager _appWidgetManager, int[] _appWidgetIds)
    {
    	Context _context = context;
    	 
    	// Each null argument falls back to what the previous call stored.
    	if (_context == null) _context = appContext;
    	
    	AppWidgetManager __appWidgetManager = _appWidgetManager;
    	
    	if (__appWidgetManager == null) __appWidgetManager = appWidgetManager;
    	
    	int[] __appWidgetIds = _appWidgetIds;
		
		if (__appWidgetIds == null) __appWidgetIds = appWidgetIds;
		AVXWidget.instance = this;
		AVXWidget.appContext = _context;
		AVXWidget.appWidgetManager = __appWidgetManager;
		AVXWidget.appWidgetIds = __appWidgetIds;
		 // Read from the static that was just set, so it equals resolvedIds.length.
		 final int length = appWidgetIds.length;
		 final Context resolvedContext 			   = _context;
		 final AppWidgetManager appWidgetManager   = __appWidgetManager ;
		 final int[]            resolvedIds        = __appWidgetIds;
		 
		 // The settings and calendar queries run on this new thread, so onUpdate returns at once.
		 Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					
					int i = 0;
					for (i=0;i<length;i++)
					{
						int appWidgetId = resolvedIds[i];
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
						RemoteViews views = new RemoteViews(resolvedContext.getPackageName(), R.layout.avxwidget_layout);
						views.setOnClickPendingIntent(R.id.imageA, pi);
						
						if (historyAcc == null)
						{
							historyAcc = new HistoryDbHelper(resolvedContext);
						}
						
						if (currentState == null)
						{
							currentState = new SettingsStore(resolvedContext);
						}
						
						// A missing setting or "On" routes imageB to the service toggle; any other
						// value makes imageB open the main activity like imageA.
						String left = currentState.getSetting("WidgetLeftTapWake");
									
						if (left == null || left.equals("On"))
						{
							views.setOnClickPendingIntent(R.id.imageB, pbi);
						}else
						{
							views.setOnClickPendingIntent(R.id.imageB, pi);
						}
						
						currentState.reloadProfile();
						Reminder reminder = getNextReminder(resolvedContext);
						
						String reminderPart2 = "";
						
						if (reminder == null)
						{
							views.setTextViewText(R.id.reminderText, "No Reminders "); 
						}else
						{
							String reminderPart1 = "";
							
							// The label is the description if non-empty, else the type. It is then
							// prefixed by the type unless the type equals the label or is
							// "Reminder". For example, type "Meeting" with description "Lunch"
							// gives "Meeting : Lunch", and type "Reminder" with "Lunch" gives
							// "Lunch".
							if (reminder.description != null && !reminder.description.equals(""))
							{
								reminderPart1 = reminder.description;
							}else
							{
								reminderPart1 = reminder.type;
							}
							
							if (reminderPart1 == null) reminderPart1 = "";
							
							if (reminder.type != null && !reminder.type.equals(reminderPart1) && !reminder.type.equals("Reminder")) reminderPart1 = reminder.type + " : " + reminderPart1;
							
							// The "\n\r" pair is replaced first so it yields a single separator;
							// for example "a\nb" becomes "a. b".
							reminderPart1 = reminderPart1.replace("\n\r",". ").replace("\n",". ").replace("\r",". ");
							
							reminderPart1 = FormatUtils.cleanText(reminderPart1);
							
							// All-day entries show the date plus "All Day". Others show the date
							// with a 12-hour time, for example weekday, month, day, "02:30 PM". A
							// null date leaves this part empty.
							if (reminder.allDay == 1)
							{
								reminderPart2 = FormatUtils.formatDate(reminder.date,"EEE MMM dd") + " ";
								reminderPart2 += "All Day ";
							}else
							{
								if (reminder.date != null)
								{
									reminderPart2 = FormatUtils.formatDate(reminder.date,"EEE MMM dd hh:mm a") + " ";
								}
							}
							
							// Label and time share one text view, joined by ". ".
							views.setTextViewText(R.id.reminderText, reminderPart1+ ". "+reminderPart2);
							
						}
						appWidgetManager.updateAppWidget(appWidgetId, views);
						
						// Ends holding the last id in the array.
						AVXWidget.this.lastAppWidgetId = appWidgetId;
					}
					
				}	
			});
		 thread.start();					
				
    }
	/**
	 * Id of the widget most recently updated by the worker thread.
	 */
	int lastAppWidgetId;
	 static int counter = 0;

}

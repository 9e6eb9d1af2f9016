/*
 * Reads alarm rows from a content provider, sends an alarm request through an explicit intent, and
 * reads and stores settings, for either the main activity or the background service. Whichever
 * constructor ran decides whether activity or service is set. getSetting, setSetting and
 * logMessage branch on that field, so the same calls reach the activity's settings and log in one
 * case, and the service's shared settings and speech in the other. queryAlarmById narrows
 * queryAlarms to a single _id.
 */
package com.mellano.voicerec;

import android.content.ComponentName;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

//****************************************************
//Class:    AlarmClockAccess
//Reads alarms from an alarm clock content provider and
//sends alarm requests to Alarm Clock Plus.
//
//****************************************************
public class AlarmClockAccess {
	/**
	 * Queries run through the activity as context; service stays null.
	 */
	public AlarmClockAccess (ActivityMain activityMain){
		activity = activityMain;
		context = activityMain;
		
	}
	/**
	 * The service becomes the context and activity stays null, so createEvaAlarm, which sends
	 * through activity, needs the other constructor.
	 */
	public AlarmClockAccess (ContextHolder recognitionManager){
        service = recognitionManager.service;
        context = service;
	}
	
    public String getDefaultAlarmId() {
    	return getSetting("defaultAlarmID");
    }
    
    
    /**
     * Returns one String array per cursor row, holding every column as text in cursor order. A
     * null uri falls back to ALARM_CLOCK_PLUS_URI, and whereArgs fill the ? placeholders of
     * whereClause. On any exception, including a null cursor, the clause and its args are logged
     * and the rows read so far are returned, so callers get a list, never null.
     */
    public ArrayList queryAlarms(Uri uri, String[] projection, String whereClause, String[] whereArgs, String orderBy){
    	String[] defaultProjection = new String[] { "_id",
                "hour",
    			"minutes", 
    			"daysofweek", 
    			"vibrate", 
    			"message",
    			"alert",
    			"enabled"
        };

    	if (projection == null){
        	projection=defaultProjection;    		
    	}

    	if (uri == null){
        	uri = ALARM_CLOCK_PLUS_URI;
    	}
           
    	ArrayList<String[]> results=new ArrayList<String[]>();
    		
    	   try {
        	
                // the projection is not passed on; every column is read
	            Cursor cursor = context.getContentResolver().query(uri, null,  whereClause, 
	     		           whereArgs, orderBy);	            

                int projectionLength = projection.length;
                int columnCount = cursor.getColumnCount();

                // moveToFirst is false on an empty result, which skips the loop and leaves results
                // empty.
                if (cursor.moveToFirst()){    			 		
    			 	do {
    			 		String[] row = new String[columnCount];  

	                     for (int i = 0; i < columnCount; i++)
	                     {
	        	    			row [i] =  (cursor.getString(i));
	                     }

	                     results.add(row);
    				 	
    			 	} while (cursor.moveToNext());	    				
    			 }
                 
    			 cursor.close();
    			 
        	} catch (Exception e){
    			 logMessage("Exception occured trying to get alarm data for whereClause:" + whereClause);
    			 if (whereArgs != null){
        			 for (String arg : whereArgs){
        				 logMessage("arg:" + arg);    				 
        			 }
    			 }
    		}
        return results;       
    }  
    
    /**
     * Example: id "7" queries the default URI with clause _id =? and args {"7"}, giving the rows
     * whose _id is 7.
     */
    public ArrayList queryAlarmById(String id){
    	
    	return queryAlarms (null, null, "_id =?", new String[] { id }, null);
    }  

    public ContentProviderResult [] createEvaAlarm(String time, String todaysSpokenDate){
        // asks Alarm Clock Plus for an alarm at 20:20; the arguments are not used
        Intent setAlarm = new Intent("android.intent.action.MAIN");
        setAlarm.setComponent(new ComponentName("com.vp.alarmClockPlusDock", "com.vp.alarmClockPlusDock.HandleSetAlarm"));
        setAlarm.putExtra("android.intent.extra.alarm.HOUR", 20);
        setAlarm.putExtra("android.intent.extra.alarm.MINUTES", 20);
        setAlarm.putExtra("android.intent.extra.alarm.MESSAGE", "Created by EVA");
        activity.sendIntent(setAlarm);
        return null;
    }

	/**
	 * The activity's settings win when present; BackgroundService.settings is static, so the
	 * service field only picks which store to read. Returns null when neither field is set.
	 */
	public String getSetting(String setting){
		
		if (activity != null){
			return activity.settings.getSetting(setting);
			
		}
        if (service != null){
        	return BackgroundService.settings.getSetting(setting);        	
        }
        
        return null;
	}	
	

	/**
	 * Unlike getSetting, this writes to both stores when both fields are set.
	 */
	public void setSetting(String property, String value){
		if (activity != null){
			activity.settings.storeValue(property, value);
			
		} 
        if (service != null){
        	BackgroundService.settings.storeValue(property, value);        	
        }
	}	


    ArrayList results;
	ActivityMain activity;
	 BackgroundService service;
	 Context context;
    public static final Uri ALARM_CLOCK_PLUS_URI =
            Uri.parse("content://com.vp.alarmClockPlusDock/alarm");
    public static final Uri HTC_ALARM_URI =
            Uri.parse("content://com.htc.android.alarmclock/alarm");

	    /**
	     * With a service, the message is spoken aloud rather than logged.
	     */
	    public void logMessage(String message) {
			if (activity != null){
				activity.logMessage(message);
			}
	        if (service != null){
	        	service.speakText(message);        	
	        }
	    	
		}
	
}

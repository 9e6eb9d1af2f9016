/*
 * Reads usage-stats events from since to now and keeps only foreground moves of packages other
 * than this app. The static activity context must be set before the call. Any failure, such as
 * usage access not granted or activity being null, returns whatever was collected so far, possibly
 * an empty list.
 */
package com.mellano.voicerec;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;

// Lists the activities the user brought to the front since a time, oldest first.
public class LogcatAppParser {
	public static Context activity;

	// Each entry is "package/class".
	public static ArrayList getLaunchedApps(long since) {
		ArrayList apps = new ArrayList();
		try {
			UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
			UsageEvents events = usm.queryEvents(since, System.currentTimeMillis());
			// One Event object is reused; getNextEvent fills it in place on each step.
			UsageEvents.Event e = new UsageEvents.Event();
			while (events.getNextEvent(e)) {
				if (e.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && !e.getPackageName().equals(activity.getPackageName()))
					apps.add(e.getPackageName() + "/" + e.getClassName());
			}
		} catch (Exception ex) {
		}
		return apps;
	}
}

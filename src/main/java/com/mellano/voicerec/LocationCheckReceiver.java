/*
 * Polls the device location against active location reminders and decides when each should fire.
 * onReceive either handles a delayed-reminder alarm carrying a record number, through
 * clearAndIssue, or starts a worker thread that loops: fetch active reminders, wait for a fix,
 * derive speed and bearing from the previous reading, then compare each reminder's distance and
 * time window. Firing goes through issueReminder, which runs a CMD reminder through
 * BackgroundService or launches ActivityMain, and may defer it to an AlarmManager alarm via
 * scheduleAlarm. Nearly all state is static, so running, busy, keepPolling, the cached records and
 * the last readings persist across receiver instances and broadcasts.
 */
package com.mellano.voicerec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class LocationCheckReceiver extends BroadcastReceiver
{
	static LocationFinder locationTracker;
	static ReminderDbHelper reminderStore;
	/**
	 * Start time of the most recent poll; zero means no poll has run yet, which skips the interval
	 * throttle in onReceive.
	 */
	static long lastCheckTime;
	/**
	 * Passed to waitForGpsFix and reset after every wait; first set to four minutes before the
	 * first check.
	 */
	static long lastFixTime;
	static double lastLatitude;
	static double lastLongitude;
	/**
	 * Wall-clock time of the previous usable reading, compared with the new fix's getTime() to get
	 * elapsed seconds.
	 */
	static long lastReadingTime;
	/**
	 * Meters per second between the last two readings; zero after a poll with no fix.
	 */
	static double averageSpeed;
	/**
	 * Bearing from the previous point, or -1 when slower than 0.5 m/s or with no fix, which makes
	 * directionMatches always false.
	 */
	static float movingDirection;
	static Location lastLocation;
	static boolean firstFix;
	/**
	 * Set when a reminder is reset so the next broadcast polls without waiting for the interval.
	 */
	static boolean reminderFired;
	/**
	 * Together with running, decides whether a broadcast starts a check or only clears this flag.
	 */
	static boolean busy;
	/**
	 * Reloaded from settings before each pop up and stored back incremented, so this starting
	 * value is only used until then.
	 */
	static int seqNum = 1;
	/**
	 * Incremented for every scheduled alarm so each PendingIntent gets a distinct request code.
	 */
	private static int requestCode;
	/**
	 * Maps record-number strings to LocationRecord objects holding per-reminder state between
	 * polls: radius keeps the last distance, latitude the last speed, plus active, notified and
	 * timestamp.
	 */
	static Hashtable reminders = new Hashtable();
	/**
	 * Assigned at the start of every onReceive; issueReminder, scheduleAlarm and the worker thread
	 * all read it.
	 */
	Context context;
	boolean debugLogging;
	/**
	 * When set, the next poll waits a minute and then fires every reminder whose time condition
	 * holds.
	 */
	static boolean forceFire = false;
	/**
	 * True while a reminder is near enough that the worker should keep polling instead of ending
	 * its loop.
	 */
	static boolean keepPolling;
	static boolean running;
	
	/**
	 * Checks a condition such as "after 5 pm" or "before 1730" against the current clock; a null
	 * condition means no restriction and returns true.
	 */
	final boolean isTimeReached(String time)
	{
		// No time restriction means always reached
		boolean timeReached = true;
		
		if (time != null)
		{
			String condition = time;

			// Parse out the time, ignoring the before or after part
			int x = time.indexOf(" ");
			// Drops the leading before/after word; with no space indexOf gives -1 and the whole
			// string is kept.
			time = time.substring(x + 1);
			time = time.replace(" o'clock", "");
			time = time.replace(" hours", "");
			time = time.replace("noon", "12 pm");
			time = time.replace("midnight", "12 am");
			
			Date timeNow = new Date();
			try
			{
				// Convert the time to an integer
				x = time.indexOf(" ");
				int hours = 0;
				if (x > 0) hours = Integer.parseInt(time.substring(0, x)); 
				else hours = Integer.parseInt(time);
				// Numbers under 20 are bare hours scaled to hhmm form: "5 pm" gives 500, so 5:00,
				// then 17:00; "1730" stays 1730, so 17:30.
				if (hours < 20) hours = hours * 100;
				int minutes = hours % 100;
				hours = hours / 100;
				// "12 am" (and midnight) becomes hour 0, while pm adds 12 only below 12, so "12
				// pm" (noon) stays 12.
				if (hours == 12 && time.endsWith("am")) hours = 0;
				if (time.endsWith("pm") && hours < 12) hours += 12;
				
				// Simplify comparison by setting to the same day
				timeNow.setHours(hours);
				timeNow.setMinutes(minutes);
			}
			catch (Exception e)
			{
				// A time that cannot be parsed counts as reached, so the reminder is not blocked
				// by it.
				return timeReached;
			}

			Date now = new Date();
			// Any condition starting with neither "after" nor "before" is never reached.
			timeReached = false;
			if (condition.startsWith("after")  && now.after(timeNow)) timeReached = true;
			if (condition.startsWith("before") && now.before(timeNow)) timeReached = true;
		}
		return timeReached;
	}

	/** Ensure delay is in a specified range. Return min if too small. Return max
	 * if out of range
	 * @param max Max allowed value
	 * @param delay Current delay value
	 * @return Adjusted delay
	 */
	private long clampDelay(long max, long delay)
	{
		// Ensure the range is 5000 to max
		if (delay < 5000 || delay >= max)
		{
			// Callers pass the current pollDelay as max, so repeated calls can only lower it: with
			// max 30000, 81000 returns 30000, 16200 is kept and 2000 becomes 5000.
			if (delay < 5000) delay = 5000;
			else delay = max;
		}
		return delay;
    }

	/** Compares the specified record against the specified direction of travel
	 * and tries to guess if they match
	 * @param recordDirection Direction text of the record
	 * @param movingDirection Current direction of movement or -1 for none
	 * @return True means they match
	 */
	private boolean directionMatches(String recordDirection, double movingDirection)
	{
		// Each direction is an open range of degrees, so bearings of exactly 90, 180 or 270 match
		// none; the leading space in each suffix keeps " east" from matching "northeast".
		boolean matches = false;

		// If not moving then no way can they match (assume -1 is passed for lack of
		// movement)
		if (movingDirection >= 0)
		{
			if (recordDirection.endsWith(" north") &&
				(movingDirection < 90 || movingDirection > 270)) { matches = true; }
			else if (recordDirection.endsWith(" south") &&
				movingDirection > 90 && movingDirection < 270) { matches = true; }
			else if (recordDirection.endsWith(" east") && movingDirection < 180) { matches = true; }
			else if (recordDirection.endsWith(" west") && movingDirection > 180) { matches = true; }
			else if (recordDirection.endsWith(" northeast") && movingDirection < 90) { matches = true; }
			else if (recordDirection.endsWith(" southeast") &&
				movingDirection > 90 && movingDirection < 180) { matches = true; }
			else if (recordDirection.endsWith(" southwest") &&
				movingDirection > 180 && movingDirection < 270) { matches = true; }
			else if (recordDirection.endsWith(" northwest") && movingDirection > 270) { matches = true; }
		}
		return matches;
	}

	/**
	 * Issues a reminder unless it is an inactive CMD reminder or its delay text in tags[3] was
	 * turned into an alarm; that alarm later calls clearAndIssue, which clears tags[3] so this
	 * second call issues at once.
	 */
	public void issueReminder(LocationRecord event)
	{
		// Skip inactive commands and reminders deferred to an alarm
		if ((!event.tags[1].startsWith("CMD") || event.active) &&
			(event.tags[3] == null || !scheduleAlarm(event)))
		{
			log("LocationCheckReceiver issueReminder:" + event.tags[0] + ":" + event.tags[1]);

			boolean foundService = false;
			
			// Check whether location commands should be announced
			SettingsStore appSettings = new SettingsStore(context);
			String showType = appSettings.getValue("NotifyLocationCommands", true);
			PowerManager.WakeLock fullScreenWakeLock = null;
			// Command reminders run silently only when the notify setting is missing or "Off";
			// otherwise they fall through to the pop up.
			if ((showType == null || showType.equals("Off")) && event.tags[1].startsWith("CMD"))
			{
				// Keep the cpu running while the command is issued
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock cpuWakeLock = null;
				if (pm != null) cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
				if (cpuWakeLock != null) cpuWakeLock.acquire();
						
				// Force the service to start if necessary
				if (BackgroundService.commandProcessor == null || BackgroundService.instance == null)
				{
					// Starts the background service and gives it five seconds before the readiness
					// loop below.
					context.startService(new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(context.getPackageName()));
					try {Thread.sleep(5000);} catch (Exception e1) {}
				}
				
				// Issue the command
				int tcount = 0;
				String command = event.tags[1];
				String text = command.substring(command.indexOf(":") + 1);
				// Retries once a second, up to 100 times, until commandProcessor exists, then
				// makes a single attempt and leaves the loop whether or not it was handled.
				while (tcount++ < 100)
				{
					// Wait for the background service to be ready
					if (BackgroundService.commandProcessor == null)
					{
						try {Thread.sleep(1000);} catch (Exception e) {}
					}
					else
					{
						// Set before the call and only reset when the command is not handled, so a
						// handled command keeps it set.
						BackgroundService.instance.ignoreNextMessage = true;
						ArrayList tags = new ArrayList();
						tags.add(text);
						if (BackgroundService.instance.handleEnableDisable(tags))
						{
							foundService = true;
							// Reminders with status "A" are marked "C" once their command has run.
							if (event.tags[8].equals("A"))
							{
								// Done so set to clear status
								reminderStore.updateReminder(event.tags[0], null, null, null, null,
									null, null, null, "C");
							}
						}
						else BackgroundService.instance.ignoreNextMessage = false;
						break;
					}
				}
				
				// Don't hold the cpu any longer than necessary
				if (cpuWakeLock != null)
				{
					cpuWakeLock.release();
					cpuWakeLock = null;
				}
			}
			
			// Show the pop up if we did not run a command
			if (!foundService)
			{
				// Power up and display pop up
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				if (powerManager != null)
				{
					fullScreenWakeLock = powerManager.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
							getClass().getName());
				}
				if (fullScreenWakeLock != null) fullScreenWakeLock.acquire();
					
				// Launch invisible activity in full screen
				String a_name   = context.getPackageName() + ".ActivityMain";
				Intent launcher = new Intent(Intent.ACTION_MAIN);
				launcher.setComponent(new ComponentName(context.getPackageName(), a_name));
				
				// Pass parameters to the activity
				Bundle params = new Bundle();
				// The sequence number is kept in settings so every launch carries a new value; an
				// unset value of 0 starts at 1.
				seqNum = appSettings.getInt("locSeqNum");
				if (seqNum == 0) seqNum = 1;
				params.putInt("LOCseqNum", seqNum++);
				appSettings.storeInt("locSeqNum", seqNum);
				params.putInt("LOCReminder", Integer.parseInt(event.tags[0]));
				if (event.active)
				{
					params.putString("LOCReminderType", "final");
					// For status "E" reminders the timestamp is set 5 minutes ahead for go-past
					// types and 120 minutes for others; the polling loop treats an expired
					// timestamp as the point to re-arm the reminder.
					if (event.tags[8].equals("E"))
					{
						if (event.tags[2].startsWith("go past"))
							event.timestamp = System.currentTimeMillis() + 5 * 60 * 1000;
						else event.timestamp = System.currentTimeMillis() + 120 * 60 * 1000;
					}
				}
				else if (event.tags[1].startsWith("CMD"))
				{
					// No arrival notice for commands
					return;
				}
				else params.putString("LOCReminderType", "close");
				launcher.putExtras(params);
				// The activity is reused if it is already on top or in the stack, and NEW_TASK is
				// needed because the context here is not an activity.
				launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								  Intent.FLAG_ACTIVITY_NEW_TASK |
								  Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(launcher);
			}
			
			// Keep the full screen lock just long enough to display the pop up
			if (fullScreenWakeLock != null)
			{
				// A separate thread holds the screen lock for 30 seconds, so the caller is not
				// blocked while the pop up shows.
				final PowerManager.WakeLock releaseLock = fullScreenWakeLock;
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						try {Thread.sleep(30000);} catch (Exception e) {}
						releaseLock.release();
					}
				});
				thread.start();
			}
		}
	}
	
	public void clearAndIssue(String recNum)
	{
		// Only reminders already cached in reminders by a poll are issued; unknown record numbers
		// are ignored.
		LocationRecord evt = (LocationRecord) reminders.get(recNum);
		if  (evt != null)
		{
			// Clearing the delay makes issueReminder skip scheduleAlarm and issue immediately.
			evt.tags[3] = null;
			issueReminder(evt);
		}
		return;
	}

	public void log(String text)
	{
		// debugLogging is refreshed only on the polling path of onReceive, not on the alarm path.
		if (debugLogging)
		{
			if (BackgroundService.instance != null)
				BackgroundService.instance.speakText("LOC:" + text);
			else Log.d("bullet", text);
		}
	}

	public boolean scheduleAlarm(LocationRecord event)
	{
		// Returns true when an alarm was scheduled
		boolean noAlarmNeeded = false;
		String time = event.tags[3];
		// Expects the number first, as in "10 minutes": 10 × 60 × 1000 gives 600000 ms; text
		// without second, minute or hour returns false, so the reminder is issued immediately.
		if (time.contains("second") || time.contains("minute") || time.contains("hour"))
		{
			Intent intent = new Intent(context, LocationCheckReceiver.class);
			Bundle bundle = new Bundle();
			bundle.putString("locReminderRecNum", event.tags[0]);
			intent.putExtras(bundle);
			String timeParm = time.substring(0, time.indexOf(" "));
			long duration = Long.parseLong(timeParm);
			if (time.contains("minute")) duration *= 60;
			if (time.contains("hour")) duration *= 60 * 60;
			duration *= 1000; // Convert to milliseconds

			// The pending intent targets this receiver with the record number, which onReceive
			// routes to clearAndIssue.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ++requestCode,
				intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration,
				pendingIntent);
			// True here means an alarm was scheduled and issueReminder must not issue now.
			noAlarmNeeded = true;
		}
		return noAlarmNeeded;
	}
	
	/** Receive notice from the other processes that we need to issue a reminder
	 * @param context Context for the onReceive method
	 * @param intent Additional information about the intent
	 */
	public void onReceive(final Context context, Intent intent)
	{
		// Save the context
		this.context = context;
		
		// Recover the event record number from the intent (if one)
		Bundle bundle = intent.getExtras();
		String recNum = null;
		if (bundle != null)
		{
			recNum = bundle.getString("locReminderRecNum");
			// An alarm from scheduleAlarm carries a record number; it is handled on its own thread
			// and no location check starts.
			if (recNum != null && !recNum.equals(""))
			{
				final String finalRecNum = recNum;
				Thread thread = new Thread(new Runnable()
				{
				  public void run()
				  {
					  clearAndIssue(finalRecNum);
				  }
			    });
				thread.start();
				return;
			}
		}
		
		// Don't start another check while one is already running
		if (running && busy) 
		{
			// Polling alarm popped so clear the busy flag
			busy = false;
		}
		else
		{
			// Reached when no check is running, or when one is running but busy was already
			// cleared; the worker sets busy again after each poll sleep.
			busy = true;
			
			// Start the thread to check on the location
			running = true;
			SettingsStore settings = new SettingsStore(context);
			// Also decides whether log output is produced during this check.
			debugLogging = settings.isDebugEnabled();
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					if (lastCheckTime > 0)
					{
						// Skip check except every 5 minutes or 20 minutes at
						// night and reminder not just fired or first time through
						Date now = new Date();
						// Example: at 14:00 and at walking speed, a broadcast four minutes after
						// the last check returns without polling; the wait is 20 minutes from
						// 23:00 to 04:59 and 3 minutes above 4 m/s.
						int minutes = 5;
						if (now.getHours() < 5 || now.getHours() > 22) minutes = 20;
						
						// Check every 3 minutes when traveling at more than 4 meters/second
						if (averageSpeed > 4.0) minutes = 3;
						
						// Quit if not time to check yet
						if (!reminderFired && !firstFix && !keepPolling &&
							System.currentTimeMillis()- lastCheckTime < minutes * 60000)
						{
							running = false;
							return;
						}
						// Consumed here, so only one early check follows a fired reminder.
						reminderFired = false;
					}

					log("Receiver started");

					// Create the location objects we need
					if (locationTracker == null) locationTracker = new LocationFinder(context);
					if (reminderStore   == null) reminderStore   = new ReminderDbHelper(context);
					if (lastFixTime == 0L) lastFixTime = System.currentTimeMillis() - 240000;

					// Process all the reminders requiring location determine
					boolean gpsTurnedOn = false;
					boolean slowedDown = false;
					boolean endSlowDown = false;
					// Each pass is one poll; it ends when no reminders are active or no reminder
					// needs continued polling.
					while (true)
					{
						// Loop over all active locational reminders
						long pollDelay = 30000;
						// Each entry is a String array: 0 record number, 1 reminder text, 2 type
						// such as "leave", "arrive at" or "go past", 3 delay, 4 time condition, 5
						// and 6 target latitude and longitude.
						ArrayList entries = reminderStore.getActiveReminders();
						if (entries.size() == 0)
						{
							log("No reminders active");
							running = false;
							break;
						}

						// Remember when this check happened
						lastCheckTime = System.currentTimeMillis();

						// Wait for a location fix
						Location currentLocation = locationTracker.waitForGpsFix(30, 500f, lastFixTime);
						lastFixTime = System.currentTimeMillis();
						
						// No location available right now
						if (currentLocation == null)
						{
							log("No location determined");
							// Without a fix the motion state is cleared, so direction and speed
							// checks cannot match on stale values.
							lastLatitude = 0.0;
							lastLongitude = 0.0;
							firstFix = false;
							averageSpeed = 0.0;
							movingDirection = -1.0f;

							// Scan entries and post arrive reminders
							Iterator entryIter = entries.iterator();
							while (entryIter.hasNext())
							{
								// Check on the reminder to see if we need to set active off
								String[] entry = (String[]) entryIter.next();
								// Without a fix, leave reminders whose timestamp has expired are
								// re-armed, and arrive reminders that were warned but not yet
								// fired are fired now.
								LocationRecord event = (LocationRecord) reminders.get(entry[0]);
								if (event != null && event.timestamp > 0 &&
									event.timestamp < System.currentTimeMillis() && entry[2].equals("leave"))
								{
									event.active = false;
									event.notified = false;
									event.timestamp = 0;
								}
								if (event != null && !event.active &&
									entry[2].equals("arrive at") && event.notified)
								{
									event.active = true;
									issueReminder(event);
								}
							}
						}
						
						// Determine if we have entered an active state
						if (currentLocation != null)
						{
							// True only when the previous poll had no location, which also lets
							// the next broadcast skip the interval throttle.
							if (lastLocation == null) firstFix = true;
							else firstFix = false;
							
							// Compute speed and direction from the previous reading
							if ((lastLatitude != 0.0 || lastLongitude != 0.0) && currentLocation.getTime() > lastReadingTime)
							{
								// Compute the speed in terms of meters per second
								float distanceFromLastReading = locationTracker.distanceFrom(currentLocation,
									lastLatitude, lastLongitude);
								// Whole seconds since the previous reading: 600 m covered with a
								// fix 60 s later gives 10 m/s.
								long timeDiff = (currentLocation.getTime() - lastReadingTime) / 1000;
								averageSpeed = distanceFromLastReading / timeDiff;
								// Below 0.5 m/s the device counts as stationary and no direction
								// is kept.
								if (averageSpeed > 0.5)
									movingDirection = locationTracker.bearingToPoint(currentLocation, lastLatitude,
										lastLongitude);
								else movingDirection = -1.0f;
									
								// Log for debug
								log("timeDiff " + Long.toString(timeDiff));
								log("distanceFromLastReading " + Float.toString(distanceFromLastReading));
								log("lastAverageSpeed " + Double.toString(averageSpeed));
								log("lastMovingDirection " + Double.toString(movingDirection));
							}
							lastLatitude = currentLocation.getLatitude();
							lastLongitude = currentLocation.getLongitude();
							lastReadingTime = System.currentTimeMillis();
							
							// Don't continue to poll frequency unless required
							keepPolling = false;

							// Check each entry to see if we need to issue a reminder
							Iterator entryIter = entries.iterator();
							while (entryIter.hasNext())
							{
								// Check the time specified
								String[] entry = (String[]) entryIter.next();
								// Reminders outside their time window are skipped entirely and
								// keep their stored state.
								if (isTimeReached(entry[4]))
								{
									// Positive result so compute how far we are away within accuracy of device
									double lowLatitude  = Double.parseDouble(entry[5]);
									double lowLongitude = Double.parseDouble(entry[6]);
									// The fix's accuracy radius is subtracted, so 150 m away with
									// 200 m accuracy gives -50, which becomes 1, treated as at the
									// target.
									float distance = locationTracker.distanceFrom(currentLocation, lowLatitude,
										lowLongitude) - Math.abs(currentLocation.getAccuracy());
									if (distance < 0) distance = 1f;
									
									// Allow for missing record
									LocationRecord event = (LocationRecord) reminders.get(entry[0]);
									// A reminder seen for the first time gets a record built from
									// its row.
									if (event == null)
									{
										event = new LocationRecord(entry[0]);
										event.tags = entry;
										reminders.put(entry[0], event);
									}
									else if (event.timestamp > 0 && event.timestamp < System.currentTimeMillis() &&
											 entry[3] == null)
									{
										// Once an issued reminder's timestamp has expired and no
										// delay is pending, it is re-armed: leave when back within
										// 200 m, arrive only when more than 800 m away, go past
										// always.
										if (entry[2].equals("leave") && distance < 200)
										{
											event.active = false;
											event.notified = false;
											event.timestamp = 0;
											reminderFired = true;
										}
										
										// Only correct arrival if far off
										if (entry[2].equals("arrive at") && distance > 800)
										{
											event.active = false;
											event.notified = false;
											event.timestamp = 0;
											reminderFired = true;
										}
										if (entry[2].startsWith("go past"))
										{
											event.active = false;
											event.notified = false;
											event.timestamp = 0;
											reminderFired = true;
										}
									}
									
									// Log for debug
									log("check '" + entry[1] +
										"' distance:" + Float.toString(distance) +
										" lastDistance:" + Float.toString(event.radius) +
										" evt.lastAverageSpeed:" + Double.toString(event.latitude) +
										" lastAverageSpeed:" + Double.toString(averageSpeed));
									// radius holds the distance from the previous poll and
									// latitude the speed then (both saved below), so the checks
									// compare now with the last poll to see approach or retreat.
									if (!event.active)
									{
										// Leave fires once moving away beyond 300 meters
										if (entry[2].equals("leave") && event.radius > 0 &&
											event.radius < distance && event.radius < 5000)
										{
											// Leave fires when the distance has grown since the
											// last poll and is now beyond 300 m, for example 250 m
											// then 420 m.
											if (distance > 300 && distance - event.radius < 5000)
											{
												// Positive result from checking the status
												event.active = true;
												issueReminder(event);
											}
										}

										// Process the reminder within 200 meters of the target
										else if (entry[2].equals("arrive at") && event.radius > 1)
										{
											// Ensure the fix is good enough because arrive reminders sensitive
											if (distance < 200)
											{
												// Arrive fires within 200 m when closer than at the
												// last poll and either already warned or previously
												// beyond 200 m while moving faster than 0.5 m/s.
												if (event.radius > distance &&
													(event.notified || event.radius > 200 && event.latitude > 0.5))
												{	
													// Close to the point be fire reminder
													event.active = true;
													event.notified = true;
													issueReminder(event);
												}
											}
											
											// Warn within 1 mile if moving
											else if (distance < 1600)
											{
												// Between 200 and 1600 m while moving, one warning
												// is given when approaching and polling drops to
												// every 5 seconds.
												if (averageSpeed > 0.5)
												{
													keepPolling = true;
													if (!event.notified && event.radius > distance)
													{
														event.notified = true;
														issueReminder(event);
													}
													pollDelay = clampDelay(pollDelay, 5000);
													slowedDown = true;
												}
											}
											
											// Otherwise poll at a rate based on the average speed
											else if (distance < 5000)
											{
												if (averageSpeed > 0.5)
												{
													keepPolling = true;
													// 810000 / speed is the time in ms to cover 810 m:
													// 27 m/s gives 30000, and 200 m/s gives 4050, raised
													// to 5000. notified is cleared so a later approach
													// warns again.
													pollDelay = clampDelay(pollDelay, (long) (810000.0/averageSpeed));
													event.notified = false;
												}
											}
											else event.notified = false;
										}
										
										else if (entry[2].startsWith("go past") &&
											event.radius > 0)
										{
											// Ensure the fix is good enough
											if (distance < 300)
											{
												// Close to the point be fire reminder
												if ((event.notified || event.latitude > 0.5) && (entry[2].equals("go past") ||
													directionMatches(entry[2], movingDirection)))
												{
													// Within 300 m a go-past reminder fires if warned or
													// moving at the last poll; directional variants also
													// need the bearing to match.
													event.active = true;
													issueReminder(event);
												}
											}

											// Warn within 1 mile if moving
											else if (distance < 1600)
											{
												if (averageSpeed > 0.5)
												{
													// Fire once moving away from the point
													if (event.radius < distance)
													{
														// Moving away between 300 and 1600 m means the point
														// was passed, so it fires; approaching gives one
														// warning and 5-second polling.
														if (entry[2].equals("go past") ||
															directionMatches(entry[2], movingDirection))
														{
															event.active = true;
															issueReminder(event);
														}
													}
													else
													{
														keepPolling = true;
														if (!event.notified)
														{
															event.notified = true;
															issueReminder(event); 
														}
														pollDelay = clampDelay(pollDelay, 5000);
														slowedDown = true;
													}
												}
											}
											
											// Otherwise poll at a rate based on the average speed
											else if (distance < 5000)
											{
												if (averageSpeed > 0.5)
												{
													keepPolling = true;
													pollDelay = clampDelay(pollDelay, (long) (810000.0/averageSpeed));
													event.notified = false;
												}
											}
											else event.notified = false;
										}
									}

									// Remember the current distance
									if (event.radius == 0 || Math.abs(event.radius - distance) > 100f)
									{
										// The distance is stored only on the first reading or
										// after a change over 100 m, so small jitter between fixes
										// is not taken as movement.
										event.radius = distance;
									}
									// The current speed is always stored, for the next poll's "was
									// moving" test.
									event.latitude = averageSpeed;
								}
							}
						}
						
						// Simulate reminder for command
						if (forceFire)
						{
							forceFire = false;
							// The flag is cleared before the one-minute wait, so only this poll
							// fires every in-window reminder regardless of distance.
							try {Thread.sleep(60000);} catch (Exception e) {}
							Iterator entryIter = entries.iterator();
							while (entryIter.hasNext())
							{
								String[] entry = (String[]) entryIter.next();
								if (isTimeReached(entry[4]))
								{
									// Positive result from checking time
									LocationRecord event = (LocationRecord) reminders.get(entry[0]);
									if (event == null)
									{
										event = new LocationRecord(entry[0]);
										event.tags = entry;
										reminders.put(entry[0], event);
									}
									event.active = true;
									issueReminder(event);
								}
							}
						}
						
						// Final check to clear keep polling flag
						if (keepPolling)
						{
							// Only keep polling fast if moving reasonably fast
							if (averageSpeed < 0.5)
							{
								// Fast polling continues only while moving at 0.5 m/s or more.
								keepPolling = false;
							}
						}
						// Null after a failed fix, so the next successful fix counts as the first.
						lastLocation = currentLocation;
						
						// If someplace where polling needed then wait a while
						if (keepPolling)
						{
							// Keep the busy flag set while waiting for next alarm
							busy = true;
							
							// Verify delay is reasonable
							if (pollDelay < 5000) pollDelay = 5000;
							// Whatever the reminders asked for, the wait between polls stays
							// between 5 and 30 seconds.
							if (pollDelay > 30000) pollDelay = 30000;

							// Wait to fire alarm again if we are still going to be polling
							try {Thread.sleep(pollDelay);} catch (Exception e) {}
							
							// If we are slowing down then assume disable later if enabled this time
							if (slowedDown && !endSlowDown)
							{
								// After the first slow-polling sleep GPS is switched on if it was
								// off; endSlowDown keeps this to once per worker thread.
								endSlowDown = true;
								if (!locationTracker.isGpsEnabled())
								{
									gpsTurnedOn = true;
									locationTracker.ensureGpsSetting(true);
								}
							}

							// Turn back on since now processing location
							busy = true;
						}
						if (!keepPolling)
						{
							// Restore original GPS setting if we requested it be on
							if (gpsTurnedOn)
							{
								// GPS is switched off again only when this thread turned it on.
								locationTracker.ensureGpsSetting(false);
							}
							// Cleared on every exit so the next broadcast can start a new check.
							running = false;
							break;
						}
					}
				}

			});
			thread.start();
		}
	}
}

/*
 * Drives the app through a whole leave-a-place scenario on a single AppHost. It saves the current
 * spot as a named place, checks the reminder list is empty, and adds one spoken reminder and one
 * command for leaving it. Then it feeds two GPS fixes, each followed by a forced run of the
 * location check alarm, and replays the activities the receiver starts into the main activity. The
 * test passes once both spoken announcements have arrived and wifi is reported disabled.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// a reminder spoken and a command run on leaving a saved place, after the location check alarm sees the move
@RunWith(RobolectricTestRunner.class)
public class LocationReminderJobTest {
	/**
	 * Shared by the test and both helpers, so startAs must run before at() or check() is called.
	 */
	AppHost app;

	@Test
	public void remindOnLeaving() throws Exception {
		app = AppHost.startAs("John");
		// The first fix must exist before saving, since "save my current location" takes the
		// position from the shadow LocationManager.
		at(48.8566);
		app.say("save my current location");
		// The spoken name is only offered as a choice; the tap on the same word is what commits
		// it.
		app.say("home");
		app.tap("home");
		assertTrue(app.say("list my location reminders").contains("said: You have no location reminders."));
		assertTrue(app.say("remind me to buy milk when I leave home").contains("said: OK, when you leave home I will remind you to buy milk."));
		assertTrue(app.say("when I leave home turn off wifi").contains("said: OK, when you leave home I will turn off wifi."));
		// The first check runs at the saved spot and the second 0.01 degrees of latitude further
		// north, about 1.1 km, so the two readings fall on either side of leaving.
		check();
		at(48.8666);
		check();
		// the receiver brings the main screen back with each reminder
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(app.activity);
		// Drains every intent the receiver started, in order, until getNextStartedActivity returns
		// null, handing each to onNewIntent between the pause and resume a real relaunch would
		// bring.
		for (Intent back; (back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) host.callActivityOnNewIntent(app.activity, back);
		host.callActivityOnResume(app.activity);
		String said = "";
		// Polls every second for at most 40 seconds and keeps what report() yields. It stops as
		// soon as "buy milk" appears, so the wifi line is expected to have come in by then or
		// together with it.
		for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end && !said.contains("buy milk"); Thread.sleep(1000)) said += app.report();
		assertTrue(said, said.contains("said: John, I'm guessing we recently left home, I am going to turn off wifi"));
		assertTrue(said, said.contains("said: John, I'm guessing we recently left home, I am reminding you to buy milk"));
		// The command really ran: the shadow WifiManager now reports wifi off.
		assertFalse(((WifiManager) app.activity.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
	}

	/**
	 * Builds a GPS fix at the given latitude with a fixed longitude, 10 m accuracy and the current
	 * time, and pushes it as the latest location.
	 */
	void at(double latitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(2.3522);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	// the location check alarm goes off
	void check() throws Exception {
		// Fires only alarms whose PendingIntent targets a class ending in LocationCheckReceiver,
		// sending each one at once instead of waiting for its trigger time.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("LocationCheckReceiver")) alarm.operation.send();
		}
		// Runs the main-looper work the broadcast queued, then waits two seconds of wall time for
		// anything it started off that looper.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(2000);
	}
}

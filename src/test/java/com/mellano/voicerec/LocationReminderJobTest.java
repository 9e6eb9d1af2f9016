package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// J41: a reminder spoken on leaving a saved place, after the location check alarm sees the move
@RunWith(RobolectricTestRunner.class)
public class LocationReminderJobTest {
	AppHost app;

	@Test
	public void remindOnLeaving() throws Exception {
		app = AppHost.startAs("John");
		at(48.8566);
		app.say("save my current location");
		app.say("home");
		app.tap("home");
		assertTrue(app.say("list my location reminders").contains("said: You have no location reminders."));
		assertTrue(app.say("remind me to buy milk when I leave home").contains("said: OK, when you leave home I will remind you to buy milk."));
		check();
		at(48.8666);
		check();
		// the receiver brings the main screen back with the reminder
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(app.activity);
		host.callActivityOnNewIntent(app.activity, back);
		host.callActivityOnResume(app.activity);
		Thread.sleep(6000);
		app.waitUntil(5000);
		assertTrue(app.report().contains("said: John, I'm guessing we recently left home, I am reminding you to buy milk"));
	}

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
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("LocationCheckReceiver")) alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(2000);
	}
}

/*
 * Checks the alarm clock commands. With no alarms the listing is empty. Two alarms are then
 * inserted straight into the provider at AlarmClockAccess.ALARM_CLOCK_PLUS_URI, listed, and one is
 * tapped to become the default, which is then read back.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Clock [10027] (not in jobs.md): the alarm clock app's alarms listed, a tapped one made the default, the default told
@RunWith(RobolectricTestRunner.class)
public class ClockJobTest {
	@Test
	public void alarmClockAlarms() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("list my alarm clock alarms").contains("said: I found no alarms on your alarm clock."));
		Uri alarms = AlarmClockAccess.ALARM_CLOCK_PLUS_URI;
		ContentValues alarm = new ContentValues();
		alarm.put("hour", 6);
		alarm.put("minutes", 30);
		app.activity.getContentResolver().insert(alarms, alarm);
		// The same ContentValues is reused, so the second alarm replaces hour and minutes and adds
		// a message, while the first has none.
		alarm.put("hour", 7);
		alarm.put("minutes", 5);
		alarm.put("message", "Work");
		app.activity.getContentResolver().insert(alarms, alarm);
		String list = app.say("show me my alarm clock alarms");
		// Minutes are shown with two digits, 5 as 05, and the message follows the time.
		assertTrue(list.contains("shown: 6:30") && list.contains("shown: 7:05 Work"));
		assertTrue(app.tap("7:05 Work").contains("said: Your default alarm is now 7:05 Work."));
		assertTrue(app.say("when is my alarm clock set").contains("said: Your alarm clock is set for 7:05 Work."));
	}
}

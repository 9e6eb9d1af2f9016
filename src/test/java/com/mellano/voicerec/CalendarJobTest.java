/*
 * Creates a one-time reminder, a weekly reminder and a titled event by voice. It then reads the
 * events provider to check what was stored. The expected string joins title, description and RRULE
 * for each row. Reminders are titled Reminder and keep their task, title-cased, as the
 * description, and only the weekly one has a recurrence rule.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// a reminder, a repeating reminder and an event created from spoken dates and times
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {
	@Test
	public void createFromSpokenDateAndTime() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("remind me tomorrow at 5 pm to call mom").contains("said: OK, I will remind you to call mom on "));
		assertTrue(app.say("remind me every monday at 9 am to call the office").contains("to call the office on monday's weekly beginning "));
		assertTrue(app.say("create an appointment").contains("What is the title of the new Appointment?"));
		app.say("dentist");
		app.say("done");
		assertTrue(app.say("finish").contains("said: Your event Dentist is set on "));
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.TITLE, Events.DESCRIPTION, Events.RRULE }, null, null, Events._ID);
		String stored = "";
		while (c.moveToNext()) stored += c.getString(0) + ":" + c.getString(1) + ":" + c.getString(2) + ";";
		// Rows come in creation order because the query sorts by _ID.
		assertEquals("Reminder:To Call Mom:null;Reminder:To Call The Office:FREQ=WEEKLY;Dentist::null;", stored);
	}
}

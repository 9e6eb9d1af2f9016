/*
 * Builds two calendar items for tomorrow by voice, then looks them up. It picks the lunch event by
 * tapping its line, tries to complete it, deletes it and looks up again. It then lists the
 * calendars, selects the second one and opens the calendar app at tomorrow. The tapped labels
 * depend on today's date, so they are built at run time in the form the list shows.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// calendar items looked up, an event picked and deleted (only memos can be completed), calendars listed, the calendar opened
@RunWith(RobolectricTestRunner.class)
public class CalendarLookupJobTest {
	@Test
	public void lookUpDeleteListAndOpen() throws Exception {
		AppHost app = AppHost.startAs("John");
		app.say("remind me tomorrow at 5 pm to call mom");
		app.say("schedule a lunch tomorrow at noon");
		app.say("finish");
		// Tomorrow is now plus 86400000 ms, one day; the listed lines show the month in lower
		// case, e.g. On march 5 At 12:00 PM Lunch.
		String tomorrow = new SimpleDateFormat("MMMM d").format(new Date(System.currentTimeMillis() + 86400000)).toLowerCase();
		assertTrue(app.say("what's on my calendar tomorrow").contains("said: Your calendar contains the following 2 items for tomorrow."));
		assertTrue(app.tap("On " + tomorrow + " At 12:00 PM Lunch").contains("said: You can ask me to delete this event"));
		// The tapped event stays selected for the next command, so it is tapped again before the
		// delete.
		assertTrue(app.say("mark it as done").contains("said: Only memos can be completed."));
		app.tap("On " + tomorrow + " At 12:00 PM Lunch");
		assertTrue(app.say("delete it").contains("said: I deleted it."));
		String left = app.say("what's on my calendar tomorrow");
		assertTrue(left.contains("the following item for tomorrow.") && left.contains("shown: On " + tomorrow + " At 05:00 PM To Call Mom"));
		assertTrue(app.say("list my calendars").contains("shown: My Calendar"));
		app.say("select item 2"); // the default calendar for events
		// The chosen calendar appears two entries above the last one, in the form kind : calendar
		// name.
		assertEquals("Events : My Calendar", app.activity.getItem(app.activity.getLastIndex() - 2));
		assertTrue(app.say("open my calendar tomorrow").contains("said: Opening your calendar for tomorrow."));
		// The calendar is opened through a content URI under the calendar provider's time path.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("content://com.android.calendar/time/"));
	}
}

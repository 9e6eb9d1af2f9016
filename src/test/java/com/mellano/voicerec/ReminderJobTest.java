/*
 * Checks reminders and calendar events by reading the shadow alarm manager and the calendar
 * provider. The first test finds the alarm the service set, fires it, and replays the activity it
 * started to get the spoken reminder. The second checks long spans: a four-week reminder and
 * events three months out, comparing day counts worked out the way the app counts them.
 * reminderAlarm polls because the alarm is set asynchronously.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// a calendar reminder is scheduled and spoken at its time
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
	@Test
	public void reminderSpokenAtItsTime() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("remind me in 2 hours to water the plants").contains("OK, I will remind you to water the plants"));
		ShadowAlarmManager.ScheduledAlarm due = reminderAlarm();
		// Two hours is 7200000 ms; a minute of slack covers the time taken by the spoken command.
		assertTrue(Math.abs(due.getTriggerAtMs() - System.currentTimeMillis() - 7200000) < 60000);
		shadowOf(alarmManager()).fireAlarm(due);
		app.waitUntil(3000);
		// The fired receiver starts an activity; handing that intent to onNewIntent is what makes
		// the reminder spoken.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		app.activity.onNewIntent(opened);
		app.waitUntil(3000);
		assertTrue(app.report().contains("said: Reminder: To Water The Plants"));
	}

	// 4 weeks is 2,419,200,000 ms, past the int range, and "3 months" counts three months, not one
	@Test
	public void spansOfWeeksAndMonths() throws Exception {
		AppHost app = AppHost.startAs("John");
		long now = System.currentTimeMillis();
		Calendar in3Months = Calendar.getInstance();
		in3Months.set(Calendar.MONTH, in3Months.get(Calendar.MONTH) + 3); // as the app counts: November 30 goes to March 2
		// Divides as a double and rounds, so an hour lost or gained to daylight saving still gives
		// whole days.
		long months3 = Math.round((in3Months.getTimeInMillis() - now) / (double) DAY);
		assertTrue(app.say("remind me in 4 weeks to renew the passport").contains("OK, I will remind you to renew the passport"));
		// 28 days after the starting time, give or take a minute.
		assertTrue(Math.abs(reminderAlarm().getTriggerAtMs() - now - 28 * DAY) < 60000);
		app.say("create an appointment in 3 months");
		// An event with no title given is saved as "Appointment".
		assertTrue(app.say("finish").contains("said: Your event Appointment is set on "));
		// Besides the title, the answers that matter are the start in 4 weeks, the length of 3
		// months and a reminder 4 weeks before; the "done" and "skip" answers step past the
		// questions in between.
		for (String phrase : new String[] { "create a meeting", "done", "done", "skip", "in 4 weeks", "for 3 months", "no", "4 weeks before" })
			app.say(phrase);
		assertTrue(app.say("finish").contains("said: Your event Meeting is set on "));
		// Only the start is checked for this event.
		assertEquals(months3, eventDays("Appointment", now)[0]);
		assertArrayEquals(new long[] { 28, months3 }, eventDays("Meeting", now));
		Cursor reminders = RuntimeEnvironment.getApplication().getContentResolver().query(Reminders.CONTENT_URI,
				new String[] { Reminders.MINUTES }, Reminders.MINUTES + " = 40320", null, null); // 4 weeks before
		assertEquals(1, reminders.getCount());
	}

	/**
	 * 24 × 60 × 60 × 1000 ms.
	 */
	static final long DAY = 86400000L;

	// the days from now to the start of the event with this title, and the days it lasts
	private static long[] eventDays(String title, long now) {
		// Reads the first event with this exact title; a missing event makes getLong throw after
		// moveToFirst fails.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.DTSTART, Events.DTEND }, Events.TITLE + " = ?", new String[] { title }, null);
		c.moveToFirst();
		return new long[] { Math.round((c.getLong(0) - now) / (double) DAY), Math.round((c.getLong(1) - c.getLong(0)) / (double) DAY) };
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	// the ReminderReceiver alarm, once the service has set it
	private static ShadowAlarmManager.ScheduledAlarm reminderAlarm() throws InterruptedException {
		ShadowAlarmManager.ScheduledAlarm due = null;
		// Tries up to 50 times with 100 ms between passes, about five seconds; the sleep sits in
		// the update clause, so it only runs after a pass that found nothing.
		for (int i = 0; i < 50 && due == null; i++, Thread.sleep(100))
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms())
				if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("ReminderReceiver")) due = alarm;
		// null if no ReminderReceiver alarm turned up in time, which makes the caller throw.
		return due;
	}
}

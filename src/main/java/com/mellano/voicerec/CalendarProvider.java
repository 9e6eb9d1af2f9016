/*
 * Joins two calendar sources: the platform CalendarContract provider, and one ExchangeClient for
 * each account row of type EXCHANGE whose enabled column is On. Reads ask the provider first and
 * then every connected client, appending their results. Writes and deletes pick one side by the
 * length of the id. Clients are built and connected again on every call, so account changes take
 * effect at once, but each call pays for the connections. The reminder methods reuse the event
 * queries and treat a reminder as an event.
 */
package com.mellano.voicerec;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * The phone's calendars and those of the enabled Exchange accounts. Exchange calendar and event
 * ids are 10 characters or longer, the phone's are shorter. Reminders, actions and alarms are
 * events titled "Reminder", "Action" or "Alarm" with the text as description.
 */
public class CalendarProvider {
	/**
	 * One day is 86,400,000 ms; the long factor keeps products such as 366 * DAY, about 31.6
	 * billion, from overflowing int.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	Context context;

	public CalendarProvider(Context context) {
		this.context = context;
	}

	private ArrayList exchangeClients() {
		ArrayList clients = new ArrayList();
		// An account whose connect fails is skipped, and no error reaches the caller.
		ArrayList<String[]> accounts = new AccountDatabase(context).queryAccounts(AccountDatabase.typeColumn + " = ? AND "
				+ AccountDatabase.enabledColumn + " = ?", new String[] { "EXCHANGE", "On" });
		for (String[] account : accounts) {
			ExchangeClient client = new ExchangeClient(context);
			if (client.connect(account))
				clients.add(client);
		}
		return clients;
	}

	public ArrayList getCalendars() {
		ArrayList calendars = new ArrayList();
		Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME }, null, null, null);
		if (c != null) {
			while (c.moveToNext())
				calendars.add(new CalendarEntry(c.getString(1), c.getString(0), null));
			c.close();
		}
		for (Iterator i = exchangeClients().iterator(); i.hasNext();)
			calendars.addAll(((ExchangeClient) i.next()).getCalendars());
		return calendars;
	}

	public String getCalendarName(String calendarId) {
		// Builds the full list, with a connection per account, for one lookup; returns null when
		// no calendar has that id.
		for (Iterator i = getCalendars().iterator(); i.hasNext();) {
			CalendarEntry calendar = (CalendarEntry) i.next();
			if (calendar.id.equals(calendarId))
				return calendar.name;
		}
		return null;
	}

	/**
	 * Events (recurring ones once per occurrence) between start and end, by start time. Without a
	 * range it is from a day ago to a year ahead. selection and args filter the phone's events,
	 * searchTerm the Exchange ones.
	 */
	public ArrayList searchEvents(String calendarId, String eventId, String type, int max, long start, long end,
			String selection, String[] args, String searchTerm) {
		ArrayList events = new ArrayList();
		// Example: with no range, start is now minus 86,400,000 ms and end is start plus 366 days.
		// A start with end 0 also gets 366 days, and a nonzero end is used as given.
		if (end == 0) {
			if (start == 0)
				start = System.currentTimeMillis() - DAY;
			end = start + 366 * DAY;
		}
		// The provider is queried only when neither id has 10 or more characters; the clients
		// below are asked in every case.
		if ((calendarId == null || calendarId.length() < 10) && (eventId == null || eventId.length() < 10)) {
			// The caller's args come first so their ? placeholders line up with selection,
			// followed by the id values in the order their clauses are appended.
			ArrayList params = new ArrayList();
			if (args != null)
				for (String arg : args)
					params.add(arg);
			if (calendarId != null) {
				// A null selection starts without AND; with no selection and both ids the result
				// is "calendar_id = ? AND event_id = ?".
				selection = (selection == null ? "" : selection + " AND ") + CalendarContract.Instances.CALENDAR_ID + " = ?";
				params.add(calendarId);
			}
			if (eventId != null) {
				selection = (selection == null ? "" : selection + " AND ") + CalendarContract.Instances.EVENT_ID + " = ?";
				params.add(eventId);
			}
			Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
			ContentUris.appendId(uri, start);
			// The range goes into the Uri path as two millisecond segments, begin then end.
			ContentUris.appendId(uri, end);
			Cursor c = context.getContentResolver().query(uri.build(), new String[] {
					CalendarContract.Instances.CALENDAR_ID, CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
					CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.BEGIN,
					CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.RRULE,
					CalendarContract.Instances.EVENT_TIMEZONE }, selection, (String[]) params.toArray(new String[params.size()]),
					CalendarContract.Instances.BEGIN);
			if (c != null) {
				// max limits only the provider rows; client results are appended afterwards, so
				// the total can exceed max and is ordered only within each source.
				while (events.size() < max && c.moveToNext()) {
					CalendarEvent event = new CalendarEvent(c.getString(0), c.getString(1), c.getString(2));
					// The title also serves as the type, which is how Reminder, Action and Alarm
					// entries are told apart.
					event.eventType = event.title;
					if (c.getString(3) != null)
						event.description = c.getString(3);
					event.location = c.getString(4);
					event.start = new Date(c.getLong(5));
					event.end = new Date(c.getLong(6));
					event.allDay = c.getInt(7);
					event.recurrence = c.getString(8);
					event.timeZone = c.getString(9);
					events.add(event);
				}
				c.close();
			}
		}
		for (Iterator i = exchangeClients().iterator(); i.hasNext();)
			events.addAll(((ExchangeClient) i.next()).getEvents(calendarId, eventId, max, start, end, type, null, searchTerm));
		return events;
	}

	public ArrayList query(String calendarId, String eventId, int max) {
		return searchEvents(calendarId, eventId, null, max, 0, 0, null, null, null);
	}

	public ArrayList queryEvents(Uri eventUri, String calendarId, String type, int max, long start, long end) {
		// The event id is the Uri's last path segment, for example 42 for a Uri ending in
		// events/42.
		return searchEvents(calendarId, eventUri.getLastPathSegment(), type, max, start, end, null, null, null);
	}

	// the events of query as Reminders
	public List<Reminder> getReminders(String calendarId, String eventId, int max) {
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();
		// query passes no range, so only events from a day ago to a year ahead are returned.
		for (Iterator i = query(calendarId, eventId, max).iterator(); i.hasNext();) {
			CalendarEvent event = (CalendarEvent) i.next();
			Reminder reminder = new Reminder();
			reminder.id = event.id;
			reminder.type = event.eventType;
			reminder.description = event.description;
			reminder.date = event.start;
			reminder.allDay = event.allDay;
			reminder.recurrence = event.recurrence;
			reminders.add(reminder);
		}
		return reminders;
	}

	// the reminders of one event as {event id, method, minutes before start}
	public ArrayList getReminders(String eventId) {
		ArrayList reminders = new ArrayList();
		Cursor c = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
				new String[] { CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.METHOD, CalendarContract.Reminders.MINUTES },
				CalendarContract.Reminders.EVENT_ID + " = ?", new String[] { eventId }, null);
		if (c != null) {
			while (c.moveToNext())
				reminders.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
			c.close();
		}
		return reminders;
	}

	/**
	 * Returns the new event's Uri, an empty Uri for an Exchange event, or null when it was not
	 * added.
	 */
	public Uri insertEvent(String calendarId, String title, String description, String location, long start, long end,
			int allDay, int flag1, int flag2, int colorIndex, int hasAlarm, String recurrence, ArrayList attendees, long reminderMillis) {
		// Ids of 10 or more characters go to a client that lists that calendar. The first
		// successful add returns an empty Uri, and no match or no success returns null.
		if (calendarId.length() >= 10) {
			for (Iterator i = exchangeClients().iterator(); i.hasNext();) {
				ExchangeClient client = (ExchangeClient) i.next();
				for (Iterator j = client.getCalendars().iterator(); j.hasNext();) {
					CalendarEntry calendar = (CalendarEntry) j.next();
					if (calendar.id.equals(calendarId) && client.addEvent(calendar, title, description, location, start, end, allDay,
							flag1, flag2, colorIndex, hasAlarm, recurrence, attendees, reminderMillis))
						return Uri.parse("");
				}
			}
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.ALL_DAY, allDay);
		values.put(CalendarContract.Events.HAS_ALARM, hasAlarm);
		// The event is stored in the device's default time zone.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		// a recurring event has a duration instead of an end
		if (recurrence != null && !recurrence.equals("")) {
			values.put(CalendarContract.Events.RRULE, recurrence);
			// Example: a span of 5,400,000 ms gives "P5400S", and a negative span gives "P0S".
			values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (end - start) / 1000) + "S");
		} else
			values.put(CalendarContract.Events.DTEND, end);
		try {
			// Any provider exception, such as a SecurityException without calendar permission,
			// becomes null.
			return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
		} catch (Exception ex) {
			return null;
		}
	}

	public boolean deleteEvent(CalendarEvent event, String where, String[] args) {
		// For short ids the caller's where and args alone choose which provider rows are deleted.
		if (event.id.length() < 10)
			return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, where, args) > 0;
		// Long ids are offered to each client in turn until one reports a delete.
		for (Iterator i = exchangeClients().iterator(); i.hasNext();)
			if (((ExchangeClient) i.next()).deleteEvent(event))
				return true;
		return false;
	}

	public boolean deleteReminder(Reminder reminder, String where, String[] args) {
		// The reminder's type is passed as the title; only the id decides which side handles the
		// delete.
		return deleteEvent(new CalendarEvent(null, reminder.id, reminder.type), where, args);
	}

	public Uri addAttendee(String eventId, String name, String email, int status, int type, int relationship) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Attendees.EVENT_ID, eventId);
		values.put(CalendarContract.Attendees.ATTENDEE_NAME, name);
		values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, email);
		values.put(CalendarContract.Attendees.ATTENDEE_STATUS, status);
		values.put(CalendarContract.Attendees.ATTENDEE_TYPE, type);
		values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, relationship);
		try {
			return context.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, values);
		} catch (Exception ex) {
			return null;
		}
	}

	public Uri addReminder(long eventId, int minutes, int method) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Reminders.EVENT_ID, eventId);
		values.put(CalendarContract.Reminders.MINUTES, minutes);
		values.put(CalendarContract.Reminders.METHOD, method);
		try {
			return context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
		} catch (Exception ex) {
			return null;
		}
	}

	// opens the calendar app on that day
	public void showDate(Date date) {
		// Appends "time" and the date's millis to the provider Uri, which a calendar app opens at
		// that day.
		Uri.Builder uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
		ContentUris.appendId(uri, date.getTime());
		// NEW_TASK is required because the context may not be an activity.
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

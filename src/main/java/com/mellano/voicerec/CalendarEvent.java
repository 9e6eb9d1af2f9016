/*
 * Carries one event between CalendarProvider and its callers as public fields with no behaviour.
 * The constructor sets only calendar, id and title, description starts empty, and every other
 * field stays null or zero until it is filled.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Date;

// One calendar event; reminders rows are {eventId, method, minutes before start}.
public class CalendarEvent {
	public String calendarId;
	public String id;
	public String title;
	public String eventType;
	public String description = "";
	public String location;
	public Date start;
	public Date end;
	public int allDay;
	public String recurrence;
	public String timeZone;
	public ArrayList<String[]> reminders;

	public CalendarEvent(String calendarId, String id, String title) {
		this.calendarId = calendarId;
		this.id = id;
		this.title = title;
	}
}

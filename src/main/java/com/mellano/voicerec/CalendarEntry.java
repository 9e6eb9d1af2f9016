/*
 * Holds one calendar's display name, id and source account row; CalendarProvider passes a null
 * account for the phone's own calendars.
 */
package com.mellano.voicerec;

// A calendar (local or Exchange folder); account is the e-mail account row it came from.
public class CalendarEntry {
	public String name;
	public String id;
	public String[] account;

	public CalendarEntry(String name, String id, String[] account) {
		this.name = name;
		this.id = id;
		this.account = account;
	}
}

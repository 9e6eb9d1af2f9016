/*
 * A plain data record with public fields and no behaviour; allDay is an int.
 */
package com.mellano.voicerec;

import java.util.Date;

// A reminder, action or alarm due at date.
public class Reminder {
	public String id;
	public String type;
	public String description;
	public Date date;
	public int allDay;
	public String recurrence;
}

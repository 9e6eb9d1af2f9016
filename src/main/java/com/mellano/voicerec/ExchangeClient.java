/*
 * Wraps an Exchange Web Services session for the app: connect() stores the account settings array
 * and builds the ExchangeService, and every other call reads that service and array, so connect
 * must run first. Calendar methods list calendar folders and appointments and create or delete
 * appointments. fetchNewEmails polls the inbox after a stored watermark and queues one Bundle per
 * new unread message on EmailPoller.pendingBundles. Whichever of activity, service or context a
 * constructor sets decides where settings are read and where errors are logged or spoken.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.Appointment;
import microsoft.exchange.webservices.data.CalendarFolder;
import microsoft.exchange.webservices.data.CalendarView;
import microsoft.exchange.webservices.data.ConflictResolutionMode;
import microsoft.exchange.webservices.data.DayOfTheWeek;
import microsoft.exchange.webservices.data.DeleteMode;
import microsoft.exchange.webservices.data.EmailAddress;
import microsoft.exchange.webservices.data.EmailAddressCollection;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.FindFoldersResults;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.Folder;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.FolderView;
import microsoft.exchange.webservices.data.ITraceListener;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.ItemSchema;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.Month;
import microsoft.exchange.webservices.data.PullSubscription;
import microsoft.exchange.webservices.data.Recurrence;
import microsoft.exchange.webservices.data.SearchFilter;
import microsoft.exchange.webservices.data.SendCancellationsMode;
import microsoft.exchange.webservices.data.ServiceResponse;
import microsoft.exchange.webservices.data.SortDirection;
import microsoft.exchange.webservices.data.WebCredentials;
import microsoft.exchange.webservices.data.WellKnownFolderName;

public class ExchangeClient implements ITraceListener {
    ActivityMain activity;
	BackgroundService service;
    Context context;
	String[] settings;
	ExchangeService exchange;
	PullSubscription subscription;
	int state;
	
	/**
	 * Static, so shared by every instance; getEvents sets it true when a scan of all calendars
	 * keeps at least one folder after the ignore filter.
	 */
	static boolean calendarsChanged = false;

	/**
	 * Takes the running BackgroundService from its static instance, so errors are logged and
	 * spoken through it; context is kept for settings lookups.
	 */
	public ExchangeClient(Context context) {
		this.context = context;
		service = BackgroundService.instance;
	}

	/**
	 * With only activity set, errors go to the activity's log and handlers, and settings come from
	 * activity.settings.
	 */
	public ExchangeClient(ActivityMain activity) {
		this.activity = activity;
	}

	public ExchangeClient(ContextHolder recognitionManager) {
		this.service = recognitionManager.service;
	}

	/**
	 * Receives the library's trace output and routes it through showError, so with a service
	 * attached each trace line is spoken.
	 */
	@Override
	public void trace(String traceType, String traceMessage) {
		showError(traceType + " : " + traceMessage);
	}

	private String stripHtml(String html) {
		if (html == null)
			html = "";
		
        // Html.fromHtml converts markup to plain text, but comment blocks can survive as literal
        // text, so they are cut out next.
        String s = Html.fromHtml(html).toString();		 

        // Removes each "<!--" to "-->" span and searches again from the start; if a block has no
        // closing marker, the loop stops and the rest is kept. Example: "<!-- x -->\nHi" becomes
        // "\nHi".
        int x = s.indexOf("<!--");
        while (x >= 0)
		{
			int y = s.indexOf("-->", x + 3);
			if (y > 0)
				s = s.substring(0, x) + s.substring(y + 3);
			else
				break;
			
			x = s.indexOf("<!--");
		}
		
        if (s.equals(""))
            return s;

        // Drops leading newlines, carriage returns, dots and non-breaking spaces (char 160), so
        // "\n.Hi" becomes "Hi"; an input made only of these becomes "".
        while (!s.equals("") && (s.startsWith("\n") || s.startsWith("\r") || s.startsWith(".") || s.charAt(0) == (char) 160))
            s = s.substring(1);

        return s;
	}
	
	/**
	 * Returns the default calendar first, then each folder found under it whose class is
	 * IPF.Appointment. Each display name is prefixed with settings[1] and a colon. On any failure
	 * the error is reported and whatever was gathered so far is returned.
	 */
	public ArrayList getCalendars() {
	    ArrayList<CalendarEntry> calendars = new ArrayList<CalendarEntry>();
	    
	    try {
			String ignoredCalendars = getIgnoredCalendars();
			if (ignoredCalendars != null && !ignoredCalendars.equals(":") && ignoredCalendars.length() < 2)
				;
			
			// Binds the well-known Calendar folder itself, since findFolders lists only folders
			// beneath it.
			CalendarFolder calendar = CalendarFolder.bind(exchange, WellKnownFolderName.Calendar);
			String id = calendar.getId().toString();
	        String name = calendar.getDisplayName();
	        CalendarEntry calendarEntry = new CalendarEntry(settings[1] + ":" + name, id, settings);	    
	        calendars.add(calendarEntry);
			
			FindFoldersResults findFolderResults = exchange.findFolders(WellKnownFolderName.Calendar, new FolderView(Integer.MAX_VALUE));
			for (Folder folder : findFolderResults.getFolders()) {
				String id2 = folder.getId().toString();
				if (!folder.getFolderClass().equals("IPF.Appointment"))
					continue;
				
				calendarEntry = new CalendarEntry(settings[1] + ":" + folder.getDisplayName(), folder.getId().toString(), settings);
				calendars.add(calendarEntry);
			}
	    } catch (Exception ex) {
	    	showError("Failed to get a list of calendars from Exchange Server");
	    	reportErrorFlagged(ex, false);
	    }
	    
	    return calendars;
	}
	
    /**
     * Reads the CalendarsIgnored setting, checking the activity first, then the static
     * BackgroundService settings, then a new SettingsStore on context. Null becomes "", so callers
     * can call contains() on it; matching is by substring of the stored text.
     */
    public String getIgnoredCalendars() {
   		String calendarsIgnored = "";
   		if (activity != null)
   			calendarsIgnored = activity.settings.getSetting("CalendarsIgnored");
   		else if (service != null)
   			calendarsIgnored = BackgroundService.settings.getValue("CalendarsIgnored", true);
   		else {
       		SettingsStore settings = new SettingsStore(context);
       		calendarsIgnored = settings.getSetting("CalendarsIgnored");
   		}

   		if (calendarsIgnored == null)
   			calendarsIgnored = "";

   		return calendarsIgnored;
    }

	/**
	 * Fetches up to 100 inbox messages received after the stored watermark, oldest first. Unread
	 * ones that pass the contact rule are turned into Bundles on EmailPoller.pendingBundles, and
	 * anything newer waits for the next call.
	 */
	public ArrayList fetchNewEmails(EmailPoller emailPoller, SettingsStore settings) {
	    ArrayList emails = new ArrayList();
	    
	    try {
	        String[] settings2 = this.settings;
			Folder folder = Folder.bind(exchange, WellKnownFolderName.Inbox);
	        ItemView view = new ItemView(100);
			view.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Ascending);

			// Filter on message receive date and only fetch those we haven't
			// scanned before
			long lastCheckedMessageDate = settings.getLong("lastCheckedMessageDate:" + settings2[6]);
			// A zero watermark means no earlier poll, so it is set to now; only mail arriving
			// afterwards is picked up.
			if (lastCheckedMessageDate == 0)
				// First time using Exchange (or in new account) so ONLY
				// consider NEW messages coming in (from now on, so the mark is kept)
				settings.storeLong("lastCheckedMessageDate:" + settings2[6], lastCheckedMessageDate = new Date().getTime());

			Date since = new Date(lastCheckedMessageDate);
			
			SearchFilter filter = new SearchFilter.IsGreaterThan(ItemSchema.DateTimeReceived, since);
			FindItemsResults<Item> items = exchange.findItems(folder.getId(), filter, view);
			
			for (Item localItem : items) {
				EmailMessage message = EmailMessage.bind(exchange, localItem.getId());

				// Store the most recent date we've checked
				long lastDateTimeReceived = message.getDateTimeReceived().getTime() + 1000; // Add a second so don't re-read latest message each time
				settings.storeLong("lastCheckedMessageDate:" + settings2[6], lastDateTimeReceived);

			     // Read messages are skipped, but the watermark has already moved past them.
			     if (message.getIsRead())
			    	 continue;

				Bundle bundle = new Bundle();

				// Errors are caught per message, so one bad message doesn't stop the loop; its
				// watermark is already stored, so it is not retried.
				try {
					// Sender entries come from Reply-To as "Name <address>"; only when that list
					// is empty is the From address used instead.
					EmailAddressCollection emailAddressCollection = message.getReplyTo();
					String[] fromAddress2 = new String[emailAddressCollection.getCount()];
					int count = 0;
					for (EmailAddress address : emailAddressCollection) {
						fromAddress2[count] = address.getName() + " <" + address.getAddress() + ">";
						count++;
					}
					if (fromAddress2.length == 0) {
						EmailAddress address = message.getFrom();
						fromAddress2 = new String[] { address.getName() + " <" + address.getAddress() + ">" };
					}
					bundle.putStringArray("fromAddress", fromAddress2);

					emailAddressCollection = message.getToRecipients();
					int recipientCount = emailAddressCollection.getCount();
					
					// Recipients are bare addresses, without names, unlike the sender entries.
					String[] sendToAddresses = new String[emailAddressCollection.getCount()];
					count = 0;
					for (EmailAddress address : emailAddressCollection) {
						sendToAddresses[count] = address.getAddress();
						count++;
					}
					bundle.putStringArray("toAddress", sendToAddresses);
					
					String accountRecNum = settings2[0];
					String handleMode = settings2[13];
					String getEmails = settings2[15];

					// resolveContacts runs on the bundle whatever the setting, and its result only
					// matters for the contact rule below.
					boolean matched = emailPoller.resolveContacts(bundle);				
					// With settings[15] null or "Yes", only messages whose contacts resolved are
					// queued; with "No", every unread message is; any other value queues none.
					if ((getEmails == null || getEmails.equals("Yes")) && matched || getEmails != null && getEmails.equals("No")) {
						if (message.getSubject() == null)
							;
						
						bundle.putString("EmailAccountRecNum", accountRecNum);
						bundle.putString("HandleMode", handleMode);

						// Loads the full message so its body is available; the HTML is stripped,
						// quoted reply text is removed, and the result is trimmed.
						message.load();
						String body = stripHtml(message.getBody().toString());
						body = emailPoller.stripQuotedText(body).trim();

						bundle.putString("subject", message.getSubject());
						bundle.putString("message", body);
				        bundle.putString("messageNumberString", message.getId().getUniqueId());
				        bundle.putInt("recipientCount", recipientCount);
						// The sequence number is persisted: a stored 0 becomes 1, the bundle gets
						// the current value and the next one is saved, so a stored 5 yields 5 in
						// the bundle and 6 in settings.
						EmailPoller.emailSeqNum = emailPoller.settings.getInt("emailSeqNum");
						if (EmailPoller.emailSeqNum == 0)
							EmailPoller.emailSeqNum = 1;
						
						bundle.putInt("EmailseqNum", EmailPoller.emailSeqNum++);
						emailPoller.settings.storeInt("emailSeqNum", EmailPoller.emailSeqNum);
						EmailPoller.pendingBundles.add(bundle);
					}
					
				} catch (Exception ex) {
					reportErrorFlagged(ex, false);
				}
			}

	    } catch (Exception ex) {
	    	showError("Failed to access inbox on Exchange Server");
	    	reportError(ex);
	    }
	    
	    return emails;
	}
	

	/**
	 * Returns CalendarEvents in a time window from every non-ignored calendar, or from one
	 * calendarId. With eventId2 it returns at most the single matching appointment. forward, if
	 * set, keeps only events whose subject or body contains it, ignoring case. Errors are reported
	 * and whatever was gathered is returned.
	 */
	public ArrayList getEvents(String calendarId, String eventId2, int MaxItems, long startTime, long endTime, String type, String[] attendees, String forward) {
	    ArrayList events = new ArrayList();
	    
	    if (forward != null)
	    	forward = forward.toLowerCase();
	    
	    // Ids shorter than 10 characters are rejected at once with an empty list.
	    if (calendarId != null && calendarId.length() < 10 || eventId2 != null && eventId2.length() < 10)
	    	return events;
	    
	    try{
			java.util.Date date1 = new java.util.Date();
			long date = date1.getTime();
			
			// Zero times get defaults: now to now plus seven days (604,800,000 ms) for a listing,
			// or a week either side of now when looking up one event.
			if (eventId2 == null){
				if (startTime == 0)
					startTime = date;

				if (endTime == 0)
					endTime = date + 7*24*60*60*1000;
			
			} else {
				if (startTime == 0)
					startTime = date - 7*24*60*60*1000;

				if (endTime == 0)
					endTime = date + 7*24*60*60*1000;
			}
			
	        TimeZone tz1 = TimeZone.getDefault();	        
	        // Shifts both bounds back by the zone's raw offset plus its DST amount whether or not
	        // DST is in effect; for UTC+1 with one hour of DST that is 7,200,000 ms.
	        if (tz1 != null) {
	        	startTime -= tz1.getRawOffset() + tz1.getDSTSavings();
	        	endTime -= tz1.getRawOffset() + tz1.getDSTSavings();
	        }
			
			Date dateStart = new Date(startTime);
			Date dateEnd = new Date(endTime);

			String ignoredCalendars = getIgnoredCalendars();
	        ArrayList<CalendarFolder> calendars = new ArrayList<CalendarFolder>();
	        
			// With no calendarId, the default calendar and its IPF.Appointment subfolders are
			// scanned, leaving out those whose id appears in the ignore setting.
			if (calendarId == null) {
				CalendarFolder calendarFolder = CalendarFolder.bind(exchange, WellKnownFolderName.Calendar);
				if (!ignoredCalendars.contains(calendarFolder.getId().toString()))
					calendars.add(calendarFolder);

				FindFoldersResults findFolderResults = exchange.findFolders(WellKnownFolderName.Calendar, new FolderView(Integer.MAX_VALUE));
				for (Folder folder : findFolderResults.getFolders()) {
					if (!folder.getFolderClass().equals("IPF.Appointment"))
						continue;					
					if (!ignoredCalendars.contains(folder.getId().toString()))
						calendars.add((CalendarFolder) folder);
				}
				
				calendarsChanged = calendars.size() > 0;			
				
			} else if (ignoredCalendars.contains(calendarId)) {
				return events;
				
			} else {
				// An id that fails to parse or bind gives an empty list without reporting an
				// error.
				try {
					calendars.add(CalendarFolder.bind(exchange, FolderId.getFolderIdFromString(calendarId)));
				} catch (Exception ex) {
					return events;
				}
			}
				
			CalendarView view = new CalendarView(dateStart, dateEnd);
	        // The server-side cap is used only for listings with a positive MaxItems; an id lookup
	        // must see the whole window to find its event.
	        if (eventId2 == null && MaxItems > 0)
	            view.setMaxItemsReturned(MaxItems);
			
	        for (CalendarFolder calendar : calendars) {
	       
	        	// The counter restarts for each calendar, so MaxItems caps each calendar
	        	// separately; 0 means no cap.
	        	int count = 0;
		        FindItemsResults<Appointment> findAppointmentResults = calendar.findAppointments(view);
		        for (Appointment appointment : findAppointmentResults.getItems()) {
					if (ignoredCalendars.contains(appointment.getParentFolderId().toString()))
						continue;
		        	
	                if (count >= MaxItems  && MaxItems != 0)
	                    break;
	                
	        		if (eventId2 != null && !appointment.getId().toString().equals(eventId2))
	        			continue;
	        		
	                Appointment localAppt = appointment;
	                // Loads the full appointment, since the body, location, time zone and reminder
	                // flag are read from it.
	                localAppt.load();

	                String Id = localAppt.getId().toString();
	                String Subject = localAppt.getSubject();
	                Date Start = localAppt.getStart();
	                Date End = localAppt.getEnd();

	                // Moves both times forward by the negation of getTimezoneOffset, which is in
	                // minutes; at UTC+2 it is -120, so 7,200,000 ms is added. Both use the start's
	                // offset.
	                Start.setTime(Start.getTime() - localAppt.getStart().getTimezoneOffset() * 60000);
	                End.setTime(End.getTime() - localAppt.getStart().getTimezoneOffset() * 60000);

	                CalendarEvent ctevent = new CalendarEvent(calendar.getId().toString(), Id, Subject);
	                ctevent.start = Start;
	                ctevent.end = End;
	                ctevent.allDay = localAppt.getIsAllDayEvent() ? 1 : 0;
	        
	                ctevent.description = stripHtml(MessageBody.getStringFromMessageBody(localAppt.getBody())).trim();
	                // The forward filter runs after the body is loaded and stripped, because it
	                // also searches the description.
	                if (forward != null && (Subject == null || !Subject.toLowerCase().contains(forward)) && !ctevent.description.toLowerCase().contains(forward))
	                	continue;

	                ctevent.location = localAppt.getLocation();
	                ctevent.recurrence = null;
	                ctevent.timeZone = localAppt.getTimeZone();

					if (localAppt.getIsReminderSet()) {
						// Each reminder is {event id, empty string, minutes before start as text}.
						ctevent.reminders = new ArrayList<String[]>();
	                	ctevent.reminders.add(new String[] { Id, "", Integer.toString(appointment.getReminderMinutesBeforeStart()) });
	                }
	                
	                events.add(ctevent);
	                count++;
	                
	        		if (eventId2 != null)
	        			break;
	                
		        }
	        }
	    } catch (Exception ex) {
	    	showError("Failed to get a list of events from Exchange Server");
	    	reportErrorFlagged(ex, false);
	    }
	    
	    return events;
	}

	/**
	 * Passes the exception to every attached receiver: the activity's handler and the service's
	 * log.
	 */
	public void reportError(Exception e) {
		if (activity != null)
			activity.handleException(e);

		if (service != null)
			service.logException(e);	    	
	}
	
	/**
	 * Like reportError, but the flag is passed to the activity's flagged handler; the service logs
	 * it the same way.
	 */
	public void reportErrorFlagged(Exception e, boolean flag) {
		if (activity != null)
			activity.handleExceptionFlagged(e, flag);

		if (service != null)
			service.logException(e);	    	
	}


	/**
	 * Writes to the activity log and also speaks through the service when both are attached; with
	 * neither, the message is dropped.
	 */
	public void showError(String s) {
		if (activity != null)
			activity.logMessage(s);
	
		if (service != null)
			service.speakText(s);
	}
	
	/**
	 * First deletes the recurring master, which removes the whole series. If that throws, for
	 * example for an item that isn't part of a series, it deletes the item by id with all
	 * occurrences instead. It succeeds when any response carries no error message; an empty
	 * response gives false.
	 */
	public boolean deleteEvent(CalendarEvent ctevent) {
		try {
	        Appointment.bindToRecurringMaster(exchange, new ItemId(ctevent.id)).delete(DeleteMode.MoveToDeletedItems, SendCancellationsMode.SendOnlyToAll);
	        return true;
		
		} catch (Exception ex) {
	    	try {
	    		ArrayList<ItemId> items = new ArrayList<ItemId>();
	    		items.add(new ItemId(ctevent.id));

	    		Iterable<ServiceResponse> response = exchange.deleteItems(items, DeleteMode.MoveToDeletedItems, SendCancellationsMode.SendOnlyToAll, AffectedTaskOccurrence.AllOccurrences);
	    		// Succeeds as soon as one response carries no error
	    		for (ServiceResponse sr : response) {
	    			if (sr.getErrorMessage() == null)
	    				return true;
	    		}
		        return false;
		        
	    	} catch (Exception ex2) {
		    	showError("Failed to delete an event from Exchange Server");
		    	reportError(ex2);
	    	}
		}

		return false;
	}
	
	/**
	 * Builds and saves an appointment in the folder calendarEntry.id. Times get the same zone
	 * shift as getEvents. The recur string chooses one pattern, repeating until 2050-01-01, and
	 * attendees and a reminder are added. Returns false after reporting any failure.
	 */
	public boolean addEvent(CalendarEntry calendarEntry, String eventName, String description, 
			String location, long startMillis, long endMillis, int allDay, int flag1, int flag2,
			int eventColorIndex, int hasReminder, String recurr, ArrayList attendeesInfo, 
			long timeToNextEvent) {
	
		try {
			Appointment appointment = new Appointment(exchange);
			appointment.setSubject(eventName);
			appointment.setBody(MessageBody.getMessageBodyFromText(description));

	        TimeZone tz1 = TimeZone.getDefault();	        
	        if (tz1 != null) {
	        	startMillis -= tz1.getRawOffset() + tz1.getDSTSavings();
	        	endMillis -= tz1.getRawOffset() + tz1.getDSTSavings();
	        } else
	        	showError("tz1 is null");
	        	
			Date dateStart = new Date(startMillis);
	        Date dateEnd = new Date(endMillis);
	        appointment.setStart(dateStart);
	        appointment.setEnd(dateEnd);
	        
	        if (allDay == 1)
	        	appointment.setIsAllDayEvent(true);

	        appointment.setLocation(location);
	        
	        if (hasReminder == 0)
	        	appointment.setIsReminderSet(false);
	        else
	        	appointment.setIsReminderSet(true);

	        boolean recurring = false;
			if (recurr != null) {
				// Order matters: a rule with "WEEKLY" and "MO,TU,WE,TH,FR" would also match the
				// WEEKLY test, so the weekday list is checked first and gives a Monday-to-Friday
				// pattern.
				if (recurr.contains("DAILY")) {
					appointment.setRecurrence(new Recurrence.DailyPattern(appointment.getStart(), 1));
					recurring = true;
					
				} else if (recurr.contains("MO,TU,WE,TH,FR")) {
					appointment.setRecurrence(new Recurrence.WeeklyPattern(appointment.getStart(), 1, 
							DayOfTheWeek.Monday, DayOfTheWeek.Tuesday, DayOfTheWeek.Wednesday, 
							DayOfTheWeek.Thursday, DayOfTheWeek.Friday));
					recurring = true;

				} else if (recurr.contains("WEEKLY")) {
					DayOfTheWeek dayOfTheWeek = null;
					// Date.getDay is 0 for Sunday to 6 for Saturday, mapped to the matching
					// DayOfTheWeek.
					int day = appointment.getStart().getDay();
					if (day == 0)
						dayOfTheWeek = DayOfTheWeek.Sunday;
					else if (day == 1)
						dayOfTheWeek = DayOfTheWeek.Monday;
					else if (day == 2)
						dayOfTheWeek = DayOfTheWeek.Tuesday;
					else if (day == 3)
						dayOfTheWeek = DayOfTheWeek.Wednesday;
					else if (day == 4)
						dayOfTheWeek = DayOfTheWeek.Thursday;
					else if (day == 5)
						dayOfTheWeek = DayOfTheWeek.Friday;
				    else if (day == 6)
						dayOfTheWeek = DayOfTheWeek.Saturday;

					appointment.setRecurrence(new Recurrence.WeeklyPattern(appointment.getStart(), 1, dayOfTheWeek));
					recurring = true;

				} else if (recurr.contains("MONTHLY")) {
					// Repeats monthly on the start's day of month, so a start on the 15th repeats
					// on each 15th.
					int dayOfMonth = appointment.getStart().getDate();
					appointment.setRecurrence(new Recurrence.MonthlyPattern(appointment.getStart(), 1, dayOfMonth));
					recurring = true;

				} else if (recurr.contains("YEARLY")) {
					Month month = null;
					// Date.getMonth is zero-based, so 0 maps to January and 11 to December.
					int month2 = appointment.getStart().getMonth();
					if (month2 == 0)
						month = Month.January;
					else if (month2 == 1)
						month = Month.February;
					else if (month2 == 2)
						month = Month.March;
					else if (month2 == 3)
						month = Month.April;
					else if (month2 == 4)
						month = Month.May;
					else if (month2 == 5)
						month = Month.June;
					else if (month2 == 6)
						month = Month.July;
					else if (month2 == 7)
						month = Month.August;
					else if (month2 == 8)
						month = Month.September;
					else if (month2 == 9)
						month = Month.October;
					else if (month2 == 10)
						month = Month.November;
					else if (month2 == 11)
						month = Month.December;

					appointment.setRecurrence(new Recurrence.YearlyPattern(appointment.getStart(), month, appointment.getStart().getDate()));
					recurring = true;
				}
			
				if (recurring) {
					// Sets the series start again from the appointment start and gives it a fixed
					// end date, parsed as midnight in the default zone.
					appointment.getRecurrence().setStartDate(appointment.getStart());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	                Date endDate = sdf2.parse("2050-01-01");
					appointment.getRecurrence().setEndDate(endDate);
				}
			}
			
		    if (attendeesInfo != null)
		        for (String[] address : (ArrayList<String[]>) attendeesInfo) {
		        	// Each attendee entry is a String array whose element 1 is added as the
		        	// address.
		        	appointment.getRequiredAttendees().add(address[1]);
				}

		    // A positive gap to the next event turns a reminder on even if hasReminder was 0. The
		    // minutes are truncated, so 90,000 ms gives 1 minute.
		    if (timeToNextEvent > 0) {
		    	appointment.setIsReminderSet(true);
	        	appointment.setReminderMinutesBeforeStart((int) (timeToNextEvent / 60000));
		    }

		    appointment.save(new FolderId(calendarEntry.id));

		    return true;
		
		} catch (Exception ex) {
	    	showError("Failed to add an event to Exchange Server");
	    	reportError(ex);
		}

		return false;
	}

	/**
	 * Sets the read flag to b and saves it, with AutoResolve settling any conflicting server-side
	 * change.
	 */
	public boolean markRead(String messageId, boolean b) {
		try {
			EmailMessage message = EmailMessage.bind(exchange, new ItemId(messageId));
			message.setIsRead(b);
			message.update(ConflictResolutionMode.AutoResolve);
			return true;
		
		} catch (Exception ex) {
			showError("Failed to flag message on Exchange Server");
			reportErrorFlagged(ex, false);
		}
		
		return false;
	}

	public boolean replyToMessage(String messageId, boolean replyAll, String body) {
		try {
			EmailMessage message = EmailMessage.bind(exchange, new ItemId(messageId));
			// Sends a reply with the given body to the sender, or to all recipients when replyAll
			// is set.
			message.reply(new MessageBody(body), replyAll);
			return true;
		
		} catch (Exception ex) {
			showError("Failed to send message via Exchange Server");
			reportError(ex);
		}
		
		return false;
	}
	
	/**
	 * Sends to every To and Cc address and keeps a copy in the mailbox. A null list throws inside
	 * the try, so it is reported and gives false.
	 */
	public boolean sendEmail(ArrayList sendToAddresses, ArrayList ccAddresses, String subject, String body) {
		try {
			EmailMessage message = new EmailMessage(exchange);
			message.setSubject(subject);
			message.setBody(MessageBody.getMessageBodyFromText(body));
		
			for (String address : (ArrayList<String>) sendToAddresses)
				message.getToRecipients().add(address);
			
			for (String address : (ArrayList<String>) ccAddresses)
				message.getCcRecipients().add(address);
			
			message.sendAndSaveCopy();
			return true;

		} catch (Exception ex) {
			showError("Failed to send message via Exchange Server");
			reportError(ex);
		}

		return false;
	}

	/**
	 * Must run before any other call, since it sets both the settings array and the exchange
	 * service they use. Returns true once credentials and URL are set, and false after reporting a
	 * failure.
	 */
	public boolean connect(String[] settings) {
		this.settings = settings;

		System.setProperty("javaxs.xml.stream.XMLInputFactory", "com.sun.xml.stream.ZephyrParserFactory");
		System.setProperty("javaxs.xml.stream.XMLOutputFactory", "com.sun.xml.stream.ZephyrWriterFactory");
		System.setProperty("javaxs.xml.stream.XMLEventFactory", "com.sun.xml.stream.events.ZephyrEventFactory");

		// Lookups through the thread's context class loader then use the loader that loaded this
		// class.
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

		String email = settings[2];
		String password = settings[3];
		// The endpoint is the standard EWS path on the host in settings[6], over HTTPS.
		String exchangeAddress = "https://" + settings[6] + "/ews/exchange.asmx";
		String userDomain = settings[10];
		String userName = settings[5];

		try {
			exchange = new ExchangeService();
			// Credentials are built from the user name (settings[5]), password (settings[3]) and
			// domain (settings[10]).
			WebCredentials credentials = new WebCredentials(userName, password, userDomain);
			exchange.setCredentials(credentials);
			exchange.setUrl(new URI(exchangeAddress));
			
			return true;
	    } catch (Exception ex) {
	    	showError("Failed to connect to Exchange Server");
	    	reportError(ex);
	    }
		
		return false;
    }
}

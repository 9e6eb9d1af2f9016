/*
 * Turns parsed voice commands into calendar work: reminders, actions and alarms, a step-by-step
 * event wizard, and lookups of events, diary entries, memos and expenses. processParseResults is
 * the entry point for each utterance and sends it to processCommand for the wizard, to the
 * reminder path ending in buildResponse, or to the lookup path that queries the provider and
 * stores and shows a choice list. listItemSelected handles picks from those lists and relies on
 * state the earlier call left in fields such as choiceLabels, memoList, eventList, contactIds and
 * calendars. parseDateTime turns date and time tags into a Date and also writes rangeStart,
 * timeUnit and eventEnd, so its callers read those fields after it returns. The default calendar
 * ids and an ignore list are kept in the parent's settings.
 */
package com.mellano.voicerec;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * All conversation state lives in instance fields that persist between utterances, so a later call
 * relies on what an earlier one left behind. responseMode is handed to parent.respond with each
 * text: the handlers use modeIdentifier while a follow-up answer is expected, 10000 after a
 * finished command, 0 around choice lists, and -1 to keep a partial parse silent.
 */
public class CalendarVoiceMode extends VoiceRecognitionHandler {
   /**
    * These two rule names go to parser.setActiveGrammar. processParseResults compares the active
    * grammar with calendarDetailsRule to route every utterance to the wizard. Note that
    * CalendarDetails.jsgf is held in calendarGrammar and CalendarUpdateOptions.jsgf in
    * calendarDetailsGrammar.
    */
   private static String calendarDetailsRule    = "com.mellano.CalendarDetails";
   /**
    * Activated by listItemSelected on every pick, so that a follow-up such as an update action on
    * the chosen item is recognised.
    */
   private static String calendarUpdateOptionsRule = "com.mellano.CalendarUpdateOptions";
   /**
    * Array order is significant. dayNames is indexed by Date.getDay (0 is Sunday), and monthNames
    * by Date.getMonth (0 is January). For ordinalNames and numberWords, the position plus one is
    * the value, so "third" is 3 and "four" is 4.
    */
   static final String[] dayNames  = {"sunday","monday","tuesday","wednesday","thursday","friday","saturday"},
                         monthNames = {"january","february","march","april","may","june","july","august",
                                       "september","october","november","december"},
                         ordinalNames = {"first","second","third","fourth","fifth","sixth","seventh","eighth","ninth","tenth"},
                         numberWords = {"one","two","three","four","five","six","seven","eight","nine","ten"};
   
   /**
    * Epoch milliseconds. For a reminder they are the start and end of the inserted entry, and for
    * a lookup they bound the search. parseDateTime also writes rangeStart when it reads a relative
    * span.
    */
   private long      rangeStart, rangeEnd;
   /**
    * A null or empty id means the first entry of calendars is used. These ids are loaded from
    * settings, replaced through the eventtypes list and cleared through the calendars list when
    * their calendar is ignored.
    */
   public String          defaultRemindersCalendarId,
                          defaultEventsCalendarId,
                          defaultActionsCalendarId,
                          defaultAlarmsCalendarId;
   /**
    * The utterance text to echo with showText at the end of processParseResults. A branch that has
    * already shown it, or shown a list instead, empties it so it is not shown twice.
    */
   String    pendingInput;
   /**
    * Passed with response to parent.respond. -1 means stay silent, which only happens for partial
    * parses and failed date parses.
    */
   int       responseMode;
   /**
    * 0 marks a plain reminder. A positive value comes from parent.findActionIndex and is written
    * into the location slot of the inserted entry. buildResponse reads it to decide whether the
    * pronouns are turned around.
    */
   int       reminderIndex;
   /**
    * Written by parseDateTime and by processParseResults. applyTimeAmounts and processCommand
    * declare locals with the same name, so those methods never touch this field.
    */
   private String timeUnit;
   /**
    * Both start as templates from getResponse and have placeholders such as &date, &time,
    * &dosomething and &calname replaced. response is spoken, and historyResponse is passed to
    * logHistory.
    */
   String    response;
   String    historyResponse;
   /**
    * Handed to parser.setNextRule at the end of processParseResults. A null value also turns the
    * active grammar off.
    */
   String    nextRuleName;
   /**
    * The isReminder tag of the last reminder request, "true" for an explicit reminder.
    * listItemSelected reads it again when a Wildcards choice comes back.
    */
   String    isReminder;
   /**
    * "true" marks an alarm. parseDateTime reads it to push a time already passed today to
    * tomorrow, and CreateEvent clears it.
    */
   String    setAlarmFlag = "";
   /**
    * Set by listItemSelected from the list tag. applyItemAction picks the store to change from it.
    */
   String    entryType;
   /**
    * The filled templates saved by the reminder path so buildResponse can start from them again.
    */
   String    lastResponse;
   String    lastHistoryResponse;
   /**
    * The candidate contact ids from displayContactSelector. The SelectContact branch of
    * listItemSelected reads this list by selectedIndex.
    */
   ArrayList contactIds;
   /**
    * The wizard rule to go back to after the contact selector, cleared once the pick is handled.
    */
   String    savedRuleName;
   RuleGrammar calendarGrammar;
   RuleGrammar calendarDetailsGrammar;

   /**
    * choiceLabels, choiceValues and choiceCounts are parallel lists that belong to the last choice
    * list shown, so the same selectedIndex is valid in each. calendars is loaded by the
    * ListCalendars and BasicReminder paths and is read by buildResponse, calendarNameById and
    * nextVisibleCalendar.
    */
   private ArrayList descriptionLines, choiceLabels, choiceValues, choiceCounts, calendars;
   
   /**
    * The results of the last lookup, in the order their labels were shown, so a selectedIndex from
    * the list points straight into them. memoList holds diary and expense rows as well as memos.
    */
   ArrayList eventList, memoList;
   /**
    * The row chosen last for each store. applyItemAction reads column 0 as the row id.
    */
   String[] selectedMemo, selectedDiary, selectedExpense;
   CalendarEvent  selectedEvent;

   /**
    * These four are only set by the constructor that takes ActivityMain.
    */
   CalendarProvider calendarProvider;
   DiaryDatabaseHelper diaryStore;
   MemoStore memoStore;
   ExpenseStore expenseStore;
   
   /**
    * The event wizard fields. null means not asked yet, which is how processCommand picks the next
    * question.
    */
   private String           eventSubject, eventLocation, recurrenceRule;
   private java.util.Date   eventStart, eventEnd;
   /**
    * -1 means not asked yet, 0 means no reminder, and a positive value is the lead time in
    * milliseconds.
    */
   private long             reminderMillis = -1;
   /**
    * Stays false until the wizard has asked its first question (attendees), and a later utterance
    * goes to the field questions only once it is true.
    */
   private boolean          eventInProgress = false;
   /**
    * 1 for an all-day event, passed straight to insertEvent.
    */
   private int              allDayFlag;
   /**
    * addedContactIds keeps each contact id at most once. attendeePairs holds (contact id, display
    * name) arrays, which are turned into email pairs when the event is inserted.
    */
   private ArrayList        addedContactIds, attendeePairs;
   
   /**
    * Loads the main Calendar grammar and the two follow-up grammars. The stores and default
    * calendar ids are not set here.
    */
   public CalendarVoiceMode(ContextHolder contextHolder, GrammarLoader grammarLoader) 
   {
      // The parent constructor runs first, so ruleGrammars and the rest of the base state exist
      // before grammars are added.
      super(contextHolder, grammarLoader);
      
      modeIdentifier = 10004;
      modeName = "Calendar";
      
      try
      {
         // The main grammar file path is "Calendar/Calendar.jsgf", relative to whatever root the
         // loader uses.
         RuleGrammar currentRuleGrammar = grammarLoader.loadGrammar(modeName + "/" + modeName + ".jsgf", this
                  );
         // The keyword list is given to the main grammar only. The two follow-up grammars get
         // none.
         currentRuleGrammar.setKeywords(new String[] { 
               "actions", "functions", "commands", "action", "function", "command", 
               "day","do","in","on","at","alarm","wake","get","available","find", "when", "what", "what's", "diary", "journal", "expense", "expenses", "memo", "note", "memos", "notes",
               "remind","schedule","create","mark","make","new","add","calendars","calendar","agenda",
               "appointments","meetings","plate","table","items","plan","plans","activities","events","commitments","reminder", "reminders"
               });
         // Grammars are added in order: main, details, then update options.
         ruleGrammars.add(currentRuleGrammar);
        
         calendarGrammar = grammarLoader.loadGrammar(modeName + "/CalendarDetails.jsgf", this);
         // Both follow-up grammars start disabled, and resetGrammarsRemote disables them again.
         calendarGrammar.setEnabled(false);
         // Only added to ruleGrammars once it has loaded, so a failure here leaves the list with
         // the main grammar alone.
         ruleGrammars.add(calendarGrammar);

         calendarDetailsGrammar = grammarLoader.loadGrammar(modeName + "/CalendarUpdateOptions.jsgf", this);
         calendarDetailsGrammar.setEnabled(false);
         ruleGrammars.add(calendarDetailsGrammar);
      }
      catch (Exception e)
      {
         // A load failure is only logged, and the grammars after the failing one are not loaded.
         contextHolder.logMessage("Failed to load grammar: " + modeName + ".jsgf");
         // The constructor does not throw, so the mode is still created with whatever grammars
         // loaded.
         contextHolder.logException(e);
      }
   }

   /**
    * Takes the stores from the activity and reads the four default calendar ids. A null or empty
    * id means the first calendar is used. No grammar is loaded here.
    */
   public CalendarVoiceMode(ActivityMain parent, GrammarLoader grammarLoader) 
   {
      // This constructor loads no grammar files, so calendarGrammar and calendarDetailsGrammar
      // stay null here.
      super(parent, grammarLoader);
      
      // The stores are shared with the activity, and every change made through this class goes to
      // those same objects.
      calendarProvider = parent.calendarProvider;
      diaryStore = parent.diaryStore;
      memoStore = parent.memoStore;
      expenseStore = parent.expenseStore;
      
      modeIdentifier = 10004;
      modeName = "Calendar";
      
      // Registers this mode with the loader. Grammars are loaded elsewhere.
      grammarLoader.registerMode(this);
      // Starts empty so that the size checks in processCommand and in the select branch work
      // before any CreateEvent replaces the list.
      descriptionLines = new ArrayList();
      
      // The settings keys are fixed strings. listItemSelected writes back under the same keys.
      defaultRemindersCalendarId = parent.settings.getSetting("DefaultCalendarIDReminders");
      defaultEventsCalendarId    = parent.settings.getSetting("DefaultCalendarIDEvents");
      defaultActionsCalendarId   = parent.settings.getSetting("DefaultCalendarIDActions");
      defaultAlarmsCalendarId    = parent.settings.getSetting("DefaultCalendarIDAlarms");
   }

   /**
    * Inserts a reminder, action or alarm entry and fills the confirmation templates. It starts
    * again from the templates saved when the request was parsed, so a later call from the choice
    * list gets the same text. reminderType is stored as the entry title and the text as its
    * description. calendars must hold at least one calendar. historyResponse is filled as a side
    * effect.
    */
   private String buildResponse(String contentText, String reminderType) {
      // Generate templated detailed response for confirmation
      response = lastResponse;
      // Both templates are taken from the copies saved by processParseResults before any
      // placeholder is replaced, so a second call does not see text left by the first.
      historyResponse = lastHistoryResponse;

      String dosomething = contentText;
      // A lone "i" is capitalised, including at the start of the text.
      dosomething = dosomething.replace(" i ", " I ");

      if (dosomething.startsWith("i "))
         dosomething = "I " + dosomething.substring(2);
      
      // Add the reminder or action to the specific calendar
      CalendarEntry firstCalendar = ((CalendarEntry)calendars.get(0));
      // The first calendar is used unless the default for this type is set.
      String targetCalendarId = firstCalendar.id;
      String targetCalendarName = firstCalendar.name;
      // Title text picks the default: "Action" and "Alarm" have their own defaults, and every
      // other type, including "Reminder", uses the reminders default.
      if (reminderType.equals("Action"))
      {
         if (defaultActionsCalendarId != null && !defaultActionsCalendarId.equals(""))
         {
            targetCalendarId = defaultActionsCalendarId;
            // When a default is used, its name is looked up from the provider and not from
            // calendars, so a default that is no longer listed still gets a name if the provider
            // knows it.
            targetCalendarName = calendarProvider.getCalendarName(targetCalendarId);
         }
      }
      else if (reminderType.equals("Alarm"))
      {
         if (defaultAlarmsCalendarId != null && !defaultAlarmsCalendarId.equals(""))
         {
            targetCalendarId = defaultAlarmsCalendarId;
            targetCalendarName = calendarProvider.getCalendarName(targetCalendarId);
         }
      }
      else
      {
         if (defaultRemindersCalendarId != null && !defaultRemindersCalendarId.equals(""))
         {
            targetCalendarId = defaultRemindersCalendarId;
            targetCalendarName = calendarProvider.getCalendarName(targetCalendarId);
         }
      }

      // The action index goes into the slot the event path uses for the location. It is empty when
      // reminderIndex is 0.
      String newIndexId = "";
      if (reminderIndex > 0)
         newIndexId = Integer.toString(reminderIndex);
      
      // The entry is stored with reminderType as its title, the capitalised text as its
      // description, the action index in the location slot and the rangeStart to rangeEnd window.
      // Attendees are null and the reminder value is 0. recurrenceRule is passed as is, so null
      // means a one-off entry.
      Uri newReminderUri = calendarProvider.insertEvent(targetCalendarId, reminderType, FormatUtils.capitalizeWords(dosomething, true),
            newIndexId, rangeStart, rangeEnd, 0, 0, 0, 0, 0, recurrenceRule, null, 0);
      // On insert failure, response 2 of BasicReminder names the target calendar.
      if (newReminderUri == null)
      {
         // The placeholder is replaced with the target calendar's name, which is the default's
         // name when one was used.
         response = getResponse(modeName + "/BasicReminder", 2);
         response = response.replace("&calname", targetCalendarName);
         return response;
      }
      else
      {
         // Templated response with details about the event: month, day, time and subject.
         Date d = new Date(rangeStart);
         // The spoken date is taken from rangeStart, not from the time of the call.
         String monthName = monthNames[d.getMonth()];
            
         if ((recurrenceRule != null) && !recurrenceRule.equals(""))
         {  // Set daily, weekly, monthly or annual reminder.
            String dayHit = dayNames[d.getDay()];
            // A rule that matches none of the cases leaves freqDesc empty, and the date reads as
            // the month and day alone.
            String freqDesc = "";
            // The week-day rule also contains WEEKLY, so it has to be tested before the plain
            // weekly case.
            if (recurrenceRule.contains("DAILY"))
               freqDesc = "daily beginning ";
            else if (recurrenceRule.contains("MO,TU,WE,TH,FR"))
               freqDesc = "every week day beginning ";
            else if (recurrenceRule.contains("WEEKLY"))
               freqDesc = "on " + dayHit + "'s weekly beginning ";
            else if (recurrenceRule.contains("MONTHLY"))
               freqDesc = freqDesc + "monthly beginning ";
            else if (recurrenceRule.contains("YEARLY"))
               freqDesc = freqDesc + "yearly beginning ";
            
            // Only the spoken response gets the recurring wording, since recurring entries are not
            // logged to history.
            response = response.replace("&date", freqDesc + monthName + " " + Integer.toString(d.getDate()));
         }
         else
         {
            // A one-off entry fills &date in both texts, so the logged text also carries the date.
            response = response.replace("&date", "on " + monthName + " " + Integer.toString(d.getDate()));
            historyResponse = historyResponse.replace("&date", "on " + monthName + " " + Integer.toString(d.getDate()));
         }
   
         String prefix = "";
         // "hh:mm a" gives a 12-hour time with AM or PM, e.g. 15:05 becomes "03:05 PM".
         String theTime = FormatUtils.formatDate(d, "hh:mm a");

         // &time is filled for recurring entries too, so a daily reminder still states its time of
         // day.
         response = response.replace("&time", theTime);
         historyResponse = historyResponse.replace("&time", theTime);

         // Only a plain reminder with text is turned into the second person. Action matches
         // (reminderIndex above 0) keep their wording.
         if (!contentText.equals("") && (reminderIndex == 0))
         {
            dosomething = dosomething.replace(" my ", " your ").replace(" I ", " you ");
            if (dosomething.startsWith("I "))
            {
               prefix = "that ";
               dosomething = "you " + dosomething.substring(2);
            }
            
            // With an empty prefix startsWith is always true, so only the "that " case is ever
            // prepended.
            if (!dosomething.startsWith(prefix)  && !dosomething.startsWith("it") && 
                (!dosomething.startsWith("that")) && (!dosomething.startsWith("the")))
               dosomething = prefix + dosomething;
         }
         // Replaced after the pronoun change, so both texts use the reworded phrase.
         response = response.replace("&dosomething", dosomething);
         historyResponse = historyResponse.replace("&dosomething", dosomething);
         response = response.replace("&calname", firstCalendar.name);
         // Alarms are refreshed once the entry exists.
         parent.refreshAlarms();
      }
      
      // On success the text still has any placeholder the template holds besides &date, &time,
      // &dosomething and &calname. The caller runs subValues on it afterwards.
      return response;
   }

   /**
    * Negative when the event has already started.
    */
   public String describeTimeUntil(CalendarEvent alarmTime)
   {
      long currentTime  = System.currentTimeMillis();
      // Only the start time matters, and the end of the event is ignored.
      long alarmTimeMs  = alarmTime.start.getTime();
      
      // E.g. an event 90 minutes away gives 5,400,000 ms before formatting.
      long msDiff = (alarmTimeMs - currentTime);
      return FormatUtils.formatDuration(msDiff);
   }

   /**
    * An empty or null id gives "", and an id not in calendars gives "Unknown". calendars must
    * already be loaded.
    */
   public String calendarNameById(String id)
   {
      if (id == null || id.equals(""))
          return "";
      
      // A linear scan by id. The first match wins, so duplicate ids give the first calendar's
      // name.
      for (Iterator calI = calendars.iterator(); calI.hasNext(); )
      {
         CalendarEntry calendar = (CalendarEntry)calI.next();
         if (calendar.id.equals(id))
            return calendar.name;
      }
      
      // "Unknown" is what the ListCalendars branch shows after the colon of a default row whose
      // calendar has gone.
      return "Unknown";
   }

   /**
    * Applies complete or delete to the selected item of entryType. Only memos can be completed,
    * and other types get response 2 with no change. Returns "" for any other action or type.
    */
   public String applyItemAction(String action, String myModeName)
   {
      // Stays "" when the action is neither complete nor delete, or when a delete meets an
      // entryType with no branch. The caller speaks it as it is.
      String actionNiceName = "";
      
      // The selected row must have been set by listItemSelected before this runs. Otherwise the
      // array access below throws.
      if (action.equals("complete"))
      {
         if (entryType.equals("Memo"))
         {
            // Only the status is written, as "C", and the other fields are passed as null. The
            // lists built here filter on that same value.
            memoStore.update(selectedMemo[0], null, null, null, "C");
            // Response 0 of the given response file confirms completion, 1 confirms deletion, and
            // 2 says the item cannot be completed.
            actionNiceName = getResponse(modeName + "/" + myModeName, 0);
         }
         else
            actionNiceName = getResponse(modeName + "/" + myModeName, 2);
      }
      else if (action.equals("delete"))
      {
         if (entryType.equals("Memo"))
         {
            memoStore.delete(selectedMemo[0]);
            actionNiceName = getResponse(modeName + "/" + myModeName, 1);
         }
         else if (entryType.equals("Diary"))
         {
            diaryStore.deleteEntry(selectedDiary[0]);
            actionNiceName = getResponse(modeName + "/" + myModeName, 1);
         }
         else if (entryType.equals("Expense"))
         {
            expenseStore.delete(selectedExpense[0]);
            actionNiceName = getResponse(modeName + "/" + myModeName, 1);
         }
         else if (entryType.equals("Event"))
         {
            // The row is picked by its _id, with the id bound as an argument and not joined into
            // the SQL text.
            calendarProvider.deleteEvent(selectedEvent, "_id = ?", new String[] {selectedEvent.id});
            actionNiceName = getResponse(modeName + "/" + myModeName, 1);
            // Deleting an event can remove a pending alarm, so the alarms are rebuilt straight
            // away.
            parent.refreshAlarms();   // Update alarms.
         }
      }
      
      return actionNiceName;
   }

   /**
    * Date.setMonth keeps the day of the month, so a day the target month lacks overflows into the
    * month after it. This walks back one day at a time until the month is no later than monthHit.
    * E.g. January 31 moved to February becomes March 3 in a non-leap year and is walked back to
    * February 28. Only the month field is compared, not the year, so a monthHit of 12 or more
    * never steps back. The date passed in is changed in place and also returned.
    */
   public Date rollBackToMonth(Date tentativeDate, int monthHit) {
      // Each step changes the day by one, so the loop runs at most three times for a one-month
      // overflow.
      while (tentativeDate.getMonth() > monthHit)
         tentativeDate.setDate(tentativeDate.getDate() - 1);
      
      return tentativeDate;
   }


   /**
    * Lists memos not marked 'C'. Rows hold the text at 1 and the date string at 3, and the date is
    * left out for today.
    */
   public void listActiveMemos()
   {
      // Rows with a null status count as active, since comparing null with != 'C' would leave them
      // out.
      String selection = "( EntryStatus is null OR EntryStatus != 'C' )";
      // Passing null as the arguments means the selection above is the complete filter.
      memoList = memoStore.query(selection, null);
      ArrayList memoLabels = new ArrayList();
      for (Iterator memoI = memoList.iterator(); memoI.hasNext(); )
      {
         String[] memoContent = (String[])memoI.next();
         String memoText = "";
            
         // Column 3 must parse as a date, since d is used without a null check.
         Date d = FormatUtils.parseDate(memoContent[3]);

         if (!FormatUtils.isToday(d))
         {
            memoText = memoText + "On " + monthNames[d.getMonth()] + " " + Integer.toString(d.getDate()) + " ";
         }
            
         // The time is always shown, and the date only when it is not today. E.g. "On march 4 At
         // 09:30 AM buy stamps".
         memoText = memoText + "At " + FormatUtils.formatDate(d, "hh:mm a") + " ";
         memoText = memoText + memoContent[1];
         memoLabels.add(memoText);
      }
      
      // memoList and the labels are built in the same order, so a pick's selectedIndex points at
      // the matching row.
      if (memoList.size() > 0)
      {
         parent.showText("These are your active memos:", 2);
         // The "Memo" tag sends the pick to the Memo branch of listItemSelected, where complete
         // and delete can be used.
         parent.showChoices(memoLabels, 6, this, "Memo");
      }
      else
         parent.showText("You have no active memos at this time", 2);
   }

   /**
    * The ignore list is one settings string of ids, each followed by a colon and starting with a
    * colon, e.g. ":4:17:". Searching for ":id:" keeps id 1 from matching 17.
    */
   public void setCalendarIgnored(CalendarEntry calendar, boolean isIgnored) {
      String ignoreListKeys = parent.settings.getSetting("CalendarsIgnored");
      // An unset list starts as a single colon so that the first id appended keeps the ":id:"
      // shape.
      if (ignoreListKeys == null)
         ignoreListKeys = ":";

      // Both branches check first, so ignoring twice or un-ignoring a calendar that is not listed
      // changes nothing. E.g. ignoring 17 turns ":4:" into ":4:17:", and un-ignoring 4 turns
      // ":4:17:" into ":17:".
      if (isIgnored && !ignoreListKeys.contains(":" + calendar.id + ":"))
      {
         ignoreListKeys += calendar.id + ":";
      }
      else if (!isIgnored && ignoreListKeys.contains(":" + calendar.id + ":"))
         ignoreListKeys = ignoreListKeys.replace(calendar.id + ":", "");
         
      // The value is written back even when nothing changed.
      parent.settings.storeValue("CalendarsIgnored", ignoreListKeys);
   }

   /**
    * Reads settings on every call, so a change made by setCalendarIgnored is seen at once.
    */
   public boolean isCalendarIgnored(CalendarEntry calendar) 
   {
      String ignoreListKeys = parent.settings.getSetting("CalendarsIgnored");
      // A missing setting means no calendar is ignored.
      if (ignoreListKeys != null && ignoreListKeys.contains(":" + calendar.id + ":"))
         return true;
      
      return false;
   }

   /**
    * Applies the spoken amounts for the event wizard. For getduration, eventEnd is counted from
    * eventStart. For getremindtime, the count starts at 0, so reminderMillis becomes a lead time,
    * e.g. "15 minutes" gives 900,000. Returns true only when a number could not be read and a
    * re-prompt is already in response.
    */
   public boolean applyTimeAmounts(String action, RuleParse ruleParse, String responseId) {
      // Never set to true. The early return below is the only path that returns true.
      boolean updateOccurred = false;
      
      // Both lists come from the same parse and are read as pairs by index.
      ArrayList numberAmounts = (ArrayList)parser.getTagValues("numberAmounts", ruleParse);
      ArrayList timeAmounts   = (ArrayList)parser.getTagValues("timeAmounts", ruleParse);
      
      // eventStart is read first, so it must be set even when only a reminder time is wanted.
      long currentTimeRef = eventStart.getTime();
      
      // A reminder lead time is counted from zero, so the total is a length of time rather than a
      // point in time.
      if (action.equals("getremindtime"))
         currentTimeRef = 0;
      
      // Month spans are measured from this current time, not from currentTimeRef.
      java.util.Date d = new java.util.Date();
      d.setSeconds(0);
      // This local hides the field of the same name, so the field is left as it was.
      String timeUnit = (String)parser.getTagValue("TimeUnit", ruleParse);
      String onPhrase = (String)parser.getTagValue("onphrase", ruleParse);
      
      // "all day" ends at 18:00 of the start day and sets allDayFlag.
      if (action.equals("getduration") && timeUnit.equals("all day"))
      {
         // The end is built from currentTimeRef, which is eventStart here because the action is
         // not getremindtime.
         eventEnd = new java.util.Date(currentTimeRef);
         eventEnd.setHours(18);
         eventEnd.setMinutes(0);
         allDayFlag = 1;
      }
      else if (!timeUnit.equals(""))
      {
         // Any spoken duration clears a previous "all day" choice.
         if (action.equals("getduration"))
            allDayFlag = 0;
      
         int amountIdx = 0;
         for (Iterator i = timeAmounts.iterator(); i.hasNext(); )
         {
            String timeUnitAmount = (String)i.next();
            
            // Numbers and units are paired by index, so numberAmounts needs an entry for every
            // unit.
            String numberStr = (String)numberAmounts.get(amountIdx++);
            
            // Number words only go up to ten. Larger amounts must arrive as digits.
            for (int n = 0; n < numberWords.length; n++)
            {
               if (numberStr.equals(numberWords[n]))
               {
                  numberStr = Integer.toString(n + 1);
                  break;
               }
            }
            
            // 1 is only a starting value. parseInt either replaces it or throws.
            int amountVal = 1;
            try
            {
               amountVal = Integer.parseInt(numberStr);
            }
            catch (Exception e)
            {  // A bare unit word counts as one of that unit.
               if (numberStr.equals("minute") || numberStr.equals("hour") || 
                   numberStr.equals("day") || numberStr.equals("week") || numberStr.equals("month"))
               {
                  // Both lists are replaced with a single pair. The loop then runs no further,
                  // since the iterator's list has been cleared.
                  timeAmounts.clear();
                  timeAmounts.add(numberStr);
                  numberAmounts.clear();
                  numberAmounts.add("1");
                  timeUnitAmount = numberStr;
               }
               else
               {
                  // Response 3 of the caller's response id asks for the amount again. The end and
                  // reminder fields are left as they were.
                  response = getResponse(modeName + "/" + responseId, 3);
                  response = subValues(response, ruleParse);
                  return true;
               }
            }
            
            // Multipliers are seconds per unit and the sum is in milliseconds. E.g. "1 hour" after
            // a 15:00 start adds 3,600,000 ms, giving an end of 16:00. Several units add up, so "1
            // hour 30 minutes" adds 5,400,000.
            int multiplier = 1;
            if (timeUnitAmount.startsWith("minute"))
               multiplier = 60;
            if (timeUnitAmount.startsWith("hour"))
               multiplier = 3600;
            if (timeUnitAmount.startsWith("day"))
               multiplier = 86400;
            if (timeUnitAmount.startsWith("week"))
               multiplier = 604800;
            // The month span is the length of time from now to the same time amountVal calendar
            // months later, and that length is added to the reference.
            if (timeUnitAmount.startsWith("month"))
            {  // Use calendar object to figure out number of ms to next month (not after first adding days).
               java.util.Date d2 = new java.util.Date();
               d2.setSeconds(0);
               d2.setMonth(d2.getMonth() + amountVal); 
               d2 = rollBackToMonth(d2, d2.getMonth() + amountVal);
               long changeMs = d2.getTime() - d.getTime();
               currentTimeRef += changeMs;
            }
            else
               currentTimeRef += ((long)amountVal * multiplier * 1000);
         }
         
         // Only the action that was asked for is written. A duration sets eventEnd and a lead time
         // sets reminderMillis.
         if (action.equals("getduration"))
            eventEnd = new java.util.Date(currentTimeRef);
         if (action.equals("getremindtime"))
            reminderMillis = currentTimeRef;
      }
      else if (!onPhrase.equals(""))
      {  // Capture end time description, which at least includes day and event end time.
         // An explicit end phrase sets eventEnd for either action. If it cannot be read, the end
         // falls back to 30 minutes after the reference.
         eventEnd = parseDateTime(ruleParse);
         
         // A start time is the reference for a duration, and zero is the reference for a reminder,
         // so for getremindtime this fallback lands 30 minutes after the epoch.
         if (eventEnd == null)
            eventEnd = new java.util.Date(currentTimeRef + (1000 * 60 * 30));
      }
      else
      {
         // With no amount, a duration is 30 minutes and a reminder time means no reminder.
         if (action.equals("getduration"))
            eventEnd = new java.util.Date(currentTimeRef + (1000 * 60 * 30));
         if (action.equals("getremindtime"))
            reminderMillis = 0;
      }
      
      // false means the fields were updated or left alone, and processCommand goes on to the next
      // question.
      return updateOccurred;
   }

   /**
    * Adds the spoken contact, and every member of the spoken group, to attendeePairs as (id,
    * name), once per id. A contact with no contact methods is not added. Returns true only if some
    * contact had at least one method. CreateEvent must have created both lists first.
    */
   public boolean collectContactCalendars(RuleParse ruleParse) 
   {
      boolean foundContact = false;
      
      // Absent tags read as "". The equals calls below rely on that.
      String contactId = (String)parser.getTagValue("ID", ruleParse);
      String groupId   = (String)parser.getTagValue("groupID", ruleParse);
      // Looked up before the empty check, so the display name lookup also runs with an empty id.
      String contactName = parent.contacts.getDisplayName(contactId);
      
      if (!contactId.equals(""))
      {
         // Each returned row stands for one contact method. The rows themselves are not read here,
         // only their presence.
         ArrayList ids = parent.contacts.getEmailAddresses(contactId);
         for (Iterator idI = ids.iterator(); idI.hasNext(); )
         {
            String selectedContactId = contactId;
            String[] contactInfo = (String[])idI.next();
            // One pair per contact however many methods it has, while foundContact is still set on
            // every method.
            if (!addedContactIds.contains(selectedContactId))
            {
               String[] contactPair = {selectedContactId, contactName};
               attendeePairs.add(contactPair);
               addedContactIds.add(selectedContactId);
            }
            foundContact = true;
         }
      }
      
      if (!groupId.equals(""))
      {
         // Group members are added the same way as a single contact, and duplicates are skipped
         // against the same addedContactIds list.
         ArrayList groupMembers = parent.contactGroups.getGroupMembers(groupId);
         for (Iterator i = groupMembers.iterator(); i.hasNext(); )
         {
            // Group member rows hold the contact id at 1 and the name at 2.
            String[] nextContact = (String[])i.next();
            ArrayList groupPoints = parent.contacts.getEmailAddresses(nextContact[1]);
            for (Iterator contactI = groupPoints.iterator(); contactI.hasNext(); )
            {
               String groupContactId = nextContact[1];
               String[] nextContactVals = (String[])contactI.next();
               if (!addedContactIds.contains(groupContactId))
               {
                  String[] groupContactNamePair = {groupContactId, nextContact[2]};
                  attendeePairs.add(groupContactNamePair);
                  addedContactIds.add(groupContactId);
               }
               foundContact = true;
            }
         }
      }
      
      // false when neither tag names anyone, and also when every named contact has no contact
      // method.
      return foundContact;
   }

   /**
    * Drives the event creation wizard. Each unset field is asked in turn: attendees, location,
    * start, end, frequency, reminder, description. Once all are set, the event is inserted. null
    * means not asked yet, an eventLocation or recurrenceRule of "" means answered with none, and
    * reminderMillis is -1 when not asked and 0 for no reminder. Returns true when this utterance
    * was handled.
    */
   public boolean processCommand(RuleParse ruleParse, String spokenInput) 
   {
      // The simple rule name says which wizard question this utterance answers, and the branches
      // below test it in the order the questions are asked.
      String ruleName = ruleParse.getRuleName().getSimpleRuleName();
      String action = (String)parser.getTagValue("action", ruleParse);
      String responseId = (String)parser.getTagValue("responseID", ruleParse);
      // The item tag is only read for the "skip" answer to the reminder question.
      String item = (String)parser.getTagValue("item", ruleParse);
      
      // Clear any pending prompt.
      ActivityMain.pendingPrompt = null;
      
      // Multiple grammar rules processed to collect event details where a sequential set of questions prompted
      // for the detailed event information that may be captured.  When the details grammar indicates it's done, the
      // need to add an event is prepped.
      if ((((String)parser.getTagValue("finishEvent", ruleParse)).equals("true")))
      {
         // ruleName is cleared so no field handler below runs, and every unset field gets a
         // default so the last branch inserts the event. E.g. at 14:20 the defaults are a start of
         // 15:00, an end of 15:30 and a 15-minute reminder (900,000 ms).
         ruleName = "";
         nextRuleName = null;
         // Turning the details grammar off ends the question-and-answer loop before the insert.
         parser.setActiveGrammar(this, null);
         // Marking the wizard as started skips the attendee question in the chain at the end.
         eventInProgress = true;
         
         if (eventLocation == null)
            eventLocation = "";
         
         if (eventStart == null)
         {
            eventStart = new java.util.Date();
            eventStart.setSeconds(0);
            eventStart.setHours(eventStart.getHours() + 1);
            eventStart.setMinutes(0);
         }
         
         if (eventEnd == null)
            eventEnd = new java.util.Date(eventStart.getTime() + (1000 * 60 * 30));
         
         if (recurrenceRule == null)
            recurrenceRule = "";
         
         // Only the -1 not-yet-asked state gets the default. A reminder of 0 from "skip" is kept.
         if (reminderMillis < 0)
            reminderMillis = 1000 * 60 * 15;
            
         // A single empty line counts as a description, so the description question is skipped.
         if (descriptionLines.size() == 0)
            descriptionLines.add("");
      }
      
      // An attendee answer keeps the wizard on the attendee question until "done" is said.
      if (ruleName.equals("addattendee"))
      {
         String attendee = (String)parser.getTagValue("attendee", ruleParse);
         
         // "unknown" asks for the attendee again with response 13.
         if (attendee.equals("unknown"))
         {
            response = getResponse(modeName + "/" + responseId, 13);
            nextRuleName = ruleName;
            // The details grammar stays active and nextRuleName points back here, so the next
            // utterance lands in this branch again.
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
            ActivityMain.pendingPrompt = getResponse(modeName + "/" + responseId, 13);
            return true;
         }
         else if (!attendee.equals("done"))
         {
            // ID and IDs are separate tags: ID is the single best contact, and IDs is non-empty
            // when the name matched more than one contact.
            String contactId = (String)parser.getTagValue("ID", ruleParse);
            if (!contactId.equals(""))
            {
               String multipleContactIds = (String)parser.getTagValue("IDs", ruleParse);
               
               // With several candidate contacts, the choice list takes over. savedRuleName brings
               // the flow back here once one is picked, and clearing response and pendingInput
               // keeps processParseResults from speaking.
               if (!multipleContactIds.equals(""))
               {
                  parent.contacts.getDisplayName(contactId);
                  savedRuleName = ruleName;
                  parent.showText(pendingInput, 1);
                  response = getResponse(modeName + "/" + responseId, 22);
                  String contactName = (String)parser.getTagValue("contactname", ruleParse);
                  response = response.replace("&contactname", contactName);
                  // The question is spoken at once, since response is cleared before the method
                  // returns.
                  parent.respond(response, 0);
                  contactIds = displayContactSelector(multipleContactIds, "SelectContact");
                  responseMode = 0;
                  response = "";
                  pendingInput = "";
                  // false makes processParseResults go on testing the same parse against its other
                  // branches instead of stopping.
                  return false;
               }
            }
            
            // The group tag is read only to pick between the two "no contact method" messages.
            String groupId   = (String)parser.getTagValue("groupID", ruleParse);
            parent.contacts.getDisplayName(contactId);
            // Matches are appended to the lists CreateEvent created, so attendees named in several
            // answers add up.
            if (!collectContactCalendars(ruleParse))
            {
               // No contact method was found: response 15 when no group was named, 16 when one
               // was.
               if (groupId.equals(""))
                  response = getResponse(modeName + "/" + responseId, 15);
               else
                  response = getResponse(modeName + "/" + responseId, 16);
            }
            else
               response = getResponse(modeName + "/" + responseId, 7);
            
            // The attendee question is asked again after every name, until the user says "done".
            nextRuleName = ruleName;
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;

            ActivityMain.pendingPrompt = getResponse(modeName + "/" + responseId, 13);
            return true;
         }
         else
         {
            // "done" clears the follow-up and falls through to the question chain at the end,
            // which asks for the next unset field.
            nextRuleName = null;
            parser.setActiveGrammar(this, null);
         }
      }
      
      if (ruleName.equals("getsubject"))
      {
         // A subject answer can arrive after CreateEvent has already set one from the eventType
         // tag, and it replaces that one.
         String subject = (String)parser.getTagValue("eventSubject", ruleParse);
         
         // Empty, "ok…" or "done" keeps the current subject and moves on to the next question.
         if (subject.equals("") || subject.startsWith("ok") || subject.equals("done"))
         {
         }
         else
         {
            eventSubject = FormatUtils.capitalizeWords(subject, true);
            response = getResponse(modeName + "/" + responseId, 18);
            // The subject is read back before the next prompt, e.g. "Team Lunch. " followed by
            // response 18.
            response = eventSubject + ". " + response;
            // The branch stays on getsubject, so the user can replace the subject again before
            // saying "done".
            nextRuleName = ruleName;
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;

            return true;
         }
      }
      
      if (ruleName.equals("getlocation"))
      {
         // An empty answer or "done" leaves eventLocation as it was, null if never answered, so
         // the chain asks the location again.
         String location = (String)parser.getTagValue("eventLocation", ruleParse);
         
         // "skip" records an empty location so the location question is not asked again.
         if (location.equals("") || location.equals("done"))
         {
         }
         else if (location.equals("skip"))
         {
            eventLocation = "";
         }
         else
         {
            // Location answers follow the same read-back pattern as the subject, with response 18
            // after the location.
            eventLocation = FormatUtils.capitalizeWords(location, true);
            response = getResponse(modeName + "/" + responseId, 18);
            response = eventLocation + ". " + response;
            nextRuleName = ruleName;
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
            return true;
         }
      }
      
      // Capture time elements that makeup an event start date/time.
      if (ruleName.equals("getstarttime"))
      {
         // With no onphrase tag nothing is changed, and the chain below asks for the start time
         // again since eventStart is still null.
         String onphrase = (String)parser.getTagValue("onphrase", ruleParse);
         
         if (!onphrase.equals(""))
         {
            // An unreadable start asks the same question again.
            eventStart = parseDateTime(ruleParse);

            if (eventStart == null)
            {
               // The start question stays active, but response is left as it was, so the reply is
               // the text processParseResults set at the start or any text set earlier.
               nextRuleName = ruleName;
               parser.setActiveGrammar(this, calendarDetailsRule);
               responseMode = modeIdentifier;
               return true;
            }
         }
      }
      
      // Capture the recurrence frequency of the event.
      if (ruleName.equals("getfrequency"))
      {
         String frequency = (String)parser.getTagValue("recurringFrequency", ruleParse);
         
         // Set to "" before the tag is read, so an empty answer counts as "no repeat" and the
         // question is not asked again.
         recurrenceRule = "";
         if (!frequency.equals(""))
         {
            // E.g. "weekly" gives FREQ=WEEKLY.
            recurrenceRule = "FREQ=" + frequency.toUpperCase();
            if (frequency.equals("weekly"))
            {
               // Nothing.
            }
         }
      }
      
      // Capture amount of time elements indicating the duration or lead time of an event.
      if (ruleName.equals("getduration") || ruleName.equals("getremindtime"))
      {
         // "skip" means no reminder (0), which differs from -1, not yet asked.
         if (ruleName.equals("getremindtime") && item.equals("skip"))
            reminderMillis = 0;
         else
         {
            // true here means applyTimeAmounts has already set a re-prompt in response.
            if (applyTimeAmounts(ruleName, ruleParse, responseId))
               return true;
         }
      }
      
      // Capture one element of the description of the calendar event.  Element by element capture is used to allow the user
      // to later edit the description without re-entering the whole thing.
      if (ruleName.equals("getdescription"))
      {
         // Description lines are kept one per answer and joined only when the event is inserted.
         String newDescription = (String)parser.getTagValue("eventDescription", ruleParse);
         
         if (!newDescription.equals("") && !newDescription.equals("done"))
         {
            // "again" drops the last line and asks again. Response 5 is given when there is no
            // line to drop.
            if (newDescription.equals("again") || newDescription.equals("try again"))
            {
               if (descriptionLines.size() > 0)
               {
                  // Only the last line is dropped. Earlier lines stay as they were.
                  descriptionLines.remove(descriptionLines.size() - 1);
                  response = getResponse(modeName + "/" + responseId, 3);
                  nextRuleName = ruleName;
                  parser.setActiveGrammar(this, calendarDetailsRule);
                  responseMode = modeIdentifier;
                  return true;
               }
               else
               {
                  response = getResponse(modeName + "/" + responseId, 5);
                  nextRuleName = ruleName;
                  parser.setActiveGrammar(this, calendarDetailsRule);
                  responseMode = modeIdentifier;
                  return true;
               }
            }
            
            // Each line is formatted as a sentence before it is stored and read back.
            newDescription = FormatUtils.formatSentence(newDescription);
            descriptionLines.add(newDescription);

            response = getResponse(modeName + "/" + responseId, 4);
            response = newDescription + ". " + response;

            // The description question stays open after each line, so the user can keep adding
            // lines until "done".
            nextRuleName = ruleName;
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
            return true;
         }
         else if (newDescription.equals("done"))
         {
            // "done" with no lines leaves descriptionLines empty, so the chain asks the
            // description question again.
            nextRuleName = null;
            parser.setActiveGrammar(this, null);
         }
      }
      
      // Every field returns to its not-asked value, even if a wizard was already in progress.
      if (action.equals("CreateEvent"))
      {  // Start collecting the details of a new event.
         eventSubject = null;
         // A fresh list replaces the old one. An earlier reference to the old list does not see
         // the new lines.
         descriptionLines = new ArrayList();
         eventStart = null;
         eventEnd = null;
         reminderMillis = -1;
         eventLocation = null;
         recurrenceRule = null;
         // Both attendee lists are created here, and collectContactCalendars below and later
         // attendee answers need them.
         addedContactIds = new ArrayList();
         attendeePairs = new ArrayList();
         eventInProgress = false;
         allDayFlag = 0;
         setAlarmFlag = "";
         responseMode = modeIdentifier;
         
         // The eventType tag, when present, becomes the subject straight away, and the subject
         // question is then skipped for a timed request.
         String eventSubjectCandidate = (String)parser.getTagValue("eventType", ruleParse);
         if (!eventSubjectCandidate.equals("")) {
            eventSubject = FormatUtils.capitalizeWords(eventSubjectCandidate, true);
         }

         String calendarNameSpoke = (String)parser.getTagValue("IDs", ruleParse);
         // With several candidate contacts the request goes ahead without attendees, which can be
         // added later at the attendee question.
         if (calendarNameSpoke.equals("")) // Dictated only one or nobody was specified.
            collectContactCalendars(ruleParse);
         
         // The local timeUnit below hides the field. The field is still written by parseDateTime
         // when it runs.
         String phraseHit = (String)parser.getTagValue("onphrase", ruleParse);

         String timeUnit = (String)parser.getTagValue("TimeUnit", ruleParse);
         // The start is parsed only when the phrase names a day or a span.
         if (!phraseHit.equals("") || !timeUnit.equals(""))
            eventStart = parseDateTime(ruleParse);
         
         // A start from the request skips the subject question. An untimed request goes to the
         // subject question first.
         if (eventStart != null)
         {  // Full scale event.
            if (eventEnd == null)
            {
                // modeName is passed as the response id, so a bad amount here would set response 3
                // of the Calendar file, and response is replaced just below.
                applyTimeAmounts("getduration", ruleParse, modeName);
                // applyTimeAmounts always sets eventEnd on the getduration path unless it returns
                // early on a bad amount.
                long durMs = eventEnd.getTime() - eventStart.getTime();
                // An end less than 10 s after the start is discarded so that the end is asked for
                // later.
                if (durMs < 10000)
                   eventEnd = null;
            }

            // The start is accepted and the attendee question is asked in a single reply.
            response = getResponse(modeName + "/" + responseId, 21);
            response = response + " " + getResponse(modeName + "/" + responseId, 6);
            nextRuleName = "addattendee";
            // The pending prompt uses the Calendar response file whatever responseId was.
            ActivityMain.pendingPrompt = getResponse(modeName + "/" + modeName, 13);
            
            eventInProgress = true;
         }
         else
         {
            // Response 0 asks for the subject, with &title filled from the eventType tag or left
            // empty.
            response = getResponse(modeName + "/" + responseId, 0);
            response = response.replace("&title",  (eventSubject == null) ? "" : eventSubject);
            nextRuleName = "getsubject";
         }
         // Both paths leave the details grammar active, so the next utterance comes back to this
         // method.
         parser.setActiveGrammar(this, calendarDetailsRule);
         responseMode = modeIdentifier;
      }
      else if (!eventInProgress)
      {
         // A wizard started without a time asks for attendees first.
         response = getResponse(modeName + "/" + responseId, 6);
         nextRuleName = "addattendee";
         parser.setActiveGrammar(this, calendarDetailsRule);
         responseMode = modeIdentifier;
         ActivityMain.pendingPrompt = getResponse(modeName + "/" + modeName, 13);
         eventInProgress = true;
      }
      else
      {
         // Each branch asks for the first field still unset, in this order.
         if (eventLocation == null)
         {
            // The location is asked before the start, since it is the first field in the chain.
            response = getResponse(modeName + "/" + responseId, 2);
            nextRuleName = "getlocation";
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
         }
         else if (eventStart == null)
         {
            // Reached when the request gave no time. eventStart is null only until getstarttime
            // fills it.
            response = getResponse(modeName + "/" + responseId, 8);
            nextRuleName = "getstarttime";
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
         }
         else if (eventEnd == null)
         {
            // Reached when no end was spoken, or when the end given was less than 10 s after the
            // start.
            response = getResponse(modeName + "/" + responseId, 9);
            nextRuleName = "getduration";
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
         }
         else if (recurrenceRule == null)
         {
            response = getResponse(modeName + "/" + responseId, 20);
            nextRuleName = "getfrequency";
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
         }
         else if (reminderMillis < 0)
         {
            // The reminder question comes last before the description, and "skip" records 0 so it
            // is not asked again.
            response = getResponse(modeName + "/" + responseId, 19);
            nextRuleName = "getremindtime";
            parser.setActiveGrammar(this, calendarDetailsRule);
            responseMode = modeIdentifier;
         }
         else
         {
            if (descriptionLines.size() == 0)
            {
               response = getResponse(modeName + "/" + responseId, 1);
               nextRuleName = "getdescription";
               parser.setActiveGrammar(this, calendarDetailsRule);
               // Descriptions are free text, so dictation is turned on.
               parser.setDictationMode(true);
               responseMode = modeIdentifier;
            }
            else
            {
               // The insert runs only when every field is set, which the finishEvent path
               // guarantees by filling defaults.
               responseMode = 0;
               response = getResponse(modeName + "/" + responseId, 10);
               nextRuleName = null;
               parser.setActiveGrammar(this, null);

               try
               {
                  // The calendar list is read again here, so calendars added since the last
                  // listing are seen.
                  ArrayList pendingAlarmsAndActions = calendarProvider.getCalendars();
                  // With no calendars, response 12 is given and nothing is inserted.
                  if (pendingAlarmsAndActions.size() == 0)
                  {
                     response = getResponse(modeName + "/" + responseId, 12);
                     return true;
                  }
                  
                  // The id and name come from the fresh list, not from the calendars field.
                  String calendarId   = ((CalendarEntry)pendingAlarmsAndActions.get(0)).id;
                  String calendarName = ((CalendarEntry)pendingAlarmsAndActions.get(0)).name;
                  // The first calendar is used unless a default events calendar is set.
                  if (defaultEventsCalendarId != null && !defaultEventsCalendarId.equals(""))
                  {
                     calendarId = defaultEventsCalendarId;
                     calendarName = calendarProvider.getCalendarName(calendarId);
                  }

                  // 0 means no reminder, including the 0 set by "skip".
                  int reminderMin = 0;
                  // reminderMin is only a flag, 1 when any reminder is wanted. The minutes go to
                  // addReminder below.
                  if (reminderMillis > 0L)
                     reminderMin = 1;
                  
                  // A skipped location is stored as null.
                  if (eventLocation.equals(""))
                     eventLocation = null;
                  
                  // Attendees are matched on email addresses only, so a contact with only a phone
                  // number is dropped here.
                  ArrayList attendeeEmails = new ArrayList();
                  // Each attendee (id, name) adds every contact method containing "@" as a (name,
                  // email) pair.
                  for (Iterator i = attendeePairs.iterator(); i.hasNext(); )
                  {
                     String[] attendeeNameId = (String[])i.next();
                     // Column 0 of each pair is the contact id, and column 1 is the display name
                     // used as the attendee name.
                     String calendarId2 = attendeeNameId[0];
                     
                     ArrayList emailResults = parent.contacts.getEmailAddresses(calendarId2);
                     for (Iterator emailI = emailResults.iterator(); emailI.hasNext(); )
                     {
                        String[] emailDetail = (String[])emailI.next();
                        String emailStr = emailDetail[0];
                        if (emailStr.contains("@"))
                        {
                           String[] attendeeEmailPair = {attendeeNameId[1], emailStr};
                           attendeeEmails.add(attendeeEmailPair);
                        }
                     }
                  }
                  // eventEnd can be null again here, because an unreadable end in parseDateTime
                  // sets it to null.
                  if (eventEnd == null)
                     eventEnd = new java.util.Date(eventStart.getTime() + (1000 * 60 * 30));
                  
                  // reminderMillis is passed both as the flag reminderMin and in full. The minutes
                  // are also added separately below after the event exists.
                  Uri eventUri = calendarProvider.insertEvent(calendarId, eventSubject, FormatUtils.joinLines(descriptionLines), 
                        eventLocation, eventStart.getTime(), eventEnd.getTime(), 
                        allDayFlag, 0, 0, 0, reminderMin, recurrenceRule, attendeeEmails, reminderMillis);
                  if (eventUri == null)
                  {
                     // Response 11 names the chosen calendar, the default one when set.
                     response = getResponse(modeName + "/" + responseId, 11);
                     response = response.replace("&calname", calendarName);
                     return true;
                  }
                  // An empty Uri is treated as success with nothing further to do, and the reply
                  // is still built below.
                  if (!eventUri.equals(Uri.parse("")))
                  {  // Add the attendees and the reminder to the new event.
                     // The new event is read back through its Uri, so the id used for attendees is
                     // the id the provider stored.
                     ArrayList newReminders = calendarProvider.queryEvents(eventUri, null, null, 1, 0, 0);
                     if (newReminders.size() > 0)
                     {
                         CalendarEvent newReminder = (CalendarEvent)newReminders.get(0);
                         if (newReminder.id.length() < 10)
                         { // IS an event.
                            ArrayList attendees = attendeeEmails;
                            for (Iterator i = attendees.iterator(); i.hasNext(); )
                            {
                               String[] attendee = (String[])i.next();
                               // Each email pair is added as (name, email). The three integer
                               // codes are passed as they are.
                               Uri evtUri = calendarProvider.addAttendee(newReminder.id, attendee[0], attendee[1], 
                                        3, 1, 2);
                               
                               if (evtUri == null)
                                  parent.logMessage("Failed to add attendee: " + attendee[0] + ":" + attendee[0]);
                            }

                            // A reminder of 0 is never added, so "skip" creates the event with no
                            // reminder row.
                            if (reminderMillis > 0)
                            {
                               // The new event's id is the last path segment of its Uri. A
                               // non-numeric segment throws and ends in the catch below.
                               long reminderEventId = Long.parseLong(eventUri.getLastPathSegment());

                               // Minutes are taken from milliseconds, e.g. 900,000 ms gives 15.
                               Uri reminderUri = calendarProvider.addReminder(
                                     reminderEventId, (int)(reminderMillis / (1000 * 60)), 1);

                               if (reminderUri == null)
                                  parent.logMessage("Failed to add reminder");
                            }
                         }
                     }
                     else
                         parent.logMessage("Failed to find newly created event");
                   }
                   
                   // Placeholders from the parse are filled first, and the date, time and title
                   // placeholders after that.
                   response = subValues(response, ruleParse);
                   // The spoken date and time come from eventStart, not from the range fields.
                   java.util.Date d = eventStart;

                   String monthName = monthNames[d.getMonth()];
                   if ((recurrenceRule != null) && !recurrenceRule.equals(""))
                   {  // Set daily, weekly, monthly or annual reminder.
                      String dayHit = dayNames[d.getDay()];
                      String freqDesc = "";
                      // The week-day rule also contains WEEKLY, so it has to be tested before the
                      // plain weekly case.
                      if (recurrenceRule.contains("DAILY"))
                         freqDesc = freqDesc + "daily beginning ";
                      else if (recurrenceRule.contains("MO,TU,WE,TH,FR"))
                         freqDesc = freqDesc + "every week day beginning ";
                      else if (recurrenceRule.contains("WEEKLY"))
                         freqDesc = freqDesc + "on " + dayHit + "'s weekly beginning ";
                      else if (recurrenceRule.contains("MONTHLY"))
                         freqDesc = freqDesc + "monthly beginning ";
                      else if (recurrenceRule.contains("YEARLY"))
                         freqDesc = freqDesc + "yearly beginning ";
                      
                      // Only FREQ values set by getfrequency arrive here, e.g. "FREQ=DAILY" gives
                      // "daily beginning march 4".
                      response = response.replace("&date", freqDesc + monthName + " " + Integer.toString(d.getDate()));
                   }
                   else
                       response = response.replace("&date", "on " + monthName + " " + Integer.toString(d.getDate()));

                   // Same 12-hour format as buildResponse, e.g. 09:00 reads "09:00 AM".
                   String theTime = FormatUtils.formatDate(d, "hh:mm a");

                   response = response.replace("&time", theTime);
                   
                   // The title is turned into the second person for the spoken confirmation.
                   String dosomething = (eventSubject == null) ? "" : eventSubject.replace("My ", "Your ").replace("I ", "you ");
                         
                   response = response.replace("&dosomething", dosomething);
                   response = response.replace("&calname", ((CalendarEntry)pendingAlarmsAndActions.get(0)).name);
                   // The new event can carry a reminder, so alarms are rebuilt after the insert.
                   parent.refreshAlarms();
                   
                }
                catch (Exception e)
                {
                   // Any failure while creating the event is reported and returns false.
                   parent.reportException(e);
                   return false;
                }
            }
         }
      }
      
      // true is also returned when no branch above matched, so processParseResults stops at this
      // parse.
      return true;
   }

   /**
    * "current" becomes this month's name. Anything else, including "", is returned unchanged.
    */
   public String resolveMonthName(String monthName) {
      // Only the exact word "current" is rewritten. A month name passes through as is.
      if (monthName.equals("current"))
      {
         java.util.Date d = new java.util.Date();
         monthName = monthNames[d.getMonth()];
      }
      
      return monthName;
   }

   /**
    * Builds a date from the tags of one parse, starting from now. Returns null when a part cannot
    * be read, in most paths with response already set. May also write rangeStart, timeUnit and
    * eventEnd.
    */
   public java.util.Date parseDateTime(RuleParse ruleParse) 
   {
      // The action decides the month rules below: lookups may stay in the past, while reminders
      // need a day of the month.
      String action = (String)parser.getTagValue("action", ruleParse);
      // "next" and "last" move a weekday by a week and a month by a year.
      String nextWeek = (String)parser.getTagValue("nextWeek", ruleParse);
      String onDay = (String)parser.getTagValue("onDay", ruleParse);
      
      if (onDay.equals("everyday"))
         onDay = "every day";
      
      // A leading "every" and "every week" are stripped, so "every friday" looks up the next
      // Friday. "every day" and "every week day" both reduce to "day", which then means today.
      // This method sets no recurrence rule.
      if (onDay.startsWith("every "))
      {
         // E.g. "every friday" becomes "friday", and "every week day" becomes "week day" and then
         // "day" below.
         onDay = onDay.substring(6);

         if (onDay.startsWith("week "))
            onDay = onDay.substring(5);
      }
      
      if (onDay.equals("day"))
         onDay = "today";
      
      String timeOfDay = (String)parser.getTagValue("timeOfDay", ruleParse);
      String timeOfDayToday  = (String)parser.getTagValue("timeOfDayToday", ruleParse);
      
      // A part of day said together with "today" pins the day to today. Otherwise timeOfDay stands
      // in for it.
      if (!timeOfDayToday.equals(""))
      {
         // E.g. "tonight" with a timeOfDayToday tag makes the day today even if an onDay tag was
         // also given.
         onDay = "today";
      }
      else
         timeOfDayToday = timeOfDay;
      
      // "true" means the user is asking about the past. Lookups use it below to stay in an earlier
      // month or year.
      String liveHitHistory = (String)parser.getTagValue("history", ruleParse);
      
      String onMonth = (String)parser.getTagValue("onMonth", ruleParse);

      boolean setToCurrentDate = false;
      if (onMonth.startsWith("every "))
      {
         // The "every" is dropped from the month, so "every march" resolves like "march". This
         // method builds no recurrence.
         onMonth = onMonth.substring(6);
      }
      // "month" stands for the current month, and setToCurrentDate makes a day that has already
      // passed this month roll on to next month further down.
      if (onMonth.equals("month"))
      {
         onMonth = "current";
         setToCurrentDate = true;
      }
      
      // From here on monthName is "" or a name from monthNames.
      String monthName = resolveMonthName(onMonth);
      
      String monthDay  = (String)parser.getTagValue("monthDay", ruleParse);
      String yearNum   = (String)parser.getTagValue("yearNum", ruleParse);

      // "every year" in the year slot means this year.
      if (yearNum.equals("every year"))
         yearNum = Integer.toString((new java.util.Date()).getYear() + 1900);
      
      if (monthDay.equals("every year"))
         monthDay = "";
      
      // A number of 1900 or more in the day slot is a year and moves to yearNum.
      if (yearNum.equals("") && !monthDay.equals(""))
      {
         // E.g. a monthDay of "2025" with no year tag moves to yearNum and leaves no day.
         try
         {  // A year got put in the day slot.
            int numericValue = Integer.parseInt(monthDay);
            if (numericValue >= 1900)
            {
               monthDay = "";
               yearNum = Integer.toString(numericValue);
            }
         }
         catch (Exception e) { }
      }
      
      // Read here, but the windows for before, after and around are built by processParseResults.
      String atBeforeOrAfter = (String)parser.getTagValue("atBeforeOrAfter", ruleParse);
      String atTimeStr = (String)parser.getTagValue("atTime", ruleParse);
      
      // When the time tag is empty, whatever follows the first space of the day is taken as the
      // time. E.g. "15th 730" gives the day "15th" and the time "730".
      if (atTimeStr.equals("") && monthDay.contains(" "))
      {
         atTimeStr   = monthDay.substring(monthDay.indexOf(" ") + 1);
         monthDay    = monthDay.substring(0, monthDay.indexOf(" "));
      }
      
      // E.g. "15th at" becomes "15th".
      monthDay  = monthDay.replace(" at",  "");
      
      atTimeStr = atTimeStr.replace("im", "im");
      // Spoken forms are normalised before parsing. "a dot m" and "am" both end as " am", doubled
      // spaces collapse and dots become colons, so "7.30pm" ends as "7:30 pm".
      atTimeStr = atTimeStr.replace("a dot m", "am").replace("p dot m", "pm").replace("am", " am").replace("pm", " pm").replace("  ", " ").replace(".", ":");
      // Every "to" in the string is removed, not only the whole word.
      atTimeStr = atTimeStr.replace("to", "").replace(" o'clock", "");
      // Spoken 24-hour forms such as "1900 hours" become plain digits.
      atTimeStr = atTimeStr.replace(" hours", "");
      // Named times become 12 pm or 12 am so that the 12-hour rules below apply to them.
      atTimeStr = atTimeStr.replace("noon", "12 pm").replace("mid day", "12 pm").replace("midday", "12 pm");
      atTimeStr = atTimeStr.replace("midnight", "12 am");
      
      // Read here, but it only affects eventEnd, and only near the end of this method.
      String toTime = (String)parser.getTagValue("toTime", ruleParse);
      toTime = toTime.replace("im", "im");
      // The end time gets the same normalisation as the start time.
      toTime = toTime.replace("a dot m", "am").replace("p dot m", "pm").replace("am", " am").replace("pm", " pm").replace("  ", " ").replace(".", ":");
      toTime = toTime.replace("to", "").replace(" o'clock", "");
      toTime = toTime.replace(" hours", "");
      toTime = toTime.replace("noon", "12 pm").replace("mid day", "12 pm").replace("midday", "12 pm");
      toTime = toTime.replace("midnight", "12 am");
      
      // A yearNum below 1900 goes in front of the time text, so a yearNum of 7 becomes the hour. A
      // non-numeric yearNum is dropped.
      if (!yearNum.equals(""))
      {
         try
         {  // Time got put in number slot (even though month was referenced).
            // A small number in the year slot is taken as an hour, e.g. a yearNum of "7" and an
            // empty time give "7 " as the time text.
            int numericValue = Integer.parseInt(yearNum);
            if (numericValue < 1900)
            {
               atTimeStr = yearNum + " " + atTimeStr;
               yearNum = "";
            }
         }
         catch (Exception e) 
         {
            yearNum = "";
         }
      }
      
      // The fixed "now" that the before checks compare against. It stays unchanged while d is
      // moved.
      java.util.Date relativeRef = new java.util.Date();
      relativeRef.setSeconds(0);
      
      // d starts at now, and each block below changes only the parts that were spoken.
      java.util.Date d = new java.util.Date();
      d.setSeconds(0);
      
      // Assigns the field, so callers can read the time unit after this returns.
      timeUnit = (String)parser.getTagValue("TimeUnit", ruleParse);

      // Relative spans such as "in 2 hours" are added to now. rangeStart is written as a side
      // effect and d becomes the result.
      if (!timeUnit.equals(""))
      { // Building referenced time off of current time.
         ArrayList timeUnitAmounts = (ArrayList)parser.getTagValues("timeAmounts", ruleParse);
         ArrayList numberAmounts   = (ArrayList)parser.getTagValues("numberAmounts",   ruleParse);
         
         // rangeStart starts at the real current time, and spans are added to it.
         rangeStart = (new java.util.Date()).getTime();
         
         // Index into numberAmounts, advanced once per unit.
         int amountIdx = 0;
         for (Iterator i = timeUnitAmounts.iterator(); i.hasNext(); )
         {
            String timeUnitAmount = (String)i.next();
            
            // Numbers and units come as parallel lists read pairwise by index, so numberAmounts
            // must hold at least as many items as timeUnitAmounts.
            String numberStr = (String)numberAmounts.get(amountIdx++);
            
            // "one" to "ten" become 1 to 10. Other words fall through to the parse below.
            for (int n = 0; n < numberWords.length; n++)
            {
               if (numberStr.equals(numberWords[n]))
               {
                  numberStr = Integer.toString(n + 1);
                  break;
               }
            }
            
            int amountVal = 1;
            try
            {
               amountVal = Integer.parseInt(numberStr);
            }
            catch (Exception e)
            {  // A bare unit word counts as one of that unit.
               if (numberStr.equals("minute") || numberStr.equals("hour") || 
                   numberStr.equals("day") || numberStr.equals("week") || numberStr.equals("month"))
               {
                  timeUnitAmounts.clear();
                  timeUnitAmounts.add(numberStr);
                  numberAmounts.clear();
                  numberAmounts.add("1");
                  timeUnitAmount = numberStr;
               }
               else
               {
                  // The number is neither digits, a number word nor a bare unit. Response 3 of
                  // BasicReminder and its history text are set, and null is returned.
                  response = getResponse(modeName + "/BasicReminder", 3);
                  historyResponse = getResponse(modeName + "/BasicReminderHist", 3);
                  response = subValues(response, ruleParse);
                  historyResponse = subValues(historyResponse, ruleParse);
                  return null;
               }
            }
            
            // Multipliers are seconds per unit and the total is in milliseconds. E.g. "2 hours"
            // adds 2 × 3600 × 1000 = 7,200,000 ms.
            int multiplier = 1;
            if (timeUnitAmount.startsWith("minute"))
               multiplier = 60;
            if (timeUnitAmount.startsWith("hour"))
               multiplier = 3600;
            if (timeUnitAmount.startsWith("day"))
               multiplier = 86400;
            if (timeUnitAmount.startsWith("week"))
               multiplier = 604800;
            if (timeUnitAmount.startsWith("month"))
            {  // Use calendar object to figure out number of ms to next month (not after first adding days).
               java.util.Date d2 = new java.util.Date();
               d2.setSeconds(0);
               d2.setMonth(d2.getMonth() + amountVal); 
               d2 = rollBackToMonth(d2, d2.getMonth() + amountVal);
               // Measured against relativeRef, so the month span is a length of time from now.
               long changeMs = d2.getTime() - relativeRef.getTime();
               rangeStart += changeMs;
            }
            else
               rangeStart += ((long)amountVal * multiplier * 1000);
         
         }
         
         // Every span is applied before any time, day or month below adjusts d.
         d = new java.util.Date(rangeStart);
      }

      // A spoken time replaces the hour and minute of d and leaves the date, so "in 2 days at 7
      // pm" keeps the shifted day.
      if (!atTimeStr.equals("")) {
         try {
            // The am/pm suffix is cut off at the last space and the colon is dropped before the
            // digits are read, so "7:30 pm" reads as 730 and "7 pm" as 7.
            int spaceIdx = atTimeStr.lastIndexOf(" ");
            int timeInt;
            // The suffix is only cut when the text ends in "m" and has a space. "730" with no
            // suffix is read whole.
            if (spaceIdx > 0 && atTimeStr.endsWith("m"))
               timeInt = Integer.parseInt(atTimeStr.substring(0, spaceIdx).replace(" ", "").replace(":", ""));
            else
               timeInt = Integer.parseInt(atTimeStr.replace(" ", "").replace(":", ""));
            
            // Values below 20 are bare hours and become HHMM, so 7 becomes 700. Anything from 20
            // up is already read as HHMM, so 1945 is 19:45 and 20 is 00:20.
            if (timeInt < 20) timeInt *= 100;

            // E.g. 730 gives hour 7 and minute 30.
            int timeHour = timeInt / 100;
            int timeMin  = timeInt % 100;
            // 12 am becomes hour 0, so midnight is 00:00. 12 pm stays 12.
            if ((timeHour == 12) && atTimeStr.endsWith("am")) // E.g. 12:30 am
               timeHour = 0;

            // Evening forces the afternoon half even without "pm", so 730 in the evening becomes
            // 19:30. Hours already 12 or above are left alone.
            if ((timeOfDayToday.equals("evening") || atTimeStr.endsWith("pm")) && (timeHour < 12))
                  timeHour += 12;

            // The setters take the values as given. A minute of 60 or more rolls into the next
            // hour.
            d.setHours(timeHour);
            d.setMinutes(timeMin);
         }
         catch (Exception e)
         {
            // An unreadable time returns null, and no response text is set on this path.
            return null;
         }
      }
      
      // The day words are applied after the time, so they change the date and keep the hour set
      // above.
      if (!onDay.equals("")) {
         // "next" and "last" move a whole week before the weekday search. E.g. from a Wednesday,
         // "next friday" lands 9 days out rather than 2.
         if (nextWeek.equals("next"))
            d.setDate(d.getDate() + 7);
         if (nextWeek.equals("last"))
            d.setDate(d.getDate() - 7);

         // Counts along dayNames, so dayHit matches getDay numbering with Sunday as 0.
         int dayHit = 0;
         for (String dayName : dayNames)
         {
            if (onDay.equals(dayName))
            {  // Advance to the named day of the week.
               // This only moves forward, and if today already matches, d stays on today. E.g.
               // from a Wednesday, "friday" is 2 days ahead.
               while (d.getDay() != dayHit)
                  d.setDate(d.getDate() + 1);
            }
            // Incremented on every name, matched or not, to keep it in step with getDay.
            dayHit++;
         }
         
         // "tomorrow" and "yesterday" move exactly one day from d, which a span may already have
         // shifted.
         if (onDay.equals("tomorrow"))
            d.setDate(d.getDate() + 1);

         if (onDay.equals("yesterday"))
            d.setDate(d.getDate() - 1);
      }
      
      // If there is no time, set hour to the beginning of the specified part of the day.
      if (atTimeStr.equals(""))
      {
         // With no clock time, morning starts at 6:00, afternoon at 12:00, evening at 18:00 and
         // night at 21:00.
         if (timeOfDayToday.equals("morning")) { d.setHours(6); d.setMinutes(0); }
         else if (timeOfDayToday.equals("afternoon")) { d.setHours(12); d.setMinutes(0); }
         else if (timeOfDayToday.equals("evening")) { d.setHours(18); d.setMinutes(0); }
         else if (timeOfDayToday.equals("night")) { d.setHours(21); d.setMinutes(0); }
      }
      
      // The month block runs after the day and time blocks, so the hour and minute set above are
      // kept.
      if (!monthName.equals("")) { 
         // "next" or "last" together with a month shifts the year by one.
         if (nextWeek.equals("next"))
            d.setYear(d.getYear() + 1);
         // "last" with a month moves d back a year before the search below.
         if (nextWeek.equals("last"))
            d.setYear(d.getYear() - 1);
         
         int monthIdx = 0;
         // Searches forward from d's month for the named month, so monthIdx runs from d's month up
         // to 11 past it, and 12 or more means that month in the following year. E.g. in October
         // (9), "march" gives 14. monthName must be one of monthNames, or this loop never ends.
         for (monthIdx = d.getMonth(); !monthName.equals(monthNames[monthIdx % 12]); monthIdx++);
         
         // The named month is d's month or later in the same year, so monthIdx is below 12 here.
         // E.g. in March (2), "june" gives 5.
         if (d.getMonth() <= (monthIdx % 12))
         { // This year
            // setMonth keeps the day of the month, and rollBackToMonth pulls an overflowed date
            // back into the named month.
            d.setMonth(monthIdx);
            d = rollBackToMonth(d, monthIdx);
         }
         else if (action.equals("BasicLookup") || action.equals("DiaryMemoLookup")) // Entry for a passed month means DON'T return next year.
         {
            if (liveHitHistory.equals("true") || action.equals("DiaryMemoLookup"))   // User requested to see past, or looking in diary.
            {
               // monthIdx is at least 12 in this branch, so taking 12 off lands on the named month
               // earlier in d's year. E.g. in October, "march" (14) becomes March of this year.
               d.setMonth(monthIdx - 12);
               d = rollBackToMonth(d, monthIdx);
            }
            else                                   // User want to see future, don't display past.
            {
               d.setMonth(monthIdx + 12);
               d = rollBackToMonth(d, monthIdx);
            }
         }
         else if (d.getMonth() < (new java.util.Date()).getMonth())
         {  // Next year since referenced month has passed.
            d.setMonth(monthIdx + 12);
            d = rollBackToMonth(d, monthIdx);
         }
         else
         {
            // A monthIdx of 12 or more rolls the year forward through setMonth. E.g. in October,
            // "march" (14) lands on March of next year.
            d.setMonth(monthIdx);
            d = rollBackToMonth(d, monthIdx);
         }
      }
      
      // The day of the month is applied after the month, so a day such as the 31st is checked
      // against the month chosen above.
      if (!monthDay.equals("")) { 
         // Stays "" when monthDay is neither an ordinal word nor contains digits.
         String digitHit = "";
         int k = 0;
         for (String ordinalName : ordinalNames)
         {
            // "first" to "tenth" give 1 to 10. Otherwise only the digits of monthDay are kept, so
            // "22nd" gives 22.
            if (monthDay.equals(ordinalName))
               digitHit = Integer.toString(k + 1);
            k++;
         }
         
         if (digitHit.equals(""))
         {
            for (char c : monthDay.toCharArray())
            {
               // E.g. "3rd" keeps "3", and "twenty first" keeps nothing.
               if ((c >= '0') && (c <= '9'))    // Keep only the digits.
                  digitHit += c;
            }
         }
         
         try
         {
            // An empty digit string makes parseInt throw, which ends in the catch with response 5
            // of BasicLookup and null.
            d.setDate(Integer.parseInt(digitHit));

            // For "this month", a day already past moves to the same day next month.
            if (setToCurrentDate)
            {
               // Compared with relativeRef, so the day is rolled only when the full date and time
               // is already past.
               if (d.before(relativeRef))
               {  // Roll to next month.
                  d.setMonth(d.getMonth() + 1);
                  d = rollBackToMonth(d, d.getMonth() + 1);
               }
            }
         }
         catch (Exception e)
         {
            // Response 5 of BasicLookup is used for reminders as well as lookups.
            response = getResponse(modeName + "/BasicLookup", 5);
            response = subValues(response, ruleParse);
            return null;
         }
      }
      else if (!monthName.equals(""))
      {
         // A month without a day cannot place a reminder, so reminders stop here with response 7.
         // Lookups start at the 1st of that month.
         if (action.equals("BasicReminder") || action.equals(""))
         {
            // Events and diary lookups never reach this check, since the action is CreateEvent or
            // DiaryMemoLookup.
            response = getResponse(modeName + "/BasicReminder", 7);
            return null;
         }
         else if (action.equals("BasicLookup") || action.equals("DiaryMemoLookup"))
            d.setDate(1);
      }

      // Nothing to suggest AM.
      if (onDay.equals("") && monthDay.equals("") && !atTimeStr.endsWith("m") &&
            (d.getHours() < 12) && d.before(relativeRef) && 
          (action.equals("BasicReminder") || action.equals("CreateEvent") || action.equals("")))
         d.setHours(d.getHours() + 12);
      
      // The half of day d ended in is written back onto the time text.
      if (!atTimeStr.equals("") && !atTimeStr.endsWith("m"))
      {
         // E.g. a time "8" that the step above moved to 20:00 ends as "8 pm".
         if (d.getHours() < 12)
            atTimeStr += " am";
         else
            atTimeStr += " pm";
      }

      // An alarm whose time has already passed today moves to tomorrow. E.g. at 9:00, an alarm for
      // 7:00 is set for 7:00 tomorrow.
      if (!atTimeStr.equals("") && d.before(relativeRef) && setAlarmFlag.equals("true"))
         d.setDate(d.getDate() + 1);
      
      if (!yearNum.equals("")) {
         try
         {
            // Any year from 1901 up is accepted. 1900 itself and smaller numbers are refused with
            // response 8.
            int yearNumVal = Integer.parseInt(yearNum);
            // yearNum is a full calendar year, and Date stores years offset by 1900.
            if (yearNumVal > 1900)
               d.setYear(yearNumVal - 1900);
            else
            {
               response = getResponse(modeName + "/BasicLookup", 8);
               response = subValues(response, ruleParse);
               return null;
            }
         }
         catch (Exception e)
         {
            response = getResponse(modeName + "/BasicLookup", 8);
            response = subValues(response, ruleParse);
            return null;
         }
      }
      
      // Asking about the past but landing in the future steps back one year. Diary and memo
      // lookups keep the date.
      if (liveHitHistory.equals("true") && (d.getTime() > relativeRef.getTime()) && !action.equals("DiaryMemoLookup"))
      {
          // yearNum is refreshed so later code sees the year actually used.
          d.setYear(d.getYear() - 1);
          yearNum = Integer.toString(d.getYear() + 1900);
      }
      
      // Set the end time if one was given.
      if (!toTime.equals(""))
      {
         // An end time without am/pm takes the half of day of the start. E.g. a start at 14:00 and
         // "to 4" gives 16:00.
         if (!toTime.endsWith("m") && !toTime.endsWith("hours"))
         {
            // A toTime that already ends in "m" is left alone.
            if (d.getHours() < 12)
               toTime += " am";
            else
               toTime += " pm";
         }
         
         try {
            // The end shares the start's date, and only the hour and minute are replaced. This
            // writes the eventEnd field as a side effect and leaves it null when the end time
            // cannot be read.
            eventEnd = new java.util.Date(d.getTime());
            
            // Uses the last space, so "4:30 pm" reads as 430, the same way as the start time
            // above.
            int spaceIdx = toTime.lastIndexOf(" ");
            int timeInt;
            if (spaceIdx > 0 && toTime.endsWith("m"))
               timeInt = Integer.parseInt(toTime.substring(0, spaceIdx).replace(" ", "").replace(":", ""));
            else
               timeInt = Integer.parseInt(toTime.replace(" ", "").replace(":", ""));
            
            if (timeInt < 20) timeInt *= 100;

            int timeHour = timeInt / 100;
            int timeMin  = timeInt % 100;
            if ((timeHour == 12) && toTime.endsWith("am")) // E.g. 12:30 am
               timeHour = 0;

            // An evening part of day also pushes a bare end hour into the afternoon, e.g. "to 9"
            // in the evening gives 21:00.
            if ((timeOfDayToday.equals("evening") || toTime.endsWith("pm")) && (timeHour < 12))
                  timeHour += 12;

            eventEnd.setHours(timeHour);
            eventEnd.setMinutes(timeMin);
         }
         catch (Exception e)
         {
            eventEnd = null;
         }
      }
      
      // eventEnd is only written when a toTime tag was given, so an earlier value stays in place
      // otherwise.
      return d;
   }

   /**
    * Returns the next calendar after the named one that is not ignored, and "" starts from the
    * first. Returns null past the end or when the name is not found, which clears the default in
    * the eventtypes selection.
    */
   public CalendarEntry nextVisibleCalendar(String prevCalendarName) 
   {
      // 0 starts the scan at the first calendar when no name is given.
      int matchingIndex = 0; 
      if (!prevCalendarName.equals(""))
      {
         // A name that is not found leaves the index at the list size, and the increment below
         // takes it past the end, so null is returned.
         for (matchingIndex = 0; matchingIndex < calendars.size(); matchingIndex++)
         {
            if (((CalendarEntry)calendars.get(matchingIndex)).name.equals(prevCalendarName))
               break;
         }
         
         // The named calendar itself is skipped, so repeated picks step through the calendars one
         // at a time.
         matchingIndex++;  // Start one after matching.
      }
      
      for (int k = matchingIndex; k < calendars.size(); k++)
      {
         // Ignored calendars are skipped, so a default can never be set to an ignored calendar
         // through this list.
         if (!this.isCalendarIgnored((CalendarEntry)calendars.get(k)))
            return (CalendarEntry)calendars.get(k);
      }
      
      return null;
   }

   /**
    * Handles a pick from a choice list, where entryType is the tag given to showChoices. The last
    * entry of the subject, location, description and Wildcards lists is taken as a request to say
    * it again.
    */
   @Override
   public void listItemSelected(final String entryType, final String itemAction, final int selectedIndex) 
   {
      // Set for every pick, including the settings lists. The SelectContact and wizard branches
      // then switch to the details grammar.
      parser.setActiveGrammar(this, calendarUpdateOptionsRule);
      responseMode = modeIdentifier;
      // Stored before dispatch, since applyItemAction reads the field and not the parameter.
      this.entryType = entryType;
      
      // The contact picked from the list is added to the attendees the same way as a spoken single
      // contact.
      if (entryType.equals("SelectContact"))
      {
         // contactIds comes from the selector opened in processCommand, and selectedIndex indexes
         // it directly.
         String contactId = (String)contactIds.get(selectedIndex);
         // Looked up once. Every contact method of this contact shares the same display name.
         String contactName = parent.contacts.getDisplayName(contactId);
         
         boolean foundContact = false;         
         
         ArrayList ids = parent.contacts.getEmailAddresses(contactId);
         for (Iterator idI = ids.iterator(); idI.hasNext(); )
         {
            String selectedContactId = contactId;
            String[] contactInfo = (String[])idI.next();
            if (!addedContactIds.contains(selectedContactId))
            {
               String[] contactPair = {selectedContactId, contactName};
               attendeePairs.add(contactPair);
               addedContactIds.add(selectedContactId);
            }
            foundContact = true;
         }
         
         // Response 15 says the contact has no contact method, and 6 asks for the next attendee.
         if (!foundContact)
            response = getResponse(modeName + "/" + "Calendar", 15);
         else
         {
            response = getResponse(modeName + "/" + "Calendar", 6);
         }
         
         // Returns the wizard to the rule saved before the selector opened.
         nextRuleName = savedRuleName;
         // Cleared so that a later selector does not return to a stale rule.
         savedRuleName = null;
         
         parser.setActiveGrammar(this, calendarDetailsRule);
         responseMode = modeIdentifier;
         
         ActivityMain.pendingPrompt = getResponse(modeName + "/" + "Calendar", 13);
         // The next rule is set here directly, because this call does not end in
         // processParseResults.
         parser.setNextRule(this, nextRuleName);
         
         parent.respond(response, responseMode);
      }

      if (entryType.equals("Memo"))
      {
         // The row is taken from memoList, which must still hold the list this pick came from.
         selectedMemo = (String[])memoList.get(selectedIndex);
         if (itemAction.equals("complete") || itemAction.equals("delete"))
         {
            // The update options response file is used, so its responses 0 to 2 word the result.
            response = applyItemAction(itemAction, "CalendarUpdateOptions");
            parent.respond(response, 10000);
            // Clearing the selection means a later action needs a new pick.
            selectedMemo = null;
         }
         else
            parent.respond("You can ask me to complete or delete this memo", 10000);
      }

      else if (entryType.equals("Diary"))
      {
         // Diary and expense rows come from memoList, which holds whatever the last
         // DiaryMemoLookup queried.
         selectedDiary = (String[])memoList.get(selectedIndex);
         if (itemAction.equals("delete"))
         {
            response = applyItemAction(itemAction, "CalendarUpdateOptions");
            parent.respond(response, 10000);
            // selectedMemo is cleared here, and selectedDiary keeps the deleted row.
            selectedMemo = null;
         }
         else
            parent.respond("You can ask me to delete this entry", 10000);
      }

      else if (entryType.equals("Expense"))
      {
         selectedExpense = (String[])memoList.get(selectedIndex);
         if (itemAction.equals("delete"))
         {
            response = applyItemAction(itemAction, "CalendarUpdateOptions");
            parent.respond(response, 10000);
            selectedMemo = null;
         }
         else
            parent.respond("You can ask me to delete this expense", 10000);
      }

      else if (entryType.equals("Event"))
      {
         // eventList comes from the last BasicLookup, in the same order as the labels shown.
         selectedEvent = (CalendarEvent)eventList.get(selectedIndex);
         if (itemAction.equals("delete"))
         {
            response = applyItemAction(itemAction, "CalendarUpdateOptions");
            parent.respond(response, 10000);
            selectedMemo = null;
         }
         else
            parent.respond("You can ask me to delete this event", 10000);
      }

      else if (entryType.equals("getsubject"))
      {
         // The last entry is the one addTryAgainMsg appended, so it is never taken as a subject.
         if (selectedIndex == (choiceLabels.size() - 1))
            response = "Say again";
         else
         {
            // The alternative's text is capitalised the same way as a spoken subject.
            eventSubject = FormatUtils.capitalizeWords((String)choiceLabels.get(selectedIndex), true);
            response = getResponse(modeName + "/" + modeName, 2);
         }

         // After a subject the wizard moves on to the location, even when the user chose to say
         // the subject again.
         parser.setNextRule(this, "getlocation");
         parser.setActiveGrammar(this, calendarDetailsRule);
         parent.respond(response, modeIdentifier);
      }
      
      else if (entryType.equals("getlocation"))
      {
         if (selectedIndex == (choiceLabels.size() - 1))
            response = "Say again";
         else
         {
            // A chosen location moves the wizard on to the start time question.
            eventLocation = FormatUtils.capitalizeWords((String)choiceLabels.get(selectedIndex), true);
            response = getResponse(modeName + "/" + modeName, 8);
         }

         parser.setNextRule(this, "getstarttime");
         parser.setActiveGrammar(this, calendarDetailsRule);
         parent.respond(response, modeIdentifier);
      }
      
      else if (entryType.equals("getdescription"))
      {
         if (selectedIndex == (choiceLabels.size() - 1))
            response = "Say again";
         else
         {
            String newDescription = (String)choiceLabels.get(selectedIndex);
            newDescription = FormatUtils.formatSentence(newDescription);
            // Added to the same list as spoken lines, after the select branch of
            // processParseResults dropped the line it replaces.
            descriptionLines.add(newDescription);

            response = getResponse(modeName + "/" + "Calendar", 4);
            response = newDescription + ". " + response;
         }

         parser.setNextRule(this, "getdescription");
         parser.setActiveGrammar(this, calendarDetailsRule);
         // Dictation is turned on again so the next description line can be spoken freely.
         parser.setDictationMode(true);
         parent.respond(response, modeIdentifier);
      }
      
      else if (entryType.endsWith("Wildcards"))
      {
         if (selectedIndex == (choiceLabels.size() - 1))
         {
            // The try-again entry only asks the user to repeat. No entry is inserted.
            response = "Say again";
            responseMode = 10000;
            parent.respond(response, responseMode);
         }
         else
         {
            responseMode = 0;

            // choiceValues holds the text to store, and choiceLabels holds the text that was
            // shown.
            String lookupValue = (String)choiceValues.get(selectedIndex);
 
            String reminderType = "Reminder";
            reminderIndex = 0;
            // choiceCounts applies only to action matches. For an explicit reminder it is ignored,
            // even if it still holds indexes from an earlier action list.
            if ((choiceCounts != null) && !isReminder.equals("true") && choiceCounts.size() > selectedIndex)
            {  // The choice was an action match.
               // The index was stored as text when the list was built, so it is parsed back here.
               reminderIndex = Integer.parseInt((String)choiceCounts.get(selectedIndex));
               reminderType = "Action";
            }
         
            // Inserts the entry and builds both confirmation texts from the templates saved when
            // the request was parsed.
            response = buildResponse(lookupValue, reminderType);

            if ((recurrenceRule == null) || recurrenceRule.equals("")) // Only non-recurring entries are logged to history.
               logHistory(historyResponse, (String)choiceLabels.get(selectedIndex));
            // responseMode was set to 0 above, and buildResponse does not change it.
            parent.respond(response, responseMode);
         }
      }
      
      else if (entryType.equals("calendars"))
      {  // Process calendar setting.
         try
         {
            // In the settings lists, itemAction carries the row number on screen, and
            // selectedIndex is the position in calendars.
            int k = Integer.parseInt(itemAction);
            // The row's text is read from the screen and toggled by its "(ignore)" suffix, not by
            // the saved setting.
            String curText = parent.getListItemText(k);
            CalendarEntry calendar = (CalendarEntry)calendars.get(selectedIndex);
            
            if (curText.endsWith("(ignore)"))
            {  // Undo ignore flag.
               // Removes only the tag. The space in front of it stays in the row text.
               curText = curText.replace("(ignore)", "");
               setCalendarIgnored(calendar, false);
            }
            else
            {  // Ignore calendar.
               // Ignoring a calendar is saved before the row text changes.
               setCalendarIgnored(calendar, true);
               curText += " (ignore)";
               
               // Clear any default that points at the calendar just ignored.
               if (defaultRemindersCalendarId != null && defaultRemindersCalendarId.equals(calendar.id))
               {
                  // The default rows start one row after the last calendar row, in the order
                  // Reminders, Events, Actions, Alarms. E.g. with calendar rows from 2 and three
                  // calendars, Reminders is row 6.
                  int calIdx = calendars.size() + k - selectedIndex + 1;
                  parent.setListItemText(calIdx, "Reminders : ");
                  defaultRemindersCalendarId = "";
                  parent.settings.storeValue("DefaultCalendarIDReminders", defaultRemindersCalendarId);
               }

               if (defaultEventsCalendarId != null && defaultEventsCalendarId.equals(calendar.id))
               {
                  // Same offset as the Reminders row plus one, since the default rows follow the
                  // order Reminders, Events, Actions, Alarms.
                  int calIdx = calendars.size() + k - selectedIndex + 2;
                  parent.setListItemText(calIdx, "Events : ");
                  defaultEventsCalendarId = "";
                  parent.settings.storeValue("DefaultCalendarIDEvents", defaultEventsCalendarId);
               }

               if (defaultActionsCalendarId != null && defaultActionsCalendarId.equals(calendar.id))
               {
                  int calIdx = calendars.size() + k - selectedIndex + 3;
                  parent.setListItemText(calIdx, "Actions : ");
                  defaultActionsCalendarId = "";
                  parent.settings.storeValue("DefaultCalendarIDActions", defaultActionsCalendarId);
               }

               if (defaultAlarmsCalendarId != null && defaultAlarmsCalendarId.equals(calendar.id))
               {
                  int calIdx = calendars.size() + k - selectedIndex + 4;
                  parent.setListItemText(calIdx, "Alarms : ");
                  defaultAlarmsCalendarId = "";
                  parent.settings.storeValue("DefaultCalendarIDAlarms", defaultAlarmsCalendarId);
               }
            }
            
            // Gives the list a short pause before the row text is changed.
            parent.delayListUpdate(0.5f);
            parent.setListItemText(k, curText);
            
            // Alarms on an ignored or un-ignored calendar may change, so they are rebuilt.
            parent.refreshAlarms();
         }
         catch (Exception e)
         {
         }
      }
      
      else if (entryType.equals("eventtypes"))
      {  // Process calendar type setting.
         try
         {
            // itemAction carries the screen row number, and selectedIndex carries the position
            // among the four default rows.
            int k = Integer.parseInt(itemAction);
            String curText = parent.getListItemText(k);
            
            // Row text is "Type : Name", and the name starts two characters after the colon.
            String curCalendarName = curText.substring(curText.indexOf(":") + 2);
            // Each tap moves the default on to the next visible calendar after the one shown.
            CalendarEntry nextCalendar = nextVisibleCalendar(curCalendarName);
            String nextCalendarId = "", nextCalendarName = "";
            
            if (nextCalendar == null)
            {
            }
            else
            {
               nextCalendarId = nextCalendar.id;
               nextCalendarName = nextCalendar.name;
            }
            
            // E.g. "Events : Work" becomes "Events : Home", or "Events : " once the list is
            // exhausted, which clears the default.
            curText = curText.substring(0, curText.indexOf(":") + 2) + nextCalendarName;
            
            // Rows 0 to 3 follow the order in which the ListCalendars branch adds them.
            if (selectedIndex == 0)
            {
               defaultRemindersCalendarId = nextCalendarId;
               parent.settings.storeValue("DefaultCalendarIDReminders", defaultRemindersCalendarId);
            }
            if (selectedIndex == 1)
            {
               defaultEventsCalendarId = nextCalendarId;
               parent.settings.storeValue("DefaultCalendarIDEvents", defaultEventsCalendarId);
            }
            if (selectedIndex == 2)
            {
               defaultActionsCalendarId = nextCalendarId;
               parent.settings.storeValue("DefaultCalendarIDActions", defaultActionsCalendarId);
            }
            if (selectedIndex == 3)
            {
               defaultAlarmsCalendarId = nextCalendarId;
               parent.settings.storeValue("DefaultCalendarIDAlarms", defaultAlarmsCalendarId);
            }
            
            // The row text is written after the settings, so the display follows what was stored.
            parent.delayListUpdate(0.5f);
            parent.setListItemText(k, curText);
         }
         catch (Exception e)
         {
         }
      }
   }

   /**
    * Handles one utterance. Each parse is tried in turn, and the loop stops at the first branch
    * that handles it. A partial parse (responseMode -1) stays silent unless a branch sets another
    * mode. Returns true when the response was delivered.
    */
   @Override
   public boolean processParseResults(String spokenInput, Vector ruleParseResults, boolean isPartialParse) 
   {
      String ruleName;
      
      // These resets run for every utterance, so nothing from the previous one is spoken by
      // mistake.
      pendingInput = "";
      responseMode = modeIdentifier;
      // Spoken when no parse is handled.
      response = "I'm sorry can you say that again?";
      // Starts null, so the details grammar is turned off at the end unless a branch asks for a
      // follow-up.
      nextRuleName = null;
      
      if (isPartialParse)
         responseMode = -1;
      boolean processedSuccessfully = false;
      
      for (Iterator parseResultsI = ruleParseResults.iterator(); parseResultsI.hasNext(); )
      {
         RuleParse ruleParse = (RuleParse)parseResultsI.next();
         // Parses from grammars this mode does not handle are skipped without changing any state.
         if (!checkRuleParse(ruleParse))
            continue;     // Grammar not supported.
         
         ruleName = ruleParse.getRuleName().getSimpleRuleName();

         // Only set once a parse is accepted, so an utterance no grammar handled is not echoed.
         pendingInput = spokenInput;

         String action = (String)parser.getTagValue("action", ruleParse);
         String responseId = (String)parser.getTagValue("responseID", ruleParse);
         // The cancel tag carries both "cancel" and "select".
         String cancel = (String)parser.getTagValue("cancel", ruleParse);

         if (cancel.equals("cancel"))
         {
            response = getResponse(modeName + "/" + modeName, 14);
            parser.setActiveGrammar(this, null);
            // The grammars go back to their starting state, so any wizard or follow-up question is
            // dropped, while the field values stay as they are.
            this.resetGrammars();
            responseMode = 10000;
            break;
         }
         
         // The user wants to pick from the recogniser's alternatives. The latest description line
         // is removed so the chosen alternative replaces it, and the choices are tagged with the
         // rule name that listItemSelected dispatches on.
         if (cancel.equals("select"))
         {
            // Response 17 offers the alternatives, with &type naming the field being replaced.
            response = getResponse(modeName + "/" + modeName, 17);
            
            if (ruleName.equals("getsubject"))
               response = response.replace("&type", "the Title");
            else if (ruleName.equals("getdescription"))
            {
               if (descriptionLines.size() > 0)
                  descriptionLines.remove(descriptionLines.size() - 1);
               response = response.replace("&type", "the Description");
            }
            else
               response = response.replace("&type", "the Location");
            
            parser.setActiveGrammar(this, null);
            responseMode = 0;
            parent.showText(pendingInput, 1);
            parent.respond(response, responseMode);
            
            // The recognizer's alternative texts become the choice labels, so the pick's
            // selectedIndex indexes them.
            choiceLabels = parent.alternativeResults;
            parent.showingAlternatives = true;
            // Appends the try-again entry that the pick handlers treat as the last index.
            addTryAgainMsg(choiceLabels);
            parent.showChoices(choiceLabels, 6, this, ruleName);
            
            pendingInput = "";
            response = "";
            break;
         }
         
         // Check for action items based on search result.
         String calendarEvtRule = parser.getActiveGrammar(this);
         
         // UpdateAction does not break, so the same parse still runs through the checks below.
         if (action.equals("UpdateAction"))
         {
            String updateAction = (String)parser.getTagValue("updateAction", ruleParse);
            responseMode = 10000;
            // The action word comes from the updateAction tag and acts on the item chosen last.
            response = applyItemAction(updateAction, responseId);
         }
            
         // While the details grammar is active, every utterance goes to the wizard. A false result
         // lets the remaining checks run on the same parse.
         if ((action.equals("CreateEvent")) || ((calendarEvtRule != null) && calendarEvtRule.equals(calendarDetailsRule)))
         {
            // CreateEvent always goes to the wizard, and any utterance does while the details
            // grammar is active.
            processedSuccessfully = processCommand(ruleParse, spokenInput);
            if (processedSuccessfully)
               break;
         }
         
         if (action.equals("ListCalendars"))
         {
            // The utterance is shown first, then the calendar list and the defaults list.
            parent.showText(pendingInput, 1);
            response = getResponse(modeName + "/" + responseId, -1);
            responseMode = 0;
            
            // calendars is reloaded here. calendarNameById, nextVisibleCalendar and the calendars
            // selection all index into this list.
            calendars = calendarProvider.getCalendars();

            // Ignored calendars are still listed, tagged "(ignore)", so a tap can undo the flag.
            ArrayList calendarNames = new ArrayList();
            for (Iterator calsI = calendars.iterator(); calsI.hasNext(); )
            {
               CalendarEntry calendar = (CalendarEntry)calsI.next();
               String nameStr = (String)calendar.name;
               if (isCalendarIgnored(calendar))
                  nameStr += " (ignore)";
               calendarNames.add(nameStr);
            }

            parent.respondAndLog(response, 0, 1);
            parent.showChoices(calendarNames, 6, this, "calendars");
            
            // The defaults are shown as a separate list tagged "eventtypes", and its row positions
            // 0 to 3 pick the default in listItemSelected.
            ArrayList defNames = new ArrayList();
            
            // The four defaults are listed in this order. The eventtypes selection uses these
            // positions 0 to 3, and the calendars selection relies on them to find the rows.
            defNames.add("Reminders : " + calendarNameById(defaultRemindersCalendarId));
            defNames.add("Events : " + calendarNameById(defaultEventsCalendarId));
            defNames.add("Actions : " + calendarNameById(defaultActionsCalendarId));
            defNames.add("Alarms : " + calendarNameById(defaultAlarmsCalendarId));
            
            response = getResponse(modeName + "/" + "CalTypeDefaults", -1);

            parent.respondAndLog(response, 0, 1);
            parent.showChoices(defNames, 6, this, "eventtypes");
            // Both lists and their texts have been shown, so nothing is left to speak at the end.
            response = "";
            pendingInput = "";
            break;
         }
         
         // Now with seconds cleared. The month spans and the default lookup window are measured
         // from it.
         java.util.Date d = new java.util.Date();
         d.setSeconds(0);
         
         // Set to Reminder, Action or Alarm on the reminder path, and stays null for lookups.
         String reminderType = null;
         
         if (action.equals("BasicReminder") || action.equals("BasicLookup") || action.equals("DiaryMemoLookup") || action.equals("OpenCalendar"))
         {
            // Read for every action in this group, though only the reminder and Wildcards paths
            // use it.
            isReminder = (String)parser.getTagValue("isReminder", ruleParse);
            String dosomething = (String)parser.getTagValue("dosomething", ruleParse);
            // Stored in the field so that parseDateTime, called below, can push a past alarm time
            // to tomorrow.
            setAlarmFlag = (String)parser.getTagValue("setAlarm", ruleParse);
            // Any dosomething ending in "wake up" is an alarm, even without the setAlarm tag.
            if (dosomething.endsWith("wake up"))
            {
               setAlarmFlag = "true";
               responseId = "BasicAlarm";
            }
            // "true" shows descriptions and locations in the result list and shows the list
            // straight away.
            String listOnly = (String)parser.getTagValue("displayDetails", ruleParse);
            
            ArrayList numberAmounts = (ArrayList)parser.getTagValues("numberAmounts",   ruleParse);
            // Both lists come from the parse. The default week lookup below adds to them directly.
            ArrayList timeUnitAmounts = (ArrayList)parser.getTagValues("timeAmounts", ruleParse);
         
            // A finished command by default. The list branches change it to 0.
            responseMode = 10000;
            response = getResponse(modeName + "/" + responseId, 0);   // Response 0 is generic response for that response type in the mode xml.
            historyResponse = getResponse(modeName + "/" + responseId + "Hist", 0);   // Response 0 is generic response for that response type in the mode xml.
            
            if (action.equals("OpenCalendar"))
            {
               // OpenCalendar uses BasicLookup's wording whatever the response id.
               response = getResponse(modeName + "/BasicLookup", 11);
               historyResponse = getResponse(modeName + "/BasicLookupHist", 11);
            }
            // A BasicReminder without the isReminder tag is worded as an action.
            if (action.equals("BasicReminder") && isReminder.equals(""))
            {
               response = response.replace("reminder", "action");
               historyResponse = historyResponse.replace("reminder", "action");
            }
            
            String nextWeek = (String)parser.getTagValue("nextWeek", ruleParse);
            String theNext = (String)parser.getTagValue("theNext", ruleParse);
            String onDay = (String)parser.getTagValue("onDay", ruleParse);

            // recurrenceRule is rebuilt for each utterance and stays null for a one-off. Later
            // phrases override earlier ones, so "every morning" yields DAILY whatever the day
            // phrase set.
            recurrenceRule = null;
            if (onDay.equals("everyday"))
               onDay = "every day";
            if (onDay.startsWith("every "))
            {
               onDay = onDay.substring(6);
               // "every day" makes a daily rule and a start of today.
               if (onDay.equals("day"))
                  recurrenceRule = "FREQ=DAILY";
               else if (onDay.equals("week day"))
               {
                  // Week days are a weekly rule limited to Monday to Friday. onDay becomes "day",
                  // so the start is today.
                  recurrenceRule = "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR";
                  onDay = "day";
               }
               else
                  recurrenceRule = "FREQ=WEEKLY";
            }
            if (onDay.equals("day"))
               onDay = "today";
            
            String timeOfDay = (String)parser.getTagValue("timeOfDay", ruleParse);
            String timeOfDayToday  = (String)parser.getTagValue("timeOfDayToday", ruleParse);
            
            // E.g. "every morning" gives a daily rule and a part of day of "morning".
            if (timeOfDayToday.startsWith("every "))
            {
               recurrenceRule = "FREQ=DAILY";
               timeOfDayToday = timeOfDayToday.substring(6);
            }
            
            if (!timeOfDayToday.equals(""))
            {
               onDay = "today";
            }
            else
               timeOfDayToday = timeOfDay;
            
            String atBeforeOrAfter = (String)parser.getTagValue("atBeforeOrAfter", ruleParse);

            String hourNumber = (String)parser.getTagValue("hourNumber", ruleParse);
            String hourNumber2 = (String)parser.getTagValue("hourNumber2", ruleParse);
            String atTime = (String)parser.getTagValue("atTime", ruleParse);
            atTime = atTime.replace("im", "im");
            // The time text is normalised like in parseDateTime, but here noon and midnight get
            // ":00" added, since this text is only spoken.
            atTime = atTime.replace("a dot m", "am").replace("p dot m", "pm").replace("am", " am").replace("pm", " pm").replace("  ", " ").replace(".", ":");
            // The noon and midnight words are only matched after a space, so a time text that
            // starts with one of them keeps the word.
            atTime = atTime.replace("to", "").replace(" noon", " 12:00 pm").replace(" mid day", " 12:00 pm").replace(" midday", " 12:00 pm").replace(" midnight", " 12:00 am");
            atTime = atTime.replace(" o'clock", "").replace(" hours", "");

            // Examples: "1030" becomes "10:30" and "7 pm" becomes "7:00 pm".
            if (!atTime.equals("") && (atTime.indexOf(":") < 0)) // Insert ":" if not present in time.
            {
               int firstIdx = atTime.indexOf(" ");
               int lastIdx = atTime.lastIndexOf(" ");
               // Digits split by a space are joined first, so "7 30 pm" becomes "730 pm".
               if ((firstIdx > 0) && (lastIdx > firstIdx || !atTime.endsWith("m")))
               {
                  atTime = atTime.substring(0, firstIdx) + "" + atTime.substring(firstIdx + 1);
                  firstIdx = atTime.indexOf(" ");
               }
               
               if (firstIdx < 0)
                  firstIdx = atTime.length();

               // The last two digits before the space are minutes, so "730 pm" becomes "7:30 pm".
               // One or two digits are hours, so "10 pm" becomes "10:00 pm".
               if (firstIdx > 2)
                  atTime = atTime.substring(0, firstIdx - 2) + ":" + atTime.substring(firstIdx - 2);
               else
                  atTime = atTime.substring(0, firstIdx) + ":00" + atTime.substring(firstIdx);
            }
            
            // toTime2 is the spoken end time, shaped the same way as atTime further down.
            String toTime2 = ((String)parser.getTagValue("toTime", ruleParse)).replace("im", "im");
            atTime = atTime.replace("a dot m", "am").replace("p dot m", "pm");
            toTime2 = toTime2.replace("am", " am").replace("pm", " pm").replace("  ", " ").replace(".", ":");
            toTime2 = toTime2.replace("to", "").replace(" noon", " 12:00 pm").replace(" mid day", " 12:00 pm").replace(" midday", " 12:00 pm").replace(" midnight", " 12:00 am");
            toTime2 = toTime2.replace(" o'clock", "").replace(" hours", "");
            
            // Same colon insertion as for atTime, e.g. "4 pm" becomes "4:00 pm" and "430" becomes
            // "4:30".
            if (!toTime2.equals("") && (toTime2.indexOf(":") < 0)) // Insert ":" if not present in time.
            {
               int firstIdx = toTime2.indexOf(" ");
               int lastIdx = toTime2.lastIndexOf(" ");
               if ((firstIdx > 0) && (lastIdx > firstIdx || !toTime2.endsWith("m")))
               {
                  toTime2 = toTime2.substring(0, firstIdx) + "" + toTime2.substring(firstIdx + 1);
                  firstIdx = toTime2.indexOf(" ");
               }
               
               if (firstIdx < 0)
                  firstIdx = toTime2.length();

               if (firstIdx > 2)
                  toTime2 = toTime2.substring(0, firstIdx - 2) + ":" + toTime2.substring(firstIdx - 2);
               else
                  toTime2 = toTime2.substring(0, firstIdx) + ":00" + toTime2.substring(firstIdx);
            }
            
            String liveHitHistory = (String)parser.getTagValue("history", ruleParse);
            
            String onMonth = (String)parser.getTagValue("onMonth", ruleParse);
            if (onMonth.startsWith("every "))
            {
               // "every" on a month makes a monthly rule, and the month name itself is kept.
               recurrenceRule = "FREQ=MONTHLY";
               onMonth = onMonth.substring(6);
            }
            if (onMonth.equals("month"))
               onMonth = "current";

            String monthName = resolveMonthName(onMonth);
            
            String monthDay  = (String)parser.getTagValue("monthDay", ruleParse);
            String yearNum   = (String)parser.getTagValue("yearNum", ruleParse);
            // "every year" in either slot makes a yearly rule. The year itself is dropped so the
            // current year is used.
            if (yearNum.equals("every year"))
            {
               yearNum = "";
               recurrenceRule = "FREQ=YEARLY";
            }
            if (monthDay.equals("every year"))
            {
               monthDay = "";
               recurrenceRule = "FREQ=YEARLY";
            }
            
            // A four-digit number of 1900 or more in the day slot is moved to the year, as
            // parseDateTime does.
            if (yearNum.equals("") && !monthDay.equals(""))
            {
               try
               {  // A year got put in the day slot.
                  int numericValue = Integer.parseInt(monthDay);
                  if (numericValue >= 1900)
                  {
                     monthDay = "";
                     yearNum = Integer.toString(numericValue);
                  }
               }
               catch (Exception e) { }
            }
            
            // A non-empty onphrase means an explicit date or time was spoken, and that replaces
            // the span-based window below.
            String onPhrase = (String)parser.getTagValue("onphrase", ruleParse);
            
            // Written to the field, since the result text and the lookup branches read it later.
            timeUnit = (String)parser.getTagValue("TimeUnit", ruleParse);
            
            if (action.equals("BasicLookup") && timeUnit.equals("") && onPhrase.equals(""))
            {  // Lookups default to the coming week when no time span is given.
               // theNext "fromNow" falls to the default window below, which runs from now to one
               // week ahead.
               theNext = "fromNow";
               timeUnit = "week";
               // Have to add objects explicitly because they are not populated by the grammar.
               timeUnitAmounts.add("week");
               numberAmounts.add("1");
            }
            
            // Set reminder or lookup window.
            rangeStart = System.currentTimeMillis();
            // Reminders get a one-minute window from now. Lookups start with an empty window at
            // now, which the spans below move or widen.
            rangeEnd = System.currentTimeMillis() + (1000 * 60);
            // A lookup window starts empty at now and is then widened, while a reminder keeps a
            // one-minute window.
            if (action.equals("BasicLookup"))
               rangeEnd = System.currentTimeMillis();
            if (action.equals("DiaryMemoLookup"))
            {
               rangeStart = System.currentTimeMillis();
               rangeEnd = System.currentTimeMillis();
            }
               
            // A span moves the window, and an explicit date or time below can still replace it.
            if (!timeUnit.equals(""))
            { // Building referenced time off of current time.
               if (action.equals("OpenCalendar"))
               {
                  // OpenCalendar with a span uses response 10 of BasicLookup.
                  response = getResponse(modeName + "/BasicLookup", 10);
                  historyResponse = getResponse(modeName + "/BasicLookupHist", 10);
               }
               
               boolean doContinue = false;
               int amountIdx = 0;
               // Each span moves both ends by the same amount, e.g. "in 2 days" shifts both by
               // 172,800,000 ms.
               for (Iterator i = timeUnitAmounts.iterator(); i.hasNext(); )
               {
                  String timeUnitAmount = (String)i.next();
                  
                  // The lists are paired by index, so each unit needs a number entry.
                  String numberStr = (String)numberAmounts.get(amountIdx++);
                  
                  for (int n = 0; n < numberWords.length; n++)
                  {
                     if (numberStr.equals(numberWords[n]))
                     {
                        numberStr = Integer.toString(n + 1);
                        break;
                     }
                  }
                  
                  int amountVal = 1;
                  try
                  {
                     amountVal = Integer.parseInt(numberStr);
                  }
                  catch (Exception e)
                  {  // A bare unit word counts as one of that unit.
                     if (numberStr.equals("minute") || numberStr.equals("hour") || 
                         numberStr.equals("day") || numberStr.equals("week") || numberStr.equals("month"))
                     {
                        timeUnitAmounts.clear();
                        timeUnitAmounts.add(numberStr);
                        numberAmounts.clear();
                        numberAmounts.add("1");
                        timeUnitAmount = numberStr;
                     }
                     else
                     {
                        response = getResponse(modeName + "/" + responseId, 3);
                        historyResponse = getResponse(modeName + "/" + responseId + "Hist", 3);
                        response = subValues(response, ruleParse);
                        historyResponse = subValues(historyResponse, ruleParse);
                        // Ends the outer parse loop with the response 3 texts already set.
                        doContinue = true;
                        break;
                     }
                  }
                  
                  int multiplier = 1;
                  if (timeUnitAmount.startsWith("minute"))
                     multiplier = 60;
                  if (timeUnitAmount.startsWith("hour"))
                     multiplier = 3600;
                  if (timeUnitAmount.startsWith("day"))
                     multiplier = 86400;
                  if (timeUnitAmount.startsWith("week"))
                     multiplier = 604800;
                  long changeMs;
                  // Month spans are measured from d, the current time, so both ends move by the
                  // same calendar-aware amount.
                  if (timeUnitAmount.startsWith("month"))
                  {  // Use calendar object to figure out number of ms to next month (not after first adding days).
                     java.util.Date d2 = new java.util.Date();
                     d2.setSeconds(0);
                     // Month spans advance the calendar month by amountVal and measure the
                     // difference from d.
                     d2.setMonth(d2.getMonth() + amountVal); 
                     d2 = rollBackToMonth(d2, d2.getMonth() + amountVal);
                     changeMs = d2.getTime() - d.getTime();
                     rangeStart += changeMs;
                     rangeEnd += changeMs;
                  }
                  else
                  {
                     // E.g. "in 30 minutes" moves both ends by 1,800,000 ms, so a reminder window
                     // of one minute starts 30 minutes from now.
                     rangeStart += ((long)amountVal * multiplier * 1000);
                     rangeEnd += ((long)amountVal * multiplier * 1000);
                  }
               }
               // Leaves the outer parse loop, and the end of the method speaks the response 3 text
               // set above.
               if (doContinue)
                  break;
            }
            else if (action.equals("DiaryMemoLookup"))
            {
               // A diary or memo lookup with no span and no date uses response 7, and its window
               // stays at now.
               response = getResponse(modeName + "/" + responseId, 7);
               historyResponse = getResponse(modeName + "/" + responseId + "Hist", 7);
            }
            
            if (!onPhrase.equals(""))
            {
               // Response 6 replaces the span wording, since a date or time was spoken.
               response = getResponse(modeName + "/" + responseId, 6);
               historyResponse = getResponse(modeName + "/" + responseId + "Hist", 6);
               if (action.equals("OpenCalendar"))
               {
                  response = getResponse(modeName + "/BasicLookup", 9);
                  historyResponse = getResponse(modeName + "/BasicLookupHist", 9);
               }
               if (action.equals("BasicReminder") && isReminder.equals(""))
               {
                  response = response.replace("reminder", "action");
                  historyResponse = historyResponse.replace("reminder", "action");
               }
               
               // The parsed start replaces the window. A null result ends processing with
               // responseMode -1.
               java.util.Date startDate = parseDateTime(ruleParse);
               if (startDate == null)
               {
                  // -1 keeps the reply silent here. parseDateTime may already have set a response.
                  responseMode = -1;
                  break;
               }
               else
               {   // Diary and memo lookups only cover times up to now.
                  // Up to 20 s past d is still accepted.
                  if (action.equals("DiaryMemoLookup") && (startDate.getTime() > d.getTime() + (1000 * 20)))
                  {
                     response = getResponse(modeName + "/" + responseId, 10);
                     historyResponse = getResponse(modeName + "/" + responseId + "Hist", 10);
                     break;
                  }
                  // The half of day the start landed in is written onto the spoken time, so "at 7"
                  // reads "7:00 pm" when it was moved to the evening.
                  if (!atTime.equals("") && (!atTime.endsWith("m")) && !atTime.endsWith("hours"))
                  {
                     if (startDate.getHours() < 12)
                        atTime += " am";
                     else
                        atTime += " pm";
                  }
                  // The explicit start replaces any span-based start.
                  rangeStart = startDate.getTime();

                  if (!toTime2.equals(""))
                  {
                     // An end time with no am/pm takes the half of day of the start, e.g. a 14:00
                     // start and "to 4" give "4:00 pm".
                     if (!toTime2.endsWith("m") && !toTime2.endsWith("hours"))
                     {
                        if (startDate.getHours() < 12)
                           toTime2 += " am";
                        else
                           toTime2 += " pm";
                     }
                        
                     try {
                        java.util.Date d2 = new java.util.Date(rangeStart);
                        
                        // Uses the first space, so "4:30 pm" is read as 430, with pm taken from
                        // the end of the text.
                        int spaceIdx = toTime2.indexOf(" ");
                        
                        int timeInt;
                        if (spaceIdx > 0)
                            timeInt = Integer.parseInt(toTime2.substring(0, spaceIdx).replace(":", ""));
                         else
                            timeInt = Integer.parseInt(toTime2.replace(":", ""));
                     
                        // Values below 20 are bare hours, e.g. 4 becomes 400.
                        if (timeInt < 20) timeInt *= 100;

                        int timeHour = timeInt / 100;
                        int timeMin  = timeInt % 100;
                        if ((timeHour == 12) && toTime2.endsWith("am")) // E.g. 12:30 am
                           timeHour = 0;

                        if ((timeOfDayToday.equals("evening") || toTime2.endsWith("pm")) && (timeHour < 12))
                              timeHour += 12;

                        d2.setHours(timeHour);
                        d2.setMinutes(timeMin);
                        // The end shares the start's date, so an end earlier than the start makes
                        // an inverted window.
                        rangeEnd = d2.getTime();
                     }
                     catch (Exception e)
                     {
                        // Without a readable end, the window is ten minutes from the start.
                        rangeEnd = rangeStart + (1000 * 60 * 10);
                     }
                  }
                  else
                     rangeEnd = rangeStart + (1000 * 60 * 10);
               }
            }
         
            // Lookups and OpenCalendar skip this block and go to the listing branch below.
            if (action.equals("BasicReminder")) {
               try {
                  // buildResponse writes to the first calendar unless a default is set, so
                  // calendars must not be empty before it is called.
                  calendars = calendarProvider.getCalendars();
                  // With no calendar, response 1 says there is nowhere to put the entry, and no
                  // insert happens.
                  if (calendars.size() == 0)
                  {
                     response = getResponse(modeName + "/" + responseId, 1);
                     historyResponse = getResponse(modeName + "/" + responseId + "Hist", 1);
                     if (isReminder.equals(""))
                     {
                        response = response.replace("reminder", "action");
                        historyResponse = historyResponse.replace("reminder", "action");
                     }
                  }
                  else
                  {  // Collect information to add the reminder.
                     // subValues fills the parse's placeholders before the copies are saved, so
                     // the saved templates still hold &date, &time and &dosomething.
                     response = subValues(response, ruleParse);
                     historyResponse = subValues(historyResponse, ruleParse);
                     
                     // The filled templates are kept so buildResponse can start from them again,
                     // including after a pick from the Wildcards list.
                     lastResponse = response;
                     lastHistoryResponse = historyResponse;

                     reminderType = "Reminder";
                     // Anything but an explicit "true" is handled as an action.
                     if (!isReminder.equals("true"))
                     {  // Make sure GUI and db refer to an action when filtering.
                        response = response.replace("reminder", "action");
                        reminderType = "Action";
                     }
                     
                     if (isReminder.equals("true"))
                     {  // User explicitly indicated a reminder, so don't go off all day entries.
                        // A reminderIndex of 0 marks a plain reminder, which gets its pronouns
                        // turned around in buildResponse.
                        reminderIndex = 0;
                        // Each match row holds the text to show in column 0 and the text to store
                        // in column 1.
                        ArrayList actionReminderLinks = getOtherMatches(spokenInput, dosomething, parent.matchPhrases);
                        // With several phrase matches the user chooses, unless this is an alarm.
                        if (actionReminderLinks.size() > 1 && setAlarmFlag.equals(""))
                        {
                           choiceLabels = new ArrayList();
                           choiceValues = new ArrayList();
                           for (Iterator i = actionReminderLinks.iterator(); i.hasNext(); )
                           {
                              String[] label  = (String[])i.next();
                              choiceLabels.add(label[0]);
                              choiceValues.add(label[1]);
                           }
                        
                           // Couldn't determine, displaying multiple possible actions as GUI choice.
                           response = getResponse(modeName + "/" + responseId, 9);
                           responseMode = 0;
                           parent.showText(pendingInput, 1);
                           parent.respond(response, responseMode);
                           addTryAgainMsg(choiceLabels);
                           // The tag is the action plus "Wildcards", e.g.
                           // "BasicReminderWildcards", which the Wildcards branch of
                           // listItemSelected matches by its ending.
                           parent.showChoices(choiceLabels, 6, this, action + "Wildcards");
                           pendingInput = "";
                           response = "";
                           break;
                        }
                     }
                     else   // !isReminder.equals("true") - User marked action, or no flag indicated.
                     {
                        // When actions are turned off, the request is refused with response 11.
                        if (!ActivityMain.actionsEnabled)
                        {
                           responseMode = 0;
                           response = getResponse(modeName + "/" + responseId, 11);
                           break;
                        }

                        // Look for matching all day events and actions to promote
                        response = response.replace("reminder", "action");
                        // The history text uses the article form, so "a reminder" becomes "an
                        // action".
                        historyResponse = historyResponse.replace("a reminder", "an action");
                        
                        ArrayList allDayLinks = getOtherMatches(spokenInput, dosomething, parent.matchPhrases);
                        
                        // With one match or none, the spoken phrase itself is looked up below.
                        if (allDayLinks.size() > 1)
                        {
                           choiceLabels = new ArrayList();
                           choiceValues = new ArrayList();
                           choiceCounts = new ArrayList();
                           for (Iterator i = allDayLinks.iterator(); i.hasNext(); )
                           {
                              String[] label = (String[])i.next();
                              // Only matches placed by findActionIndex (index above 0) are
                              // offered. choiceCounts keeps each index as text, parallel to
                              // choiceLabels, for listItemSelected.
                              reminderIndex = parent.findActionIndex(label[1]);
                              // Stops at once without speaking when the activity reports an
                              // interruption during the lookup.
                              if (parent.interrupted)
                                 return false;
                              
                              if (reminderIndex > 0)
                              {
                                 choiceLabels.add(label[0]);
                                 choiceValues.add(label[1]);
                                 choiceCounts.add(Integer.toString(reminderIndex));
                              }
                           }
                           
                           // With no placeable match, false lets the loop try the next parse.
                           if (choiceLabels.size() == 0)
                              return false;
                           else if (choiceLabels.size() == 1) // Only one eligible all day event or action, go ahead and auto-splice.
                           {
                              // The single eligible match goes ahead without a list, using its
                              // stored index.
                              reminderIndex = Integer.parseInt((String)choiceCounts.get(0));
                              responseMode = 10000;
                           }
                           else
                           {  // Let the user choose between the matches.
                              response = getResponse(modeName + "/" + responseId, 9);
                              response = response.replace("reminder", "action");

                              responseMode = 0;
                              parent.showText(pendingInput, 1);
                              parent.respond(response, responseMode);
                              addTryAgainMsg(choiceLabels);
                              parent.showChoices(choiceLabels, 6, this, action + "Wildcards");
                              pendingInput = "";
                              response = "";
                              break;
                           }
                        }
                        else
                        { // Call method to find out if an appointment could be spliced, based on dosomething phrase.
                           // The spoken phrase is looked up directly, and 0 gives a plain action
                           // at the spoken time.
                           reminderIndex = parent.findActionIndex(dosomething);
                           // A negative index abandons this parse.
                           if (reminderIndex < 0)
                              return false;
                        }
                     }
                     
                     // Checked again after the lookups, so an interruption stops the insert as
                     // well.
                     if (parent.interrupted)
                        return false;
                     
                     if (setAlarmFlag.equals("true"))
                     {
                        // The alarm type goes to buildResponse and picks the alarms default
                        // calendar.
                        reminderType = "Alarm";
                        // A dosomething of just "Alarm" adds no text to the entry.
                        if (dosomething.equals("Alarm"))
                           dosomething = "";
                     }
                     
                     // buildResponse starts again from lastResponse, so the action wording set
                     // above is replaced by the saved text.
                     response = buildResponse(dosomething, reminderType);
                     
                     // Fills whatever parse placeholders buildResponse left in place.
                     response = subValues(response, ruleParse);
                     historyResponse = subValues(historyResponse, ruleParse);

                     if ((recurrenceRule == null) || recurrenceRule.equals("")) // Only non-recurring entries are logged to history.
                        logHistory(historyResponse, spokenInput);
                  }
               }
               catch (Exception e)
               {
                  // Any failure while adding the entry is reported, and the loop then ends at the
                  // final break with whatever response was set.
                  parent.reportException(e);
               }
            }
            else if (action.equals("BasicLookup") || action.equals("DiaryMemoLookup")
                   || action.equals("OpenCalendar"))
            {
               // Response 1 is the text used when nothing is found, and 2 is the same for a spoken
               // date or time.
               String replyText = getResponse(modeName + "/" + responseId, 1);   // The global default text of the query
               if (!onPhrase.equals(""))
                  replyText = getResponse(modeName + "/" + responseId, 2);
               else if (timeUnit.equals("") && action.equals("DiaryMemoLookup"))
                  replyText = getResponse(modeName + "/" + responseId, 9);
               
               // A history tag other than "false" looks back: the window end is clamped to now and
               // the wording moves to the past tense. Otherwise the start is clamped to now.
               if (!liveHitHistory.equals("") && !liveHitHistory.equals("false"))
               {  // Looking back in time.
                  // Looking back, the window is cut at now, so the future part of a span is
                  // dropped.
                  if (rangeEnd > System.currentTimeMillis())
                     rangeEnd = System.currentTimeMillis();
                  
                  if (!action.equals("DiaryMemoLookup"))
                  {
                     response = response.replace("contains ", "contained ");
                     historyResponse = historyResponse.replace("contains ", "contained ");
                     replyText = replyText.replace("contains ", "contained ");
                  }
               }
               else
               {
                  // Looking forward, the window never starts before now, which also pulls "today"
                  // lookups up to now.
                  if (rangeStart < System.currentTimeMillis())
                     rangeStart = System.currentTimeMillis();
               }
               
               // The theNext words only apply to span lookups. An explicit date or time uses the
               // onPhrase windows below.
               if (onPhrase.equals(""))
               {
                  // "this" gives a calendar-aligned window around now, e.g. "this hour" at 14:20
                  // covers 14:00 to 15:00.
                  if (theNext.equals("this"))
                  {
                     response = response.replace("In the next ", "This ");
                     historyResponse = historyResponse.replace("In the next ", "This ");
                     replyText = replyText.replace("In the next ", "This ");
                     d = new java.util.Date();
                     d.setSeconds(0);
                     if (timeUnitAmounts.size() == 1)
                     {
                        String timeUnitAmount = (String)timeUnitAmounts.get(0);
                        if (timeUnitAmount.startsWith("minute"))
                        {  d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60);
                        }

                        if (timeUnitAmount.startsWith("hour"))
                        {  d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60);
                        }

                        // Uses endsWith, so a unit that ends in "day", such as "today", also gives
                        // the whole current day.
                        if (timeUnitAmount.endsWith("day"))
                        {  d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60 * 24);
                        }

                        if (timeUnitAmount.startsWith("week"))
                        {  d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           
                           // On a Monday the loop would stop at once, so one day is added first.
                           // E.g. on a Wednesday, "this week" runs from today's midnight to next
                           // Monday's midnight.
                           if (d.getDay() == 1)
                              d.setDate(d.getDate() + 1);
                           while (d.getDay() != 1)   // 0 = Sunday, which is the end not beginning of the week.
                              d.setDate(d.getDate() + 1);
                           rangeEnd  = d.getTime();
                        }

                        // "this month" runs from the 1st at midnight to the 1st of next month.
                        if (timeUnitAmount.startsWith("month"))
                        {  d.setDate(1);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           d.setMonth(d.getMonth() + 1); 
                           d = rollBackToMonth(d, d.getMonth() + 1);
                           rangeEnd = d.getTime();
                        }
                     }
                  }
                  else if (theNext.equals("remainder"))
                  {
                     response = response.replace("In the next ", "For the rest of the ");
                     historyResponse = historyResponse.replace("In the next ", "For the rest of the ");
                     replyText = replyText.replace("In the next ", "For the rest of the ");
                     d = new java.util.Date();
                     d.setSeconds(0);
                     rangeStart = d.getTime();
                     if (timeUnitAmounts.size() == 1)
                     {
                        String timeUnitAmount = (String)timeUnitAmounts.get(0);
                        if (timeUnitAmount.startsWith("minute"))
                        {  d.setSeconds(0);
                           d.setMinutes(d.getMinutes() + 1);
                        }

                        if (timeUnitAmount.startsWith("hour"))
                        {  d.setMinutes(0);
                           d.setSeconds(0);
                           // "rest of the hour" ends at the next full hour, e.g. at 14:20 it ends
                           // at 15:00.
                           d.setHours(d.getHours() + 1);
                        }

                        if (timeUnitAmount.endsWith("day"))
                        {  d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           d.setDate(d.getDate() + 1);
                        }

                        if (timeUnitAmount.startsWith("week"))
                        {  d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           if (d.getDay() == 1)
                              d.setDate(d.getDate() + 1);
                           while (d.getDay() != 1)   // 0 = Sunday, which is the end not beginning of the week.
                              d.setDate(d.getDate() + 1);
                        }

                        if (timeUnitAmount.startsWith("month"))
                        {  d.setDate(1);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           d.setMonth(d.getMonth() + 1);
                           d = rollBackToMonth(d, d.getMonth() + 1);
                        }
                        rangeEnd = d.getTime();
                     }
                  }
                  else if (theNext.equals("next"))
                  {
                     response = response.replace("In the ", "");
                     historyResponse = historyResponse.replace("In the ", "");
                     replyText = replyText.replace("In the ", "");
                     d = new java.util.Date();
                     d.setSeconds(0);
                     if (timeUnitAmounts.size() == 1)
                     {
                        String timeUnitAmount = (String)timeUnitAmounts.get(0);
                        if (timeUnitAmount.startsWith("minute"))
                        {  d.setMinutes(d.getMinutes() + 1);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60);
                        }

                        if (timeUnitAmount.startsWith("hour"))
                        {  d.setHours(d.getHours() + 1);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60);
                        }

                        if (timeUnitAmount.startsWith("day"))
                        {  d.setDate(d.getDate() + 1);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60 * 24);
                        }

                        // This starts at the coming Monday, a week on if today is Monday, and
                        // covers seven days.
                        if (timeUnitAmount.startsWith("week"))
                        {  if (d.getDay() == 1)
                              d.setDate(d.getDate() + 1);
                           while (d.getDay() != 1)   // 0 = Sunday, which is the end not beginning of the week.
                              d.setDate(d.getDate() + 1);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60 * 24 * 7);
                        }

                        // "next month" runs from the 1st of next month to the 1st of the month
                        // after.
                        if (timeUnitAmount.startsWith("month"))
                        {  d.setDate(1); d.setMonth(d.getMonth() + 1);
                           d = rollBackToMonth(d, d.getMonth() + 1);
                           d.setDate(1);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           d.setMonth(d.getMonth() + 1);
                           d = rollBackToMonth(d, d.getMonth() + 1);
                           rangeEnd   = d.getTime();
                        }
                     }
                  }
                  else if (theNext.equals("last"))
                  {
                     response = response.replace("In the next", "Last");
                     historyResponse = historyResponse.replace("In the next", "Last");
                     replyText = replyText.replace("In the next", "Last");
                     d = new java.util.Date();
                     d.setSeconds(0);
                     if (timeUnitAmounts.size() == 1)
                     {
                        String timeUnitAmount = (String)timeUnitAmounts.get(0);
                        if (timeUnitAmount.startsWith("minute"))
                        {  d.setMinutes(d.getMinutes() - 1);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60);
                        }

                        if (timeUnitAmount.startsWith("hour"))
                        {  d.setHours(d.getHours() - 1);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60);
                        }

                        if (timeUnitAmount.startsWith("day"))
                        {  d.setDate(d.getDate() - 1);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60 * 24);
                        }
                        
                        // This goes back to this week's Monday and then one more week, giving the
                        // previous Monday to Sunday.
                        if (timeUnitAmount.startsWith("week"))
                        {  while (d.getDay() != 1)   // 0 = Sunday, which is the end not beginning of the week.
                              d.setDate(d.getDate() - 1);
                           d.setDate(d.getDate() - 7);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           rangeEnd   = rangeStart + (1000 * 60 * 60 * 24 * 7);
                        }

                        // "last month" runs from the 1st of the previous month to the 1st of this
                        // month.
                        if (timeUnitAmount.startsWith("month"))
                        {  d.setDate(1); d.setMonth(d.getMonth() - 1);
                           d = rollBackToMonth(d, d.getMonth());
                           d.setDate(1);
                           d.setHours(0);
                           d.setMinutes(0);
                           d.setSeconds(0);
                           rangeStart = d.getTime();
                           d.setMonth(d.getMonth() + 1);
                           d = rollBackToMonth(d, d.getMonth() + 1);
                           rangeEnd   = d.getTime();
                        }
                     }
                  }
                  else if (theNext.equals("beforeNow"))
                  {
                     response = response.replace("In the next ", "In the last ");
                     historyResponse = historyResponse.replace("In the next ", "In the last ");
                     replyText = replyText.replace("In the next ", "In the last ");
                     if (!timeUnit.equals("")) 
                     {
                        d = new java.util.Date();
                        d.setSeconds(0);
                        // The history clamp above has pulled rangeEnd back to now, so delta is
                        // minus the spoken span. E.g. "last 3 days" gives a window from now minus
                        // 259,200,000 ms up to now.
                        long delta = rangeStart - rangeEnd;
                        rangeEnd = d.getTime();
                        rangeStart = rangeEnd;
                        rangeStart -= delta;
                     }
                  }
                  else
                  {
                     if (!timeUnit.equals("")) 
                     {
                        // The window runs from now to the shifted point. E.g. the default lookup
                        // covers now to one week from now.
                        rangeEnd = rangeStart;
                        rangeStart = d.getTime();
                     }
                  }
               }
               
               if (!onPhrase.equals("")) {
                  // "at", "for" and "to" give ±10 minutes, e.g. "at 3 pm" covers 14:50 to 15:10.
                  if (atBeforeOrAfter.equals("at") || atBeforeOrAfter.equals("for") || atBeforeOrAfter.equals("to"))
                  {
                     // An exact time gets a 20-minute window centred on it.
                     rangeEnd = rangeStart + (1000 * 60 * 10);
                     rangeStart = rangeStart - (1000 * 60 * 10);
                  }
                  else {
                     // "around" widens the window to ±30 minutes.
                     if (atBeforeOrAfter.contains("around"))
                     {
                        rangeEnd = rangeStart + (1000 * 60 * 30);
                        rangeStart = rangeStart - (1000 * 60 * 30);
                     }
                     else if (atBeforeOrAfter.equals("before")) 
                     {
                        // "before" runs from that day's midnight up to the time.
                        rangeEnd = rangeStart;
                        // "before" ends the window at the spoken time and starts it at that day's
                        // midnight.
                        d = new java.util.Date(rangeStart);
                        d.setHours(0); d.setMinutes(0);
                        rangeStart = d.getTime();
                     }
                     else if (atBeforeOrAfter.equals("after")) 
                     {
                        // "after" runs from the time to 23:59 that day.
                        d = new java.util.Date(rangeStart);
                        // "after" keeps the spoken time as the start.
                        d.setHours(23); d.setMinutes(59);
                        rangeEnd = d.getTime();
                     }
                     else 
                     {
                        // Reached for a day with no at, before, after or around word, such as "on
                        // tuesday" or "this evening".
                        d = new java.util.Date(rangeStart);
   
                        // parseDateTime put the start at the first hour of the part of day, so
                        // morning covers 6:00 to 12:00 and night covers 21:00 to 00:00.
                        if (timeOfDayToday.equals("morning")) { rangeEnd = d.getTime() + (1000 * 60 * 60 * 6); }
                        else if (timeOfDayToday.equals("afternoon")) { rangeEnd = d.getTime() + (1000 * 60 * 60 * 6); }
                        else if (timeOfDayToday.equals("evening")) { rangeEnd = d.getTime() + (1000 * 60 * 60 * 6); }
                        else if (timeOfDayToday.equals("night")) { rangeEnd = d.getTime() + (1000 * 60 * 60 * 3); }
                        else
                        {
                           // With no part of day, the window is the whole day, 00:00 to 23:59.
                           d.setHours(0); d.setMinutes(0);
                           rangeStart = d.getTime();
                           d.setHours(23); d.setMinutes(59);
                           rangeEnd = d.getTime();
                        }
                        // A whole window is being reported rather than a single time, so the time
                        // placeholders are removed.
                        response = response.replace("&atBeforeOrAfter &time ", "");
                        response = response.replace("&atBeforeOrAfter 12:00 AM", "");
                        historyResponse = historyResponse.replace("&atBeforeOrAfter &time ", "");
                        historyResponse = historyResponse.replace("&atBeforeOrAfter 12:00 AM", "");
                        replyText = replyText.replace("&atBeforeOrAfter &time ", "").replace("&atBeforeOrAfter 12:00 AM", "");
                     }
                  }
                  
                  // A month with no day covers the whole month, from the 1st at midnight to 23:59
                  // on its last day.
                  if (monthDay.equals("") && !monthName.equals(""))
                  {  // Set to walk to the end of the month.
                     d = new java.util.Date(rangeStart);
                     d.setDate(1); d.setHours(0); d.setMinutes(0);
                     rangeStart = d.getTime();
                     int monthNum = d.getMonth();
                     // Day 31 overflows in shorter months, and stepping back until the month
                     // matches gives the last day. E.g. April 31 becomes May 1 and is walked back
                     // to April 30.
                     d.setDate(31); d.setHours(23); d.setMinutes(59);
                     
                     while (d.getMonth() != monthNum)
                        d.setDate(d.getDate() - 1);
                     rangeEnd = d.getTime();
                     response = response.replace("&atBeforeOrAfter &time ", "");
                     response = response.replace("&atBeforeOrAfter 12:00 AM", "");
                     historyResponse = historyResponse.replace("&atBeforeOrAfter &time ", "");
                     historyResponse = historyResponse.replace("&atBeforeOrAfter 12:00 AM", "");
                     replyText = replyText.replace("&atBeforeOrAfter &time ", "").replace("&atBeforeOrAfter 12:00 AM", "");
                  }
               }
               
               // The entry type tag picks which store the DiaryMemoLookup branches query, and it
               // is also the tag given to the result list.
               String entryType = (String)parser.getTagValue("entryType", ruleParse);
               String isCompleted = (String)parser.getTagValue("completedEntries", ruleParse);
               // searchTerm is passed unchanged to searchEvents, while searchText may lose a
               // trailing s and have its quotes doubled.
               String searchTerm = (String)parser.getTagValue("searchTerm", ruleParse);
               String searchText = searchTerm;
               
               String query = null;
               String[] args = null;

               // Event lookups go through the calendar provider. The three DiaryMemoLookup
               // branches below go through the stores.
               if (action.equals("BasicLookup"))
               {
                  // Cleared first, so a failed search does not leave the previous results for a
                  // later pick.
                  eventList = null;
                  
                  String singleItem = (String)parser.getTagValue("nextOnly", ruleParse); 
                  String showActions = (String)parser.getTagValue("displayActions", ruleParse);
                  // displayActions lists only actions, and ordinary lookups hide actions and
                  // alarms.
                  if (showActions.equals("true"))
                  {
                     // buildResponse stores Reminder, Action and Alarm as event titles. Ordinary
                     // lookups hide actions and alarms.
                     query = "title = 'Action'";
                     response = response.replace("item", "action");
                     replyText = replyText.replace("item", "action");
                  }
                  else
                     query = "title != 'Alarm' AND title != 'Action'";  // Don't display unless asked to.
                  
                  args = null;
                  
                  // A single plural word loses its trailing s, so "meetings" matches "meeting".
                  // The unmodified searchTerm is still passed to searchEvents.
                  if (searchText.endsWith("s") && !searchText.contains(" "))
                     searchText = searchText.substring(0, searchText.length() - 1);
                  
                  if (!searchText.equals(""))
                  {  // Title and description values will be "%text%"
                     // Single quotes are doubled so the text stays inside the SQL string literal.
                     searchText = searchText.replace("'", "''");
                     // E.g. "meeting" adds a LIKE '%meeting%' test on description or title.
                     query += " AND (description LIKE " + "'%" + searchText + "%'" +
                                " OR title LIKE " + "'%" + searchText + "%'" + 
                                ")";
                  }
                  // Up to 200 events are fetched when not limited to one.
                  int matchCount = 200;
                  // nextOnly asks for one event, between the window start and the end of today.
                  if (singleItem.equals("true"))
                  {
                     // nextOnly keeps the window's start but ends it at 23:59:59 today.
                     matchCount = 1;
                     java.util.Date d2 = new java.util.Date();
                     d2.setHours(23);
                     d2.setMinutes(59);
                     d2.setSeconds(59);
                     rangeEnd = d2.getTime();
                  }
                  
                  // rangeStart and rangeEnd are the window built above, in epoch milliseconds.
                  eventList = calendarProvider.searchEvents(null, null, null, 
                        matchCount, rangeStart, rangeEnd, query, args, searchTerm);
      
                  int numMemos = eventList.size();
                  if (numMemos == 0)
                  {
                     // With no match, the reply is the no-match text, or response 13 for a
                     // nextOnly question.
                     response = replyText;
                     if (singleItem.equals("true"))
                        response = getResponse(modeName + "/" + responseId, 13);
                  }
                  else if (numMemos == 1)
                  {
                     if (singleItem.equals("true"))
                     {
                        // Response 12 gives the time until the single event through &timeTill.
                        response = getResponse(modeName + "/" + responseId, 12);
                        String timeTill = describeTimeUntil((CalendarEvent)eventList.get(0));
                        response = response.replace("&timeTill", timeTill);
                     }
                     
                     // The plural "items" becomes "item" for a single match.
                     response = response.replace("items", "item");
                  }
                  else
                     response = response.replace("items", Integer.toString(numMemos) + " items");
               }
  
               // Cleared before the store lookups, so only the matching branch fills it.
               memoList = null;
               
               if (action.equals("DiaryMemoLookup") && entryType.equals("Diary"))
               {
                  query = null;
                  args = null;
                  
                  // The date filter is added only when a span or a date was spoken. Otherwise
                  // every entry is a candidate.
                  if (!timeUnit.equals("") || !onPhrase.equals(""))
                  {
                     // Both window ends are turned into the stores' date text and passed as bound
                     // arguments.
                     query = "EntryDate >= ? AND EntryDate <= ?";
                     args = new String[] {
                                  FormatUtils.toDbDate(new java.util.Date(rangeStart)),
                                  FormatUtils.toDbDate(new java.util.Date(rangeEnd))
                                 };
                  }
                  
                  if (!searchText.equals(""))
                  {
                     // The search test is joined with AND only when a date filter already exists.
                     query = (query == null) ? "" : query + " AND ";  // Don't prepend " AND" if first argument
                     searchText = searchText.replace("'", "''");
                     query = query + "Entry LIKE '%" + searchText + "%'";
                  }

                  // Diary rows are not filtered on status, unlike memos and expenses.
                  memoList = diaryStore.queryEntries(query, args);
                     
                  int numMemos = memoList.size();
                  if (numMemos == 0)
                     response = replyText;
                  else if (numMemos == 1)
                     response = response.replace("items", "item");
                  else
                     response = response.replace("items", Integer.toString(numMemos) + " items");
                  }
               
               if (action.equals("DiaryMemoLookup") && entryType.equals("Memo"))
               {
                  query = null;
                  args = null;
                  
                  if (!timeUnit.equals("") || !onPhrase.equals(""))
                  {
                     query = "EntryDate >= ? AND EntryDate <= ?";
                     args = new String[] {
                                  FormatUtils.toDbDate(new java.util.Date(rangeStart)),
                                  FormatUtils.toDbDate(new java.util.Date(rangeEnd))
                                 };
                  }
                  
                  if (!searchText.equals(""))
                  {
                     query = (query == null) ? "" : query + " AND ";  // Don't prepend " AND" if first argument
                     searchText = searchText.replace("'", "''");
                     query = query + "Entry LIKE '%" + searchText + "%'";
                  }
                  // The status filter is always appended, so the query never ends in a dangling
                  // AND.
                  String statusPrefix = (query == null) ? "" : query + " AND ";
                  // Without isCompleted only open items are listed, and with it only completed
                  // ones.
                  String statusFilter = "";
                  // 'C' is the status applyItemAction sets when completing a memo.
                  if (!isCompleted.equals(""))
                     statusFilter = statusPrefix + "EntryStatus = 'C'";
                  else
                     statusFilter = statusPrefix + "( EntryStatus is null OR EntryStatus != 'C' )";

                  // Memo rows go into memoList, the list the Memo choices are picked from.
                  memoList = memoStore.query(statusFilter, args);
                     
                  int numMemos = memoList.size();
                  if (numMemos == 0)
                     response = replyText;
                  else if (numMemos == 1)
                     response = response.replace("items", "item");
                  else
                     response = response.replace("items", Integer.toString(numMemos) + " items");
                  }

               if (action.equals("DiaryMemoLookup") && entryType.equals("Expense"))
               {
                  query = null;
                  args = null;
                  
                  if (!timeUnit.equals("") || !onPhrase.equals(""))
                  {
                     query = "EntryDate >= ? AND EntryDate <= ?";
                     args = new String[] {
                                  FormatUtils.toDbDate(new java.util.Date(rangeStart)),
                                  FormatUtils.toDbDate(new java.util.Date(rangeEnd))
                                 };
                  }
                  
                  if (!searchText.equals(""))
                  {
                     query = (query == null) ? "" : query + " AND ";  // Don't prepend " AND" if first argument
                     searchText = searchText.replace("'", "''");
                     query = query + "Entry LIKE '%" + searchText + "%'";
                  }
                  String statusPrefix = (query == null) ? "" : query + " AND ";
                  String statusFilter = "";
                  if (!isCompleted.equals(""))
                     statusFilter = statusPrefix + "EntryStatus = 'C'";
                  else
                     statusFilter = statusPrefix + "( EntryStatus is null OR EntryStatus != 'C' )";

                  // Expense rows also go into memoList, so the Expense branch of listItemSelected
                  // reads them from there.
                  memoList = expenseStore.query(statusFilter, args);
                     
                  int numMemos = memoList.size();
                  if (numMemos == 0)
                     response = replyText;
                  else
                  {
                     if (numMemos == 1)
                        response = response.replace("items", "item");
                     else
                        response = response.replace("items", Integer.toString(numMemos) + " items");

                     // Summed only when there is at least one row, and the total fills
                     // &totalvalue.
                     Iterator valueI = memoList.iterator();
                     float totalVal = 0;
                     for (; valueI.hasNext(); )
                     {
                        String[] memoContent = (String[])valueI.next();
                        // Column 5 holds the amount, which is summed as a float.
                        totalVal +=  Float.valueOf(memoContent[5]);
                     }
                     
                     response = response.replace("&totalvalue", FormatUtils.formatMoney(totalVal));
                  }
               }
               
               // Lookups reply with mode 0, which the list branches below may change.
               responseMode = 0;
               response = subValues(response, ruleParse);
               historyResponse = subValues(historyResponse, ruleParse);

               // The spoken date and time come from the window start, and d2 holds the window end.
               d = new java.util.Date(rangeStart);
               java.util.Date d2 = new java.util.Date(rangeEnd);
               String startMonthName = monthNames[d.getMonth()];
               
               // Built from the spoken words, not from the window, e.g. "next" and "march" give
               // "next march".
               String dateStr = "";
               if (!monthName.equals(""))
                  dateStr += (nextWeek + " " + startMonthName).trim();
               else
               {
                  String forDay = onDay;
                  // E.g. "today" with "evening" reads as "this evening".
                  if (!timeOfDayToday.equals("") && onDay.equals("today"))
                     forDay = "this";
                  // E.g. "tomorrow" with "morning" gives "tomorrow morning". Empty parts are
                  // trimmed away.
                  dateStr += (nextWeek + " " + forDay + " " + timeOfDayToday).trim();
               }
               
               if (!monthDay.equals(""))
               {
                  // The day number comes from the window start, so "march 4" reads with the 4 from
                  // d.
                  dateStr += " " + Integer.toString(d.getDate());
                  if (!timeOfDayToday.equals(""))
                     dateStr += (" in the " + timeOfDayToday);
               }
               
               if (!yearNum.equals(""))
                  dateStr += " " + yearNum;
   
               // &TimeUnit takes the spoken unit, e.g. "week" for the default one-week lookup.
               response = response.replace("&TimeUnit", timeUnit);
               historyResponse = historyResponse.replace("&TimeUnit", timeUnit);
               response = response.replace("&date", dateStr);
               historyResponse = historyResponse.replace("&date", dateStr);
   
               // The start's time in 12-hour form, used for every phrase except at, around and
               // before.
               String atTimeStr = FormatUtils.formatDate(d, "hh:mm a");
               // "before" reports the time of the window end. Every other phrase except "at" and
               // "around" reports the time of the window start.
               if (atBeforeOrAfter.equals("at") || atBeforeOrAfter.contains("around"))
                  ;  // The spoken time is used as is.
               else if (atBeforeOrAfter.equals("before"))
                  atTime = FormatUtils.formatDate(d2, "hh:mm a");
               else
                  atTime = atTimeStr;
   
               response = response.replace("&time", atTime);
               historyResponse = historyResponse.replace("&time", atTime);
               
               // Notify if searching, and indicate terms.
               if (!searchText.equals(""))
               {
                  response += (" containing " + searchText);
                  historyResponse += (" containing " + searchText);
               }
               // Notify if searching for completed objects.
               if (!isCompleted.equals(""))
               {
                  // Both the memo and expense wordings are rewritten, and only the one present in
                  // the template changes.
                  response = response.replace("memos",  "completed memos");
                  historyResponse = historyResponse.replace("memos",  "completed memos");
                  response = response.replace("expense reports",  "completed expense reports");
                  historyResponse = historyResponse.replace("expense reports",  "completed expense reports");
               }
               
               // Remove any unfilled time phrase from the history text.
               historyResponse = historyResponse.replace("&atBeforeOrAfter &time ", "");
               // Only the history text is cleaned here. The spoken text was handled in the window
               // branches above.
               historyResponse = historyResponse.replace("&atBeforeOrAfter 12:00 AM", "");

               // Commit to history.
               logHistory(historyResponse, spokenInput);
               
               // The utterance is shown here, and pendingInput is cleared so it is not shown again
               // at the end.
               parent.showText(pendingInput, 1);
               pendingInput = "";
               
               if (action.equals("OpenCalendar"))
               {
                  responseMode = 0;
                  parent.respondAndLog(response, responseMode, 1);  // Display and record in history.
                  // Opens the calendar on the window start's date after the reply is given.
                  parent.calendarProvider.showDate(d);
                  response = "";
               }
               else if (action.equals("BasicLookup"))
               {
                  // listOnly, not nextOnly, decides whether the list shows now or after the
                  // response.
                  String singleItem = (String)parser.getTagValue("listOnly", ruleParse); 
                  // With no results the reply ends the command, and with listOnly the list is
                  // shown straight away.
                  if (eventList.size() == 0)
                     responseMode = 10000;
                  else if (singleItem.equals("true"))
                     responseMode = 0;
                  
                  String showActions = (String)parser.getTagValue("displayActions", ruleParse);
                  parent.respondAndLog(response, responseMode, 1);
                  
                  // One label per event, in eventList order, so a pick's selectedIndex points at
                  // the matching event.
                  ArrayList choiceList = new ArrayList();
                  for (Iterator i = eventList.iterator(); i.hasNext(); )
                  {
                     CalendarEvent memo = (CalendarEvent)i.next();
                     String memoText = "";
                     // The date is given only when no day was spoken and the event is not today.
                     if (monthDay.equals("") && !FormatUtils.isToday(memo.start))
                     {
                        memoText = memoText + "On " + monthNames[memo.start.getMonth()] + " " + Integer.toString(memo.start.getDate()) + " ";
                     }
                     
                     // All-day events show "All Day" instead of a time.
                     if (memo.allDay == 1)
                        memoText = memoText + "All Day ";
                     else
                        memoText = memoText + "At " + FormatUtils.formatDate(memo.start, "hh:mm a") + " ";
                        
                     // A reminder's title is only its entry type, so its description is shown
                     // instead.
                     if ((memo.title != null) && memo.title.equals("Reminder"))
                        memoText = memoText + memo.description;
                     else {
                        if (memo.title == null)
                           memoText = memoText + "an untitled event";
                        else
                           memoText = memoText + memo.title;
                        
                        // listOnly adds the description, and the location unless actions are
                        // listed, since an action's location slot holds its index.
                        if (listOnly.equals("true"))
                        {
                           if ((memo.description != null) && !memo.description.equals(""))
                           {
                              if (!memoText.endsWith("."))
                                 memoText += ".";
                              memoText += (" " + memo.description);
                           }
                           if ((memo.location != null) && !memo.location.equals("")
                               && !showActions.equals("true"))
                           {
                              if (!memoText.endsWith("."))
                                 memoText += ".";
                              memoText += (" Location: " + memo.location);
                           }
                        }
                     }
                     choiceList.add(memoText);
                  }
   
                  if (eventList.size() > 0)
                  {
                     // listOnly shows the list at once, and otherwise the list appears after the
                     // reply is spoken.
                     if (singleItem.equals("true"))
                        parent.showChoices(choiceList, 6, this, entryType);
                     else
                        parent.showChoicesAfterResponse(choiceList, responseMode, 1, 6, this, entryType);
                  }
                  
                  // Already spoken through respondAndLog, so nothing is left for the end of the
                  // method.
                  response = "";
               }
               else if (action.equals("DiaryMemoLookup"))
               {
                  String singleItem = (String)parser.getTagValue("listOnly", ruleParse); 
                  if (memoList.size() == 0)
                     responseMode = 10000;
                  else if (singleItem.equals("true"))
                     responseMode = 0;

                  parent.respondAndLog(response, responseMode, 1);
                  
                  ArrayList choiceList = new ArrayList();
                  for (Iterator i = memoList.iterator(); i.hasNext(); )
                  {
                     String[] memo = (String[])i.next();
                     String memoText = "";
                     
                     // Column 3 holds the date, 1 the text, 4 a category and 5 an amount. The
                     // length checks let rows with fewer columns through.
                     Date memoDate = FormatUtils.parseDate(memo[3]);
                     if (monthDay.equals("") && !FormatUtils.isToday(memoDate))
                     {
                        memoText = memoText + "On " + monthNames[memoDate.getMonth()] + " " + Integer.toString(memoDate.getDate()) + " ";
                     }
                     
                     memoText = memoText + "At " + FormatUtils.formatDate(memoDate, "hh:mm a") + " ";
                     memoText = memoText + memo[1];
                     
                     if ((memo.length > 4) && !memo[4].equals("")) // Item category
                        memoText = memoText + " (" + memo[4] + ")";
                     
                     // A non-empty column 5 is shown as a dollar amount, e.g. " $12.50".
                     if ((memo.length > 5) && !memo[5].equals(""))
                        memoText = memoText + " $" + memo[5];
                     
                     choiceList.add(memoText);
                  }
   
                  if (memoList.size() > 0)
                  {
                     if (singleItem.equals("true"))
                        parent.showChoices(choiceList, 6, this, entryType);
                     else
                        parent.showChoicesAfterResponse(choiceList, responseMode, 1, 6, this, entryType);
                  }
   
                  response = "";
               }
            }
            
            // Only the first parse that reaches this group is handled, and the rest are not looked
            // at.
            break;
         }
      }
      
      // A null nextRuleName deactivates the details grammar. Every branch that expects a follow-up
      // answer must set it.
      parser.setNextRule(this, nextRuleName);
      // Turning the grammar off here means a forgotten nextRuleName drops the user out of the
      // wizard.
      if (nextRuleName == null)
         parser.setActiveGrammar(this, null);
      
      boolean doneListening = false;
      // A partial parse is only answered when a branch set a mode other than -1.
      if (!isPartialParse || (responseMode != -1))
      {
         if (!pendingInput.equals(""))
            parent.showText(pendingInput, 1);
         // An empty response, as left by the list branches, speaks nothing.
         if (!response.equals(""))
            parent.respond(response, responseMode);
         doneListening = true;
      }

      // true tells the caller the utterance was answered, and for a silent partial parse it stays
      // false.
      return doneListening;
   }

   @Override
   public void resetGrammarsRemote() {
      // The base reset runs first, and then both follow-up grammars are disabled again as they
      // were at load time.
      super.resetGrammarsRemote();
      calendarGrammar.setEnabled(false);
      calendarDetailsGrammar.setEnabled(false);
   }
}

/*
 * Answers clock voice commands by listing alarms, making a picked alarm the default and telling
 * the default alarm, with alarm rows read through AlarmClockAccess. processParseResults fills the
 * alarms field when it lists, and listItemSelected later indexes that same list by the tapped
 * position, so a pick only works after a listing. Replies come from this mode's response set:
 * index 0 when nothing is found, 1 to prompt the list, 2 after a default is set and 3 to tell the
 * default.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Alarms of the alarm clock app: lists them (Alarm Clock Plus, else the HTC clock), a picked one
 * becomes the default alarm, and "when is my alarm" tells the default alarm.
 */
public class ClockMode extends VoiceRecognitionHandler {

	AlarmClockAccess alarmClock;
	/**
	 * Rows as String[] from the last listing; null until a "ListClockAlarms" command has run.
	 */
	ArrayList alarms;

	public ClockMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10027;
		modeName = "Clock";
		alarmClock = new AlarmClockAccess(main);
		loader.register(this);
	}

	public ClockMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10027;
		modeName = "Clock";
		alarmClock = new AlarmClockAccess(c);
		try {
			// Loads "Clock/Clock.jsgf"; the keywords are set before the grammar is added to
			// ruleGrammars.
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "alarm", "alarms", "clock" });
			ruleGrammars.add(grammar);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * A row as read in the default column order: id, hour, minutes, days, vibrate, message,
	 * alert, enabled; e.g. "7:05 Work".
	 */
	private String describe(String[] alarm) {
		// Pads one-digit minutes, so "5" becomes "05" while "30" stays; trim drops the trailing
		// space when the message is null, giving "7:05".
		String minutes = (alarm[2].length() < 2 ? "0" : "") + alarm[2];
		return (alarm[1] + ":" + minutes + " " + (alarm[5] == null ? "" : alarm[5])).trim();
	}

	@Override
	public void listItemSelected(String tag, String item, int position) {
		// The tag keeps other lists out, and the bound guards a position past the rows of the last
		// listing.
		if (tag.equals("ClockAlarms") && position < alarms.size()) {
			String[] alarm = (String[]) alarms.get(position);
			// The stored id is what the "DefaultAlarm" branch later reads back through
			// getDefaultAlarmId.
			alarmClock.setSetting("defaultAlarmID", alarm[0]);
			parent.respond(getResponse(modeName + "/" + modeName, 2).replace("&alarm", describe(alarm)), 0);
		}
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		String response = null;
		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			// Parses that fail checkRuleParse are skipped, and the next one is tried.
			if (!checkRuleParse(rp))
				continue;
			String action = (String) parser.getTagValue("action", rp);
			if (action.equals("ListClockAlarms")) {
				// Queries the default source first and falls back to the second URI only when the
				// first returns no rows.
				alarms = alarmClock.queryAlarms(null, null, null, null, null);
				if (alarms.size() == 0)
					alarms = alarmClock.queryAlarms(AlarmClockAccess.HTC_ALARM_URI, null, null, null, null);
				// With no rows from either source, response 0 is given through reply after the
				// loop.
				if (alarms.size() == 0) {
					response = getResponse(modeName + "/" + modeName, 0);
					break;
				}
				ArrayList items = new ArrayList();
				for (Iterator rows = alarms.iterator(); rows.hasNext();) {
					items.add(describe((String[]) rows.next()));
				}
				// Returns at once because the list and the spoken prompt replace the usual reply.
				parent.showUserText(text, 1);
				parent.say(getResponse(modeName + "/" + modeName, 1), 0);
				parent.showList(items, 6, this, "ClockAlarms");
				return true;
			}
			if (action.equals("DefaultAlarm")) {
				String id = alarmClock.getDefaultAlarmId();
				// With no stored id, an empty list leads to the same "none" response as an id with
				// no matching row.
				ArrayList rows = (id == null) ? new ArrayList() : alarmClock.queryAlarmById(id);
				response = (rows.size() == 0) ? getResponse(modeName + "/" + modeName, 0)
						: getResponse(modeName + "/" + modeName, 3).replace("&alarm", describe((String[]) rows.get(0)));
				break;
			}
		}

		// If no parse matched, response is still null when it is handed to reply.
		return reply(text, response, 0, doNotPrint);
	}
}

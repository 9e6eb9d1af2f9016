/*
 * Handles voice commands about alarms. It lists upcoming alarm calendar events and deletes them,
 * shows and toggles the alarm settings, and lets the user pick a ringtone or music track as the
 * default alarm sound while previewing it. processParseResults acts on the first matching parse
 * and calls a list builder. That builder refreshes the shared fields alarms, ringtoneUris,
 * musicRows and defaultIndex, which listItemSelected later reads by the selected row position, so
 * a list must be built before its rows are acted on. Previews share one MediaPlayer, guarded by
 * the playing flag and stopped after 15 seconds or when another preview starts.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Voice mode for listing and cancelling alarms, choosing the alarm ringtone or music, and toggling
 * alarm settings.
 */
public class AlarmsMode extends VoiceRecognitionHandler {

	/**
	 * True only after a preview's start call succeeded and until stopPlayback runs; stopPlayback
	 * touches player only while this is set.
	 */
	boolean playing;
	/**
	 * CalendarEvent objects in the same order as the rows from the last listAlarms call; null
	 * until listAlarms first runs.
	 */
	ArrayList alarms;
	/**
	 * URI strings in the same order as the rows from the last listRingtones call, read by selected
	 * row position.
	 */
	ArrayList ringtoneUris;
	/**
	 * String arrays from the last music query; element 6 is both the data source for playback and
	 * the value stored as defaultAlarmMusic.
	 */
	ArrayList musicRows;
	/**
	 * Shared preview player; stopPlayback sets it to null, and the next selection creates a new
	 * one.
	 */
	MediaPlayer player;
	RingtoneManager ringtoneManager;
	/**
	 * Offset of the default row within the most recently built ringtone or music list;
	 * processParseResults adds it to the list's starting position to place the selection.
	 */
	int defaultIndex;
	
	/**
	 * Builds the mode without loading any grammar; registering with gp is its only extra step.
	 */
	public AlarmsMode(ActivityMain activity, GrammarLoader gp) {
		super(activity, gp);
		// Same id as the other constructor; processParseResults also uses it as the default
		// message id.
		modeIdentifier = 10028;
		modeName = "Alarms";		
		gp.register(this);		
	}
	
	/**
	 * Loads the Alarms grammar and its keywords; if loading fails the error is logged and the mode
	 * is built without that grammar.
	 */
	public AlarmsMode(ContextHolder rm, GrammarLoader gp) {
		super(rm, gp);
		modeIdentifier = 10028;
		modeName = "Alarms";
		RuleGrammar rule;		
		try{
			// The path is built from modeName, giving "Alarms/Alarms.jsgf".
			rule = gp.loadGrammar(modeName + "/" + modeName + ".jsgf",this);
			String[] keywords = { "alarms", "alarm", "ring", "ringtones", "sounds", "tones" };			
			rule.setKeywords(keywords);			
			// Reached only when loading and setting keywords both succeed; on an exception nothing
			// is added, so ruleGrammars may stay empty.
			this.ruleGrammars.add(rule);
		}catch(Exception e){
			rm.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			rm.logException(e);
		}
	}
	
	private void deleteAlarm(CalendarEvent ce) {
		// Deletes by the event's id alone, passed as the selection argument.
		parent.calendarProvider.deleteEvent(ce, "_id=?", new String[]{ce.id});
	}
	
	/**
	 * Does nothing unless a preview is playing. Errors from stop or release are ignored, so the
	 * player is always dropped and the flag cleared. Also called from the auto-stop timer thread.
	 */
	final void stopPlayback() {
		if (playing) {
			try {
				player.stop();
			} catch(Exception e) {
				
			}
			try {
				player.release();
			} catch (Exception e) {
				
			}
			player = null;
			playing = false;
		}
	}
	
	// stops the preview playback after 15 seconds
	private void scheduleAutoStop() {		
		// Each preview gets its own Timer; the task calls stopPlayback on this mode, which does
		// nothing once playback has already stopped.
		Timer t = new Timer();
		t.schedule(new StopPlaybackTask(this), 15000);
	}
	
	/**
	 * Rebuilds alarms alongside the returned rows, so row i and alarms.get(i) are the same event;
	 * listItemSelected and removeAlarms rely on that. Reads at most 100 events titled 'Alarm' from
	 * now on.
	 */
	public ArrayList listAlarms() {
		ArrayList entries = new ArrayList();
		// Holds the same strings as entries and serves only the duplicate test.
		Vector temp = new Vector();
		alarms = new ArrayList();
		ArrayList cal_entries = parent.calendarProvider.searchEvents(null,  null,  null,  100, System.currentTimeMillis(), 0, "title='Alarm'", null, null);
		for(int i = 0; i < cal_entries.size(); i++) {
			CalendarEvent ce = (CalendarEvent)cal_entries.get(i);
			String dis = ce.description;
			// An empty description falls back to the title.
			if (dis.equals("")) dis = ce.title;
			String day_time = "";
			// The weekday check comes before the weekly one, so a weekly rule on Monday to Friday
			// reads "Weekdays at 07:30 AM" rather than a single day.
			if (ce.recurrence != null && ce.recurrence.contains("MO,TU,WE,TH,FR"))
				day_time = "Weekdays at " + FormatUtils.formatDate(ce.start, "hh:mm a");
			else if (ce.recurrence != null && ce.recurrence.contains("WEEKLY"))
				day_time = FormatUtils.formatDate(ce.start, "EEEE") + "'s at " + FormatUtils.formatDate(ce.start, "hh:mm a");
			else 
				day_time = FormatUtils.formatDate(ce.start, "EEEE dd") + " at " + FormatUtils.formatDate(ce.start, "hh:mm a");
			// Example: description "Gym" with a weekly rule on Tuesday at 06:15 gives "Gym :
			// Tuesday's at 06:15 AM".
			dis = dis + " : " + day_time;			
			// Rows with identical text are shown once; the skipped events stay out of alarms too,
			// keeping the two lists aligned.
			if (!temp.contains(dis)) {
				temp.add(dis);
				entries.add(dis);
				alarms.add(ce);
			}
		}		
		return entries;
	}	
	
	/**
	 * An empty filter lists all music by artist, then title; otherwise the filter is searched.
	 * Column 6 is the value kept as defaultAlarmMusic and played on selection. On any error the
	 * rows built so far are returned.
	 */
	public ArrayList listMusic(String filter) {
		ArrayList entries = new ArrayList();
		String dis = "";
		String default_album_music = parent.settings.getSetting("defaultAlarmMusic");
		int k=0;
		try{
			// A null filter throws on equals, which is caught, so an empty list comes back.
			if (filter.equals("")) musicRows = parent.musicPlayer.query2(null,null,null,null,"artist,title");
			else {
				musicRows = parent.musicPlayer.searchTracks(null, null, "", filter, null, null, "artist,title");
			}
			
			Iterator i = musicRows.iterator();            
            while(i.hasNext()) {
            	String item[] = (String []) i.next();            		
            	// Row text is column 3, then column 1 in italics, for example "A : <i>B</i>".
            	dis = item[3] + " : <i>" + item[1] + "</i>";
            	// With no saved default, the first row becomes the default and is saved.
            	if (default_album_music == null) {
            		default_album_music = item[6];
            		parent.settings.storeValue("defaultAlarmMusic", default_album_music);
            	}
            	if (item[6].equals(default_album_music)) {
            		dis = dis + " <b>(default)</b>";
            		// Position of the default row within this list, used by processParseResults to
            		// place the selection.
            		defaultIndex=k;
            	}
            	entries.add(dis);
            	k++;
            }
		} catch(Exception e){
			println("Exception occured trying to get music data");
			parent.logException(e);
		}
		return entries;
	}

	/**
	 * Deletes every event from the last listAlarms call, so that call must come first; then
	 * announces that no alarm is set.
	 */
	public void removeAlarms() {
		// Uses the alarms list as it stands, so events hidden as duplicates in listAlarms are not
		// deleted here.
		for (int i = 0; i < alarms.size(); i++) {
			CalendarEvent ce = (CalendarEvent) alarms.get(i);
			deleteAlarm(ce);
		}
		Intent i = new Intent("android.intent.action.ALARM_CHANGED");
        i.putExtra("alarmSet", false);
        parent.sendBroadcast(i);
        parent.refreshAlarms();
	}
	
	/**
	 * Rows, ringtoneUris and positions k share one order, so a selected row index picks its URI
	 * directly.
	 */
	public ArrayList listRingtones() {
		ArrayList entries = new ArrayList();
		ringtoneUris = new ArrayList();
		String default_album_music = parent.settings.getSetting("defaultAlarmRingTone");
		try{
			// Kept in a field because getRingtoneUri must be asked of the same manager that
			// produced the cursor.
			ringtoneManager = new RingtoneManager(parent);
			// Restricts the list to phone ringtones, not notification or alarm sounds.
			ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
			Cursor c = ringtoneManager.getCursor();
		    if (c.moveToFirst()) {
		    	int k = 0;
		    	do {
		    		// Column 1 is the title column of RingtoneManager's cursor.
		    		String name = c.getString(1);
		    		// k follows the cursor position, which getRingtoneUri takes as its index.
		    		Uri uri = ringtoneManager.getRingtoneUri(k);		    		
		    		// An empty stored value, left after music was chosen, is not null, so no row
		    		// gets marked and defaultIndex keeps the 0 set by processParseResults.
		    		if (default_album_music == null) {
	            		default_album_music = uri.toString();
	            		parent.settings.storeValue("defaultAlarmRingTone", default_album_music);
	            	}
		    		if (uri.toString().equals(default_album_music)) {
		    			name = name + " (default)";
		    			defaultIndex=k;
		    		}
		    		ringtoneUris.add(uri.toString());
		    		entries.add(name);
		    		k++;
		    	}while(c.moveToNext());
		    }		    
		    c.close();
		} catch(Exception e){
			// URIs and names are added together, so rows built before a failure stay aligned with
			// ringtoneUris.
			println("Exception occured trying to get ring tone data");			
		}
		return entries;
	}
	
	/**
	 * Fills missing settings with defaults so the toggles in listItemSelected never read null. Row
	 * order here must match cases 0 to 3 there.
	 */
	public ArrayList listAlarmSettings() {
		ArrayList list = new ArrayList();
		if(currentState.getSetting("AlarmVibrate") == null) {
			currentState.storeValue("AlarmVibrate", "On");
		}
		if(currentState.getSetting("AlarmIncreasingVolume") == null) {
			currentState.storeValue("AlarmIncreasingVolume", "On");
		}
		if(currentState.getSetting("AlarmSnoozeTime") == null) {
			currentState.storeValue("AlarmSnoozeTime", "5 minutes");
		}
		if(currentState.getSetting("AlarmTimeout") == null) {
			currentState.storeValue("AlarmTimeout", "5 minutes");
		}
		list.add("Vibrate : " + currentState.getSetting("AlarmVibrate"));
		list.add("Increasing Volume : " + currentState.getSetting("AlarmIncreasingVolume"));
		list.add("Snooze Time : " + currentState.getSetting("AlarmSnoozeTime"));
		list.add("Timeout : " + currentState.getSetting("AlarmTimeout"));		
		return list;
	}
	
	@Override
	public void listItemSelected(String action, String returnValue, int selectedItem) {
		// action is the tag that processParseResults passed to showList with the list.
		if (action.equals("DisplayAlarms")) {
			try{
				String tts = "";
				// "select" or "delete" answer with a spoken response after deletion; any other
				// returnValue is the row's index in the shown list, which gets marked removed.
				if (returnValue.equals("select") || returnValue.equals("delete")) {
					tts = getResponse(modeName + "/" + modeName, 5);
				}
				else {
					// returnValue is the row's position in the whole displayed list, while
					// selectedItem is its position within this list. If parsing fails, the
					// exception is caught and nothing is deleted.
					int index = Integer.parseInt(returnValue);
					String name = parent.getItem(index);
					name = name + " (removed)";
					parent.setVolume(0.5f);
					parent.replaceItem(index, name);
				}				
				// selectedItem indexes alarms, which matches the rows listAlarms returned.
				deleteAlarm((CalendarEvent)alarms.get(selectedItem));
				Intent i = new Intent("android.intent.action.ALARM_CHANGED");
		        i.putExtra("alarmSet", false);
		        parent.sendBroadcast(i);
		        parent.refreshAlarms();
				if (returnValue.equals("select") || returnValue.equals("delete")) {
					parent.showMessage(tts, 10000);
				}
			}catch(Exception e){
				
			}						
		}else if (action.equals("DisplayAlarmSettings")) {			
			try{
				// index locates the row to rewrite; selectedItem picks the setting, following the
				// row order of listAlarmSettings.
				int index = Integer.parseInt(returnValue);
				String name = "";				
				switch(selectedItem) {
				case 0:
					name = currentState.getSetting("AlarmVibrate");
					// Any value other than "On" switches to "On".
					if (name.equals("On")) {
						name = "Off";
					}else {
						name = "On";
					}
					currentState.storeValue("AlarmVibrate", name);
					name = "Vibrate : " + name;
					break;
				case 1:
					name = currentState.getSetting("AlarmIncreasingVolume");
					if (name.equals("On")) {
						name = "Off";
					}else {
						name = "On";
					}
					currentState.storeValue("AlarmIncreasingVolume", name);
					name = "Increasing Volume : " + name;					
					break;
				case 2:
					name = currentState.getSetting("AlarmSnoozeTime");
					String new_name = "";
					// Cycles 1, 2, 5, 10 minutes; an unknown value restarts at 1 minute.
					if (name.equals("1 minute")) {
						new_name = "2 minutes";
					}
					else if (name.equals("2 minutes")) {
						new_name = "5 minutes";
					}
					else if (name.equals("5 minutes")) {
						new_name = "10 minutes";
					}
					else {
						new_name = "1 minute";
					}
					currentState.storeValue("AlarmSnoozeTime", new_name);
					name = "Snooze Time : " + new_name;
					break;
				case 3:
					// Uses the same cycle as snooze time: "5 minutes" becomes "10 minutes", and
					// "10 minutes" becomes "1 minute".
					name = currentState.getSetting("AlarmTimeout");
					new_name = "";
					if (name.equals("1 minute")) {
						new_name = "2 minutes";
					}
					else if (name.equals("2 minutes")) {
						new_name = "5 minutes";
					}
					else if (name.equals("5 minutes")) {
						new_name = "10 minutes";
					}
					else {
						new_name = "1 minute";
					}
					currentState.storeValue("AlarmTimeout", new_name);
					name = "Timeout : " + new_name;
					break;
				}				
				parent.setVolume(0.5f);
				// Rewrites the tapped row in place with the new value.
				parent.replaceItem(index, name);
			}catch(Exception e) {
			
			}
		}else if (action.equals("DisplayRingtones")) {
			try {				
				// Ends any earlier preview before this one starts.
				stopPlayback();
				// Non-null here only if an earlier preview failed before playing was set; reset
				// below returns that player to the idle state.
				if (player == null) {
					player = new MediaPlayer();
				}				
				// selectedItem indexes ringtoneUris, which shares its order with the rows from
				// listRingtones.
				Uri uri = Uri.parse((String)ringtoneUris.get(selectedItem));	
				player.reset();
				player.setDataSource(parent, uri);
				// Plays on the alarm stream so the preview uses alarm volume.
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(false);
				// prepare runs synchronously. If the source cannot be opened it throws, and the
				// settings and markers below stay unchanged.
				player.prepare();
				player.start();
				playing = true;
				scheduleAutoStop();
				int index = Integer.parseInt(returnValue);
				String name = parent.getItem(index);
				if (!name.endsWith("(default)"))
					name = name + " (default)";
				// Choosing a ringtone clears the music default, and choosing music clears the
				// ringtone default, so only one key holds a value.
				parent.settings.storeValue("defaultAlarmMusic", "");
				parent.settings.storeValue("defaultAlarmRingTone", uri.toString());
				// remove the marker from the previously marked default entry
				int startIndex = index - selectedItem;
				int endIndex = index + 500;
				for (int k = startIndex; k < endIndex; k++) {
					String lst_name = parent.getItem(k);
					// Rows for which getItem returns null are skipped. Only the first marked row
					// found is cleared.
					if (lst_name != null && lst_name.endsWith(" (default)")) {
						lst_name = lst_name.replace(" (default)", "");
						parent.replaceItem(k, lst_name);
						break;
					}					
				}
				// name was read before the scan, so if the chosen row held the marker, this puts
				// it back after the scan cleared it.
				parent.replaceItem(index, name);
			}catch(Exception e){
				
			}
		}else if (action.equals("DisplayMusic")) {
			try {				
				stopPlayback();
				if (player == null) {
					player = new MediaPlayer();
				}
				player.reset();
				// Element 6 of the chosen row is passed as a path string rather than a Uri.
				player.setDataSource(((String[])musicRows.get(selectedItem))[6]);
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(false);
				player.prepare();
				player.start();
				playing = true;
				scheduleAutoStop();
				int index = Integer.parseInt(returnValue);
				String name = parent.getItem(index);
				if (!name.endsWith("<b>(default)</b>"))
					name = name + " <b>(default)</b>";
				parent.settings.storeValue("defaultAlarmRingTone", "");
				// Stores the same column 6 value that listMusic compares against to mark the
				// default row.
				parent.settings.storeValue("defaultAlarmMusic", ((String[])musicRows.get(selectedItem))[6]);
				// remove the marker from the previously marked default entry
				int startIndex = index - selectedItem;
				int endIndex = index + 500;
				for (int k = startIndex; k < endIndex; k++) {
					String lst_name = parent.getItem(k);
					// Music rows carry the bold marker, unlike ringtone rows.
					if (lst_name != null && lst_name.endsWith(" <b>(default)</b>")) {
						lst_name = lst_name.replace(" <b>(default)</b>", "");
						parent.replaceItem(k, lst_name);
						break;
					}					
				}
				parent.replaceItem(index, name);
			}catch(Exception e){
				
			}
		}else if (action.equals("DismissAlarm")) {
			try{
				// Stops a sounding alarm if a controller exists, then stops listening and removes
				// the dismissed row.
				if (parent.alarmController != null) {
					parent.alarmController.stopAlarm(parent, false);
				}
				parent.setListeningState(false);
				int index = Integer.parseInt(returnValue);
				parent.removeItem(index);
				// Records this mode and the DismissAlarm action with the parent after the row is
				// removed.
				parent.setState(this, action);
			}catch(Exception e){
				
			}
		}
	}
	
	@Override
	public boolean processParseResults(String utterance, Vector parseList, boolean reprocessing) {
		String nextStateUtterance = "";
		String nextSpokenUtterance = "";
		// Used as the message id for the fallback apology when nothing is handled and not
		// reprocessing.
		int nextUtteranceId = modeIdentifier;
		
		// -1 marks "nothing handled" during reprocessing; each handled action sets it to 0.
		if (reprocessing) nextUtteranceId = -1;
		
		Iterator i = parseList.iterator();
		boolean processed = false;
		while(i.hasNext()) {
			RuleParse parse = (RuleParse) i.next();						
			// Only parses that pass checkRuleParse are considered; the first handled action ends
			// the loop.
			if (checkRuleParse(parse)){
				
				String rule = parse.getRuleName().getSimpleRuleName();
				String action_type = "";
				
				String action = (String) parser.getValue("action", parse);
				action_type = (String) parser.getValue("actionType", parse);
				String responseId = (String) parser.getValue("responseID", parse);
				
				if (action.equals("DisplayAlarms")) {
					String tts = getResponse(modeName + "/" + modeName, 0);
					ArrayList list = listAlarms();
					// An empty list replaces the opening response with response 4.
					if (list.size() == 0) {
						tts = getResponse(modeName + "/" + modeName, 4);
					}
					nextStateUtterance = "";
					nextSpokenUtterance = "";
					nextUtteranceId = 0;
					parent.showUtterance(utterance, 1);
					parent.showMessage(tts, 0);
					// The list comes from a fresh listAlarms call, so alarms matches the rows
					// shown.
					parent.showList(listAlarms(), 6, this, action);
					processed = true;
					break;
				}
				else if (action.equals("CancelAlarms")) {
					String cancelAll = (String) parser.getValue("cancelAll", parse);
					String tts = getResponse(modeName + "/" + modeName, 0);
					ArrayList list = listAlarms();
					if (list.size() == 0) {
						tts = getResponse(modeName + "/" + modeName, 4);
					}else if (list.size() > 1 && cancelAll.equals("")) {
						tts = getResponse(modeName + "/" + modeName, 6);
					}else {
						// Deletes the events gathered by the listAlarms call just above.
						removeAlarms();
						if (list.size() == 1)
							tts = getResponse(modeName + "/" + modeName, 7);
						else
							tts = getResponse(modeName + "/" + modeName, 8);
					}
					nextStateUtterance = "";
					nextSpokenUtterance = "";
					nextUtteranceId = 0;
					parent.showUtterance(utterance, 1);
					parent.showMessage(tts, 0);
					// Shown after deletion, so the list reflects the remaining alarms.
					parent.showList(listAlarms(), 6, this, "DisplayAlarms");
					processed = true;
					break;
				}
				else if (action.equals("DisplayAlarmSettings")) {									
					String tts = tts = getResponse(modeName + "/" + modeName, 2);
					nextStateUtterance = "";
					nextSpokenUtterance = "";
					nextUtteranceId = 0;
					parent.showUtterance(utterance, 1);
					parent.showMessage(tts, 0);
					// Its row order must match cases 0 to 3 in listItemSelected.
					parent.showList(listAlarmSettings(), 7, this, action);
					processed = true;
					break;
				}
				else if (action.equals("DisplayRingtones")) {					
					String tts = tts = getResponse(modeName + "/" + modeName, 1);
					nextStateUtterance = "";
					nextSpokenUtterance = "";
					nextUtteranceId = 0;
					parent.showUtterance(utterance, 1);
					parent.showMessage(tts, 0);
					// Read before showList adds rows; adding defaultIndex to it treats it as the
					// position of the new list's first row.
					int index = parent.getLastIndex();
					// Reset so that, when no row is the default, the selection falls on offset 0
					// from index.
					defaultIndex = 0;
					parent.showList(listRingtones(), 6, this, action);
					parent.setSelection(index+defaultIndex);
					processed = true;
					break;
				}
				else if (action.equals("DisplayMusic")) {	
					// Serves as the music filter; an empty value lists all music.
					String name = (String)parser.getValue("newitemname", parse);
					String tts = tts = getResponse(modeName + "/" + modeName, 3);
					nextStateUtterance = "";
					nextSpokenUtterance = "";
					nextUtteranceId = 0;
					parent.showUtterance(utterance, 1);
					parent.showMessage(tts, 0);
					int index = parent.getLastIndex();
					defaultIndex = 0;
					parent.showList(listMusic(name), 6, this, action);
					parent.setSelection(index+defaultIndex);
					processed = true;
					break;
				}
				else {
					// Unknown action: echo the utterance and keep looking at later parses.
					nextStateUtterance = utterance;
				}
			}
		}		
		if (!processed) {
			nextSpokenUtterance = "I'm sorry can you say that again?";
		}
		// Context and follow-up are cleared whether or not anything was handled.
		parser.resetContext(this, null);
		parser.resetFollowUp(this, null);
		// When reprocessing finds nothing, this returns false without showing the apology or the
		// echoed utterance; otherwise any pending text is shown and true is returned.
		if (!reprocessing || nextUtteranceId != -1) {
			if (!nextStateUtterance.equals(""))
				parent.showUtterance(nextStateUtterance, 1);
			if (!nextSpokenUtterance.equals(""))
				parent.showMessage(nextSpokenUtterance, nextUtteranceId);
			return true;
		}
		return false;
	}
}

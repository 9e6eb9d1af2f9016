/*
 * Runs the spoken "Locations" mode of a voice assistant. It saves named places, shows them on a
 * map, and creates, lists and fires reminders or commands tied to those places.
 * processParseResults walks the recognizer's matches and reads their tag values. It either answers
 * at once or moves the dialog on by setting the parser's grammar and rule names so the next
 * utterance reaches a follow-up rule. Choice lists shown on screen come back through
 * listItemSelected under the same identifiers. Saved places are loaded into locationRows, whose
 * indexes become "pos" tags in a generated grammar, so reloadGrammar runs after each insert or
 * delete. A background thread drains queued location reminders, speaking them or running their
 * stored commands, while many fields carry dialog state between calls.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Both constructors set mode identifier 10026, which the dialog code passes to speak whenever a
 * follow-up answer within this mode is expected.
 */
public class LocationMode extends VoiceRecognitionHandler {

	/**
	 * Takes the location store from the activity, registers with the grammar loader and builds the
	 * place-name grammar before any speech is parsed.
	 */
	public LocationMode(ActivityMain mainClass, GrammarLoader grammarLoader) {
		super(mainClass, grammarLoader);
		
		this.modeIdentifier = 10026;
		this.modeName = "Locations";

		locationStore = mainClass.locationFinder;
		grammarLoader.registerHandler(this);
		reloadGrammar();
		
		(new Thread(new Runnable() {
			public void run() {
				processReminderQueue();
			}
		})).start();
	}
		
	/**
	 * Loads the fixed grammars from assets under the mode name and gives each its own trigger
	 * keywords; an exception at any step skips the remaining loads and is only logged.
	 */
	public LocationMode(ContextHolder mainClass, GrammarLoader grammarLoader) {
		super(mainClass, grammarLoader);
		
		this.modeIdentifier = 10026;
		this.modeName = "Locations";
		
		locationStore = mainClass.locationDbHelper;
		
		try {
			RuleGrammar grammar = grammarLoader.loadGrammar(modeName + "/RegisterNewLocation.jsgf", this);
			
			String[] myKeywords = {"location", "place", "destination", "waypoint", "marker", "spot", "area", 
			        			   "locations", "places", "destinations", "waypoints", "markers", "spots", "areas"};
			
			grammar.setKeywords(myKeywords);
			
			ruleGrammars.add(grammar);
			
			// The generated place-name grammar is built right after the first fixed grammar is in
			// place.
			reloadGrammar();
			
			grammar = grammarLoader.loadGrammar(modeName + "/CreateLocationReminder.jsgf", this);
			
			String[] myKeywords2 = {"commands", "functions", "command", "function", "actions", "action", "reminder", "remind", "reminders", "every", "everytime", "whenever", "when", "next"};

			grammar.setKeywords(myKeywords2);
			
			ruleGrammars.add(grammar);
			
			grammar = grammarLoader.loadGrammar(modeName + "/DisplayLocation.jsgf", this);
			
			String[] myKeywords3 = {"show", "display", "where"};

			grammar.setKeywords(myKeywords3);
			
			ruleGrammars.add(grammar);
			
			newLocationGrammar = grammarLoader.loadGrammar(modeName + "/" + "GetNewLocationName.jsgf", this);
			// This grammar starts disabled, and resetGrammarsRemote disables it again; it is
			// reached only when the dialog names it through the parser.
			newLocationGrammar.setEnabled(false);
			
			ruleGrammars.add(newLocationGrammar);
			
			locationDetailsGrammar = grammarLoader.loadGrammar(modeName + "/" + "LocationsDetails.jsgf", this);
			locationDetailsGrammar.setEnabled(false);
			
			ruleGrammars.add(locationDetailsGrammar);
			
		} catch (Exception e) {
			mainClass.logMessage("Failed to load grammar: " + this.modeName + ".jsgf");
			mainClass.logException(e);
		}
	}
	
	/**
	 * Store queried by reloadGrammar; the other methods go through parent.locationFinder directly.
	 */
	private LocationFinder locationStore;

	/**
	 * Rows are String arrays in which [0] is the id, [1] the spoken name, and [4] and [5] give the
	 * latitude and longitude for geo URIs. A "pos" tag or list index refers to a position in this
	 * list as it was last filled.
	 */
	public ArrayList locationRows;
	/**
	 * Reminder rows as used below: [0] id, [1] text (commands carry a "CMD<id>:" prefix), [2]
	 * movement, [3] delay, [5] and [6] coordinates, [7] location id, [8] repeat type.
	 */
	ArrayList reminderRows;
	/**
	 * Only the rows actually shown by DisplayLocationReminders, so a list index from
	 * listItemSelected maps straight into this list.
	 */
	ArrayList filteredReminderRows;
	/**
	 * Latitude then longitude in degrees, set by startLocationFix or by the map picker's return;
	 * saveLocation does nothing while it is null.
	 */
	double[] coordinates;

	private static final String tokenOne = "YOUR_MAPS_API_KEY_1";
	private static final String tokenTwo = "YOUR_MAPS_API_KEY_2";
	private static final String tokenThree = "YOUR_MAPS_API_KEY_3";
	
	/**
	 * Action name that started the place registration; it picks the response file once a name is
	 * chosen, and is cleared afterwards.
	 */
	String pendingRequest;
	RuleGrammar locationGrammar;

	/**
	 * Static, so the guard is shared by all instances; processReminderQueue checks it on entry and
	 * clears it on exit.
	 */
	static boolean isProcessingReminders = false;
	
	private static String locationsGrammarName = "com.mellano.Locations";
	static String newLocationGrammarName = "com.mellano.GetNewLocationName";
	private static String locationsDetailsGrammarName = "com.mellano.LocationsDetails";
	
	RuleGrammar newLocationGrammar;
	RuleGrammar locationDetailsGrammar;
	
	/**
	 * Pieces of a spoken place description gathered over several turns; they are joined with ", "
	 * before the map search.
	 */
	private ArrayList spokenParts;
	
	/**
	 * Parallel lists sharing one index: the shown text, the matched text behind it, and command
	 * ids as strings. The handlers treat the last shown index as the retry entry.
	 */
	private ArrayList choices;
	private ArrayList choiceTargets;
	private ArrayList choiceIds;

	/**
	 * Joins with ", " between items, e.g. ["Main Street", "Springfield"] gives "Main Street,
	 * Springfield"; an empty list gives "".
	 */
	private String joinList(ArrayList strings) {
		String result = "";
		
		for (Iterator iterator = strings.iterator(); iterator.hasNext();) {
			String item = (String) iterator.next();
			
			if (!result.equals("")) result += ", ";
			
			result += item;
		}
		
		return result;
	}

	/**
	 * Opens the map screen with request code 20000 and, on a side thread, searches for the joined
	 * description once that screen exists. handleReturnFromOtherActivity reads the chosen point
	 * afterwards.
	 */
	public void openMapPicker() {
	    spokenLocation = joinList(spokenParts);
	    
	    Intent intent = new Intent().setClass(parent, MapsActivity.class);
	    
	    parent.startActivityForResult(intent, 20000);
	    
	    (new Thread(new Runnable() {
	    	public void run() {
	    	    try {
	    	        Thread.sleep(1000);
	    	    } catch (Exception e) { }
	    	    
	    	    // Wait until the map screen is up before searching
	    	    while (MapsActivity.instance == null) {
	    	    	try {
	    	    		Thread.sleep(500);
	    	    	} catch (Exception e) { }
	    	    }

	    	    MapsActivity.searchLocation(spokenLocation); 
	        }
	    })).start();
	}
	
	/**
	 * Written by openMapPicker and the "done" step, and read by the polling thread.
	 */
	String spokenLocation;
	/**
	 * Last "lat,lng" string used for a "nearest" search.
	 */
	String currentCoordinates;
	
	/**
	 * The parameter shadows the field of the same name. The place is stored with an empty second
	 * column and null third column, and a return value below 1 counts as failure.
	 */
	public void saveLocation(String spokenLocation) {
		if (coordinates != null) {
        	String lat = Double.toString(coordinates[0]);
        	String lng = Double.toString(coordinates[1]);
        	
        	if (parent.locationFinder.insertEntry(spokenLocation, "", null, lat, lng) < 1) {
        		parent.logMessage("Failed to create Locations record");
        	}
        	
        	// The grammar is rebuilt even after a failed insert, so the recognizer vocabulary and
        	// locationRows stay in step with the store.
        	reloadGrammar();
        }
	}

	/**
	 * responseText is what processParseResults speaks at its end; originalResponse and
	 * savedBaseResponse keep the unfilled template so buildResponse can start over later, after a
	 * choice list.
	 */
	String responseText;
	String baseResponse;
	String originalResponse;
	String savedBaseResponse;
	String[] selectedLocationRow;
	
	/**
	 * Reminder details copied from tag values; the flags are the strings "true" or "".
	 */
	String delayTime;
	String afterOrBefore;
	String afterOrBeforeTime;
	String movementType;
	String movementDirection;
	String everyTime;
	String isReminder;
	int reminderCommandId;
	
	/**
	 * Waits for a position fix on a worker thread. With no fix it answers with response 3 and
	 * stays out of the dialog. With a fix it answers with response 1 and points the parser at the
	 * new-name rule, so the next utterance is taken as the place name.
	 */
	public void startLocationFix() {
        (new Thread(new Runnable() {
	        public void run() {
	        	parent.setListeningState(true);
	        	
	        	int buildMode = 0;
	        	
	            // The result lands in the shared coordinates field, which saveLocation reads
	            // later.
	            coordinates = parent.locationFinder.getLocationCoords(180, 0L);
	            
	            String response;
	            
	            if (coordinates == null) {
	            	response = getResponse(modeName + "/RequestRegisterLocation", 3);
	            }
	            else {
	            	response = getResponse(modeName + "/RequestRegisterLocation", 1);
	            	
	            	parser.setGrammarName(LocationMode.this, newLocationGrammarName);
	    		    parser.setRuleName(LocationMode.this, "GetNewLocationName");

	    		    buildMode = modeIdentifier;
	            }
	    		    
	    		parent.speak(response, buildMode);
            }
		})).start();
	}
	
	/**
	 * Reloading after the delete removes the name from the grammar and renumbers every pos index.
	 */
	public void deleteLocation(String locationId) {
	    int result = parent.locationFinder.delete(locationId);
		
	    if (result < 1) {
    		parent.logMessage("Failed to delete Location");
		}
	    
	    reloadGrammar();
	}
	
	/**
	 * Returns "lat,lng", e.g. "51.5,-0.12", or "" when no provider has a last known location.
	 */
	public String lastKnownCoordinates() {
		LocationManager locationManager = (LocationManager) parent.getSystemService(Context.LOCATION_SERVICE); 
		String coordinates = "";
		
		// Iterate the list of location providers; the last one with a fix wins
		List<String> providers = locationManager.getAllProviders();
		
	    // Each provider with a fix overwrites the previous result, so the last such provider in
	    // getAllProviders order wins.
	    for(String provider : providers) {
	    	Location location = locationManager.getLastKnownLocation(provider);
	
	    	if (location != null) {
	    		coordinates = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
	    	}
	    }
	    
	    return coordinates;
	}
	
	/**
	 * Rebuilds the place-name grammar from the asset template and the current store rows, then
	 * loads it into the parser. pos tags index locationRows as it is refilled here.
	 */
	public void reloadGrammar() {
		// Drops the previous generated grammar so only one copy remains in the list.
		if (locationGrammar != null && ruleGrammars.indexOf(locationGrammar) >= 0) {
			ruleGrammars.remove(locationGrammar);
		}
		
		// Rows whose Entry column is empty are left out of the grammar.
		String condition = "Entry != ''";
		
		locationRows = locationStore.query(condition, null);
		
		StringBuffer grammarSource = new StringBuffer();
		
		try {
			AssetManager am = this.getAssets();
			
			InputStream ins = am.open(modeName + "/LocationsTemplate.jsgf");
			InputStreamReader isr = new InputStreamReader(ins);
			BufferedReader r = new BufferedReader(isr, 1024);
			
			String currentLine = r.readLine();
			
			for(; currentLine != null; currentLine = r.readLine()) {
				grammarSource.append(currentLine);
				grammarSource.append("\n");
			}
		}
		catch (Exception e) { }
		
		String fullSource = grammarSource.toString();
		
		StringBuffer body = new StringBuffer();
		
		// Location names are inserted right after the "( dummy" placeholder of the template
		int startVal = fullSource.indexOf("( dummy") + 8;
		
		body.append(fullSource.substring(0, startVal));
		
		int counter = 0;
		
		// counter advances for every row, even those whose cleaned name is empty, so pos always
		// equals the row's index. With names "Home", "?" and "Work", where "?" cleans to "", Home
		// gets pos "0" and Work pos "2".
		for (Iterator iterator = locationRows.iterator(); iterator.hasNext();) {
			String[] row2 = (String[]) iterator.next();
			
			// Dots are spoken as words, so "St. Mary" becomes "st dot  mary" before cleanName.
			String phrase = row2[1].replace(".", " dot ").toLowerCase();

			phrase = FormatUtils.cleanName(phrase).trim();
			
			if (!phrase.equals("")) {
    			body.append(" | ( ");
    			body.append(phrase);
    			// Emits an alternative such as ` | ( home ) { this.pos = "0"; } `.
    			body.append(" ) { this.pos = \"" + Integer.toString(counter) + "\"; } ");
			}
			
			counter++;
		}
		
		body.append(fullSource.substring(startVal));

		String finalGrammar = body.toString();
		
		if (!finalGrammar.equals("")) {
			// With no service the grammar is loaded with an empty keyword list and no reference is
			// kept; otherwise the reference is kept, and it is reset to null on failure.
			if (service == null) {
				parser.loadGrammarSourceWithKeywords("Locations.jsgf", finalGrammar, this, new String[0]); 
			}
			else {
				try {
					locationGrammar = parser.loadGrammarSource("Locations.jsgf", finalGrammar, this);
					locationGrammar.setKeywords(new String[0]);
				} catch (Exception e) {
					println("Failed to load grammar: Locations.jsgf");
					println("Error:" + e.getLocalizedMessage());

					locationGrammar = null;
				}
			}		
		}
	}
	
	/**
	 * Drains ActivityMain.pendingReminders oldest first. Each bundle carries a reminder id under
	 * "LOCReminder" and a type under "LOCReminderType". pending counts spoken reminders, and
	 * cmdPending counts commands run without an announcement.
	 */
	public void processReminderQueue() {
		if (isProcessingReminders) return;
		
		long startTime = System.currentTimeMillis();
		
		int pending = 0;
		int cmdPending = 0;
		
		while (ActivityMain.pendingReminders.size() > 0) {
			try {
				isProcessingReminders = true;
				
				Bundle reminderBundle = (Bundle) ActivityMain.pendingReminders.get(0);
				
				// The bundle is removed before it is processed, so a reminder that throws below is
				// logged once and not retried.
				ActivityMain.pendingReminders.remove(0);
				
				// Waits 5 seconds before handling each reminder.
				Thread.sleep(5000);
				
				int locationId = reminderBundle.getInt("LOCReminder");
				
				String reminderType = reminderBundle.getString("LOCReminderType");
					
				parent.clearResponse();
				
				parent.awaitingResponse = true;
				
				String[] reminderRow = parent.reminderStore.findReminder(Integer.toString(locationId));
				
				// A missing row means the reminder no longer exists; a null movement column is
				// treated as corrupt.
				if (reminderRow == null) {
					parent.logMessage("Ignoring reminder because it looks like it's gone");
				}
				else if (reminderRow[2] == null) {
					parent.logMessage("Ignoring reminder because it looks like it's corrupt");
				}
				else {
					println("LOC Reminder:" + reminderType + ":" + reminderRow[1]);
					
					// Plain reminders that are not of type "close" are also passed to
					// scheduleReminder under the id plus 10000, e.g. reminder 7 uses 10007.
					if (!reminderType.equals("close") && !reminderRow[1].startsWith("CMD")) {
						parent.scheduleReminder(locationId + 10000, "Reminder", reminderRow[1]);
					}

					String reminderText = reminderRow[1];
					
					// Command reminders are stored as "CMD<id>:<command>"
					if (reminderText.startsWith("CMD")) {
						reminderText = reminderText.substring(reminderText.indexOf(":") + 1);
						
						// "CMD12:turn on wifi" gives reminderText "turn on wifi" and
						// reminderCommandId 12; a malformed prefix makes parseInt throw, and the
						// outer catch logs it.
						reminderCommandId = Integer.parseInt(reminderRow[1].substring(3, reminderRow[1].indexOf(":")));
						
						int count = 0;
						
						boolean isReady = false;
						
						// Wait up to 24 x 5 seconds for audio and recognition to become active
						if (!ActivityMain.audioActive || !ActivityMain.recognitionActive) {
							// Checks at most 24 times, 5 s apart (about two minutes), and stops
							// early once audio and recognition are both active; after the limit it
							// carries on regardless.
							while (count++ < 24 && !isReady) {
								try {
									Thread.sleep(5000);
								}
								catch (Exception e) { }
								
								if (ActivityMain.audioActive != true || ActivityMain.recognitionActive != true) {
									isReady = false;
								}
								else {
									isReady = true;
								}
							}
						}
					}

					// Column 7 holds the location id; a null result would throw while the speech
					// is built and fall into the outer catch.
					String[] locationRow = parent.locationFinder.getEntryById(reminderRow[7]);

					String reminderSpeech = null;
					
					boolean isCommandMode = reminderRow[1].startsWith("CMD") ? true : false;
					
					if (!isCommandMode) {
						// Turns first person into second: "pick up my keys" becomes "pick up your
						// keys". The replacements need a space on each side, so a leading "I " is
						// handled separately below.
						reminderSpeech = reminderText.replace(" my ", " your ").replace(" I ", " you ").replace(" am ", " are ");;
						String qualifier = "to ";
						
						if (reminderSpeech.startsWith("I ")) {
							reminderSpeech = "you " + reminderSpeech.substring(2);
							qualifier = "that ";
						}
						
						if (!reminderSpeech.startsWith(qualifier)) {
							reminderSpeech = qualifier + reminderSpeech;
						}
						

						// The prefix is chosen first by reminder type "close", then by the
						// movement column: "leave", "go past...", or arrival otherwise. Setting
						// reminderText to null marks a plain reminder for the speaking branch
						// below.
						if (reminderType.equals("close")) {
							reminderSpeech = SettingsStore.firstName + ", we are getting close to " + locationRow[1] + ", remember " + reminderSpeech;
							
							reminderText = null;
						}
						else if (reminderRow[2].equals("leave")) {
							reminderSpeech = SettingsStore.firstName + ", I'm guessing we recently left " + locationRow[1] + ", I am reminding you " + reminderSpeech;
							
							reminderText = null;
						}
						else if (reminderRow[2].startsWith("go past")) {
							reminderSpeech = SettingsStore.firstName + ", it looks like we are about to or have just passed " + locationRow[1] + ", I am reminding you " + reminderSpeech;
							
							reminderText = null;
						}
						else {
							reminderSpeech = SettingsStore.firstName + ", it looks like we are at " + locationRow[1] + ", I am reminding you " + reminderSpeech;
							
							reminderText = null;
						}
					}
					else {
						// Command reminders keep reminderText, which sends them to the command
						// branch below.
						if (reminderRow[2].equals("leave")) {
							reminderSpeech = SettingsStore.firstName + ", I'm guessing we recently left " + locationRow[1] + ", I am going to " + reminderText;
						}
						else if (reminderRow[2].startsWith("go past")) {
							reminderSpeech = SettingsStore.firstName + ", it looks like we are about to or have just passed " + locationRow[1] + ", I am going to " + reminderText;
						}
						else {
							reminderSpeech = SettingsStore.firstName + ", it looks like we are at " + locationRow[1] + ", I am going to " + reminderText;
						}
					}
					
					parent.stopSpeaking();
					parent.clearResponse();
					
					// A "close" warning is spoken once and does not count toward pending, update
					// the row or run a command.
					if (reminderType.equals("close")) {
						if (reminderText == null) {
							parent.speakWithRepeat(reminderSpeech, 9999, 1);
						}
					}
					else {
						if (reminderText == null) {
							pending++;
							
							// RepeatReminderCount defaults to "1" for plain reminders. "3" speaks
							// two extra times, "2" one extra, and "1" none, each extra with mode
							// 9999 before the final call with 0; "3" therefore speaks three times
							// in all.
							String repeatCount = currentState.getSetting("RepeatReminderCount");
							
							if (repeatCount == null) repeatCount = "1";
							
							if (repeatCount.startsWith("3")) parent.speakWithRepeat(reminderSpeech, 9999, 1);
							if (!repeatCount.startsWith("1")) parent.speakWithRepeat(reminderSpeech, 9999, 1);
							
							parent.speakWithRepeat(reminderSpeech, 0, 1);
							
							// Rows of type "A" are set to "C" after firing; "E" rows stay as they
							// are and fire again.
							if (reminderRow[8].equals("A")) {
								parent.reminderStore.updateReminder(reminderRow[0], null, null, null, null, null, null, null, "C");
							}
						}
						else {
							String repeatCount = currentState.getSetting("RepeatReminderCount");
							
							String notifyNextCommand = currentState.getSetting("NotifyLocationCommands");
							
							// When NotifyLocationCommands is null or "On" the command is
							// announced, by default twice; any other value runs it silently and
							// counts it in cmdPending.
							if (notifyNextCommand != null && !notifyNextCommand.equals("On")) {
								cmdPending++;
							}
							else {
								if (repeatCount == null) repeatCount = "2";
								
								if (repeatCount.startsWith("3")) parent.speakWithRepeat(reminderSpeech, 9999, 1);
								if (!repeatCount.startsWith("1")) parent.speakWithRepeat(reminderSpeech, 9999, 1);
								
								parent.speakWithRepeat(reminderSpeech, 0, 1);
							}
							
							if (reminderRow[8].equals("A")) {
								parent.reminderStore.updateReminder(reminderRow[0], null, null, null, null, null, null, null, "C");
							}
							
							parent.replyPending = true;
							parent.replyReady = true;
							
		
							ArrayList reminderCommand = new ArrayList();
							
							reminderCommand.add(reminderText);
							
							parent.awaitingResponse = true;
							
							println("LOC Command:" + reminderText);
							// Runs the stored command text as a single-item list under the parsed
							// command id.
							parent.runCommands(reminderCommand, reminderCommandId);
						}
						
						// Leaves a 10 s gap before the next queued reminder, but only after
						// non-"close" reminders.
						if (ActivityMain.pendingReminders.size() > 0) {
							Thread.sleep(10000);
						}
					}
					
				}
			}
			catch (Exception e) {
				parent.logMessage("An error occured while processing a location reminder");
			}
			
			// Runs after every reminder; in car mode it stops continuous listening unless a silent
			// command has already run in this drain.
			if (parent.isInCarMode() && cmdPending == 0) {
			    ActivityMain.skipIdleCheck = true;
				parent.setKeepListening(false);
			}
		}
		
		// When only silent commands ran, listening restarts: at once if the last speech ended at
		// least 10 s before the drain began, otherwise after a 1 s delay.
		if (cmdPending > 0 && pending == 0) {
			parent.awaitingResponse = true;
			
			if (ActivityMain.hasLastSpeech && (startTime - ActivityMain.lastSpeechTime) >= 10000) {
				parent.startListeningNow();
			}
			else {
				parent.delayListening(1000);
			}
		}

		// The flag is set only inside the loop, so a call on an empty queue never sets it.
		isProcessingReminders = false;
	}
	
	/**
	 * Called when the map screen returns. With no point it answers with response 5; otherwise it
	 * stores the point and asks for a name through the new-name rule.
	 */
	@Override
	public void handleReturnFromOtherActivity() {
        GeoPoint point = MapsActivity.getCurrentPoint();
        
        int buildMode = 0;
        
        if (point == null) {
	    	responseText = getResponse(modeName + "/RequestRegisterLocation", 5);
        }
        else {
        	responseText = getResponse(modeName + "/RequestRegisterLocation", 1);
        	
        	parser.setGrammarName(this, newLocationGrammarName);
		    parser.setRuleName(this, "GetNewLocationName");
			
		    buildMode = modeIdentifier;

		    coordinates = new double[2];
		    
		    // GeoPoint holds microdegrees, so 51500000 / 1E6 gives 51.5.
		    coordinates[0] = point.getLatitudeE6() / 1E6;
	        coordinates[1] = point.getLongitudeE6() / 1E6;
	    }
		    
		parent.speak(responseText, buildMode);
	}
	
	/**
	 * Routes a tapped list item by the identifier that was passed to showChoices; index refers to
	 * the list as it was when shown.
	 */
	@Override
	public void listItemSelected(String identifier, String value, int index) {
		if (identifier.equals("locationNames")) {
			String[] row = (String[]) locationRows.get(index);
			
			// value "delete" removes the entry; any other value opens it on a map.
			if (value.equals("delete")) {
				String response = getResponse(modeName + "/" + modeName, 0);
				
				response = response.replace("&location", row[1]);
				
				deleteLocation(row[0]);
				
				parent.speak(response, 10000);
			}
			else {	
                String locationName = row[1];
				String[] locationRow = parent.locationFinder.getEntryById(row[0]);
				
				String response = "";
				
				if (locationRow == null) {
					response = "";
				}
				else {
		        	response = getResponse(modeName + "/DisplayLocation", -1);
		        	
		        	// A standard Android geo URI that drops a pin at the coordinates, e.g.
		        	// "geo:0,0?q=loc:51.5,-0.12".
		        	String location = "geo:0,0?q=loc:" + locationRow[4] + "," + locationRow[5];
		        	
		        	// History records the lower-case verb, e.g. "display Home".
		        	String historyText = response.replace("Displaying", "display");
            		logHistory(historyText, historyText);
		        	
		        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(location));
		        	parent.launchIntent(intent);
		        	
		        	response = response.replace("&locationname", locationName);
				}
				
				parent.speak(response, 0);
			}
		}
		
		if (identifier.equals("locationReminders")) {
			// Indexes the filtered rows, which line up with the list built by
			// DisplayLocationReminders; the map pin uses the reminder's own columns 5 and 6.
			String[] row = (String[]) filteredReminderRows.get(index);
			String[] locationRow = parent.locationFinder.getEntryById(row[7]);
			
			if (value.equals("delete")) {
				String response = getResponse(modeName + "/" + modeName, 3);
				
				if (row[1].startsWith("CMD")) {
					response = response.replace("reminder", "action");
				}
				
				if (locationRow == null) {
					response = response.replace("&location", "unknown location");
				}
				else  {
					response = response.replace("&location", locationRow[1]);
				}
				
				parent.reminderStore.deleteReminder(row[0]);
				
				parent.speak(response, 10000);
			}
			else {	
				String response = "";
				
				if (locationRow == null) {
					response = getResponse(modeName + "/LocationReminder", 2);
				}
				else {
		        	response = getResponse(modeName + "/DisplayLocation", -1);
		        	
		        	String location = "geo:0,0?q=loc:" + row[5] + "," + row[6];
		        	
		        	String historyText = response.replace("Displaying", "display");
            		logHistory(historyText, historyText);
		        	
		        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(location));
		        	parent.launchIntent(intent);

		        	response = response.replace("&locationname", locationRow[1]);
				}
				
				parent.speak(response, 0);
			}
		}
		
		// Choice among the recognizer's candidate names. The last index re-prompts and keeps the
		// parser on this rule. Any other index saves the name, or rejects "", null or "null" with
		// response 4, then clears the dialog state.
		if (identifier.equals("GetNewLocationName")) {
			String response;
			int buildMode;
			
			if (index == choices.size() - 1) {
				parser.setGrammarName(this, newLocationGrammarName);
				parser.setRuleName(this, identifier);

				response = getResponse(modeName + "/" + modeName, 2);
				buildMode = modeIdentifier;
			}
			else {
				parent.setIdleDelay(0);
				
				String selected = (String) choices.get(index);
				
				if (selected == null || selected.equals("") || selected.equals("null")) {
					response = getResponse(modeName + "/" + pendingRequest, 4);
				}
				else {
    				saveLocation(selected);

    				response = getResponse(modeName + "/" + pendingRequest, 2);
				}
				
				pendingRequest = null;

			    parser.setRuleName(this, null);
			    parser.setGrammarName(this, null);
			    
				buildMode = 10000;
			}

		    parent.speak(response, buildMode);     
		}
		
		// Covers the lists shown under "LocationReminderWildcards". For commands, the chosen id
		// comes from choiceIds, and buildResponse then stores the reminder.
		if (identifier.endsWith("Wildcards")) {
			String response;
			int buildMode = 0;
			
			if (index == choices.size() - 1) {
				response = "Say again";
				buildMode = 10000;
			}
			else {
				String selected = (String) choiceTargets.get(index);
				
				if (!isReminder.equals("true")) {
					reminderCommandId = Integer.parseInt((String) choiceIds.get(index));
				}
				
				response = buildResponse(selected);
			}
			
			parent.speak(response, buildMode);
		}
		
		// Adds a picked phrase as the next part of the place description and keeps the parser on
		// the details grammar, including after a retry.
		if (identifier.equals("getlocationlocation")) {
			String response = "";
			
			if (index == choices.size() - 1) {
				response = "Say again";
			}
			else {
				String selected = (String) choices.get(index);

				selected = FormatUtils.capitalizeWords(selected, true);
				
				spokenParts.add(selected);
				
				response = selected + ". " + getResponse(modeName + "/" + modeName, 5);
			}

			parser.setRuleName(this, "getlocationlocation");
			parser.setGrammarName(this, locationsDetailsGrammarName);
			
		    parent.speak(response, modeIdentifier);
		}
	}
	
	
	/**
	 * Starts again from the templates saved when choices were offered, since responseText may have
	 * changed since then. It stores the reminder, asks the background service to schedule location
	 * checks, and fills the placeholders. With delayTime "5 minutes", &when becomes "5 minutes
	 * after"; with an empty afterOrBefore, &atTime is removed.
	 */
	private String buildResponse(String selected) {
		responseText = originalResponse;
		baseResponse = savedBaseResponse;
		
		String commandText = selected;
		String commandPrefix = "";
		
		if (isReminder.equals("true")) {
			commandText = commandText.replace(" i ", " I ");
			
			if (commandText.startsWith("i ")) {
				commandText = "I " + commandText.substring(2);
			}
		}
		else {
			// Command reminders are stored with a prefix such as "CMD12:", which
			// processReminderQueue parses back.
			commandPrefix = "CMD" + Integer.toString(reminderCommandId) + ":";
		}
		
		// "E" repeats every time, "A" fires once
		String reminderType = everyTime.equals("true") ? "E" : "A";
		
		// Movement and direction are joined with no space. "go past" plus "heading north" is
		// stored as "go pastheading north", which the reminder list splits after seven characters.
		parent.reminderStore.addReminder(commandPrefix + commandText, movementType + movementDirection, delayTime, afterOrBefore + " " + afterOrBeforeTime, selectedLocationRow[4], selectedLocationRow[5], selectedLocationRow[0], reminderType);
		// the service's location checks start with the first active reminder
		if (BackgroundService.instance != null) BackgroundService.instance.scheduleLocationCheck();
		
		responseText = responseText.replace("&movementType", movementType);
		
		if (!delayTime.equals("")) {
			responseText = responseText.replace("&when", delayTime + " after");
		}
		else {
			responseText = responseText.replace("&when", "when");
		}
		
		if (!movementDirection.equals("")) {
			responseText = responseText.replace("&movementDirection", movementDirection + " ");
		}
		else {
			responseText = responseText.replace("&movementDirection", "");
		}
		
		if (!afterOrBefore.equals("")) {
			responseText = responseText.replace("&atTime", afterOrBefore + " " + afterOrBeforeTime + " ");
		}
		else {
			responseText = responseText.replace("&atTime", "");
		}
		
		
		responseText = responseText.replace("&locationname", selectedLocationRow[1]);
			
		// Only one-off plain reminders go to history, in both second- and first-person wording;
		// the two passes reduce runs of up to four spaces left by empty parts to one.
		if (isReminder.equals("true") && !everyTime.equals("true")) {
			String phrase1 = "remind you to " + commandText + " when you " + movementType + " " + selectedLocationRow[1] + " " +  afterOrBefore + " " +  afterOrBeforeTime + " " + movementDirection;
			String phrase2 = "remind me to " + commandText + " when I " + movementType + " " + selectedLocationRow[1] + " " +  afterOrBefore + " " +  afterOrBeforeTime + " " + movementDirection;
			
			phrase1 = phrase1.replace("  ", " ");
			phrase1 = phrase1.replace("  ", " ");
			
			phrase2 = phrase2.replace("  ", " ");
			phrase2 = phrase2.replace("  ", " ");
			
			logHistory(phrase1, phrase2);
		}
		
		if (isReminder.equals("true")) {
		    String modifiedPhrase = commandText.replace(" my ", " your ").replace(" I ", " you ");
			String qualifier = "";
			
			if (modifiedPhrase.startsWith("I ")) {
				modifiedPhrase = "you " + modifiedPhrase.substring(2);
				qualifier = "that ";
			}
			
			if (!modifiedPhrase.startsWith(qualifier)) {
				modifiedPhrase = qualifier + modifiedPhrase;
			}
			
			commandText = modifiedPhrase;
		}

		responseText = responseText.replace("&dosomething", commandText);

		
		return responseText;
	}
	
	@Override
	public boolean processParseResults(String phrase, Vector parseResults, boolean eot) {
		int buildMode = modeIdentifier;
		responseText = "I'm sorry can you say that again?";
		
		String subRuleName = null;
		String responseId;
		
		// Phrase to log when no parse result ends the loop
		String unmatchedPhrase = "";

		// On an end-of-turn call buildMode starts at -1 and stays there only if no branch set a
		// mode.
		if (eot) buildMode = -1;
		
		Iterator iterator = parseResults.iterator();
		
		while (true) {
			// With no branch taken, the phrase to log becomes the last unmatched valid phrase, or
			// "" if there was none.
			if (!iterator.hasNext()) {
				phrase = unmatchedPhrase;
				break;
			}
			
			RuleParse ruleParse = (RuleParse) iterator.next();
			
			if (!checkRuleParse(ruleParse)) continue;
			
		    String currentRuleName = ruleParse.getRuleName().getSimpleRuleName();
	    
		    String action = (String) parser.getTagValue("action", ruleParse);
		    responseId = (String) parser.getTagValue("responseID", ruleParse);
		    
		    // The "cancel" tag also carries "select", and it is checked before any rule-specific
		    // handling, so both words work from any rule.
		    String allTokens = (String) parser.getTagValue("cancel", ruleParse);

		    if (allTokens.equals("cancel")) {
		    	responseText = getResponse(modeName + "/" + modeName, 6);
			    
			    parser.setGrammarName(this, null);

			    buildMode = 10000;

			    break;
		    }
		    
		    // "select" drops the last description part and offers the recognizer's recent choices
		    // as a list under the current rule name.
		    if (allTokens.equals("select")) {
		    	if (spokenParts.size() > 0)
		    		spokenParts.remove(spokenParts.size() - 1);
		    	
		    	responseText = getResponse(modeName + "/" + modeName, 7);  
		    	responseText = responseText.replace("&type", "this part of the location");
		    	
			    parser.setGrammarName(this, null);

			    parent.logHistoryEntry(phrase, 1);
			    
			    parent.speak(responseText, 0);
			    
			    choices = parent.recentChoices;
				
				parent.choicesPending = true;
				
				addTryAgainMsg(choices);
				
				parent.showChoices(choices, 6, this, currentRuleName);
			    
			    phrase = "";
			    
			    responseText = "";
			    buildMode = 0;
			    
			    break;
		    }
		    
		    // Steps of the place description: "done" ends it, "again" or "try again" drops the
		    // last part, and anything else is added as a new part.
		    if (currentRuleName.equals("getlocationlocation")) { 
			    String entryDescription = (String) parser.getTagValue("entryDescription", ruleParse);
			    
			    if (!entryDescription.equals("")) {
			    	if (entryDescription.equals("done")) {
	    				// The spoken confirmation uses the text joined before the "nearest"
	    				// rewrite below, while openMapPicker joins the parts again afterwards.
	    				spokenLocation = joinList(spokenParts);
			    		
	    				// A lone "nearest ..." request is searched around the current position
			    		if (spokenParts.size() == 1) {
			    			String spokenLocScratch = spokenParts.get(0).toString();
			    			
			    			// A single part such as "the nearest pharmacy" becomes "pharmacy near
			    			// 51.5,-0.12"; with no fix it becomes "pharmacy near ".
			    			if (!spokenLocScratch.contains(" near ") && !spokenLocScratch.contains(" in ") && spokenLocScratch.contains("nearest")) {
					    		spokenLocScratch = spokenLocScratch.replace("the nearest ", "").replace("nearest ", "");
					    		currentCoordinates = lastKnownCoordinates();
					    		spokenLocScratch = spokenLocScratch + " near " + currentCoordinates;
					    		spokenParts.set(0, spokenLocScratch);
			    			}
			    		}
					    parser.setGrammarName(this, null);

					    responseText = getResponse(modeName + "/" + responseId, 8);
					    responseText = responseText.replace("&givenLocation", spokenLocation);

					    parent.logHistoryEntry(phrase, 1);	
					    
					    parent.awaitingResponse = true;
					    
					    parent.speak(responseText, 0);
					    
					    responseText = "";
					    
					    openMapPicker();
					    
					    buildMode = 0;
					    
					    unmatchedPhrase = "";
			    	}
			    	else {
				    	// Both outcomes stay on the details grammar: response 9 after dropping a
				    	// part, response 10 when there was nothing to drop.
				    	if (entryDescription.equals("again") || entryDescription.equals("try again")) {
				    		if (spokenParts.size() > 0) {
						    	spokenParts.remove(spokenParts.size() - 1);
						    	
						    	responseText = getResponse(modeName + "/" + modeName, 9);
						    	
						    	parser.setGrammarName(this, locationsDetailsGrammarName);
		
						    	buildMode = modeIdentifier;
						    	
						    	subRuleName = currentRuleName;
						    	break;
				    		}
				    		else {
						    	responseText = getResponse(modeName + "/" + modeName, 10);
						    	
						    	parser.setGrammarName(this, locationsDetailsGrammarName);
		
						    	buildMode = modeIdentifier;
						    	
						    	subRuleName = currentRuleName;
						    	break;
				    		}
				    	}
	
					    // Guards against reaching this rule without the selectLocation step that
					    // creates the list.
					    if (spokenParts == null) spokenParts = new ArrayList();
					    
					    spokenParts.add(entryDescription);
	
					    responseText = entryDescription + ". " + getResponse(modeName + "/" + responseId, 5);
					    
					    subRuleName = currentRuleName;
					    
					    parser.setGrammarName(this, locationsDetailsGrammarName);
					    
					    buildMode = modeIdentifier;
					    
					    break;
			    	}
			    }
			    else {
			    	unmatchedPhrase = phrase;
			    }
		    }
		    else {
		    	unmatchedPhrase = phrase;
		    }
		    
		    // selectLocation "true" starts the spoken map-search dialog with a fresh part list;
		    // any other value takes a position fix on a worker thread instead.
		    if (action.equals("RequestRegisterLocation")) {
		    	allTokens = (String) parser.getTagValue("selectLocation", ruleParse);
		    	
		    	if (allTokens.equals("true")) {
				    spokenParts = new ArrayList();
					
				    pendingRequest = action;
					
				    responseText = getResponse(modeName + "/" + modeName, 4);
				    
				    subRuleName = "getlocationlocation";
				    
				    parser.setGrammarName(this, locationsDetailsGrammarName);
				    
				    buildMode = modeIdentifier;
		    	}
		    	else {
		    		pendingRequest = action;
		    		
			    	responseText = getResponse(modeName + "/" + action, 0);
			    	
			    	parent.logHistoryEntry(phrase, 1);
	            	parent.speak(responseText, 0);
	            	
	            	responseText = "";
	            	phrase = "";
	            	
	            	buildMode = 0;
	            	
				    startLocationFix();
		    	}
				    
			    break;
		    }
		    
		    // Offers the recognizer's alternatives for the new name, cleaned, or the raw list when
		    // cleaning returns null; listItemSelected saves the pick.
		    if (currentRuleName.equals("GetNewLocationName")) {
		    	choices = FormatUtils.cleanResults(parent.choiceList);
        			
				responseText = getResponse(modeName + "/" + modeName, 1);
				
			    parser.setGrammarName(this, null);

		    	buildMode = 0;
            	
		        parent.speak(responseText, 0);
				
				if (choices == null) choices = parent.choiceList;
				
				parent.choicesPending = true;
				addTryAgainMsg(choices);
				
				parent.showChoices(choices, 6, this, currentRuleName);
			    
				phrase = "";
				responseText = "";

			    break;
		    }
		    
		    if (action.equals("DisplayLocationList")) {
				responseText = getResponse(modeName + "/" + responseId, 0);
				
				String condition = "";
		        
		        // Replaces locationRows with every row, so list indexes from "locationNames" line
		        // up with the names built here.
		        locationRows = parent.locationFinder.query(condition, null);

		        ArrayList names = new ArrayList();
		        
		        for (Iterator iterator2 = locationRows.iterator(); iterator2.hasNext();) {
					String[] row = (String[]) iterator2.next();
					
					names.add(row[1]);
				}
		        
		        if (names.size() == 0) {
		        	responseText = getResponse(modeName + "/" + responseId, 1);
		        }
		        
            	parent.logHistoryEntry(phrase, 1);
            	parent.speakWithRepeat(responseText, 0, 1);

		        parent.showChoices(names, 6, this, "locationNames");

        	    responseText = "";
        	    phrase = "";

        	    buildMode = 0;

		        break;
		    }
		    
		    if (action.equals("DisplayLocation")) {		        
		        // pos comes from the generated grammar, e.g. "2" selects locationRows.get(2).
		        String pos = (String) parser.getTagValue("pos", ruleParse);
		        
				String[] locationRow = (String[]) locationRows.get(Integer.parseInt(pos));
				
	        	responseText = getResponse(modeName + "/" + responseId, -1);
	        	
	        	String location = "geo:0,0?q=loc:" + locationRow[4] + "," + locationRow[5];
	        	
	        	responseText = responseText.replace("&locationname", locationRow[1]);
	        	
	        	String historyText = responseText.replace("Displaying", "display");
        		logHistory(historyText, historyText);
	        	
	        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(location));
	        	parent.launchIntent(intent);
	        	
	        	buildMode = 0;
		        
			    break;
		    }
		    
		    // Collects the reminder details from tags. isReminder "true" means a spoken reminder;
		    // anything else is a command, which needs recognition to be active. When
		    // getOtherMatches returns more than one alternative, a choice list is shown and the
		    // dialog waits for listItemSelected.
		    if (action.equals("LocationReminder")) {		        
		        String pos = (String) parser.getTagValue("pos", ruleParse);
		        
		        isReminder = (String) parser.getTagValue("isReminder", ruleParse);
	        	
				selectedLocationRow = (String[]) locationRows.get(Integer.parseInt(pos));
	        	
	        	movementType = (String) parser.getTagValue("movementType", ruleParse);
	        	movementDirection = (String) parser.getTagValue("movementDirection", ruleParse);
	        	
	        	// Direction is stored as a phrase, e.g. "north" becomes "heading north".
	        	if (!movementDirection.equals("")) movementDirection = "heading " + movementDirection;
	        	
	        	everyTime = (String) parser.getTagValue("everyTime", ruleParse);
	        	delayTime = (String) parser.getTagValue("delayTime", ruleParse);
	        	afterOrBefore = (String) parser.getTagValue("afterOrBefore", ruleParse);
	        	afterOrBeforeTime = (String) parser.getTagValue("afterOrBeforeTime", ruleParse);
	        	
	        	String matchPhrase = (String) parser.getTagValue("dosomething", ruleParse);
	        	
	        	if (isReminder.equals("true")) {
		        	responseText = getResponse(modeName + "/" + responseId, 0);	
		        	
		        	originalResponse = responseText;
		        	savedBaseResponse = baseResponse;
					
	    			ArrayList alternates = getOtherMatches(phrase, matchPhrase, parent.choiceList);
		    		
					if (alternates.size() > 1) {
						choices = new ArrayList();
						choiceTargets = new ArrayList();
						
						for (Iterator iterator2 = alternates.iterator(); iterator2.hasNext();) {
							String[] alternateRow = (String[]) iterator2.next();
							choices.add(alternateRow[0]);
							choiceTargets.add(alternateRow[1]);
						}
						
			        	responseText = getResponse(modeName + "/" + responseId, 1);
			        	
			        	buildMode = 0;
			        	
		            	parent.logHistoryEntry(phrase, 1);
		            	parent.speak(responseText, 0);
					    
					    addTryAgainMsg(choices);
					    
		        		parent.showChoices(choices, 6, this, action + "Wildcards");
					    
		        		phrase = "";
		        		responseText = "";

		        		break;
					}
	        	}		    		        	
	        	else {
	        		if (!ActivityMain.recognitionActive) {
	        			buildMode = 0;
	    	        	responseText = getResponse(modeName + "/" + responseId, 6);
				        
	        			break;
				    }
	        		
	        		
		        	responseText = getResponse(modeName + "/" + responseId, 4);	
		        	
		        	originalResponse = responseText;
		        	savedBaseResponse = baseResponse;
					
	    			ArrayList alternates = getOtherMatches(phrase, matchPhrase, parent.choiceList);
	    			
					if (alternates.size() > 1) {
						choices = new ArrayList();
						choiceTargets = new ArrayList();
						choiceIds = new ArrayList();
						
						for (Iterator iterator2 = alternates.iterator(); iterator2.hasNext();) {
							String[] alternateRow = (String[]) iterator2.next();
							
							// Only alternatives that resolve to a positive command id are offered.
							reminderCommandId = parent.resolveCommandId(alternateRow[1]);
							
							if (reminderCommandId > 0) {
    							choices.add(alternateRow[0]);
    							choiceTargets.add(alternateRow[1]);
    							choiceIds.add(Integer.toString(reminderCommandId));
							}
						}
						
						// No alternative is a known command, so the response 3 template is filled
						// and spoken with mode 10000 and nothing is stored.
						if (choices.size() == 0) {
							buildMode = 10000;
        	        	    responseText = getResponse(modeName + "/" + responseId, 3);
        	        	    
        	        	    responseText = responseText.replace("&movementType", movementType);
        	        		
        	        		if (!delayTime.equals("")) {
        	        			responseText = responseText.replace("&when", delayTime + " after");
        	        		}
        	        		else {
        	        			responseText = responseText.replace("&when", "when");
        	        		}
        	        		
        	        		if (!movementDirection.equals("")) {
        	        			responseText = responseText.replace("&movementDirection", movementDirection + " ");
        	        		}
        	        		else {
        	        			responseText = responseText.replace("&movementDirection", "");
        	        		}
        	        		
        	        		if (!afterOrBefore.equals("")) {
        	        			responseText = responseText.replace("&atTime", afterOrBefore + " " + afterOrBeforeTime + " ");
        	        		}
        	        		else {
        	        			responseText = responseText.replace("&atTime", "");
        	        		}
        	        		
        	        		
        	        		responseText = responseText.replace("&locationname", selectedLocationRow[1]);
        	        			
        				    break;
						}
						
						// Two or more known commands: the user picks, and buildResponse stores the
						// result afterwards.
						if (choices.size() != 1) {
				        	responseText = getResponse(modeName + "/" + responseId, 5);
				        	
				        	buildMode = 0;
				        	
			            	parent.logHistoryEntry(phrase, 1);
			            	parent.speak(responseText, 0);
						    
						    addTryAgainMsg(choices);
						    
			        		parent.showChoices(choices, 6, this, action + "Wildcards");
						    
			        		phrase = "";
			        		responseText = "";

						    break;
						}
						
						reminderCommandId = Integer.parseInt((String) choiceIds.get(0));
    					
    	        	    responseText = responseText.replace("&movementType", movementType);
    	        		
    	        		if (!delayTime.equals("")) {
    	        			responseText = responseText.replace("&when", delayTime + " after");
    	        		}
    	        		else {
    	        			responseText = responseText.replace("&when", "when");
    	        		}
    	        		
    	        		if (!movementDirection.equals("")) {
    	        			responseText = responseText.replace("&movementDirection", movementDirection + " ");
    	        		}
    	        		else {
    	        			responseText = responseText.replace("&movementDirection", "");
    	        		}
    	        		
    	        		if (!afterOrBefore.equals("")) {
    	        			responseText = responseText.replace("&atTime", afterOrBefore + " " + afterOrBeforeTime + " ");
    	        		}
    	        		else {
    	        			responseText = responseText.replace("&atTime", "");
    	        		}
    	        		
    	        		
    	        		responseText = responseText.replace("&locationname", selectedLocationRow[1]);
					}
					else {
						// Without several alternatives the whole matched phrase must resolve to a
						// command; a negative id means it is unknown.
						reminderCommandId = parent.resolveCommandId(matchPhrase);
						
						if (reminderCommandId < 0) {
							buildMode = 10000;
	    	        	    responseText = getResponse(modeName + "/" + responseId, 3);
	    	        	    
	    	        	    responseText = responseText.replace("&movementType", movementType);
	    	        		
	    	        		if (!delayTime.equals("")) {
	    	        			responseText = responseText.replace("&when", delayTime + " after");
	    	        		}
	    	        		else {
	    	        			responseText = responseText.replace("&when", "when");
	    	        		}
	    	        		
	    	        		if (!movementDirection.equals("")) {
	    	        			responseText = responseText.replace("&movementDirection", movementDirection + " ");
	    	        		}
	    	        		else {
	    	        			responseText = responseText.replace("&movementDirection", "");
	    	        		}
	    	        		
	    	        		if (!afterOrBefore.equals("")) {
	    	        			responseText = responseText.replace("&atTime", afterOrBefore + " " + afterOrBeforeTime + " ");
	    	        		}
	    	        		else {
	    	        			responseText = responseText.replace("&atTime", "");
	    	        		}
	    	        		
	    	        		
	    	        		responseText = responseText.replace("&locationname", selectedLocationRow[1]);
	    	        			
	    				    break;
						}
						
	        	        responseText = responseText.replace("&movementType", movementType);
	        		
		        		if (!delayTime.equals("")) {
		        			responseText = responseText.replace("&when", delayTime + " after");
		        		}
		        		else {
		        			responseText = responseText.replace("&when", "when");
		        		}
		        		
		        		if (!movementDirection.equals("")) {
		        			responseText = responseText.replace("&movementDirection", movementDirection + " ");
		        		}
		        		else {
		        			responseText = responseText.replace("&movementDirection", "");
		        		}
		        		
		        		if (!afterOrBefore.equals("")) {
		        			responseText = responseText.replace("&atTime", afterOrBefore + " " + afterOrBeforeTime + " ");
		        		}
		        		else {
		        			responseText = responseText.replace("&atTime", "");
		        		}
		        		
		        		
		        		responseText = responseText.replace("&locationname", selectedLocationRow[1]);
					}
	        	}

	        	// Stores the reminder and builds the final reply from originalResponse.
	        	responseText = buildResponse(matchPhrase);
			    
	        	buildMode = 0;

		        break;
		    }
		    
		    if (action.equals("DisplayLocationReminders")) {
		        isReminder = (String) parser.getTagValue("isReminder", ruleParse);
		        
				responseText = getResponse(modeName + "/" + responseId, 0);
				
				// isReminder "true" lists spoken reminders and "" lists commands; each case has
				// its own response ids for the header (0 or 2) and the empty case (1 or 3).
				if (isReminder.equals("")) {
					responseText = getResponse(modeName + "/" + responseId, 2);
				}
				
				reminderRows = parent.reminderStore.listReminders();
		        
		        ArrayList reminders = new ArrayList();
		        filteredReminderRows = new ArrayList();
		        
		        for (Iterator iterator2 = reminderRows.iterator(); iterator2.hasNext();) {
					String[] row = (String[]) iterator2.next();
					
					if ((isReminder.equals("true") && !row[1].startsWith("CMD")) || (isReminder.equals("") && row[1].startsWith("CMD"))) {
						filteredReminderRows.add(row);
					
    					String[] locationRow = parent.locationFinder.getEntryById(row[7]);
    					
    					String operator = " ";
    					
    					// A delay is recognized only by the words second, minute or hour in column
    					// 3.
    					if (row[3] != null && (row[3].contains("second") || row[3].contains("minute") || row[3].contains("hour"))) {
    					    operator += row[3] + " after";
    					    
    					    if (row[8].equals("E")) {
    					    	operator += " every time I ";
    					    }
    					    else {
    					    	operator += " I ";
    					    }
    					}
    					else {
    					    if (row[8].equals("E")) {
					    	    operator += "every time I ";
    					    }
    					    else {
    						    operator += "when I ";
    					    }
    					}

    					String verb = row[2];
    					
    					String direction = "";
    					
    					if (verb.startsWith("go past")) {
    						direction = verb.substring(7);
    						verb = verb.substring(0, 7);
    					}

    					String address = "";
    					
    					if (row[4] != null && !row[4].equals("") ) address = " " + row[4];
    					
						if (row[1].startsWith("CMD")) {
							// This rewrites the row array in place, and it is the same array just
							// added to filteredReminderRows.
							row[1] = row[1].substring(row[1].indexOf(":") + 1);
						}
    					
	
    					// With no location row, the movement column is shown unsplit next to
    					// "unknown location".
    					if (locationRow == null) {
    						reminders.add(row[1] + operator + row[2] + " unknown location " + direction);
    						continue;
    					}
	        			
						reminders.add(row[1] + operator + verb + " " + locationRow[1] + address + " " + direction);
					}
				}
		        
		        if (reminders.size() == 0) {
		        	responseText = getResponse(modeName + "/" + responseId, 1);

		        	if (isReminder.equals("")) {
		        		responseText = getResponse(modeName + "/" + responseId, 3);
		        	}
		        }
		        
            	parent.logHistoryEntry(phrase, 1);
            	parent.speakWithRepeat(responseText, 0, 1);
            	
		        parent.showChoices(reminders, 6, this, "locationReminders");
		        
		        responseText = "";
		        phrase = "";

		        buildMode = 0;
		        
			    break;
		    }
		}
		
	    // The follow-up rule chosen by the branch, or null, decides where the next utterance is
	    // parsed.
	    parser.setRuleName(this, subRuleName);
	    
	    if (subRuleName == null) parser.setGrammarName(this, null);
	    
	    // An end-of-turn call that no branch handled returns false without logging or speaking.
	    if (eot && buildMode == -1) return false;
	    
	    // Branches that already logged or spoke clear phrase and responseText so nothing happens
	    // twice here.
	    if (phrase.equals("") == false) {
        	parent.logHistoryEntry(phrase, 1);
	    }

	    if (!responseText.equals("")) parent.speak(responseText, buildMode);

		return true;
	}

	/**
	 * After the base reset, the two follow-up grammars are disabled again, so they match only when
	 * a dialog step reaches them.
	 */
	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
		
		newLocationGrammar.setEnabled(false);
		locationDetailsGrammar.setEnabled(false);
	}
}

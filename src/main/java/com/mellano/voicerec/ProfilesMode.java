/*
 * Manages voice-selectable user profiles. It builds a grammar whose alternatives are the stored
 * profile names, switches the active profile when one is spoken or picked, and lets the user list
 * profiles, delete one, register a new name and add commands to the active profile. Recognition
 * results arrive in processParseResults, which either acts at once or shows a list; the user's
 * choice then comes back through listItemSelected under a category string that picks the branch.
 * profileRecords is shared between these steps: list positions and the grammar's pos tags both
 * index it, so it must still hold the rows in the order they were shown or compiled. pendingAction
 * and the enabled name rule carry a registration from one call to the next, and
 * resetGrammarsRemote turns the name grammar off again.
 */
package com.mellano.voicerec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import android.content.res.AssetManager;

public class ProfilesMode extends VoiceRecognitionHandler
{
	RuleGrammar profilesGrammar;
	RuleGrammar newProfileNameGrammar;
	static ArrayList savedProfileList;
	static ArrayList savedCommandList;

	/**
	 * Profile rows as String arrays, with field 0 the id and field 1 the name. It is refilled by
	 * reloadGrammar, showProfileList, showProfiles and processParseResults, and list positions and
	 * grammar pos tags index whichever load came last.
	 */
	ArrayList profileRecords; 
	/**
	 * The active profile's row as loaded by showProfileCommands; field 2 is the command string,
	 * and saveProfileRecord writes fields 0 to 3 back.
	 */
	String[] profileFields;
	/**
	 * The lines shown by showProfileCommands, kept so that a selected position can be mapped back
	 * to a command.
	 */
	ArrayList commandList;

	static String profilesRuleName = "com.mellano.Profiles";
	/**
	 * Rule that hears a new profile name or command; it is enabled by the registration request and
	 * by promptNewCommand.
	 */
	static String newProfileNameRuleName = "com.mellano.GetNewProfileName";

	/**
	 * Holds "RequestRegisterProfile" while a new profile name is awaited and null otherwise; it
	 * also names the response file used for that dialog.
	 */
	String pendingAction;
	/**
	 * Candidate words offered for a new profile name or command; addTryAgainMsg appends a last
	 * entry that means try again.
	 */
	private ArrayList newNameList;

	/**
	 * Activity-side constructor: it registers with the loader and builds the profiles grammar from
	 * the database at once.
	 */
	public ProfilesMode(ActivityMain parent, GrammarLoader gl)
	{
		super(parent, gl);
		// modeIdentifier is also used as the inaction timeout value that requests a reprompt.
		modeIdentifier = 10035;
		modeName = "Profiles";
		gl.register(this);
		reloadGrammar();
	}

	/**
	 * Service-side constructor: it loads the registration and name grammar files itself before
	 * building the profiles grammar, and a load failure is only logged.
	 */
	public ProfilesMode(ContextHolder holder, GrammarLoader gl)
	{
		super(holder, gl);
		modeIdentifier = 10035;
		modeName = "Profiles";
		try
		{
			//define the grammar
			RuleGrammar ruleGrammar = gl.loadGrammar(modeName +"/RegisterNewProfile.jsgf", this);
			ruleGrammar.setKeywords(new String[]{"profile","profiles"});
			ruleGrammars.add(ruleGrammar);
			newProfileNameGrammar = gl.loadGrammar(modeName +"/"+ "GetNewProfileName.jsgf", this);
			// The name grammar stays disabled until a registration or new-command prompt enables
			// its rule.
			newProfileNameGrammar.setEnabled(false);
			ruleGrammars.add(newProfileNameGrammar);
			reloadGrammar();
			
		}
		catch (Exception e) 
		{
			holder.logMessage("Failed to load grammar: "+ modeName +".jsgf");
			holder.logException(e);
		}
		
	}

	/**
	 * Display a list of registered profiles
	 */
	public void showProfileList()
	{
		// Reads every profile row, marks the active one and shows the names as the "profileNames"
		// list, whose positions match profileRecords.
		parent.clearDisplay();
		//brief pause before showing the list
		try { Thread.sleep(500); }	catch (Exception re4) {}
		String activeProfile = currentState.loadCurrentProfileID();
		// With no active profile id, profile "1" is marked active.
		if(activeProfile == null) activeProfile = "1";
		//load the response messages
		String interactionMessage = getResponse(modeName +"/DisplayProfileList", 0);
		//connect to the database
		ProfileDatabase db = new ProfileDatabase(parent);
		// An empty selection with null args returns every row; later "profileNames" positions
		// index this refill.
		profileRecords = db.query("",null);
		//generate the text content
		ArrayList nameList = new ArrayList();
		Iterator it = profileRecords.iterator();
		while(it.hasNext())
		{
			String[] row = (String[]) it.next();
			// Record layout used here: field 0 is the id and field 1 is the display name.
			if(row[0].equals(activeProfile))
			{
				// For example, a row {"3","Work"} with active id "3" is shown as "Work (Active)",
				// the marker that listItemSelected later searches for.
				nameList.add(row[1]+" (Active)");
			}
			else
			{
				nameList.add(row[1]);
			}
		}
		//send the list to the display
		parent.displayResponse(interactionMessage, 0, 1);
		parent.displayList(nameList, 6, this, "profileNames");
		db.close();

	}

	/**
	 * Inserts the name with an empty command string. A failed insert is only logged, and the
	 * grammar is rebuilt either way.
	 */
	public void createProfile(String name)
	{
		ProfileDatabase db = new ProfileDatabase(parent);
		if(db.insertEntry(name,"",null) < 1) parent.logMessage("Failed to create Profiles record");
		// The grammar is regenerated so the new name can be spoken to start the profile.
		db.prepare();
		db.close();
		reloadGrammar();

	}
	/**
	 * Show all the commands of the active profile
	 */
	public void showProfileCommands()
	{
		parent.clearDisplay();
		//brief pause before showing the list
		try { Thread.sleep(1000); }	catch (Exception re4) {}
		//connect to db & get record
		ProfileDatabase db = new ProfileDatabase(parent);
		// Loads the row of the profile id held in settings; field 2 of that row holds the
		// commands.
		profileFields = db.getProfile(parent.settings.loadCurrentProfileID());
		// Field 2 holds the commands, each followed by "|". StringTokenizer skips empty tokens, so
		// "open|close|" lists just "open" and "close".
		StringTokenizer comTokens = new StringTokenizer(profileFields[2],"|");
		commandList = new ArrayList();
		// commandList layout: index 0 is this header, 1..n are commands, and the last entry is
		// "Add a new command". listItemSelected relies on those positions.
		commandList.add("Active Profile : "+parent.settings.getProfileName());
		while(comTokens.hasMoreTokens()) 
		{
			commandList.add(comTokens.nextToken());
		}
		//display
		commandList.add("Add a new command");
		String interactionMessage = getResponse(modeName +"/DisplayProfileList", 1);
		parent.displayResponse(interactionMessage, 0, 1);
		parent.displayList(commandList, 6, this, "profileCommands");
		db.close();
	}

	/**
	 * Delete a profile from the database
	 * @param pID
	 */
	public void deleteProfile(String pID)
	{
		// Deletes by id and logs a failure; the grammar is then rebuilt so the deleted name stops
		// matching.
		ProfileDatabase db = new ProfileDatabase(parent);
		if(db.deleteEntry(pID) < 1) parent.logMessage("Failed to delete Profile");
		db.prepare();
		db.close();
		reloadGrammar();

	}

	/**
	 * Rebuilds the profiles grammar from the template asset by inserting one alternative per
	 * stored profile, then loads it into the parser. The old generated grammar is dropped from
	 * ruleGrammars first so two copies never sit there; on the activity path profilesGrammar is
	 * never assigned, so that removal only acts on grammars loaded in the service.
	 */
	public void reloadGrammar()
	{
		//clean up as needed
		if(profilesGrammar!=null && ruleGrammars.indexOf(profilesGrammar)>=0) ruleGrammars.remove(profilesGrammar);

		//first get the contents of the database
		//the service connection wins when both are present
		ProfileDatabase db = null;
		if(parent != null)
		{
			db = new ProfileDatabase(parent);
		}
		if(service != null)
		{
			db = new ProfileDatabase(service.service);
		}

		// This list is the source of the pos indexes written into the grammar below.
		profileRecords = db.query("",null);
		db.prepare(); 
		db.close();
		// With no profile records, no profiles grammar is loaded, and the old one has already been
		// removed above.
		if(profileRecords.size() == 0) return;

		//load and modify the template file
		//holds the generated grammar code
		StringBuffer grammarCodeBuffer = new StringBuffer();
		try
		{
			AssetManager am = getAssets();
			//load the template file
			InputStream is = am.open(modeName +"/ProfilesTemplate.jsgf");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader (isr,1024);
			String nextLine = br.readLine();
			while(nextLine != null)
			{
				grammarCodeBuffer.append(nextLine);
				//restore the newline
				grammarCodeBuffer.append("\n");
				nextLine = br.readLine();
			}
		}
		catch (Exception e) 
		{
		}
		String grammarCodeString = grammarCodeBuffer.toString();
		// The template text is split 8 characters after the start of "( dummy": the 7 characters
		// of the marker plus one more, so the new alternatives follow it and the rest of the
		// template is copied after them unchanged.
		grammarCodeBuffer = new StringBuffer();

		//locate the insertion point
		int insertionPoint = grammarCodeString.indexOf("( dummy") + 8;
		//copy in the first block
		grammarCodeBuffer.append(grammarCodeString.substring(0,insertionPoint));
		//insert the new lines
		int count = 0;
		Iterator it = profileRecords.iterator();
		while(it.hasNext())
		{
			String[] fields = (String[]) it.next();
			// For records {"1","Home"} and {"2","Work"}, the text appended is " | ( home ) {
			// this.pos = "0"; } " and then the same with "work" and "1", each name passed through
			// cleanName first.
			grammarCodeBuffer.append(" | ( ");
			// Names are spoken form. "My.Profile" becomes "my dot profile" before escaping into
			// grammar text.
			grammarCodeBuffer.append(FormatUtils.cleanName(fields[1].replace(".", " dot ").toLowerCase()));
			// The pos tag is the record's index in profileRecords, and processParseResults uses it
			// to index profileRecords again. The grammar alternatives and that list must therefore
			// stay in the same order.
			grammarCodeBuffer.append(" ) { this.pos = \"" + Integer.toString(count) + "\"; } ");
			count++;
		}
		//copy in the rest of the template
		grammarCodeBuffer.append(grammarCodeString.substring(insertionPoint));
		grammarCodeString = grammarCodeBuffer.toString();
		if(!grammarCodeString.equals(""))
		{
			//instantiate the new grammar locally
			if(service != null) //running in service
			{
				try
				{
					// In the service the grammar is compiled here and tracked in ruleGrammars; in
					// the activity, installGrammar is handed the text instead.
					profilesGrammar = parser.loadGrammarText("Profiles.jsgf", grammarCodeString, this);
					ruleGrammars.add(profilesGrammar);
				}
				catch (Exception e) 
				{
					println("Failed to load grammar: Profiles.jsgf");
					service.logException(e);
					// A failed load leaves no profiles grammar, so the next reload has nothing to
					// remove.
					profilesGrammar=null;
				}
			}
			else //running in activity
			{
				parser.installGrammar("Profiles.jsgf", grammarCodeString, this,null);
			}
		}

	}

	/**
	 * Lists the available profiles without commands details
	 * 
	 */
	public void showProfiles()
	{
		// Uses the settings store's profile list, so positions in the "profiles" list index this
		// refill rather than a database query.
		profileRecords = currentState.getProfiles();
		//populate the list
		ArrayList nameList = new ArrayList();
		Iterator it = profileRecords.iterator();
		while(it.hasNext())
		{
			String[] fields = (String[]) it.next();
			nameList.add(fields[1]);
		}
		String interactionMessage = getResponse(modeName +"/"+ modeName, 5);
		parent.showResponse(interactionMessage, 0);
		parent.displayList(nameList, 6,this, "profiles");

	}

	/**
	 * Prompts for a new command to add to the active profile
	 * 
	 */
	public void promptNewCommand()
	{
		String interactionMessage = getResponse(modeName +"/"+ modeName, 6);
		// Activating and enabling the name rule under context "GetNewCommand" routes the next
		// utterance to the GetNewCommand branch of processParseResults; using modeIdentifier as
		// the timeout asks for a reprompt after silence.
		parser.setActiveRule(this, newProfileNameRuleName);
		parser.enableRule(this, newProfileNameRuleName, true);
		parser.setContext(this, "GetNewCommand");
		parent.showResponse(interactionMessage, modeIdentifier);
	}

	/**
	 * Saves profileFields[] back to the database
	 */
	public void saveProfileRecord()
	{
		// Writes all four fields of profileFields in one update, so any edit to field 2 must be
		// made before this call.
		ProfileDatabase db = new ProfileDatabase(parent);
		db.update(profileFields[0],profileFields[1],profileFields[2],profileFields[3]);
	}

	/*
	 * Handle dynamic list item selection and recognition results.
	 */
	@Override
	public void listItemSelected(String category, String selection,	int position) 
	{
		try
		{
			// A row picked from showProfiles becomes the current profile, and its commands are
			// shown at once.
			if(category.equals("profiles"))
			{
				String[] fields = (String[]) profileRecords.get(position);
				parent.settings.setCurrentProfile(fields[0],false);
				showProfileCommands();
			}
			else if(category.equals("profileNames"))
			{
				String listContent;
				String responseMessage;
				// Both branches below look up the same row, so profileRecords must still be the
				// list that showProfileList loaded.
				String[] fields = (String[]) profileRecords.get(position);
				//case of deleting an entry
				if(selection.equals("delete"))
				{
					//exempt case
					if(Integer.parseInt(fields[0])<=7)
					{
						// Profiles with id 7 or lower are never deleted here; only response 4 is
						// shown. A non-numeric id throws and reaches the catch at the end.
						listContent = getResponse(modeName +"/"+ modeName, 4);
						parent.showResponse(listContent, 0);
					}
					else
					{
						responseMessage = getResponse(modeName +"/"+ modeName, 0);
						// The "&profile" placeholder in the response is replaced with the record's
						// name.
						responseMessage = responseMessage.replace("&profile", fields[1]);
						// The message is built before the delete, while fields still holds the
						// record's name.
						deleteProfile(fields[0]);//this also reloads the grammar
						parent.showResponse(responseMessage, 10000);
					}
				}
				else //case of starting a Profile
				{
					// Starting a profile switches settings, then updates the on-screen markers
					// without touching the database.
					String profileID = fields[0];
					String profileName = fields[1];
					responseMessage = getResponse(modeName +"/StartProfile", 0);
					responseMessage = responseMessage.replace("&profilename", profileName);
					//connect to the parent environment
					if((parent != null) && !parent.settings.setCurrentProfile(profileID,true))
					{
						getResponse(modeName +"/StartProfile", 1);
					}
					//connect to the service environment
					if(service != null)
					{
						// The service keeps its own settings, so when it is attached its current
						// profile is switched as well.
						BackgroundService.settings.setCurrentProfile(profileID,false);
					}

					//now work with local interface to realign highlights
					// get the selected position and text
					int selectedPos = Integer.parseInt(selection);
					// In this branch the selection carries the list position as digits; a
					// non-numeric value throws into the catch below.
					String currentText = parent.getListItem(selectedPos);
					String replaceText = currentText;
					//alter the displayed text only, not the database
					if(!currentText.endsWith(" (Active)"))
					{
						replaceText += " (Active)";
						//look for the old active entry within 20 places of the selection
						int checkPos = selectedPos - 20;
						// The scan covers positions from 20 before to 19 after the selection and
						// unmarks the first " (Active)" it finds, skipping null items. Example:
						// selecting position 3 checks -17 through 22.
						while(checkPos < selectedPos + 20)
						{
							String checkText = parent.getListItem(checkPos);
							if((checkText != null) && checkText.endsWith(" (Active)"))
							{
								String saveText = checkText.replace(" (Active)","");
								parent.setListItem(checkPos, saveText);
								break;
							}
							checkPos++;
						}
					}
					parent.setListAlpha(0.5f);
					parent.setListItem(selectedPos, replaceText);
				}

			}
			else if(category.equals("profileCommands"))
			{
				// Position 0 is the "Active Profile" header. The clear and pause run on a separate
				// thread so the caller is not held for the sleep.
				if(position==0)
				{
					Thread pauseThread = new Thread(new Runnable()
					{
						public void run()
						{
							//clear the display and pause before listing the profiles
							parent.clearDisplay();
							try { Thread.sleep(500); }	catch (Exception re4) {}
							showProfiles();
						}
					});
					pauseThread.start();

				}
				else if(position==commandList.size()-1)
				{
					promptNewCommand();
				}
				else
				{
					// Commands are stored with a trailing "|", so removing "name|" drops the entry
					// from field 2.
					String stored = "|"+profileFields[2];
					String entry = "|"+((String)commandList.get(position))+"|";
					int at = stored.indexOf(entry);
					// Example: field 2 "open|close|" and command "close" give stored
					// "|open|close|", entry "|close|" and at 5. Joining "|open" with the final "|"
					// and dropping the leading bar leaves "open|". A command that is not found
					// leaves field 2 unchanged, but it is still saved.
					if(at>=0) profileFields[2]=(stored.substring(0,at)+stored.substring(at+entry.length()-1)).substring(1);
					saveProfileRecord();
					showProfileCommands();
				}
			}
			//special handling for dynamically loaded commands
			//and other list items
			String responseMessage;
			// Zero means no reprompt; the try-again paths set it to modeIdentifier so silence
			// triggers one.
			int inactionTimeout = 0;
			if(category.equals("GetNewProfileName"))
			{
				// The last entry is the try-again item appended before the list was shown.
				if(position == newNameList.size()-1) //try again case
				{
					//re-enable the name grammar for another try
					parser.setActiveRule(this, newProfileNameRuleName);
					parser.enableRule(this, newProfileNameRuleName, true);
					parser.setContext(this, category);
					responseMessage = getResponse(modeName +"/"+ modeName,2);
					inactionTimeout = modeIdentifier;
				}
				else
				{
					parent.dismissList(0);
					// The chosen candidate becomes the profile name as it stands.
					String newCName = (String)newNameList.get(position);
					// A recognized name may arrive as the text "null", which is handled like a
					// missing name.
					if(newCName==null || newCName.equals("null"))
					{
						responseMessage = getResponse(modeName +"/"+pendingAction, 4);
					}
					else
					{
						// createProfile also rebuilds the grammar, so the new name can be spoken
						// right away.
						createProfile(newCName);
						responseMessage = getResponse(modeName +"/"+pendingAction, 2);
					}	
					// Clearing pendingAction lets spoken profile names start profiles again.
					pendingAction = null;

					// Context and active rule are cleared so the next utterance matches the normal
					// grammars again.
					parser.setContext(this, null);
					parser.setActiveRule(this, null);
					inactionTimeout = 10000;
				}
				//single display point, for all case
				parent.showResponse(responseMessage, inactionTimeout);
			}
			//special handling for dynamically loaded commands
			//and other list items
			if(category.equals("GetNewCommand"))
			{
				String word = null;
				if(position == newNameList.size()-1) //try again case
				{
					//re-enable the name grammar for another try
					parser.setActiveRule(this, newProfileNameRuleName);
					parser.enableRule(this, newProfileNameRuleName, true);
					parser.setContext(this, category);
					responseMessage = getResponse(modeName +"/"+ modeName,10);
					inactionTimeout = modeIdentifier;
				}
				else
				{
					parser.setContext(this, null);
					parser.setActiveRule(this, null);
					// The word is lowercased before the hasCommand check and before it is stored.
					word=(String)newNameList.get(position);
					word = word.toLowerCase();
					//do we already have this command/button?
					if(parent.hasCommand(word))
					{
						// A word is added only when it already exists as a command: the word plus
						// "|" is appended to field 2, saved, and the refreshed command list is
						// shown. Any other word re-enables the name rule and asks again with
						// response 9.
						responseMessage = getResponse(modeName +"/"+ modeName, 8);
						parent.showResponse(responseMessage, inactionTimeout);
						String[] fields = profileFields;
						fields[2]=fields[2]+word+"|";
						saveProfileRecord();
						showProfileCommands();
						return;
					}
					//no, lets reprompt
					parser.setActiveRule(this, newProfileNameRuleName);
					parser.enableRule(this, newProfileNameRuleName, true);
					parser.setContext(this, category);
					responseMessage = getResponse(modeName +"/"+ modeName,9);
					inactionTimeout = 0;
				}
				parent.showResponse(responseMessage, inactionTimeout);
			}
		}
		catch(Exception e)
		{
			// Any exception in these branches, including failed number parsing, is reported
			// through the activity.
			parent.reportException(e);
		}

	}

	/*
	 * Handle this mode's grammar event responses.
	 */
	@Override
	public boolean processParseResults(String loggedHypothesis, Vector parses, boolean isException) 
	{
		//use this to disable inaction listening & reprompt 
		int inactionTimeout = modeIdentifier;
		// A timeout of -1 marks an exception. If no branch changes it, the method returns false
		// below.
		if(isException) inactionTimeout = -1;
		String hypothesis = "";//text to log after the parse loop
		String responseMessage = "I'm sorry can you say that again?";//use in case no parse is handled

		// Parses that fail checkRuleParse or match no branch are skipped; the first parse that
		// reaches a branch ends the loop with a break or return.
		Iterator it = parses.iterator();
		while(it.hasNext())
		{
			RuleParse parse = (RuleParse) it.next();
			//common routine to check validity of parse tree
			if(!checkRuleParse(parse)) continue;
			// The simple rule name tells the name-capture grammars apart, since their parses are
			// matched by grammar rather than by action.
			String grammarName = parse.getRuleName().getSimpleRuleName();
			String actionString = (String)parser.getTagValue("action",parse);
			String responseID = (String)parser.getTagValue("responseID", parse);

			//hack for mark/mock trouble
			loggedHypothesis=loggedHypothesis.replace("mock","mark");
			//get the cancel request tag out first, so that it don't get assigned to a command by mistake.
			String cancelString = (String)parser.getTagValue("cancel",parse);
			// Cancel is checked before any action, so a cancel phrase never becomes a name or
			// command; it clears the active rule and answers with response 3.
			if(cancelString.equals("cancel"))
			{
				responseMessage = getResponse(modeName +"/"+ modeName,3);
				parser.setActiveRule(this, null);
				inactionTimeout = 10000;
				break;
			}
			// While a registration is pending, a spoken profile name is not treated as a request
			// to start that profile.
			if(actionString.equals("StartProfile") && pendingAction==null)
			{
				// The response stays empty unless ProfileAnnouncements is "On", so a quiet start
				// shows nothing at the end.
				responseMessage = "";
				pendingAction = null;
				String profileName = (String)parser.getTagValue("profilename",parse);
				String posString = (String)parser.getTagValue("pos",parse);
				//announce the profile or not
				String shortStart = currentState.getSetting("ProfileAnnouncements");
				if(shortStart!=null && shortStart.equals("On"))
				{
					//get any response message
					responseMessage = getResponse(modeName +"/"+ responseID, 0);
				}
				// subValues fills values from this parse's tags into the message.
				responseMessage = subValues(responseMessage, parse);
				//reload the profile records if they are missing
				if(profileRecords==null || profileRecords.size()==0)
				{
					profileRecords = currentState.getProfiles();
				}
				// posString is the index the generated grammar gave this name, so profileRecords
				// must list profiles in the order the grammar was built from.
				String[] record = (String[])profileRecords.get(Integer.parseInt(posString));
				String id = record[0];
				
				//connect to the parent
				if(parent != null)
				{
					// A failed switch replaces the announcement with response 1; only a successful
					// switch is written to history.
					if(!parent.settings.setCurrentProfile(id,true))
					{
						responseMessage = getResponse(modeName +"/"+ responseID, 1);
					}
					else
					{
						logHistory("activate profile " + profileName, loggedHypothesis);
					}
				}
				//connect to the service environment
				if(service != null)
				{
					BackgroundService.settings.setCurrentProfile(id,true);
				}
				// Setting hypothesis makes the recognized text show after the loop.
				hypothesis = loggedHypothesis;
				inactionTimeout = 0;
				break;
			}
			else if(actionString.equals("RequestRegisterProfile"))
			{
				// Registration is refused only when UseProfiles is exactly "No"; a missing setting
				// allows it.
				String profilesEnabledFlag = currentState.getSetting("UseProfiles");
				if(profilesEnabledFlag!=null && profilesEnabledFlag.equals("No"))
				{
					responseMessage = getResponse(modeName +"/"+ modeName, 11);
					inactionTimeout = 10000;
					break;
				}
				// From here pendingAction blocks StartProfile and gates the GetNewProfileName
				// branch until a name is chosen in listItemSelected. The name rule is enabled
				// under context "GetNewProfileName" so the next utterance is heard as a name.
				pendingAction = actionString;
				inactionTimeout = modeIdentifier;
				responseMessage = getResponse(modeName +"/"+ pendingAction, 1);
				parser.enableRule(this, newProfileNameRuleName, true);
				parser.setContext(this, "GetNewProfileName");
				if(parent != null) parent.showHypothesis(loggedHypothesis,1);
				if(parent != null) parent.showResponse(responseMessage, inactionTimeout);
				//return directly so that the grammars are not reset
				return true;
			}
			else if(grammarName.equals("GetNewProfileName") && pendingAction!=null && pendingAction.equals("RequestRegisterProfile"))
			{
				// When cleanResults returns null, the raw recognizer results are used as the list
				// instead.
				newNameList=FormatUtils.cleanResults(parent.lastResults);
				// Reached only on the utterance after a registration request, when the name
				// grammar matched; the user then confirms a candidate in listItemSelected.
				responseMessage = getResponse(modeName +"/"+ modeName,1);
				parser.setActiveRule(this, null);
				inactionTimeout = 0;

				parent.showResponse(responseMessage, inactionTimeout);
				if(newNameList==null)
				{
					newNameList=parent.lastResults;
				}
				//flag control of try again
				parent.tryAgainPending = true;
				addTryAgainMsg(newNameList);
				parent.displayList(newNameList, 6,this, grammarName);
				// The message was already shown above, so it is cleared to stop it being sent
				// again at the end.
				responseMessage="";
				break;
			}
			else if(actionString.equals("DisplayProfileList"))
			{
				String profilesEnabledFlag = currentState.getSetting("UseProfiles");
				if(profilesEnabledFlag!=null && profilesEnabledFlag.equals("No"))
				{
					responseMessage = getResponse(modeName +"/"+ modeName, 11);
					inactionTimeout = 10000;
					break;
				}
				String profileDisplay = (String)parser.getTagValue("displayCommands",parse);
				// An empty displayCommands tag means "list profiles"; any value lists the active
				// profile's commands.
				if(profileDisplay.equals(""))
				{
					parent.showHypothesis(loggedHypothesis,1);
					showProfileList();
				}
				else
				{
					parent.showHypothesis(loggedHypothesis,1);
					showProfileCommands();
				}

				inactionTimeout = 0;
				responseMessage = "";
				break;
			}
			
			else if(grammarName.equals("GetNewCommand"))
			{
				// Reached after promptNewCommand. A spoken "cancel" ends with response 3;
				// otherwise the raw recognizer results are offered as choices, without the
				// cleaning applied to profile names.
				String newCName = (String)parser.getTagValue("newCommand",parse);
				//check for Cancel branch
				if(newCName.equals("cancel"))
				{
					responseMessage = getResponse(modeName +"/"+ modeName,3);
					inactionTimeout = 0;
					break;
				}
				else
				{
					newNameList=parent.lastResults;
					responseMessage = getResponse(modeName +"/"+ modeName,7);
					parser.setActiveRule(this, null);
					inactionTimeout = 0;

					parent.showResponse(responseMessage, inactionTimeout);
					if(newNameList==null)
					{
						newNameList=parent.lastResults;
					}
					//flag control of try again
					parent.tryAgainPending = true;
					addTryAgainMsg(newNameList);
					parent.displayList(newNameList, 6,this, grammarName);
					responseMessage="";
					break;
				}
			}
		}
		// Grammars and context are reset only when attached to the activity.
		if(parent != null) 
		{
			//reset grammar first
			resetGrammars();
			// Together with the grammar reset just above, this ends any name prompt; only the
			// registration branch returns before this point, which keeps its name rule on.
			parser.setContext(this, null);
		}
		// Only an exception that no branch handled returns false, because every handling branch
		// replaces the -1.
		if(isException && inactionTimeout == -1)
		{
			return false;
		}
		//log the hypothesis, if any
		if(!hypothesis.equals("") && parent != null)
		{
			parent.showHypothesis(loggedHypothesis,1);
		}

		//send out the response message, if any 
		if(!responseMessage.equals("")) 
		{
			// The same message is shown in the activity and spoken by the service, whichever of
			// them is attached.
			if(parent != null) parent.showResponse(responseMessage, inactionTimeout);
			if(service != null) service.service.speakWithListener(responseMessage,0,this);
		}
		//report that we were able to recognize this
		return true;
	}

	@Override
	public void resetGrammarsRemote() 
	{
		super.resetGrammarsRemote();
		// Resetting grammars keeps the name grammar off until the next prompt enables it.
		newProfileNameGrammar.setEnabled(false);
	}

}

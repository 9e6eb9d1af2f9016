/*
 * Voice-driven setup dialog that captures the user's first and last name. processParseResults
 * handles an utterance for whichever name rule the parser expects: a clear first name makes
 * getsetuplastname the next expected rule, and a last name saves both names to currentState and
 * frees the parser. When the name is ambiguous or came from the wildcard, a selection list is
 * shown whose final entry is treated as a retry, and listItemSelected completes the same step from
 * the chosen index. On a first run, finishing speaks a welcome, marks the parent configured,
 * resumes listening and starts a SetupMode$ thread that later shows the initial suggestion list.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class SetupMode extends VoiceRecognitionHandler {
	/**
	 * Kept across utterances: set by the first-name step and read when a later step writes both
	 * names to currentState.
	 */
	private String firstName = "";
	private String lastName = "";
	/**
	 * Set by processParseResults when no usable first name is stored; cleared by the step that
	 * completes setup, so later completions take the plain response instead of the welcome.
	 */
	private boolean firstRun = false;
	
	/**
	 * Key passed to parser.acquire and parser.reserve; the code reserves with it while a name step
	 * is pending and with null once the step ends.
	 */
	private static String setupClassName = "com.mellano.Setup";
	/**
	 * Candidate names for the list currently on screen; listItemSelected indexes into it.
	 */
	private ArrayList choices;
	/**
	 * Spoken instead of "Say again" when the retry entry is picked; set per name step and cleared
	 * when a step completes.
	 */
	private String retryPrompt;
    /**
     * Only loaded by the ContextHolder constructor; null when the ActivityMain constructor is
     * used.
     */
    RuleGrammar setupGrammar;
    
	/**
	 * Registers with the grammar loader rather than loading the grammar itself, so setupGrammar
	 * stays null and resetGrammarsRemote skips it.
	 */
	public SetupMode(ActivityMain parent_, GrammarLoader grammarLoader_) {
        super(parent_, grammarLoader_);
        modeIdentifier = 10002;
        modeName = "Setup";
        grammarLoader_.register(this);
	}
	
	/**
	 * Loads "Setup/Setup.jsgf" disabled and adds it to ruleGrammars; a load failure is only logged
	 * and leaves setupGrammar null.
	 */
	public SetupMode(ContextHolder parent_, GrammarLoader grammarLoader_)
	{
		super(parent_, grammarLoader_);
		
		modeIdentifier = 10002;
		modeName = "Setup";
		
		try {
			setupGrammar = grammarLoader_.loadGrammar((modeName+"/"+modeName+".jsgf"), this);
			setupGrammar.setEnabled(false);
			ruleGrammars.add(setupGrammar);

		} catch (Exception mediaException) {
			parent_.logMessage("Failed to load grammar: "+modeName+".jsgf");
			parent_.logException(mediaException);
		}
	}
	
	/**
	 * Blocks the calling thread, polling once a second, until acquire and then reserve both
	 * succeed for setupClassName; there is no timeout, so it never returns while either call keeps
	 * failing.
	 */
	public void awaitParser()
	{
		// wait for parser to be granted
		while (!parser.acquire(this, setupClassName, true))
		{
			// An interrupt is swallowed and polling simply continues.
			try {
				Thread.sleep(1000L);
			}
			catch (Exception ex)
			{
			}
		}
		// wait for parser to be ready
		while (!parser.reserve(this, setupClassName))
		{
			try {
				Thread.sleep(1000L);
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Completes a name step from a list pick, using the list's tag as source because
	 * processParseResults clears the expected rule after showing the list. "InitialItems" picks
	 * come from the intro thread's suggestion list.
	 */
	@Override
	public void listItemSelected(String source, String spokenname_, int selindex) 
	{
		String rtnSpeak = "";
		int iPromptCode = 10000;
		if (source.startsWith("get")) 
		{		
			// The final entry is the retry item; with 4 choices, index 3 re-prompts for the same
			// name.
			if ((selindex == choices.size()-1)) 
			{
				rtnSpeak = "Say again";
				if (this.retryPrompt!=null) rtnSpeak = this.retryPrompt;
				// Re-reserve and restore the rule named by the tag so the next utterance is parsed
				// for this step again.
				parser.reserve(this, setupClassName);
				parser.setExpectedRule(this, source);
				iPromptCode = modeIdentifier;
			}
			else if (selindex < choices.size())
			{
				if (source.equals("getsetupfirstname"))
				{
					this.firstName = (String) choices.get(selindex);
					
					// On a first run, picking a first name ends setup without asking for a last
					// name, which is stored empty below.
					if (firstRun)
					{
						firstRun = false;
						String singleword = modeName+"/InitialWelcome";
						rtnSpeak = getResponse(singleword, -2);
						rtnSpeak = rtnSpeak.replace("&contactname", firstName);
						parent.respond(rtnSpeak, 0);
						
						parent.setConfigured(true);
						parent.settings.setSMSMessages("SpeakSoftlyPrompt");
						parent.settings.setSMSMessagesGoogle("SpeakSoftlyPrompt");
						
						parent.resumeListening();
						
						parent.setPendingRule(this, source);
				        // The mode passes itself as listener, so picks from the intro list return
				        // here with source "InitialItems".
				        new Thread(new SetupMode$2(this, this)).start();
				        // The welcome was already spoken above, so emptying rtnSpeak stops a
				        // second response at the end.
				        rtnSpeak = "";
					}
					else
					{
						rtnSpeak = getResponse(modeName+"/"+modeName, 2);
					}
					
					// A first name picked from the list always resets the last name to empty.
					lastName = "";
					
					currentState.setFirstName(firstName);
					currentState.setLastName(lastName);
					currentState.noOp();
					
					// The expected rule and reservation are cleared before release so later
					// utterances are not routed back into this step.
					parser.setExpectedRule(this, null);
					parser.reserve(this, null);
					// free parser to allow completion of last command
					parser.release();
					retryPrompt=null;
				}
				else if (source.equals("getsetuplastname"))
				{
					if (firstRun)
					{
						firstRun = false;
						String singleword = modeName+"/InitialWelcome";
						rtnSpeak = getResponse(singleword, -2);
						rtnSpeak = rtnSpeak.replace("&contactname", firstName);
						parent.respond(rtnSpeak, 0);
						
						parent.setConfigured(true);
						parent.settings.setSMSMessages("SpeakSoftlyPrompt");
						parent.settings.setSMSMessagesGoogle("SpeakSoftlyPrompt");
						parent.resumeListening();
						
						parent.setPendingRule(this, "getsetuplastname");
				        new Thread(new SetupMode$3(this, this)).start();
				        rtnSpeak = "";
					}
					else
					{
						rtnSpeak = getResponse(modeName+"/"+modeName, 2);
						iPromptCode = 10000;
					}
					
					// Only the last name comes from this pick; firstName keeps the value chosen in
					// the earlier step.
					lastName = (String) choices.get(selindex);
					
					currentState.setFirstName(firstName);
					currentState.setLastName(lastName);
					currentState.noOp();
					
					parser.setExpectedRule(this, null);
					parser.reserve(this, null);
					// free parser to allow completion of last command
					parser.release();
					retryPrompt=null;
				}
			}
		}
		else if (source.equals("InitialItems"))
		{
			// spokenname_ is read as a slot number, its suggestion is shown as a one-item list
			// with <i> tags stripped, and a non-numeric value or any other failure is ignored.
			try {
				int slot = Integer.parseInt(spokenname_);
				String cscontactname = parent.getSuggestion(slot);
				cscontactname = cscontactname.replace("<i>","").replace("</i>", "");
				ArrayList rtnList = new ArrayList();
				rtnList.add(cscontactname);
				parent.showItems(rtnList, 10000);
			} catch(Exception loadparam)
			{}
		}

		// Spoken only when non-empty, with the prompt code chosen above.
		if (!rtnSpeak.equals("")) parent.respond(rtnSpeak, iPromptCode);
	}

	/**
	 * Returns false when no rule is expected or when silent mode leaves nothing handled; otherwise
	 * handles the first accepted parse for a name step and returns true.
	 */
	@Override
	public boolean processParseResults(String hypText_, Vector resultsList, boolean silentMode_)
	{
		String rtnList = "";
		// Spoken when no parse is handled and silent mode is off.
		String rtnSpeak = "I'm sorry can you say that again?";
		int iPromptCode = modeIdentifier;
		if (silentMode_) iPromptCode = -1;
		expectedRuleName = parser.getExpectedRule(this);
		String nextexpectedRuleName = null;
		
		if (expectedRuleName != null)
		{
			// no user name stored yet, treat this as the first run
			if (currentState.loadFirstName()==null || currentState.loadFirstName().equals("") || currentState.loadFirstName().equals("friend"))
			{
				firstRun=true;
			}
			
			for (Iterator it = resultsList.iterator(); it.hasNext(); ) {				
				RuleParse parse = (RuleParse) it.next();
				if (checkRuleParse(parse))
				{
					rtnList = hypText_;
					String tag = parse.getRuleName().getSimpleRuleName();
					
					boolean fragFound = false;
					String type = "this item";
					
					if (expectedRuleName.equals("getsetupfirstname"))
					{
						fragFound = true;
						choices = FormatUtils.toWordChoices(parent.recognitionList);
						type = "your first name";
						// The last-name step sets no retry prompt here; it reuses the one set when
						// the first name was accepted.
						retryPrompt = getResponse(modeName+"/"+modeName, 3);
					}
					
					if (expectedRuleName.equals("getsetuplastname"))
					{
						fragFound = true;
						choices = FormatUtils.toWordChoices(parent.recognitionList);
						type = "your last name";
					}
					
					if (fragFound)
					{
						rtnSpeak = getResponse(modeName+"/"+modeName, 0);
						rtnSpeak = rtnSpeak.replace("&type", type);
						
						// The tagged name part; compared below with the full hypothesis to tell a
						// wildcard capture from a name inside a phrase.
						String spokenname = (String) parser.getTagValue("spokenname", parse);
						// wildcard name was picked up, generate list for selection
						if (spokenname.equals(rtnList) && (!expectedRuleName.equals("getsetuplastname") || !spokenname.equals("skip"))) {
							parser.reserve(this, null);
							if (!rtnList.equals("")) parent.showRecognizedText(rtnList, 1);
							if (!rtnSpeak.equals("")) parent.respond(rtnSpeak, 0);
							rtnList = "";
							rtnSpeak = "";
							// Falls back to the raw recognition list if no word choices were
							// built.
							if (choices == null) choices = parent.recognitionList;
							
							parent.listPending = true;
							addTryAgainMsg(choices);
							parent.showList(choices, 6, this, tag);
							// Code 0 together with the emptied strings means nothing more is
							// spoken after the break; the expected rule is then cleared below.
							iPromptCode = 0;
							break;
						}
						
						// Each entry is a String array whose element 1 becomes a list choice.
						ArrayList suggestionsList = getOtherMatches(hypText_, spokenname, parent.recognitionList);
						
						// if list size greater than 1, return to select matching item
						if ((!expectedRuleName.equals("getsetuplastname") || !spokenname.equals("skip")) && suggestionsList.size() > 1)
						{
							choices = new ArrayList();
							for (String[] cur : (ArrayList<String[]>) suggestionsList)
							{
								choices.add(cur[1]);
					        }
							parent.showRecognizedText(rtnList, 1);
							parent.respond(rtnSpeak, 0);
							rtnList = "";
							rtnSpeak = "";
							iPromptCode = 0;
							
							addTryAgainMsg(choices);
							parent.showList(choices, 6, this, tag);
							break;
						}
						
						// A clear first name is accepted directly; the parser stays reserved, and
						// getsetuplastname becomes the expected rule after the loop.
						if (expectedRuleName.equals("getsetupfirstname"))
						{
							firstName = spokenname;
							rtnSpeak = getResponse(modeName+"/"+modeName, 1);
							rtnSpeak = rtnSpeak.replace("&contactname", firstName);
							parser.reserve(this, setupClassName);
							nextexpectedRuleName = "getsetuplastname";
							
							retryPrompt = getResponse(modeName+"/"+modeName, 4);
							iPromptCode = modeIdentifier;
						}
						else if (expectedRuleName.equals("getsetuplastname"))
						{
							// The first-run path saves the names and frees the parser itself, then
							// returns early, skipping the rule reset and final responses below.
							if (firstRun)
							{
								firstRun = false;
								String singleword = modeName+"/InitialWelcome";
								rtnSpeak = getResponse(singleword, -2);
								rtnSpeak = rtnSpeak.replace("&contactname", firstName);
								parent.respond(rtnSpeak, 0);
								
								parent.setConfigured(true);
								parent.settings.setSMSMessages("SpeakSoftlyPrompt");
								parent.settings.setSMSMessagesGoogle("SpeakSoftlyPrompt");
								parent.resumeListening();
								
						        new Thread(new SetupMode$1(this, this)).start();
								
								currentState.setFirstName(firstName);
								// A spoken "skip" is stored as "Unknown".
								currentState.setLastName(spokenname.equals("skip") ? "Unknown" : spokenname);
								currentState.noOp();
								
								parser.setExpectedRule(this, null);
								parser.reserve(this, null);
								// free parser to allow completion of last command
								parser.release();
								
								retryPrompt = null;
								return true;
							}
							else
							{
								rtnSpeak = getResponse(modeName+"/"+modeName, 2);
								iPromptCode = 10000;
							}
							if (spokenname.equals("skip")) spokenname = "Unknown";
							lastName = spokenname;
							
							currentState.setFirstName(firstName);
							currentState.setLastName(lastName);
							currentState.noOp();
							
							parser.setExpectedRule(this, null);
							parser.reserve(this, null);
							// free parser to allow completion of last command
							parser.release();
							
							retryPrompt = null;
						}
						
						// Only the first accepted parse for a name step is handled.
						break;
					}
				}
			}
			// nextexpectedRuleName is non-null only after a directly accepted first name; every
			// other outcome clears the expected rule and the reservation.
			parser.setExpectedRule(this, nextexpectedRuleName);
			if (nextexpectedRuleName == null) parser.reserve(this, null);
		}
		else
		{
			return false;
		}
		
		// Silent mode with nothing handled returns false without speaking, although the expected
		// rule was already cleared above.
		if (silentMode_ && iPromptCode == -1)
		{
			return false;
		}
		if (!rtnList.equals("")) parent.showRecognizedText(rtnList, 1);
		if (!rtnSpeak.equals("")) parent.respond(rtnSpeak, iPromptCode);

		return true;
	}
	
	/**
	 * After the base reset, the setup grammar is disabled again when it was loaded.
	 */
	@Override
	public void resetGrammarsRemote() {
	    super.resetGrammarsRemote();
	    if (setupGrammar != null) setupGrammar.setEnabled(false);
	}
}

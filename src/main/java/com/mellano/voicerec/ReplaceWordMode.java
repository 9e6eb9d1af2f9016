/*
 * Lets the user register pairs in which a recognized word is replaced by another text, list the
 * stored pairs and delete one. A registration takes two rounds: processParseResults shows
 * candidate words for each utterance heard by the name grammar, and listItemSelected records the
 * chosen word, using pendingWord to tell the word to replace from its replacement. For example,
 * after the register phrase the user says "teh" and picks it, so pendingWord becomes "teh"; then
 * the user says "the" and picks it, which stores the pair and clears pendingWord. Each successful
 * change reloads the activity's replacement cache.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class ReplaceWordMode extends VoiceRecognitionHandler
{
	//rule record list for re-use, such as at dialog answer time
	ArrayList replaceWordRecords;
	/**
	 * Rule that hears the words; the register request activates it, and cancel or the second
	 * choice deactivates it.
	 */
	static private String newReplaceWordRuleName = "com.mellano.GetNewReplaceWordName";
	/**
	 * Null while the word to replace is awaited; it holds that word while the replacement is
	 * awaited.
	 */
	private String pendingWord;
	/**
	 * Candidates shown after a name utterance; addTryAgainMsg appends a try-again entry as the
	 * last item.
	 */
	private ArrayList newWordList;
	RuleGrammar replaceWordNameGrammar;


	/**
	 * The activity-side constructor only registers with the loader; the service-side one below
	 * loads the grammars.
	 */
	public ReplaceWordMode(ActivityMain parent, GrammarLoader gl)
	{
		super(parent, gl);
		modeIdentifier = 10023;
		modeName = "ReplaceWord";
		gl.register(this);
	}

	public ReplaceWordMode(ContextHolder holder, GrammarLoader gl)
	{
		super(holder, gl);
		modeIdentifier = 10023;
		modeName = "ReplaceWord";
		try
		{
			RuleGrammar ruleGrammar = gl.loadGrammar(modeName +"/RegisterNewReplaceWord.jsgf", this);
			ruleGrammar.setKeywords(new String[]{"replacement"});
			ruleGrammars.add(ruleGrammar);
			replaceWordNameGrammar = gl.loadGrammar(modeName +"/"+ "GetNewReplaceWordName.jsgf", this);
			// Kept off until the register request activates its rule.
			replaceWordNameGrammar.setEnabled(false);
			ruleGrammars.add(replaceWordNameGrammar);
		}
		catch (Exception e) 
		{
			holder.logMessage("Failed to load grammar: "+modeName+".jsgf");
			holder.logException(e);
		}
	}

	/**
	 * Delete a replacement word from the database
	 * @param replaceID
	 */
	public void deleteReplaceWord(String replaceID)
	{
		ReplaceWordDatabase db = new ReplaceWordDatabase(parent);
		// The cache is reloaded only when the delete removed at least one row; a failure is only
		// logged.
		if(db.deleteWord(replaceID) < 1) parent.logMessage("Failed to delete ReplaceWord");
		else parent.replaceWordCache.reloadWords();
		db.onOpen();
		db.close();
	}

	/**
	 * Create a new replacement word in the database
	 * @param commandWord
	 * @param wordText
	 */
	public void createReplaceWord(String commandWord, String wordText)
	{
		ReplaceWordDatabase db = new ReplaceWordDatabase(parent);
		if(db.insertWord(commandWord,wordText,null) < 1) 
		{
			parent.logMessage("Failed to create ReplaceWord record");
		}
		//reload the suggestions
		else parent.replaceWordCache.reloadWords();
		db.onOpen();
		db.close();
	}

	/**
	 *  Handle dynamic list item selection and recognition results.
	 */
	@Override
	public void listItemSelected(String category, String selection,	int position) 
	{
		String responseMessage;
		int inactionTimeout= 0;
		// Positions index replaceWordRecords as loaded by the DisplayReplaceWordList branch, and
		// only a "delete" selection acts.
		if(category.equals("replaceWordNames"))
		{
			//index directly into list to pick up data fields
			String[] fields = (String[]) replaceWordRecords.get(position);
			//case of deleting an entry
			if(selection.equals("delete"))
			{
				responseMessage = getResponse(modeName +"/"+ modeName, 0);
				responseMessage = responseMessage.replace("&replaceWord", fields[1]);
				deleteReplaceWord(fields[0]);
				parent.showResponse(responseMessage, 10000);
			}
		}

		if(category.equals("GetNewReplaceWordName"))
		{
			if(position == newWordList.size()-1) //try again case
			{
				//re-enable the name grammar for another try
				parser.setActiveRule(this, newReplaceWordRuleName);
				parser.setContext(this, category);
				//use pendingWord here as flag to alternate
				if(pendingWord == null)
				{
					// Response 2 asks again for the word to replace; response 4, below, asks again
					// for its replacement.
					responseMessage = getResponse(modeName +"/"+ modeName,2);
				}
				else
				{
					responseMessage = getResponse(modeName +"/"+ modeName,4);
				}
				inactionTimeout = modeIdentifier;
			}
			else
			{
				parent.dismissList(0);
				String newWName = (String)newWordList.get(position);
				if(pendingWord == null)
				{
					// The first chosen word is held, and the name rule stays active to hear the
					// replacement.
					pendingWord = newWName;
					parser.setActiveRule(this, newReplaceWordRuleName);
					parser.setContext(this, category);
					responseMessage = getResponse(modeName +"/"+ "RequestRegisterReplaceWord", 1);
					inactionTimeout = 10000;
				}
				else
				{
					// pendingWord is the word being replaced and newWName its replacement;
					// pendingWord is cleared afterwards to restart the cycle.
					createReplaceWord(pendingWord, newWName);
					responseMessage = getResponse(modeName +"/"+ "RequestRegisterReplaceWord", 2);
					parser.setContext(this, null);
					parser.setActiveRule(this, null);
					pendingWord = null;
					inactionTimeout = 10000;
				}
			}
			//single display point, for all case
			parent.showResponse(responseMessage, inactionTimeout);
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
		// -1 marks an exception; if no branch replaces it, the method returns false.
		if(isException) inactionTimeout = -1;
		String hypothesis = "";//text to log after the parse loop
		String responseMessage = "I'm sorry can you say that again?";//use in case no parse is handled
		// Only the register request keeps a dialog context. Every other outcome clears the context
		// and the active rule after the loop.
		String nextContext = null;//dialog context to keep after the parse loop
		Iterator it = parses.iterator();
		while(it.hasNext())
		{
			RuleParse parse = (RuleParse) it.next();
			//common routine to check validity of parse tree
			if(!checkRuleParse(parse)) continue;
			String grammarName = parse.getRuleName().getSimpleRuleName();
			String actionString = (String)parser.getTagValue("action",parse);
			String responseID = (String)parser.getTagValue("responseID",parse);
			// Starts a registration: it activates the name rule and keeps the
			// "GetNewReplaceWordName" context for the next utterance.
			if(actionString.equals("RequestRegisterReplaceWord"))
			{
				responseMessage = getResponse(modeName +"/"+ actionString, 0);
				parser.setActiveRule(this, newReplaceWordRuleName);
				nextContext = "GetNewReplaceWordName";
				// A new registration always starts by asking for the word to replace.
				pendingWord = null;
				inactionTimeout = modeIdentifier;
				hypothesis = loggedHypothesis;
				break;
			}
			else if(grammarName.equals("GetNewReplaceWordName"))
			{
				// Each word heard during registration is offered as candidates rather than stored,
				// so the user confirms it in listItemSelected.
				String newCName = (String)parser.getTagValue("newReplaceWordName",parse);
				if(newCName.equals("cancel"))
				{
					responseMessage = getResponse(modeName +"/"+ "RequestRegisterReplaceWord",3);
					// Cancel resets the grammars and forgets any half-entered pair.
					resetGrammars();
					pendingWord = null;
					inactionTimeout = 10000;
					break;
				}
				// If cleaning yields null, the raw results below are shown instead.
				newWordList=FormatUtils.cleanResults(parent.lastResults);
				//use pendingWord here as flag to alternate
				if(pendingWord == null)
				{
					// Response 1 confirms the word to replace; response 3 confirms the
					// replacement.
					responseMessage = getResponse(modeName +"/"+ modeName, 1);
				}
				else
				{
					responseMessage = getResponse(modeName +"/"+ modeName, 3);
				}
				parser.setActiveRule(this, null);
				inactionTimeout = 0;
				parent.showResponse(responseMessage, inactionTimeout);
				if(newWordList==null)
				{
					newWordList=parent.lastResults;
				}
				//flag control of try again
				parent.tryAgainPending = true;
				addTryAgainMsg(newWordList);
				parent.displayList(newWordList, 6,this, grammarName);
				responseMessage="";
				break;
			}
			else if(actionString.equals("DisplayReplaceWordList"))
			{
				responseMessage = getResponse(modeName +"/"+ responseID, 0);
				inactionTimeout = 0;
				//special handling for dynamically loaded commands and other list items
				ReplaceWordDatabase db = new ReplaceWordDatabase(parent);
				// An empty selection with null args reads every pair; the positions of the list
				// shown below index this list.
				replaceWordRecords = db.queryWords("",null);
				//populate the list
				ArrayList nameList = new ArrayList();
				Iterator rit = replaceWordRecords.iterator();
				while(rit.hasNext())
				{
					String[] rfields = (String[]) rit.next();
					// Field 1 is the spoken word and field 2 the text that replaces it.
					nameList.add(rfields[1]+" is replaced by "+rfields[2]);
				}
				// An empty table gets its own response instead of an empty list.
				if(nameList.size() == 0)
				{
					responseMessage = getResponse(modeName +"/"+ responseID, 1);
				}
				parent.showHypothesis(loggedHypothesis,1);

				parent.displayResponse(responseMessage, 0, 1);
				parent.displayList(nameList, 6,this, "replaceWordNames");
				db.close();
				responseMessage = "";
				break;
			}
		}
		//set the dialog context for the next utterance
		parser.setContext(this, nextContext);
		if(nextContext == null) parser.setActiveRule(this, null);
		// Only an exception that no branch handled returns false; the context has already been
		// cleared above.
		if(isException && inactionTimeout == -1)
		{
			return false;
		}
		//log the hypothesis, if any
		if(!hypothesis.equals("")) parent.showHypothesis(loggedHypothesis,1);
		//send out the response message, if any 
		if(!responseMessage.equals("")) parent.showResponse(responseMessage, inactionTimeout);
		//report that we were able to recognize this
		return true;
	}
	@Override
	public void resetGrammarsRemote() 
	{
		super.resetGrammarsRemote();
		// The name grammar is only turned on by the register prompt, so it is switched off again
		// after a reset.
		replaceWordNameGrammar.setEnabled(false);
	}
}

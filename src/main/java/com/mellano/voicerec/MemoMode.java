/*
 * Runs a voice-driven memo mode. A keyword grammar starts the mode, and a details grammar collects
 * sentences one at a time. Recognition parses can cancel the mode, collect a sentence, undo the
 * last one, or show alternatives or wildcard matches in an on-screen list. The collected sentences
 * are then joined and saved as one memo through the parent's memo database. The
 * selectedDescriptions, descriptions and matchValues fields carry state between
 * processParseResults and listItemSelected. A list is filled before it is shown, and the list's
 * selection handler reads it back by index. A CreateMemoEntry action creates a fresh
 * selectedDescriptions, so it must come before any parse that reads it.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class MemoMode extends VoiceRecognitionHandler
{
  private String category;
  /**
   * descriptions holds the texts of the list currently on screen, and listItemSelected treats its
   * last index as the try-again choice. matchValues runs parallel to it for wildcard lists, so
   * index i of one maps to index i of the other.
   */
  private ArrayList<String> descriptions, matchValues;
  /**
   * Sentences collected for the memo, in spoken order. They are joined by
   * FormatUtils.joinSentences when the memo is saved.
   */
  private ArrayList<String> selectedDescriptions;
  /**
   * The details grammar is kept in a field so resetGrammarsRemote can disable it again.
   */
  RuleGrammar detailsGrammar;
  /**
   * Passed to setActiveGrammar to switch recognition over to the details grammar.
   */
  private static String memoDetailsClass = "com.mellano.MemoDetails";

  /**
   * This constructor loads no grammar itself; it only registers with the loader.
   */
  public MemoMode(ActivityMain parent, GrammarLoader grammarLoader)
  {
    super(parent, grammarLoader);
    modeIdentifier = 10014;
    modeName = "Memo";
    grammarLoader.register(this);
  }

  /**
   * Loads Memo/Memo.jsgf and Memo/MemoDetails.jsgf. A failure is logged rather than thrown, so
   * ruleGrammars may end up partly filled and detailsGrammar may stay null.
   */
  public MemoMode(ContextHolder parent, GrammarLoader grammarLoader)
  {
    super(parent, grammarLoader);
    modeIdentifier = 10014;
    modeName = "Memo";
    try
    {
      RuleGrammar rg;
      rg = grammarLoader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
      rg.setKeywords(new String[]{"memo", "note"});
      ruleGrammars.add(rg);
      detailsGrammar = grammarLoader.loadGrammar(modeName + "/" + "MemoDetails" + ".jsgf", this);
      // Starts disabled so only the keyword grammar listens until a memo is begun.
      detailsGrammar.setEnabled(false);
      ruleGrammars.add(detailsGrammar);
    }
    catch(Exception e)
    {
      parent.logMessage("Failed to load grammar: " + modeName + ".jsgf");
      parent.logException(e);
    }
  }

  @Override
  public boolean processParseResults(String resultKey, Vector parses, boolean alreadyProcessedOnce)
  {
    String action, responseID, cancel, speak = "I'm sorry can you say that again?", newRule = null, triggerRule;
    // cmode is the mode handed to speak. It is -1 only on a second pass, so a pass in which
    // nothing is handled returns false at the end; 10000 is used when the memo finishes or is
    // cancelled.
    int vmode, cmode = alreadyProcessedOnce ? -1 : modeIdentifier;
    String debugMsg = "";
    boolean parseFound = false;

    for(Object parseObject : parses)
    {
      RuleParse parse = (RuleParse)parseObject;
      triggerRule = "";
      parseFound = checkRuleParse(parse);
      if(!parseFound)
        continue;  //No parse found go to next one

      triggerRule = parse.getRuleName().getSimpleRuleName();
      action = (String)parser.getTagValue("action", parse);
      responseID = (String)parser.getTagValue("responseID", parse);
      cancel = (String)parser.getTagValue("cancel", parse);

      // The cancel tag doubles as a command: "cancel" leaves the mode, and "select" shows the
      // recognizer's alternatives.
      if(cancel.equals("cancel"))
      {
        speak = getResponse(modeName + "/" + modeName, 4);
        parser.setActiveGrammar(this, null);
        cmode = 10000;
        debugMsg = resultKey;
        break;
      }
      if(cancel.equals("select"))
      {
        // The last collected sentence, if any, is dropped before the alternatives are offered.
        if(selectedDescriptions.size() > 0)
          selectedDescriptions.remove(selectedDescriptions.size() - 1);
        speak = getResponse(modeName + "/" + modeName, 7);
        speak = speak.replace("&type", "this sentence");
        parser.setActiveGrammar(this, null);
        vmode = 0;
        parent.showText(resultKey, 1);
        parent.speak(speak, vmode);
        descriptions = parent.alternatives;
        parent.showingAlternatives = true;
        addTryAgainMsg(descriptions);
        parent.showList(descriptions, 6, this, triggerRule);
        // Clearing these keeps the shared tail after the loop from showing or speaking a second
        // time.
        debugMsg = speak = "";
        break;
      }

      if(triggerRule.equals("getdescription"))
      {
	      String sEntryItem = (String)parser.getTagValue("entryDescription", parse);
	      if(!sEntryItem.equals(""))
	      {
	        // "done" turns off the details grammar and then falls through to the action checks
	        // below. With sentences collected it reaches the save at the end of the loop; with
	        // none it is prompted again.
	        if(sEntryItem.equals("done"))
	        {
	          parser.setActiveGrammar(this, null);
	          newRule = null;
	        }
          if(!sEntryItem.equals("done"))
          {
          	// Undo: if a sentence was removed the reply is response 1, and if the list was already
          	// empty it is response 3. Either way the details grammar stays active and exclusive.
          	if(sEntryItem.equals("again") || sEntryItem.equals("try again"))
          	{
          		if(selectedDescriptions.size() > 0)
          		{
          			selectedDescriptions.remove(selectedDescriptions.size() - 1);
          			speak = getResponse(modeName + "/" + responseID, 1);
          			parser.setActiveGrammar(this, memoDetailsClass);
          			parser.setExclusive(true);
          			newRule = triggerRule;
          			cmode = modeIdentifier;
          			debugMsg = resultKey;
          			break;
          		}
          		else
          		{
          			speak = getResponse(modeName + "/" + responseID, 3);
          			parser.setActiveGrammar(this, memoDetailsClass);
          			parser.setExclusive(true);
          			newRule = triggerRule;
          			cmode = modeIdentifier;
          			debugMsg = resultKey;
          			break;
          		}
          	}
	          // A new sentence is formatted, stored and echoed back before response 2 prompts for
	          // the next one.
	          sEntryItem = FormatUtils.formatSentence(sEntryItem);
	          selectedDescriptions.add(sEntryItem);
	          speak = sEntryItem + ". " + getResponse(modeName + "/" + responseID, 2);
	          parser.setActiveGrammar(this, memoDetailsClass);
	          parser.setExclusive(true);
	          newRule = triggerRule;
	          cmode = modeIdentifier;
	          debugMsg = resultKey;
	          break;
	        }
	      }
      }

      // Begins a fresh memo. A description spoken with the command is saved at once, unless it has
      // several candidate matches. With no description, the user is prompted and the
      // getdescription rule is activated.
      if(action.equals("CreateMemoEntry"))
      {
      	selectedDescriptions = new ArrayList<String>();
      	category = "";
        String sEntryItem = (String)parser.getTagValue("entryDescription", parse);
        if(!sEntryItem.equals(""))
        {
        	// Each match is a pair: index 0 is the shown text and index 1 is the value stored if
        	// it is picked.
        	ArrayList<String[]> matches = getOtherMatches(resultKey, sEntryItem, parent.matchCandidates);
        	if(matches.size() > 1)
        	{
        		descriptions = new ArrayList<String>();
        		matchValues = new ArrayList<String>();
        		for(String[] match : matches)
        		{
        			descriptions.add(match[0]);
        			matchValues.add(match[1]);
        		}
        		speak = getResponse(modeName + "/" + responseID, 8);
	        	vmode = 0;
	        	cmode = vmode;
	        	parent.showText(resultKey, 1);
	        	parent.speak(speak, vmode);
      			addTryAgainMsg(descriptions);
        		parent.showList(descriptions, 6, this, action + "Wildcards");
        		debugMsg = speak = "";
        		break;
        	}
          selectedDescriptions.add(sEntryItem);
          speak = getResponse(modeName + "/" + responseID, 5);
	        if(parent.memoDatabase.addMemo(FormatUtils.joinSentences(selectedDescriptions), category, null, "") == -1)
	        {
	          speak = getResponse(modeName + "/" + responseID, 6);
	        }
        	cmode = 10000;
        	debugMsg = resultKey;
        	// continue, not break, lets a later parse in the vector overwrite speak and cmode.
        	continue;
        }
        speak = getResponse(modeName + "/" + responseID, 0);
        parser.setActiveGrammar(this, memoDetailsClass);
        parser.setExclusive(true);
        cmode = modeIdentifier;
        logHistory("create a new memo", resultKey);
        newRule = "getdescription";
        debugMsg = resultKey;
        continue;
      }

      // Reached by a parse that is neither a command nor a sentence while nothing has been
      // collected, so the user is asked for a description.
      if(selectedDescriptions.size() == 0)
      {
        speak = getResponse(modeName + "/" + responseID, 0);
        parser.setActiveGrammar(this, memoDetailsClass);
        parser.setExclusive(true);
        newRule = "getdescription";
        cmode = modeIdentifier;
        debugMsg = resultKey;
        continue;
      }

      //Now make addition to database and say we did so
      speak = getResponse(modeName + "/" + responseID, 5);
      parser.setActiveGrammar(this, null);
      if(parent.memoDatabase.addMemo(FormatUtils.joinSentences(selectedDescriptions), category, null, "") == -1)
      {
        speak = getResponse(modeName + "/" + responseID, 6);
      }
      newRule = null;
      cmode = 10000;
      debugMsg = resultKey;
    }

    // newRule set in the loop decides whether recognition stays in the details rule or falls back
    // to no active grammar.
    parser.setActiveRule(this, newRule);
    if(newRule == null)
      parser.setActiveGrammar(this, null);

    if(alreadyProcessedOnce && cmode == -1)
      return false;

    if(!debugMsg.equals(""))
      parent.showText(debugMsg, 1);
    if(!speak.equals(""))
    {
      parent.speak(speak, cmode);
    }
    return true;
  }

  @Override
  public void listItemSelected(String rule, String selectedText, int selectedIndex)
  {
  	String speak = "";
  	// A pick from the alternatives list formats and appends that text, like a spoken sentence; the
  	// try-again entry only asks the user to speak again. Both keep the details grammar exclusive.
  	if(rule.equals("getdescription"))
  	{
    	if(selectedIndex == descriptions.size() - 1) //Was the try again button
    	{
    		speak = "Say again";
    	}
    	else
    	{
    		speak = FormatUtils.formatSentence(descriptions.get(selectedIndex));
    		selectedDescriptions.add(speak);
    		speak += ". " + getResponse(modeName + "/" + modeName, 2);
    	}
      parser.setActiveRule(this, "getdescription");
      parser.setActiveGrammar(this, memoDetailsClass);
      parser.setExclusive(true);
      parent.speak(speak, modeIdentifier);
  	}

  	// Wildcard lists come from CreateMemoEntry. For example, with two matches plus try-again,
  	// picking index 1 saves matchValues entry 1, while index 2 just says "Say again".
  	if(rule.endsWith("Wildcards"))
  	{
  		String sEntryItem;
    	if(selectedIndex == descriptions.size() - 1) //Was the try again button
    	{
    		speak = "Say again";
    		parent.speak(speak, 10000);
    	}
    	else
    	{
    		sEntryItem = matchValues.get(selectedIndex);
	    	selectedDescriptions.add(sEntryItem);
  	    speak = getResponse(modeName + "/" + modeName, 5);
      	if(parent.memoDatabase.addMemo(FormatUtils.joinSentences(selectedDescriptions), category, null, "") == -1)
      	{
        	speak = getResponse(modeName + "/" + modeName, 6);
      	}
      	parent.speak(speak, 0);
      }
  	}
  }

  @Override
  public void resetGrammarsRemote()
  {
    // After the base reset, the details grammar is disabled again so it is off, as it was right
    // after construction.
    super.resetGrammarsRemote();
    detailsGrammar.setEnabled(false);
  }

}

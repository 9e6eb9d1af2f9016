/*
 * Voice mode that turns a recognized web-search command into an intent, launches it, and returns a
 * spoken reply that is also logged to history. processParseResults reads the action, engine, term
 * and type tags from each parse. When getOtherMatches offers more than one candidate, it saves the
 * engine and subtype in fields, shows a pick list and stops. Otherwise it calls runWebSearch at
 * once. listItemSelected later finishes a pick by calling runWebSearch with those saved fields, so
 * it works only after processParseResults has shown a list. runWebSearch builds an intent for each
 * engine, hands it to the parent to launch, and fills in the response template.
 */
package com.mellano.voicerec;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Search mode: turns a "WebSearch" parse into an intent for the named engine, or shows a pick list
 * first when the spoken term has more than one candidate.
 */
public class SearchMode extends VoiceRecognitionHandler {
	/**
	 * Engine saved when a pick list is shown, and reused by listItemSelected.
	 */
	private String searchEngine;
	/**
	 * Subtype saved with the engine; an empty string means a plain search.
	 */
	private String searchSubtype;
	/**
	 * Pick-list labels; this and choiceValues stay null until the first list is shown, so
	 * listItemSelected relies on a list having been opened earlier.
	 */
	private ArrayList choiceLabels;
	private ArrayList choiceValues;

	/**
	 * This constructor only sets the mode identity and registers with the loader; grammar loading
	 * happens in the ContextHolder constructor.
	 */
	public SearchMode(ActivityMain parent_, GrammarLoader grammarLoader_) {
        super(parent_, grammarLoader_);
        // Uses the same identifier and name as the ContextHolder constructor, so both instances
        // stand for one mode.
        modeIdentifier = 10015;
        modeName = "Search";
        grammarLoader_.register(this);
	}
	
	public SearchMode(ContextHolder parent_, GrammarLoader grammarLoader_)
	{
		super(parent_, grammarLoader_);
		
		modeIdentifier = 10015;
		modeName = "Search";
		
		try {
			// The path is built from modeName, so this loads "Search/Search.jsgf".
			RuleGrammar grammar = grammarLoader_.loadGrammar((modeName+"/"+modeName+".jsgf"), this);
			
			// Every word here reaches a branch in runWebSearch: "wiki"/"wikipedia" by prefix,
			// "wictionary"/"dictionary" and "tube"/"youtube" by suffix.
			grammar.setKeywords(new String[] { "google", "yahoo", "wiki", "wikipedia", "wictionary", "dictionary",
					"amazon", "wolfram", "imdb", "youtube", "tube", "ebay", "market" });
			
		    grammar.setProcessWildcardsOnSecondPass(true);
			ruleGrammars.add(grammar);

		} catch (Exception mediaException) {
			// A load failure is logged and not thrown, and ruleGrammars is then left without this
			// grammar.
			parent_.logMessage("Failed to load grammar: "+modeName+".jsgf");
			parent_.logException(mediaException);
		}
	}
	

    /**
     * Launches the search intent and returns the spoken confirmation. A non-empty type selects the
     * subtype form of the query. An engine matching no branch still launches a bare ACTION_VIEW
     * intent with no data.
     */
    public String runWebSearch(String engine, String term, String type)
    {
		// Any non-empty type gives the same fixed phrase, whatever its text.
		String strpreposition = "";
		
		// strpreposition only feeds the spoken response, never a URL.
		if (!type.equals(""))
		{ strpreposition = "images containing "; }
		
		// Create the Intent
		Intent webLookupIntent = new Intent();
		
		// Set the Intent action
		webLookupIntent.setAction(Intent.ACTION_VIEW);
		
		// Google only checks whether type is present, to switch to image search. The other engines
		// append the type text after a space.
		if (engine.equals("google"))
		{
			if (!type.equals(""))
			{webLookupIntent.setData(Uri.parse("http://www.google.com/m/search?site=images&q="+term));}
			else
			{webLookupIntent.setData(Uri.parse("http://www.google.com/m/search?&q="+term));}
		}
		else if (engine.equals("yahoo"))
		{
			if (!type.equals(""))
			{webLookupIntent.setData(Uri.parse("http://search.yahoo.com/mobile/s?p="+term+" "+type));}
			else
			{webLookupIntent.setData(Uri.parse("http://search.yahoo.com/mobile/s?p="+term));}
		}
		
		else if (engine.startsWith("wiki"))
		{
			// The wiki and dictionary branches ignore type and replace the intent outright.
			webLookupIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wikipedia.org/wiki/"+term));
		}
		else if (engine.endsWith("tionary"))
		{
			// Order matters: a name that starts with "wiki" never gets here, even if it ends in
			// "tionary".
			webLookupIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wiktionary.org/wiki/"+term));
		}
		else if (engine.equals("amazon"))
		{
			if (!type.equals(""))
			{webLookupIntent.setData(Uri.parse("http://www.amazon.com/gp/aw/s/?k="+term+" "+type));}
			else
			{webLookupIntent.setData(Uri.parse("http://www.amazon.com/gp/aw/s/?k="+term));}
		}
		else if (engine.equals("wolfram"))
		{
			if (!type.equals(""))
			{webLookupIntent.setData(Uri.parse("http://m.wolframalpha.com/input/?i="+term+" "+type));}
			else
			{webLookupIntent.setData(Uri.parse("http://m.wolframalpha.com/input/?i="+term));}
		}
		else if (engine.equals("imdb"))
		{
			if (!type.equals(""))
			{webLookupIntent.setData(Uri.parse("http://www.imdb.com/find?s=all&q="+term+" "+type));}
			else
			{webLookupIntent.setData(Uri.parse("http://www.imdb.com/find?s=all&q="+term));}
		}
		else if (engine.endsWith("tube"))
		{
			// Create the Intent
			webLookupIntent = new Intent();
			
			// The fresh intent has no action set, only a target package and the query extra.
			webLookupIntent.setPackage("com.google.android.youtube");
			// The term travels as the standard search query extra, not inside a URL.
			webLookupIntent.putExtra(SearchManager.QUERY, term);
		}
		else if (engine.endsWith("market") || engine.endsWith("store"))
		{
			// This ignores type and matches "market" or any engine name ending in "store".
			webLookupIntent.setData(Uri.parse("market://search?q="+term));
		}
		else if (engine.equals("ebay"))
		{
			// The eBay app intent is used only when ActivityMain.ebayAppInstalled is set;
			// otherwise the web search URL is used.
			if (ActivityMain.ebayAppInstalled)
			{
				// Create the Intent
				webLookupIntent = new Intent();
				
				// The app path replaces the view intent with a search action aimed at the app's
				// package and passes the term as the query extra.
				webLookupIntent.setAction("android.intent.action.SEARCH");
				webLookupIntent.setPackage("com.ebay.mobile");
				webLookupIntent.putExtra(SearchManager.QUERY, term);
			}
			else
			{webLookupIntent.setData(Uri.parse("http://shop.ebay.com/i.html?_sacat=See-All-Categories&_nkw="+term));}
		}
		
		// The intent is launched before the reply text is built, and the reply never depends on
		// which branch matched.
		parent.launchIntent(webLookupIntent);

		// Every engine uses the same template; the engine name is substituted into it below.
		String singleword = modeName+"/Search";
		String tempresponse = getResponse(singleword, -1);
		tempresponse = tempresponse.replace("&searchEngine", engine);
		// A template such as "Searching &searchEngine for &searchSubtype &searchTerm", with engine
		// google, term cats and no type, becomes "Searching google for cats".
		tempresponse = tempresponse.replace("&searchTerm", term);
		// The placeholder is replaced together with its trailing space. With no subtype it
		// disappears; with one it reads "images containing ".
		tempresponse = tempresponse.replace("&searchSubtype ", strpreposition);
		
		// History keeps the verb in its base form, e.g. "Searching google for cats" becomes
		// "search google for cats".
		String historyText = tempresponse.replace("Searching", "search");
		historyText = historyText.replace("Looking", "look");
		historyText = historyText.replace("Finding", "find");
		// "Locating" also maps to "find", so the two verbs are logged the same way.
		historyText = historyText.replace("Locating", "find");
		logHistory(historyText, historyText);
		
		// The caller speaks or shows this text; runWebSearch itself never calls respond.
		return tempresponse;
    }

	@Override
	public void listItemSelected(String source, String spokenname_, int selindex) 
	{
		// Only the list opened from processParseResults, with source "WebSearchWildcards", is
		// handled here. Its last entry is the try-again item, which re-prompts.
		if (source.endsWith("Wildcards"))
		{
			if (selindex == (choiceLabels.size()-1))
			{
				parent.respond("Say again", 10000);
			}
			else
			{
				// choiceValues lines up index for index with choiceLabels. The engine and subtype
				// were saved when the list was shown.
				String responseText = (String) choiceValues.get(selindex);
				// The stored value, not the shown label, becomes the search term.
				responseText = runWebSearch(searchEngine, responseText, searchSubtype);
				parent.respond(responseText, 0);
			}
		}
	}

	@Override
	public boolean processParseResults(String hypText_, Vector resultsList, boolean silentMode_)
	{
		boolean handledCommand = false;
		String rtnList = "";
		// Default reply when nothing matches; it is spoken only outside silent mode.
		String rtnSpeak = "I'm sorry can you say that again?";
		// -1 marks silent mode. Any path that searches or shows a list sets it to 0.
		int iPromptCode = modeIdentifier;
		if (silentMode_) iPromptCode = -1;
		
		for (Iterator it = resultsList.iterator(); it.hasNext(); ) {
			RuleParse parse = (RuleParse) it.next();
			if (checkRuleParse(parse))
			{
				String tag = parse.getRuleName().getSimpleRuleName();
				
				String action = (String) parser.getTagValue("action", parse);
				String respID = (String) parser.getTagValue("responseID", parse);
				
				// A parse with any other action is passed over with no effect.
				if (action.equals("WebSearch"))
				{
					String engine = (String) parser.getTagValue("searchEngine", parse);
					String term = (String) parser.getTagValue("searchTerm", parse);
					String type = (String) parser.getTagValue("searchType", parse);
					
					// Each entry is a String[] pair: [0] is the label shown, [1] is the value
					// searched.
					ArrayList suggestionsList = getOtherMatches(hypText_, term, parent.recognitionList);
					
					// With several candidates, the context is stored and a list is shown instead
					// of searching, and the loop stops.
					if (suggestionsList.size() > 1)
					{
						searchEngine = engine;
						searchSubtype = type;
						
						choiceLabels = new ArrayList();
						choiceValues = new ArrayList();
						for (String[] cur : (ArrayList<String[]>) suggestionsList)
						{
							choiceLabels.add(cur[0]);
							choiceValues.add(cur[1]);
				        }
						String singleword = modeName+"/SearchSelect";
						rtnSpeak = getResponse(singleword, -1);
						// The select prompt is spoken here, before the list appears.
						parent.respond(rtnSpeak, 0);
						// Cleared so the closing block doesn't show or speak again. A code of 0
						// still counts as handled when silent.
						rtnList = "";
						rtnSpeak = "";
						iPromptCode = 0;
						
						addTryAgainMsg(choiceLabels);
						parent.showList(choiceLabels, 6, this, action+"Wildcards");
						// Stopping at the first list keeps later parses from overwriting the saved
						// engine and subtype.
						break;
					}
					
					// The loop goes on after this, so each further matching WebSearch parse
					// launches its own search and its reply replaces this one.
					rtnSpeak = runWebSearch(engine, term, type);
					// The recognized text is shown only after a direct search, not after a list.
					rtnList = hypText_;
					iPromptCode = 0;
				}

			}
		}
		// The expected rule and reservation are cleared on every call, whether or not anything
		// matched.
		parser.setExpectedRule(this, null);
		parser.reserve(this, null);
		
		// In silent mode this reports handled only when a search ran or a list was shown.
		if (!silentMode_ || iPromptCode != -1)
		{
			// The recognized text is shown before the reply is spoken.
			if (!rtnList.equals("")) parent.showRecognizedText(rtnList, 1);
			if (!rtnSpeak.equals("")) parent.respond(rtnSpeak, iPromptCode);
			// Outside silent mode this reports the command as handled even when nothing matched,
			// after speaking the default reply.
			handledCommand = true;
		}

		return handledCommand;
	}
}

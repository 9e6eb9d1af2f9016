/*
 * Composes and posts a tweet over several spoken turns. A CreateTwitterEntry command starts an
 * empty descriptions list and switches on the details grammar for the getdescription rule. Each
 * spoken description is formatted into candidates shown in a picker, and the pick, handled by
 * listItemSelected, is appended to descriptions. "again" drops the last pick, "select" reopens the
 * previous picker and "cancel" leaves the mode. "done", or any other command once picks exist,
 * joins descriptions into one status and posts it. The state lives in descriptions, entries and
 * detailsGrammar and in the parser's active rule and grammar, so the turns only work in that
 * order.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class TwitterMode extends VoiceRecognitionHandler
{
	/**
	 * Name given to setActiveGrammar to switch the details grammar on between turns.
	 */
	private static String detailsRuleName = "com.mellano.TwitterDetails";
	/**
	 * Sentences picked so far. CreateTwitterEntry replaces it with an empty list, and it is joined
	 * into one status when posting.
	 */
	private ArrayList descriptions;
	/**
	 * Candidates currently shown in the picker, with the try-again item added last;
	 * listItemSelected indexes into it.
	 */
	private ArrayList entries;

	/**
	 * Number of '#' and '@' tags opened by the most recent formatTweet call.
	 */
	int tagCount = 0;

	/**
	 * Grammar for the description turns; it is disabled right after loading and again on every
	 * remote reset.
	 */
	RuleGrammar detailsGrammar;

	// Standard Constructor - does not load the grammars itself
	public TwitterMode(ActivityMain parent, GrammarLoader gl)
	{
		super(parent, gl);
		this.modeIdentifier = 10021;
		this.modeName = "Twitter";
		
		// This constructor only registers the mode and loads no grammars.
		gl.registerMode(this);
	}

	public TwitterMode(ContextHolder parent, GrammarLoader gl)
	{
		super(parent, gl);
		this.modeIdentifier = 10021;
		this.modeName = "Twitter";


		try {
			// Load Grammars
			RuleGrammar rg = gl.loadGrammar(modeName+"/"+modeName+".jsgf",this);
			rg.setKeywords(new String[]{"twitter", "tweet"});
			ruleGrammars.add(rg);

	        detailsGrammar = gl.loadGrammar(modeName+"/TwitterDetails.jsgf", this);
	        // Stays off until a description is needed; resetGrammarsRemote turns it off again.
	        detailsGrammar.setEnabled(false);
	        ruleGrammars.add(detailsGrammar);
	        
		} catch (Exception ex) {
			parent.logMessage("Failed to load grammar: "+modeName+".jsgf");
			parent.logException(ex);
		}
	}

	private String applyAliases (String t)
	{
		// Padding lets aliases match whole words at the start and end too; the substring strips it
		// again. Example: "bob said hi" with alias {"bob","rob"} gives "@rob said hi".
		String input = " " + t + " ";
		// Each alias pairs a spoken word at index 0 with a handle at index 1. Aliases are applied
		// in list order to the running string, so a later alias sees the output of earlier ones.
		ArrayList<String[]> aliases = parent.contactDirectory.twitterAliases;
		for (String[] alias: aliases)
		{
			// Apply Alias to string.
			input = input.replace(" " + alias[0] + " ", " @" + alias[1] + " ");
		}

		return input.substring(1, input.length() - 1);
	}

	private ArrayList formatEntries (ArrayList an)
	{
		ArrayList al = new ArrayList();
		int max = -1;
		for (Object t: an)
		{
			String ps = applyAliases((String)t);
			String ts = formatTweet(ps);
			max = (tagCount > max)? tagCount: max;

			al.add(ts);
		}

		return al;
	}

	private String formatTweet (String tweet)
	{
		// Counts tags for this tweet only; it is reset for every tweet that is formatted.
		tagCount = 0;

		// Split into words
		StringBuffer fString = new StringBuffer();
		// Delimiters come back as tokens, so "." and " " are seen on their own and spaces can be
		// dropped inside a tag.
		StringTokenizer tokens = new StringTokenizer(tweet, "., ", true);
		boolean lowercase = false;
		boolean hashtag = false;
		while (tokens.hasMoreTokens())
		{
			String t = tokens.nextToken();
			
			// Normalize plural forms of the tag words
			t = t.replace("tags", "tag");
			t = t.replace("pounds", "pound");
			
			if (t.equals("pound") || t.equals("hash"))
			{
				// The first "pound"/"hash" opens a tag and the next one closes it, e.g. "pound
				// hello world pound" gives " #HelloWorld".
				if (!hashtag)
				{
					fString.append(" #");
					tagCount ++;
					hashtag = true;
					lowercase = false;
				}
				else
				{
					// After a tag is closed, the next word is lowercased; the space tokens between
					// them do not clear the flag.
					hashtag = false;
					lowercase = true;
				}

			}
			else if (t.equals("."))
			{
				// A "." token opens a mention the same way "pound" opens a hashtag. For example,
				// ". bob ." gives " @Bob", and the closing "." sets lowercase for the next word.
				if (!hashtag)
				{
					fString.append(" @");
					tagCount ++;
					hashtag = true;
					lowercase = false;

				}
				else
				{
					hashtag = false;
					lowercase = true;
				}
			}
			else if ((!t.equals("tag") && !t.equals("sign")) || (!hashtag && !lowercase))
			{

				// Every word except "tag" or "sign" gets here; those two are dropped inside a tag
				// or right after one closes. For example, "pound sign hello pound" gives "
				// #Hello": "sign" is dropped and the space tokens inside the tag are never
				// appended.
				if (hashtag)
				{
					// Upcase non-spaces
					if (!t.equals(" "))
						fString.append(t.substring(0,1).toUpperCase() + t.substring(1));
				}
				else
				{
					// downcase if coming right after name
					if (lowercase)
						fString.append(t.toLowerCase());
					else
						// Otherwise, just append
						fString.append(t);
				}

				// after the first word is upcased, keep the lowercase up to the next space
				if (!t.equals(" "))
					lowercase = false;
			}
		}

		// If it's a question and we haven't ended the question. end it.
		String orig = tweet.toLowerCase();
		// A question mark is only added when the spoken text has no "." or "?" of its own.
		if (!orig.contains(".") && !orig.contains("?"))
			if (orig.startsWith("wh") || orig.startsWith("how ") || orig.startsWith("how'") || orig.startsWith("are "))
				fString.append("?");

		// Remove extra spaces and return
		String returnStr = fString.toString().replace("  ", " ");
		return returnStr;
	}

	@Override
	public void listItemSelected(String listName, String listValue, int listIndex)
	{
		// Only the getdescription picker is handled; any other list name is ignored.
		if (listName.equals("getdescription"))
		{
			String ttsEntrySpoken;
			// The last list item is the "try again" entry
			if (listIndex == entries.size()-1)
			{
				ttsEntrySpoken = "Say again";
			}
			else
			{
				// The chosen entry is formatted as a sentence and stored, then spoken followed by
				// response 2 of the mode's response set.
				String spokenEntry = FormatUtils.formatSentence((String)entries.get((int)listIndex));
				// Each chosen entry adds one description; "again" and "select" later remove the
				// last one.
				descriptions.add(spokenEntry);

				ttsEntrySpoken = spokenEntry + ". " + getResponse(modeName+"/"+modeName, 2);
			}

			// Re-arms the details grammar and keeps the recognizer listening, so the next
			// utterance is parsed against the getdescription rule.
			parser.setActiveRule(this, "getdescription");
			parser.setActiveGrammar(this, detailsRuleName);
			parser.setKeepListening(true);

			// Passing modeIdentifier as the reopen code brings control back to this mode after the
			// prompt.
			parent.speakResponse(ttsEntrySpoken, modeIdentifier);
		}
	}

	@Override
	public boolean processParseResults (String results, Vector vParsers, boolean ttsOnly)
	{
		// Walk through anything that matched
		String textSpoken = "";
		String ttsSpoken = "I'm sorry can you say that again?";
		// Reopen code passed to speakResponse. It starts at -1 in TTS-only mode, and if no branch
		// changes it the method returns false below.
		int reopenModeOnFinish = (ttsOnly)? -1: modeIdentifier;
		// Rule to activate once the loop ends; if it is still null, the rule is cleared and the
		// active grammar is cleared as well.
		String activateCommand = null;

		Iterator i = vParsers.iterator();
		// Every break leaves results unchanged; only running out of parses replaces results with
		// textSpoken.
		while (true)
		{
			// Once all results are processed, only show the text of a handled command
			if (!i.hasNext())
			{
				results = textSpoken;
				break;
			}

			RuleParse rp = (RuleParse)i.next();

			// Check if RuleParse is Valid
			if (!checkRuleParse(rp))
				continue;

			String ruleName = rp.getRuleName().getSimpleRuleName();

			String commandName = (String)parser.getTagValue("action", rp);
			String responseID = (String)parser.getTagValue("responseID", rp);
			String cancel = (String)parser.getTagValue("cancel", rp);

			// The cancel tag is checked before the rule name, so a cancel or select word is
			// honoured on any turn.
			if (cancel.equals("cancel"))
			{
				// Cancel breaks with activateCommand still null, so both the active rule and the
				// active grammar are cleared after the loop.
				ttsSpoken = getResponse(modeName+"/"+modeName, 4);
				parser.setActiveGrammar(this, null);

				reopenModeOnFinish = 10000;

				break;
			}
			else if (cancel.equals("select"))
			{
				// Drops the description added by the last pick and shows the previous entries
				// again.
				if (descriptions != null && descriptions.size() > 0)
					descriptions.remove(descriptions.size()-1);
				String tryAgainResponse = getResponse(modeName+"/"+modeName, 7);
				tryAgainResponse = tryAgainResponse.replace("&type", "this tweet");

				parser.setActiveGrammar(this, null);
				reopenModeOnFinish = 0;

				parent.displayText(results,  1);
				parent.speakResponse(tryAgainResponse, 0);

				// The candidates last shown are taken back from the activity, and addTryAgainMsg
				// appends the item that listItemSelected treats as "try again".
				entries = parent.previousEntries;
				parent.pickerShown = true;
				addTryAgainMsg(entries);
				parent.showPicker(entries, 6, this, ruleName);
				// The picker branch displays and speaks here, then empties results and ttsSpoken
				// so the shared display code after the loop adds nothing.
				results = "";
				ttsSpoken = "";
				break;
			}
			else if (ruleName.equals("getdescription"))
			{
				// Both "done" and an empty value fall through to the post or prompt step below.
				String temp = (String)parser.getTagValue("entryDescription", rp);
				if (!temp.equals(""))
				{
					if (temp.equals("done"))
					{
						parser.setActiveGrammar(this, null);

					}
					else
					{
						if (temp.equals("again") || temp.equals("try again"))
						{
							// "again" removes the last pick and asks again with response 1; when
							// there is nothing to remove it uses response 3. Both keep the details
							// grammar listening on the same rule.
							if (descriptions.size() > 0)
							{
								descriptions.remove(descriptions.size()-1);
								ttsSpoken = getResponse(modeName+"/"+responseID, 1);
								parser.setActiveGrammar(this, detailsRuleName);
								parser.setKeepListening(true);

								activateCommand = ruleName;
								reopenModeOnFinish = modeIdentifier;
								break;
							}
							else
							{
								ttsSpoken = getResponse(modeName+"/"+responseID, 3);
								parser.setActiveGrammar(this, detailsRuleName);
								parser.setKeepListening(true);

								activateCommand = ruleName;
								reopenModeOnFinish = modeIdentifier;
								break;
							}
						}
						else
						{
							// A new description: each alternative from the activity's recognition
							// results becomes a candidate in the picker, and the user's pick
							// arrives later in listItemSelected.
							entries = formatEntries(parent.recognitionResults);
							String selectionResponse = getResponse(modeName+"/"+modeName, 7);
							selectionResponse = selectionResponse.replace("&type", "this tweet");
							parser.setActiveGrammar(this, null);
		
							reopenModeOnFinish = 0;
		
							parent.displayText(results,  1);
							parent.speakResponse(selectionResponse, 0);
		
							parent.pickerShown = true;
							addTryAgainMsg(entries);
							parent.showPicker(entries, 6, this, ruleName);
							results = "";
							ttsSpoken = "";
							break;
						}
					}
				}
			}

			if (!commandName.equals("CreateTwitterEntry"))
			{
				// descriptions is only created by CreateTwitterEntry, so that command has to come
				// first.
				if (descriptions.size() == 0)
				{
					// No pick yet, for example "done" said first: prompt with response 0 and wait
					// for a description.
					ttsSpoken = getResponse(modeName+"/"+responseID, 0);
					parser.setActiveGrammar(this, detailsRuleName);
					reopenModeOnFinish = modeIdentifier;
					activateCommand = "getdescription";
				}
				else
				{
					// Response 5 is spoken after posting, unless initTwitter returns false; then
					// response 8 replaces it and the activity is flagged as needing a login.
					ttsSpoken = getResponse(modeName+"/"+responseID, 5);
					parser.setActiveGrammar(this, null);

					if (!parent.twitter.initTwitter())
					{
						// This response replaces the success message when the user is not logged
						// in.
						ttsSpoken = getResponse(modeName+"/"+responseID, 8);
						parent.loginRequired = true;
					}

					// All picks go out as one status. For example, two picks give a two-item list
					// for joinSentences.
					parent.twitter.postStatus(FormatUtils.joinSentences(descriptions));
					logHistory("post a new tweet", "post a new tweet");

					activateCommand = null;
					reopenModeOnFinish = 0;
				}
			}
			else
			{
				// A new tweet: earlier picks are discarded and response 0 asks for the first
				// description.
				descriptions = new ArrayList();
				reopenModeOnFinish = modeIdentifier;
				ttsSpoken = getResponse(modeName+"/"+responseID, 0);
				parser.setActiveGrammar(this, detailsRuleName);
				activateCommand = "getdescription";
			}


			// The loop goes on to later parses, so the text shown is that of the last parse
			// handled without a break.
			textSpoken = results;
		}

		// A null rule means no follow-up prompt, so the details grammar is cleared as well.
		parser.setActiveRule(this, activateCommand);
		if (activateCommand == null)
			parser.setActiveGrammar(this, null);

		// Reopen Global (or needed mode if necessary)
		if (ttsOnly && reopenModeOnFinish == -1) // Stay Closed
			return false;
		
		// Either part is skipped when a branch has already emptied it after showing a picker.
		if (!results.equals(""))
	 		parent.displayText(results, 1);

	 	if (!ttsSpoken.equals(""))
	 		parent.speakResponse(ttsSpoken, reopenModeOnFinish);

	 	return true;
	}

	@Override
	public void resetGrammarsRemote()
	{
		// Disabled after the base reset, so the details grammar stays off until a create command
		// selects it again.
		super.resetGrammarsRemote();
		detailsGrammar.setEnabled(false);
	}
}

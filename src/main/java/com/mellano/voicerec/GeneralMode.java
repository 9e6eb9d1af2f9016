/*
 * Handles the general voice commands: saying goodbye, reading the clipboard, showing what's new,
 * tips and FAQ lists, dialing a number with optional spoken confirmation, selecting list items and
 * sharing a list. The grammars are loaded at construction, and the name grammar is built from a
 * template with the wake-up phrase inserted. processParseResults walks the recognised parses and
 * picks one action, then speaks or shows a reply through the parent activity. Dialing spans two
 * utterances: the number and speaker choice are kept in fields until a confirm-dial parse arrives.
 * listItemSelected handles taps on the lists this mode shows.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class GeneralMode extends VoiceRecognitionHandler {

	RuleGrammar nameGrammar;
	/**
	 * Maps each row shown in the NewTips list to its position in the full tip menu list, so a tap
	 * can find the right tip even though rows were filtered out.
	 */
	ArrayList tipIndexes;
	/**
	 * Holds the number between the dial request and its confirmation; it is emptied after a call
	 * is started or the confirmation is refused.
	 */
	String numberToDial;
	/**
	 * Raw tag value; only the exact string "true" routes the call to the speaker.
	 */
	String useSpeaker;

	RuleGrammar confirmDialGrammar;

	/**
	 * Passed to activateRule to make the confirm-dial rule the active one while an answer is
	 * awaited.
	 */
	private static String CONFIRM_DIAL_CLASS = "com.mellano.ConfirmDial";

	String pendingText; 

	public GeneralMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		// Mode id 10000 is also the state value that makes processParseResults append the CanIHelp
		// prompt.
		modeIdentifier = 10000;
		modeName = "General";

		try {
			// Any exception in these loads is caught below, so the grammars after the failing one
			// stay unloaded.
			loadNameGrammar();

			RuleGrammar generic = loader.loadGrammar("Library/Generic.jsgf", this);
			// The generic library grammar gets no keywords and is not added to ruleGrammars.
			generic.setKeywords(new String[0]);

			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			ruleGrammars.add(grammar);

			RuleGrammar dialGrammar = loader.loadGrammar(modeName + "/Dial.jsgf", this);
			dialGrammar.setKeywords(new String[] { "dial" });
			ruleGrammars.add(dialGrammar);

			confirmDialGrammar = loader.loadGrammar(modeName + "/ConfirmDial.jsgf", this);
			// Starts disabled; a confirmation is only listened for after a dial request activates
			// it, and resetGrammarsRemote disables it again.
			confirmDialGrammar.setEnabled(false);
			ruleGrammars.add(confirmDialGrammar);

		} catch (Exception e2) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e2);
		}
	}

	public GeneralMode(ActivityMain parent, GrammarLoader grammarLoader) {
		super(parent, grammarLoader);
		modeIdentifier = 10000;
		modeName = "General";
		// This constructor loads no grammars itself; it registers with the loader instead.
		grammarLoader.register(this);
	}

	/**
	 * Every item, including the last, is followed by a newline; an empty list gives an empty
	 * string.
	 */
	private String joinLines(ArrayList items){

		StringBuffer b = new StringBuffer();
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			b.append(iterator.next() + "\n");
		}
		return b.toString();
	}

	public void loadNameGrammar(){

		StringBuffer buffer = new StringBuffer();
		String line = null;
		try {
			// A read failure is swallowed, so the template may be empty or partial.
			InputStream is = this.getAssets().open(modeName+"/NameTemplate.jsgf");
			InputStreamReader tmp = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(tmp, 1024);
			line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				buffer.append("\n");
				line = reader.readLine();
			}
		} catch (Exception e) {

		}
		String wakeupWord = currentState.getValue("WakeUpPhrase", true);
		// An unset wake-up phrase falls back to the activity's default, and it is lowercased
		// before it is inserted.
		if (wakeupWord == null) wakeupWord = ActivityMain.defaultWakeUpPhrase;
		wakeupWord = wakeupWord.toLowerCase();
		String template = buffer.toString(); 

		StringBuffer fullTemplate = new StringBuffer();
		// Only the first "insertNames" is replaced; for example, a template "<name> =
		// insertNames;" with phrase "Computer" becomes "<name> = computer;".
		int replaceIndex = template.indexOf("insertNames");
		fullTemplate.append(template.substring(0,replaceIndex));
		fullTemplate.append(wakeupWord.toString());
		// 11 is the length of "insertNames"
		fullTemplate.append(template.substring(replaceIndex+11));
		template = fullTemplate.toString();
		if (service != null){
			try {
				// On failure nameGrammar is left null and the built template is logged for
				// inspection.
				nameGrammar = parser.loadGrammar("NamePhrase.jsgf", template, this);
				nameGrammar.setKeywords(new String[0]);
			} catch (Exception e) {
				println("Failed to load grammar for Name Phrase");
				service.logException(e);
				nameGrammar = null;
				service.logMessage(template);
			}
		}else{
			// Without a service this four-argument overload is used, with an empty keyword array,
			// and its result is not kept.
			this.parser.loadGrammar("NamePhrase.jsgf", template, this, new String[0]);
		}
	}
	
	public void showWhatsNew(boolean upgradedVersion){
		showWhatsNewAndTips(upgradedVersion, false);
	}

	public void showWhatsNewAndTips(boolean upgradedVersion, boolean showFAQ){
		String whatsNew = getResponse(modeName+"/WhatsNew", -1);
		if (upgradedVersion) {

			// The FAQ text below overrides this one when both flags are set.
			whatsNew = getResponse(modeName+"/WhatsNewUpgrade", -1);
		}
		if (showFAQ) {
			whatsNew = getResponse(modeName+"/DisplayFAQ", -1);
		}
		parent.speak(whatsNew, 0);
		String tipList = getResponse("Tips/TipMenuList", -3);
		// StringTokenizer skips empty lines, so blank lines take no index.
		StringTokenizer tokenizer = new StringTokenizer(tipList, "\n");
		StringBuffer newTips = new StringBuffer();

		tipIndexes = new ArrayList();
		int numItems = 0;
		while (tokenizer.hasMoreTokens()) {
			String item = tokenizer.nextToken();
			// Outside FAQ mode only items ending in ")" are kept, and "(FAQ)" items are dropped;
			// in FAQ mode only "(FAQ)" items are kept. For tokens "A (x)", "B", "C (FAQ)", the
			// normal list shows row 0 and the FAQ list shows row 2.
			if ((!item.endsWith(")") || item.endsWith("(FAQ)")) && !showFAQ) {
				// Skipped items still advance numItems, so the stored index is the item's position
				// in the unfiltered list.
				numItems++;
				continue;
			}
			if (!item.endsWith("(FAQ)") && showFAQ) {
				numItems++;
				continue;
			}
			newTips.append(item);
			newTips.append("\n");
			tipIndexes.add(new Integer(numItems));
			numItems++;
		}
		String tips = newTips.toString();

		parent.showList(tips, 6, this, "NewTips");
	}

	@Override
	public void listItemSelected(String listName, String itemName, int itemNumber){
		if (listName.startsWith("installFacebook")){

			// Opens a fixed package search in the market.
			Uri uri = Uri.parse("market://search?q=pname:com.facebook.katana");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			parent.startActivityFromMode(intent);
		}else{
			if (listName.startsWith("installFromMarket")){

				String marketURL;
				if (ActivityMain.isAvx){
					// Item 0 picks the full package for the active build flag; any other item
					// picks the alternative package.
					if (itemNumber == 0){
						marketURL = "market://search?q=pname:com.mellano.voicerec.avx";
					}else{
						marketURL = "market://search?q=pname:com.mellano.voicerec.avxfree";
					}
				}else{
					if (ActivityMain.isEvan){
						if (itemNumber == 0){
							marketURL = "market://search?q=pname:com.mellano.voicerec.evan";
						}else{
							// The "installFromMarketLic" list always sends non-zero items to the
							// same alternative package, whatever the build flag.
							if (listName.equals("installFromMarketLic")){
								marketURL = "market://search?q=pname:com.mellano.voicerec.avxfree";
							}else{
								marketURL = "market://search?q=pname:com.mellano.voicerec.evanintern";
							}
						}
					}else{
						if (itemNumber == 0){
							marketURL = "market://search?q=pname:com.mellano.voicerec";
						}else{
							if (listName.equals("installFromMarketLic")){
								marketURL = "market://search?q=pname:com.mellano.voicerec.avxfree";
							}else{
								marketURL = "market://search?q=pname:com.mellano.voicerec.intern";
							}
						}
					}
				}
				Uri uri = Uri.parse(marketURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				parent.startActivityFromMode(intent);
			}
			if (listName.equals("NewTips")) {
				try{
					// itemName must be the numeric row index; otherwise the exception is swallowed
					// and nothing happens.
					int index = Integer.parseInt(itemName);
					String title = parent.getTipTitle(index);
					int titleSplit = title.indexOf(" : <br>");
					// A title that already contains " : <br>" is expanded, so a tap collapses it
					// back to the plain title with the bold tags removed.
					if (titleSplit > 0){

						String actualTitle = title.substring(0,titleSplit);
						actualTitle = actualTitle.replace("<b>", "");
						actualTitle = actualTitle.replace("</b>", "");
						title = actualTitle;						

					}else{
						// Goes from the shown row to the unfiltered tip position, then through the
						// TipIndex response to the name of the tip text.
						String tipIndex = getResponse("Tips/TipIndex",  ((Integer) tipIndexes.get(itemNumber)).intValue());
						String tipText = getResponse("Tips/"+ tipIndex, -2);
						title = "<b>"+title+"</b>" + " : <br>"+tipText+"<br>";
						String readSetting = currentState.getSetting("ReadHelpDetails");
						// The tip is read aloud unless ReadHelpDetails is set to something other
						// than "On"; tips longer than 300 characters are also expanded.
						if (readSetting == null || readSetting.equals("On")) {
							parent.speak(tipText, -1);
							if (tipText.length() > 300){
								parent.expandTip(index);
							}
						}
					}
					this.parent.setTipText(index, title);

					// Scrolls the tapped row into view, 10 pixels below the top.
					parent.resultList.setSelectionFromTop(index, 10); 
				}catch(Exception e){

				}
			}
		}
	}

	@Override
	public boolean processParseResults(String phraseFound, Vector results, boolean isHeardResults) {

		String responseText = "I'm sorry can you say that again?";  
		String logText = "";
		String expectedRule = null;

		// Heard results start at -1, and if no action changes it, nothing is shown or spoken and
		// false is returned.
		int stateValue = modeIdentifier; 

		if (isHeardResults){
			stateValue = -1; 
		}
		{

			Iterator iterator = results.iterator();

			while (true) {
				if (!iterator.hasNext()) {
					phraseFound = logText;
					break;
				}
				RuleParse parse = (RuleParse) iterator.next();

				if (checkRuleParse(parse)) {

					String ruleName = parse.getRuleName().getSimpleRuleName();

					String action = (String) this.parser.getTagValue(
							"action", parse);

					String responseID = (String) this.parser.getTagValue(
							"responseID", parse);

					// Repeats the last response and keeps state 10000, so the CanIHelp prompt is
					// not added because the loop stops here.
					if (ruleName.equals("saylastagain")){
						responseText = ActivityMain.lastResponse;
						stateValue = 10000;
						break;
					}

					if (action.equals("GoodBye")){

						stateValue = 9998;

						Date aDate = new Date();
						// The hours check is true from 08:00 to 17:59. In that window a GoodNight
						// request gets NotQuiteNight, but it still mutes and saves IamMuted as On
						// below.
						if (aDate.getHours() > 7 && aDate.getHours() < 18 && responseID.equals("GoodNight")){
							responseText = getResponse(modeName+"/NotQuiteNight", -1);
						}else{
							responseText = getResponse(modeName+"/"+responseID, -1);
						}
						if (responseID.equals("GoodNight")){

							parent.setMuted(true);
							parent.settings.setProfileValue("IamMuted", "On");
						}

						break;
					}
					if (action.equals("ReadClipboard")){

						// The clipboard is read on the UI thread. The speech comes later, after this
						// method has returned.
						parent.runOnUiThread(new Runnable(){

							@Override
							public void run(){
								String clipboard;
								try {
									clipboard = ((ClipboardManager) parent.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
								} catch (Exception e) {
									clipboard = null;
								}
								if (clipboard == null || clipboard.equals("")){
									clipboard = getResponse(modeName+"/ReadClipboard", 0);
								}
								parent.speak(clipboard, -1);
							}
						});
						// Clearing both strings means nothing is shown or spoken after the loop;
						// the UI-thread task does the speaking.
						phraseFound = "";
						responseText = "";
						stateValue = 0;
						break;
					}
					if (action.equals("WhatsNew")){
						parent.showText(phraseFound, 1);

						showWhatsNew(false);
						phraseFound = "";
						responseText = "";
						stateValue = 0;
						break;
					}
					if (action.equals("DisplayFAQ")){

						parent.showText(phraseFound, 1);

						showWhatsNewAndTips(false, true);

						phraseFound = "";
						responseText = "";
						stateValue = 0;
						break;
					}

					if (ruleName.equals("confirmdial")){
						String confirmDial = (String) this.parser.getTagValue(
								"confirmDial", parse);
						// A refused confirmation clears the stored number and asks again. An
						// accepted one falls through to the dial block using the number kept from
						// the earlier utterance.
						if (!confirmDial.equals("true")){

							responseText = this.getResponse(modeName+"/DialANumber", 2);
							stateValue = 10000;
							numberToDial = "";
							break;
						}
					}

					if (action.equals("DialANumber")) {

						numberToDial = (String) this.parser.getTagValue("numberToDial", parse);

						this.numberToDial = this.numberToDial.replace(" ", "");

						try {

							// Checks only that the digits parse as a long; "+1 555 0100" becomes
							// "+15550100" and passes, while text or a number too long for a long
							// is rejected and the loop ends with the apology.
							Long.parseLong(this.numberToDial.replace("+", ""));
						} catch (Exception e1) {
							numberToDial = "";
							break;
						}

						this.useSpeaker = (String) this.parser.getTagValue("useSpeaker", parse);

						String confirmCalls = this.parent.settings.getValue("ConfirmCalls", true);
						// Confirmation is on by default: the number is read back, the confirm-dial
						// rule is activated and confirmdial becomes the expected rule. With it
						// off, control falls through and dials at once.
						if (confirmCalls == null || confirmCalls.equals("On")){

							responseText = this.getResponse(modeName+"/DialANumber", 1);
							responseText = responseText.replace("&number", this.numberToDial);

							parser.activateRule(this, CONFIRM_DIAL_CLASS);
							stateValue = modeIdentifier;
							expectedRule = "confirmdial";

							break;
						}

					}

					if ((ruleName.equals("confirmdial") || action.equals("DialANumber")) && numberToDial != null && !numberToDial.equals("")) {

						// Sets the static flag that PhoneCallsMode reads for speaker routing.
						PhoneCallsMode.speakerRouted = this.useSpeaker.equals("true");
						stateValue = 0;
						responseText = getResponse(modeName+"/DialANumber", 0).replace("&number", this.numberToDial);

						parent.showText(phraseFound, 1);

						parent.speak(responseText, 0);

						logHistory(responseText.replace("Dialing", "dial"), phraseFound);
						phraseFound = "";
						responseText = "";

						try{
							// Waits 3.5 seconds after queuing the spoken announcement before
							// starting the call intent; a failure here is swallowed.
							Thread.sleep(3500);
							Uri uri = Uri.parse("tel:" + this.numberToDial);
							Intent callIntent = new Intent(Intent.ACTION_CALL, uri);

							parent.startActivityFromMode(callIntent);

						}catch(Exception e){

						}
						// Clearing the number stops a later confirmation from dialing it again.
						this.numberToDial = "";

						break;

					}

					boolean askMoreQuestions = false;
					// "nophrase" ends the loop after the checks below and replies with a short
					// acknowledgement.
					if (ruleName.equals("nophrase")){
						stateValue = 0;
						askMoreQuestions = true;
						responseText = "okay "+ActivityMain.userTitle;
					}

					if (action.equals("SelectListItem")){

						String itemNumber = (String) this.parser.getTagValue("itemNumber", parse);
						String listType = (String) this.parser.getTagValue("listType", parse);
						String listFunction = (String) this.parser.getTagValue("itemFunction", parse);

						responseText = "";
						try{
							// A non-numeric item number ends the loop and falls back to the
							// apology reply.
							int x = Integer.parseInt(itemNumber); 
							try{
								// Returning here skips the expected-rule reset and rule activation
								// at the end of the method.
								return parent.reportResult(listType, listFunction, x, FormatUtils.splitItems(phraseFound));
							}catch(Exception E){

								responseText = getResponse(modeName+"/"+responseID, 2);
								parent.showText(phraseFound, 1);
								parent.showErrorMessage(E.getLocalizedMessage());
							}
						}catch(Exception e){
							break;
						}

						if (!responseText.equals("")){
							parent.speak(responseText, stateValue);
						}

						return false;
					}

					// Only runs when the parent has shared items; otherwise the phrase is kept for
					// logging.
					if (action.equals("ShareList") && parent.sharedItems != null && parent.sharedItems.size() > 0){
						String body = joinLines(parent.sharedItems);

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, body);
						// The subject line depends on the build flags.
						if (ActivityMain.isAvx){

							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared from AVX on Android");
						}else{
							if (ActivityMain.isEvan){
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared from EVAN on Android");
							}else{
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared from EVA on Android");
							}
						}
						responseText = getResponse(modeName+"/"+responseID, 0);

						parent.showText(phraseFound, 1);

						parent.speak(responseText, 0);
						logText = "";
						responseText = "";

						parent.startActivityFromMode(Intent.createChooser(sendIntent, "Share..."));
						stateValue = 0;
					}else{
						logText = phraseFound;
					}

					if (stateValue == 10000){
						if (!responseText.equals("")){
							responseText = responseText + " ,";
						}
						responseText = responseText + " " + getResponse(modeName+"/CanIHelp", -1);
					}

					// Without askMoreQuestions the next parse is tried; when parses run out,
					// phraseFound becomes logText.
					if (!askMoreQuestions) continue;
					phraseFound = logText;
					break;
				}
			}

		}
		// With no expected rule, the active rule is reset, which ends any pending confirm-dial
		// listening.
		parser.setExpectedRule(this, expectedRule);
		if (expectedRule == null) {
			parser.activateRule(this, null);
		}
		boolean ok = true;
		if (!isHeardResults || stateValue != -1) {

			if (!phraseFound.equals("")){

				parent.showText(phraseFound, 1);

			}
			if (!responseText.equals("")){
				parent.speak(responseText, stateValue);
			}
		}else{
			ok = false;
		}

		return ok;
	}

	@Override
	public void resetGrammarsRemote(){
		super.resetGrammarsRemote();
		// Re-disables the confirm grammar after the base reset, so it is only live during a dial
		// confirmation.
		confirmDialGrammar.setEnabled(false);
	}
}

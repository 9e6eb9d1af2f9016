/*
 * Runs the opening exchange of a voice assistant. greet picks a greeting from the setup state and
 * a time-of-day key, or replaces it with a demographics question, a what's-new screen, a rating
 * request or a stored suggestion. processParseResults answers thanks, goodbyes, mood statements,
 * "how are you" questions and the two demographic answers, then sets the parser's expected rule
 * for the next turn. handleSuggestionReply reads the user's answer to the suggestion that greet
 * offered, using the fields greet stored, and adjusts that suggestion's score.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Shares its parser, parent activity and ruleGrammars list with VoiceRecognitionHandler, and reads
 * much of its state from static flags on ActivityMain.
 */
public class WelcomeMode extends VoiceRecognitionHandler {

	/**
	 * Rule names handed to the parser's setActiveGrammar and enableGrammar calls to switch the
	 * demographics and reply grammars on or off.
	 */
	private static String demographicsRuleName = "com.mellano.GetDemographics";
	private static String replyRuleName = "com.mellano.HowAreYouReply";
	/**
	 * Set by handleSuggestionReply whenever a suggestion is not accepted. While true, the next
	 * greet offers no suggestion and then clears it.
	 */
	boolean declined = false;
	/**
	 * The suggestion fields are filled by greet from elements 0 to 6 of the first suggestion
	 * array. handleSuggestionReply and getSuggestionIndex parse them as numbers, so they only work
	 * after greet has offered a suggestion.
	 */
	String suggestionKey;
	String suggestionIndex;
	String requestText;
	String suggestionText;
	String suggestionCount;
	String suggestionExtra;
	String suggestionOther;
	RuleGrammar demographicsGrammar;
	RuleGrammar replyGrammar;

	/**
	 * Registers with the grammar loader and loads no grammars itself, so demographicsGrammar and
	 * replyGrammar stay null when this constructor is used.
	 */
	public WelcomeMode(ActivityMain parentActivity, GrammarLoader gl) {
		super(parentActivity, gl);
		modeIdentifier = 10001;
		modeName = "Welcome";
		gl.registerMode(this);
	}

	/**
	 * Loads three grammars from paths built on the mode name, e.g. "Welcome/Welcome.jsgf", and
	 * adds each to ruleGrammars.
	 */
	public WelcomeMode(ContextHolder chInput, GrammarLoader gl) {
		super(chInput, gl);

		modeIdentifier = 10001;
		modeName = "Welcome";

		try {
			RuleGrammar mainGrammar;
			mainGrammar = gl.loadGrammar(modeName + "/" + modeName + ".jsgf",
					this);
			ruleGrammars.add(mainGrammar);
			demographicsGrammar = gl.loadGrammar(modeName
					+ "/GetDemographics.jsgf", this);
			// The demographics and reply grammars start disabled and are only switched on through
			// the parser, by greet, for the turn that needs them.
			demographicsGrammar.setEnabled(false);
			ruleGrammars.add(demographicsGrammar);
			replyGrammar = gl.loadGrammar(modeName + "/HowAreYouReply.jsgf",
					this);
			replyGrammar.setEnabled(false);
			replyGrammar.setProcessWildcardsOnSecondPass(true);
			ruleGrammars.add(replyGrammar);
		} catch (Exception e) {
			chInput.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			chInput.logException(e);
		}
	}

	/**
	 * Checks the recognized alternatives in order, and the first that matches an accept, decline,
	 * later or never pattern decides. Returns a one-element list holding the suggestion text on
	 * accept and null in every other case.
	 */
	public ArrayList handleSuggestionReply(ArrayList eventResults) {
		try {
			if (eventResults != null) {
				// Set before any alternative is checked, so it holds even when nothing matches.
				ActivityMain.suggestionOffered = true;
				Iterator iter = eventResults.iterator();

				while (iter.hasNext()) {
					String currentResult = (String) iter.next();
					// The prefix tests let longer phrases match as well, e.g. "yes please",
					// "thanks" and "sure thing" all count as accepting.
					if (currentResult.startsWith("yes")
							|| currentResult.startsWith("yep")
							|| currentResult.equals("ok")
							|| currentResult.equals("okay")
							|| currentResult.startsWith("sure")
							|| currentResult.startsWith("thank")
							|| currentResult.startsWith("please")) {
						ArrayList ret = new ArrayList();
						ret.add(suggestionText);
						// Accepting raises the score to at least 10. A count of "3" becomes 4 and
						// is lifted to 10, while "12" becomes 13.
						int newCount = Integer.parseInt(suggestionCount);
						++newCount;
						if (newCount < 10)
							newCount = 10;
						parent.settings.setScore(suggestionKey, newCount);
						// Only the accepting branch records the user's words as user text.
						parent.addUserText(currentResult, 1);
						return ret;
					} else if ((currentResult.startsWith("no")
							&& !currentResult.startsWith("not now")
							&& !currentResult.startsWith("not yet"))
							|| currentResult.startsWith("nada")) {
						// Declining lowers the score by one, e.g. "5" becomes 4. Phrases starting
						// with "no" such as "nope" count as declines, but "not now" and "not yet"
						// are kept out so they reach the snooze branch.
						int newCount = Integer.parseInt(suggestionCount);
						--newCount;
						parent.settings.setScore(suggestionKey, newCount);
						declined = true;
						return null;
					} else if (currentResult.startsWith("not now")
							|| currentResult.startsWith("not yet")
							|| currentResult.startsWith("later")) {
						// Postpones the same suggestion with the value 45 instead of changing its
						// score.
						parent.settings.snooze(suggestionKey, 45);
						declined = true;
						return null;
					} else if (currentResult.startsWith("never")) {
						// A score of 0 is set for "never", whatever the count was.
						parent.settings.setScore(suggestionKey, 0);
						declined = true;
						return null;
					}
				}
			}
			// No answer recognized: offer the suggestion again later
			parent.settings.snooze(suggestionKey, 45);
			declined = true;
		} catch (Exception e) {
		}
		// Reached when nothing matched or something threw. An exception, such as a non-numeric
		// count, skips the snooze and leaves declined unchanged.
		return null;
	}

	/**
	 * Takes the normal path when a first name other than "friend" is stored or setup is flagged
	 * complete, and the first-run setup path otherwise. Each path ends in a single parent.speak
	 * call, unless an early return speaks something else.
	 */
	public void greet() {

		String ruleToSet = null;
		String toSpeak;
		int speakID = 10000;

		if ((SettingsStore.firstName != null
				&& !SettingsStore.firstName.equals("friend")) || ActivityMain.setupComplete) {
			toSpeak = "";

			ActivityMain.greetingStarted = true;
			ActivityMain.greetingActive = true;

			// The key is null, "plain" or a time-of-day name, and it picks the greeting resource
			// below.
			String timePart = parent.settings.getGreeting();

			if (timePart == null) {
				toSpeak = getResponse(modeName + "/HelloAnytime", -1);
			} else if (timePart.equals("plain")) {
				toSpeak = getResponse(modeName + "/HelloPlain", -1);

				// A pending message is consumed once: its ID replaces the default and is reset to
				// -1, and its text, if present, replaces the plain greeting.
				if (parent.pendingSpeakID != -1) {
					speakID = parent.pendingSpeakID;
					parent.pendingSpeakID = -1;
					if (parent.pendingSpeakText != null) {
						toSpeak = parent.pendingSpeakText;
						parent.pendingSpeakText = null;
					}
				}

				// Asks the first demographics question and returns, so the greeting built above is
				// never spoken. The expected rule sends the answer to the getmaleorfemaleinterest
				// branch of processParseResults.
				if (ActivityMain.demographicsEnabled && parent.settings.shouldRequestDemographics()) {
					String request = getResponse(modeName
							+ "/RequestDemographics", -2);
					speakID = modeIdentifier;
					ruleToSet = "getmaleorfemaleinterest";
					parser.setExpectedRule(this, ruleToSet);
					parser.setActiveGrammar(this, demographicsRuleName);
					parent.speak(request, speakID);

					return;
				} else if (parent.settings.shouldShowUpdate()) {
					// Wait up to two seconds for the general mode to be available
					int i = 0;
					// If the general mode still doesn't exist after 20 polls, execution falls
					// through to the rating check and the normal greeting.
					while (parent.generalMode == null) {
						if (i++ < 20) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
						} else {
							break;
						}
					}

					if (parent.generalMode != null) {
						parent.generalMode.showWhatsNew(true);
						return;
					}
				}

				// Chooses one of six package names from the build flags, speaks the rating request
				// with ID 0 and returns without greeting.
				if (parent.settings.shouldRequestRating()) {
					String appName = "com.mellano.voicerec.intern";
					if (ActivityMain.isAvxBuild) {
						appName = "com.mellano.voicerec.avxfree";
						if (!ActivityMain.isFreeBuild) {
							appName = "com.mellano.voicerec.avx";
						}
					} else if (ActivityMain.isEvanBuild) {
						appName = "com.mellano.voicerec.evanintern";
						if (!ActivityMain.isFreeBuild) {
							appName = "com.mellano.voicerec.evan";
						}
					} else if (!ActivityMain.isFreeBuild) {
						// Dropping the last 7 characters removes ".intern", which leaves
						// "com.mellano.voicerec".
						appName = "com.mellano.voicerec.intern"
								.substring(
										0,
										"com.mellano.voicerec.intern"
												.length() - 7);
					}
					final String rateRequest = getResponse(modeName
							+ "/RateEVA", -2);
					parent.speak(rateRequest, 0);

					Uri marketUri = Uri
							.parse("market://search?q=pname:" + appName);
					final Intent marketIntent = new Intent(
							"android.intent.action.VIEW", marketUri);

					// Open the market page after the rating request has been spoken
					Thread thrd = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The thread keeps running its 30 second wait and then launches
								// the market intent whatever the user has done meanwhile.
								Thread.sleep(30000);
							} catch (Exception e) {
							}
							parent.launchIntent(marketIntent);
						}
					});
					thrd.start();

					return;
				}
			} else if (timePart.equals("earlymorning")) {
				toSpeak = getResponse(modeName + "/HelloEarlyMorning", -1);
				// The time-of-day greetings enable the reply grammar so an answer to "how are you"
				// can be parsed. processParseResults disables it again once no next rule is set.
				parser.enableGrammar(this, replyRuleName, true);
			} else if (timePart.equals("morning")) {
				toSpeak = getResponse(modeName + "/HelloMorning", -1);
				parser.enableGrammar(this, replyRuleName, true);
			} else if (timePart.equals("afternoon")) {
				toSpeak = getResponse(modeName + "/HelloAfternoon", -1);
				parser.enableGrammar(this, replyRuleName, true);
			} else if (timePart.equals("evening")) {
				toSpeak = getResponse(modeName + "/HelloEvening", -1);
				parser.enableGrammar(this, replyRuleName, true);
			} else {
				// An unknown key leaves toSpeak empty and uses ID 0.
				speakID = 0;
			}

			String firstName = SettingsStore.firstName;
			// Capitalizes the first letter for "&name", e.g. "anna" becomes "Anna". An empty name
			// is left as it is.
			toSpeak = toSpeak
					.replace(
							"&name",
							(firstName.length() > 0 ? firstName.substring(0, 1)
									.toUpperCase()
									+ firstName.substring(1) : firstName));

			// Suggestions are offered when this setting is missing or exactly "On".
			String disableSuggestions = parent.settings.getSetting("Suggestions");

			if (declined == false && parent.settings != null
					&& (disableSuggestions == null || disableSuggestions.equals("On"))) {
				// Only the first returned suggestion is used, and its array must hold at least
				// seven elements.
				ArrayList suggestions = parent.settings.getSuggestions(40, 60);
				if (suggestions.size() > 0) {
					String[] suggestion = (String[]) suggestions.get(0);
					suggestionKey = suggestion[0];
					suggestionIndex = suggestion[1];
					requestText = suggestion[2];
					suggestionText = suggestion[3];
					suggestionCount = suggestion[4];
					suggestionExtra = suggestion[5];
					suggestionOther = suggestion[6];

					String prefix = "";

					// For non-plain greetings, the text up to the last comma is kept as a prefix,
					// e.g. "Good morning, Anna, how are you" gives "Good morning, Anna, " before
					// the suggestion. A plain greeting is replaced entirely.
					if (timePart == null || timePart.equals("plain") == false) {
						int index = toSpeak.lastIndexOf(",");
						if (index > 0) {
							prefix = toSpeak.substring(0, index);
						} else {
							prefix = toSpeak;
						}
						prefix = prefix + ", ";
					}

					String suggestion2 = getResponse(modeName
							+ "/HistoryRequest", -1).replace("&request",
							requestText);

					toSpeak = prefix + suggestion2;
					ActivityMain.suggestionOffered = true;
					// Clears both the expected rule and the active grammar while the suggestion's
					// answer is pending.
					parser.setExpectedRule(this, null);
					parser.setActiveGrammar(this, null);
					speakID = 10000;
				}
			}

			// Clearing here means a decline suppresses suggestions for one greeting only.
			declined = false;
		} else {

			if (parent.audioManager != null) {
				int max = parent.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = parent.audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Raises music volume to maximum below 75% by integer arithmetic, e.g. current 10
				// of max 15 gives 1000/15 = 66, so the volume is set to 15.
				if (current * 100 / max < 75) {
					parent.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
				}
			}

			parent.prepareSetup();

			// The mere presence of this setting picks a fixed instruction, and both choices use
			// speakID 10002.
			if (parent.settings.getSetting("allowSetupClick") != null) {
				if (ActivityMain.isAvxBuild) {
					toSpeak = "Please say your first name when the button below says Speak Now";
				} else {
					toSpeak = "Please say your first name when the speak bubble turns green";
				}
				speakID = 10002;
			} else {
				toSpeak = getResponse(modeName + "/InitialGreeting", -2);
				speakID = 10002;
			}

			// Start the setup mode once it and its first-name rule are ready
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Polls every second, with no limit, until the recognizer and mode 10002
					// exist, and then until the parser accepts the first-name rule for it. Mode
					// 10002 must be a SetupMode for the final cast.
					VoiceRecognitionHandler sm = parent.getMode(10002);
					while (parent.recognizer == null || sm == null) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						sm = parent.getMode(10002);
					}

					while (!parser.setExpectedRule(sm, "getsetupfirstname")) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
					((SetupMode) sm).awaitParser();
				}
			}).start();
		}

		// Greetings starting with "Yes " use ID 10000, and an identical last spoken entry is
		// removed before the text is spoken again.
		if (toSpeak.startsWith("Yes ")) {
			speakID = 10000;
			int index = parent.getLastIndex();
			String lastSpeakText = parent.getSpokenText(index);
			if (lastSpeakText != null && lastSpeakText.equals(toSpeak)) {
				parent.removeSpokenText(index);
			}
		}

		String localPart = parent.settings.getSetting("PlayHelloGreet");

		// Any stored value other than "Yes" speaks "<blank>" instead, while a missing setting
		// keeps the text. speak is still called in both cases.
		if (localPart != null && !localPart.equals("Yes")) {
			toSpeak = "<blank>";
		}

		parent.speak(toSpeak, speakID);
	}

	/**
	 * Throws NumberFormatException if greet has not yet stored a suggestion index.
	 */
	public int getSuggestionIndex() {
		return Integer.parseInt(suggestionIndex);
	}

	/**
	 * Checks the rule parses in order, and the first one that sets handled or reaches a break
	 * decides the reply. On the first pass speakID starts at -1, so the method returns false
	 * without speaking unless some branch changes it.
	 */
	@Override
	public boolean processParseResults(String cmdText, Vector ruleParses,
			boolean isFirstPass) {

		boolean handled = false;
		String nextRuleName = null;
		int speakID;

		if (isFirstPass) {
			speakID = -1;
		} else {
			speakID = 10002;
		}

		expectedRuleName = parser.getExpectedRule(this);

		String toSpeak = "I'm sorry can you say that again?";
		String commandType = "";
		// Text shown when no rule parse ends the loop; stays empty if none was checked to the end
		String lastCommandText = "";

		int index = 0;
		for (Iterator iter = ruleParses.iterator();;) {
			if (!iter.hasNext()) {
				// Only running out of parses replaces cmdText, and a break keeps the caller's
				// text.
				cmdText = lastCommandText;
				break;
			}
			RuleParse parse = (RuleParse) iter.next();
			index++;

			if (checkRuleParse(parse)) {
				commandType = parse.getRuleName().getSimpleRuleName();
				// The string tags below are compared with equals without null checks, so the
				// grammar is expected to supply each of them, possibly empty.
				String action = (String) parser.getTagValue("action", parse);
				String responseID = (String) parser.getTagValue("responseID", parse);
				String condition = (String) parser.getTagValue("condition", parse);
				String negqualifier = (String) parser.getTagValue("negqualifier", parse);
				String adverb = (String) parser.getTagValue("adverb", parse);
				String good = (String) parser.getTagValue("good", parse);
				String bad = (String) parser.getTagValue("bad", parse);
				ArrayList feelextent = parser.getTagValues("feelExtent", parse);
				String askafterme = (String) parser
						.getTagValue("askafterme", parse);
				String whatsup = (String) parser.getTagValue("whatsup", parse);
				String whatsupreply = (String) parser.getTagValue(
						"whatsupreply", parse);
				String nevermind = (String) parser.getTagValue("nevermind",
						parse);
				int hour = 0;

				// Thanks and goodbyes end the loop at once with their own speak IDs and add no
				// follow-up question.
				if (action.equals("ThankYou")) {
					toSpeak = getResponse(modeName + "/" + responseID, -1);
					speakID = 9999;
					handled = true;
					break;
				} else if (action.equals("GoodBye")) {
					Date dt = new Date();
					hour = dt.getHours();
					// A "GoodNight" said from 08:00 to 17:59 local time gets the NotQuiteNight
					// reply instead.
					if ((hour > 7 && hour < 18) && responseID.equals("GoodNight")) {
						toSpeak = getResponse(modeName + "/NotQuiteNight", -1);
					} else {
						toSpeak = getResponse(modeName + "/" + responseID, -1);
					}
					handled = true;
					speakID = 9998;
					break;
				}

				// Any condition other than feelGood (unnegated) or feelBad stores ThatsCool in
				// pendingResponse instead of speaking it, leaving toSpeak empty.
				if (condition.equals("") == false) {
					toSpeak = "";

					if (condition.equals("feelGood")
							&& negqualifier.equals("")) {
						if (feelextent.contains("high")) {
							toSpeak += "That's excellent ";

							if (good.equals("horny")) {
								toSpeak += ", but I dont think I can help you with that";
							} else if (RANDOM.nextInt(10) > 7) {
								toSpeak += ", I'm glad things are going so well ";
							}
						} else {
							toSpeak += "That's good to hear";
						}
					} else if (condition.equals("feelBad")
							|| negqualifier.equals("negative")) {
						// Several of the additions below can stack for one answer.
						if (feelextent.contains("high")) {
							toSpeak += "oh, I am really sorry to hear that";

							if (bad.equals("suicidal")) {
								toSpeak += ", i suggest you get help from a counseller";
							}

							if (bad.equals("depressed")
									|| bad.equals("homesick")) {
								toSpeak += ", perhaps you should call a friend and go do something fun";
							}

							if (bad.equals("tired") || bad.endsWith(" out")) {
								toSpeak += ", maybe you should take a nap or not stay up so late";
							}
							if (bad.equals("angry")) {
								toSpeak += ", I think you need to relax a bit and unwind";
							}
						} else {
							toSpeak += "I'm sorry to hear that";
						}
					} else {
						ActivityMain.pendingResponse = getResponse(modeName + "/ThatsCool", -1);
						handled = true;
						break;
					}

					handled = true;
					nextRuleName = null;
					speakID = 10000;
				}

				// When the user asks back, the answer to them is appended after any mood reply,
				// e.g. "That's good to hear, " followed by ImFine.
				if (askafterme.equals("") == false) {
					if (handled == false) {
						toSpeak = "";
						speakID = 10000;
					}

					nextRuleName = null;
					handled = true;

					if (toSpeak.equals("") == false) {
						toSpeak += ", ";
					}
					if (whatsup.equals("") == true) {
						toSpeak += getResponse(modeName + "/ImFine", -1);
					} else {
						toSpeak += "not much, what's up with you";
						speakID = 10000;
					}
				} else if (whatsupreply.equals("given")
						|| (expectedRuleName != null && expectedRuleName
								.equals("whatsupreply"))) {
					// "nevermind" answers "OK" with ID 0, so no follow-up question is appended.
					// Otherwise ThatsCool overwrites any mood text.
					if (nevermind.equals("true")) {
						toSpeak = "OK";
						speakID = 0;
						handled = true;
					} else {
						if (handled == false) {
							handled = true;
						}

						toSpeak = getResponse(modeName + "/ThatsCool", -1);
						speakID = 10000;
					}
				}

				// Stores W or M. Women's words are tested first because "women" also contains
				// "men". An unrecognized answer returns false without speaking or changing the
				// expected rule. After a stored or skipped answer, the next rule becomes
				// getbirthyear.
				if (commandType.equals("getmaleorfemaleinterest")) {
					nextRuleName = null;
					handled = true;
					speakID = modeIdentifier;
					String item = (String) parser.getTagValue("item",
							parse);
					if (item.contains("skip") == false) {
						if (item.contains("women") || item.contains("girls")
								|| item.contains("gals")
								|| item.contains("ladies")) {
							parent.settings.setProfileValue("MaleOrFemaleInterests", "W");
						} else if (item.contains("men")
								|| item.contains("boys") || item.contains("guys")
								|| item.contains("dudes")
								|| item.contains("fellas")) {
							parent.settings.setProfileValue("MaleOrFemaleInterests", "M");
						} else {
							return false;
						}
					}
					toSpeak = getResponse(modeName + "/RequestDemographicsMain",
							0);
					nextRuleName = "getbirthyear";
					break;
				} else if (commandType.equals("getbirthyear")) {
					nextRuleName = null;
					handled = false;
					String item = (String) parser.getTagValue("item",
							parse);
					if (item.contains("skip") == false) {
						try {
							int year = Integer.parseInt(item);
							Date dt = new Date();
							// Accepts years from 1881 up to the year before the current one.
							// Invalid or non-numeric input returns false with the expected rule
							// still on getbirthyear.
							if (year > 1880 && year < dt.getYear() + 1900) {
								// Only the year is asked for, so month and day are made up
								int randMonth = RANDOM.nextInt(11) + 1;
								int randDay = RANDOM.nextInt(28) + 1;
								// Month and day are padded to two digits, e.g. 1985 with month 3
								// and day 7 is stored as "19850307".
								String monthPart = Integer.toString(randMonth);
								String dayPart = Integer.toString(randDay);
								if (monthPart.length() == 1) {
									monthPart = "0" + monthPart;
								}
								if (dayPart.length() == 1) {
									dayPart = "0" + dayPart;
								}
								parent.settings.setProfileValue("BirthDateApprox", item + monthPart
										+ dayPart);
								handled = true;

							} else {
								return handled;
							}
						} catch (Exception e) {
							return handled;
						}

						// Variant 1 confirms a stored year and variant 2 answers a skip.
						toSpeak = getResponse(modeName
								+ "/RequestDemographicsMain", 1);
					} else {
						toSpeak = getResponse(modeName
								+ "/RequestDemographicsMain", 2);
					}

					speakID = 10000;
					nextRuleName = null;
					break;
				}

				// A bare hello with nothing else handled gets an empty reply, so only the
				// follow-up question below is spoken.
				if (handled == false && commandType.equals("hellogreeting")) {
					toSpeak = "";
					speakID = 10000;
					handled = true;
				}

				// Every reply with ID 10000 ends with a follow-up offer of help, joined by a
				// comma.
				if (speakID == 10000) {
					if (toSpeak.equals("") == false) {
						toSpeak = toSpeak + ", ";
					}

					if (good.equals("horny")) {
						toSpeak += "can I help you with something else?";
					} else {
						toSpeak += getResponse("General/CanIHelp", -1);
					}
				}

				if (handled) {
					break;
				}
				// Remembers the text for this checked but unhandled parse. Parses that fail
				// checkRuleParse leave it unchanged.
				lastCommandText = cmdText;
			}
		}

		// With no next rule, the active grammar is cleared and the reply grammar disabled, so a
		// "how are you" exchange lasts one turn.
		parser.setExpectedRule(this, nextRuleName);
		if (nextRuleName == null) {
			parser.setActiveGrammar(this, null);
			parser.enableGrammar(this, replyRuleName, false);
		}

		if (isFirstPass && speakID == -1) {
			return false;
		}

		// The user's words are recorded before the reply is spoken.
		parent.addUserText(cmdText, 1);
		parent.speak(toSpeak, speakID);

		return true;
	}

	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
		demographicsGrammar.setEnabled(false);
		replyGrammar.setEnabled(false);
	}
}

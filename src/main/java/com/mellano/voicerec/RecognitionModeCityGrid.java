/*
 * Voice and button handler for finding businesses and acting on them by call, map, navigation,
 * share or website. Spoken searches go through getPossibleMatches, which appends results to
 * locationCache, so button tags and feed keys can refer to places by cache position. With several
 * matches, or a business search, a selector is shown. With one match, its phone numbers are
 * resolved and the user is asked for a number type or a confirmation, or the number is dialed. The
 * fields numbers, contactName and phoneType carry state from one utterance to the follow-up answer
 * that the phone-type or confirm grammar parses.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import org.json.JSONObject;

public class RecognitionModeCityGrid extends VoiceRecognitionHandler {

	/**
	 * Only the part after the last dot is used as the grammar file name, giving
	 * "CityGrid/GetPhoneTypeCityGrid.jsgf".
	 */
	private static String phoneTypeGrammarNAME = "com.mellano.GetPhoneTypeCityGrid";
	private static String confirmCallGrammarNAME = "com.mellano.ConfirmCityGridCall";
	
	// This is a cache of CityGrid locations that we found in previous queries.
	// Button tags and feed items refer to locations by their position in it.
	ArrayList locationCache = new ArrayList();
	
	/**
	 * Each entry is a String[] whose index 0 is the dialable number and index 2 is the type label
	 * spoken to the user.
	 */
	ArrayList numbers;
	String contactName;
	String phoneType = "";
	String otherType = "";
	Object[] currentLocations;
	
	RuleGrammar phoneTypeGrammar;
	RuleGrammar confirmCallGrammar;

	/**
	 * This constructor only registers the handler with the loader and loads no grammars itself.
	 */
	public RecognitionModeCityGrid(ActivityMain main, GrammarLoader loader) {			
		super(main, loader);
		// This id is also passed to respond as the prompt mode whenever a follow-up answer from
		// the user is expected.
		modeIdentifier = 10030;
		modeName = "CityGrid";
		
		loader.registerHandler(this);
	}

	public RecognitionModeCityGrid(ContextHolder manager, GrammarLoader loader) {			
		super(manager, loader);
		modeIdentifier = 10030;
		modeName = "CityGrid";
			
		try {	
			// Load grammar files into managed grammars list
			RuleGrammar gram = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			ruleGrammars.add(gram);
			
			RuleGrammar call = loader.loadGrammar(modeName + "/"  + modeName + "Call.jsgf", this);
			// The keywords include sound-alikes of "call", which processParseResults also rewrites
			// to "call" in the popup text.
			call.setKeywords(new String[] {"phone", "call", "coal", "cole", "cold", "dial", "ring"});
			call.setProcessWildcardsOnSecondPass(true);
			ruleGrammars.add(call);
			
			phoneTypeGrammar = loader.loadGrammar(modeName + "/" + phoneTypeGrammarNAME.substring(phoneTypeGrammarNAME.lastIndexOf(".") + 1) + ".jsgf", this);
			// The phone-type and confirm grammars start disabled and are only activated through
			// parser.setActiveGrammar when a follow-up question is asked.
			phoneTypeGrammar.setEnabled(false);
			ruleGrammars.add(phoneTypeGrammar);
			
			confirmCallGrammar = loader.loadGrammar(modeName + "/" + confirmCallGrammarNAME.substring(confirmCallGrammarNAME.lastIndexOf(".") + 1) + ".jsgf", this);
			confirmCallGrammar.setEnabled(false);
			ruleGrammars.add(confirmCallGrammar); 
		} catch (Exception e) {
			manager.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			manager.logException(e);
		}
	}
	
	@Override
	public void buttonClick(View v) {
		int speakEndDelay = 0;
		
		if (v instanceof Button) {
			String buttonTag = (String)((Button)v).getTag();
			if (buttonTag != null) {
				// The text after the last colon must be an integer; for example, "CALL:3" gives
				// position 3.
				int position = Integer.parseInt(buttonTag.substring(buttonTag.lastIndexOf(":") + 1));
				
				// MAIN tags index feed items; all other tags index locationCache and are ignored
				// when the position is past its end.
				if (buttonTag.contains("MAIN:")) {
					FeedItem item = parent.getFeedItem(position);
					if (item != null) {
						item.expanded = !item.expanded;
						parent.refreshFeed();
						// Only lookup details once.  If user toggles try to use old details
						if ((item.expanded) && (!item.text.contains("EXT:"))) {
							// If details haven't already been retrieved, retrieve them now in background
							loadItemDetails(item, position);
						}
					}
				} else if (position < locationCache.size()) {
		        	PlaceResult loc = (PlaceResult)locationCache.get(position);
		        	
		        	if (loc != null) {
						if (buttonTag.contains("CALL:"))
						{
							contactName = parent.placeHelper.getName(loc);
							numbers = parent.placeHelper.getPhoneNumbers(loc, phoneType);
				        	
				        	// If we have no phone numbers, but activity is a business/location that Google Places might have further details on
			        		// try to get them from there.
				        	if (numbers != null && numbers.size() == 0 && loc.json != null) {
				        		JSONObject j =  loc.json;
				        		j = parent.placeHelper.getGoogleDetailData(j);
								if (j != null)
									try {
										String phone = j.getString("formatted_phone_number");
										numbers.add(new String[] { phone, "Main", "Main" });
									} catch (Exception e1) {}
				        	}
		        	
				        	// For types Home, Work and Mobile the loop gives "Home, Work or
				        	// Mobile": only the last item gets " or ", and the first gets no
				        	// separator.
				        	if (numbers.size() > 1) {
								String prompt = getResponse(modeName + "/" + modeName, 0);
								
								int p = 0;
								String typeString = "";
								for (String[] item : (ArrayList<String[]>) numbers) {
									if (!typeString.equals(""))
										if (p == numbers.size() - 1)
											typeString += " or ";
										else
											typeString += ", ";
									
									typeString += item[2];
									p++;
								}
								
								prompt = prompt.replace("&typestring", typeString);
								
								// The parser is switched to the phone-type grammar so that the
								// user's next utterance is read as a choice of number type.
								parser.setActiveRule(this, "getphonetypecitygrid");
								parser.setActiveGrammar(this, phoneTypeGrammarNAME);
								speakEndDelay = modeIdentifier;
								parent.respond(prompt, speakEndDelay);
							} else if (numbers.size() == 1) {
								String phone = ((String[])numbers.get(0))[0];
								phoneType = ((String[])numbers.get(0))[2];
								speakEndDelay = 0;	
								
								if (!phone.equals("")) {
									String prompt = getResponse(modeName + "/" + modeName, 1);
									prompt = prompt.replace("&contactname", contactName);
									prompt = prompt.replace("&phoneType", phoneType);
									parent.respond(prompt, 0);
									
									logHistory(prompt.replace("Dialing", "call"), prompt.replace("Dialing", "call"));
									
									// Wait 2 seconds to let the prompt finish a bit
									try {
										// The calling thread sleeps for 2 seconds before dialing.
										// The number is stripped of dashes, spaces and
										// parentheses, so "(212) 555-0100" becomes
										// "tel:2125550100".
										Thread.sleep(2000);
										Uri uri = Uri.parse("tel:" + phone.replace("-","").replace(" ","").replace("(", "").replace(")", "") );
										Intent i = new Intent(Intent.ACTION_CALL, uri);
										parent.startIntent(i);
									} catch (Exception e) {}
								}
							} else if (numbers.size() == 0) {
								String response = getResponse(modeName + "/" + modeName, 6);
								parent.respond(response, 10000);	
							}
						}
						if (buttonTag.contains("MAP:")) {
							// Opens the map app with a query for the place's coordinates as
							// returned by getLatLon.
							String map = "geo:0,0?q=loc:" + parent.placeHelper.getLatLon(loc);
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse(map));
							parent.startIntent(i);		
							String confirmation = getResponse(modeName + "/" + modeName, 8);	
							confirmation = confirmation.replace("&locationname", parent.placeHelper.getName(loc));
							parent.respond(confirmation, speakEndDelay);
						}
						if (buttonTag.contains("NAV:")) {
							String nav = "google.navigation:q=" + parent.placeHelper.getLatLon(loc);
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse(nav));
							parent.startIntent(i);		
							String confirmation = getResponse(modeName + "/" + modeName, 7);	
							confirmation = confirmation.replace("&locationname", parent.placeHelper.getName(loc));
							parent.respond(confirmation, speakEndDelay);
						}
						if (buttonTag.contains("SHARE:")) {
							// Sharing needs the SMS mode; without it the click does nothing.
							if (parent.smsMode == null)
								return;
								
							parent.smsMode.action = "SendSMS";
							parent.smsMode.reset();
							parent.smsMode.sharedLocation = loc;							
														
							String prompt = getResponse(modeName + "/" + modeName, 11);
							
							// Control passes to the SMS mode, whose addrecipient rule parses the
							// next utterance, and 10011 is used as its prompt mode.
							parser.setActiveRule(parent.smsMode, "addrecipient");
							parser.setActiveGrammar(parent.smsMode, SmsMode.smsDetailsClass);
							speakEndDelay = 10011;
							parent.respond(prompt, 10011);	
						}
						if (buttonTag.contains("WEB:")) {
							String site = parent.placeHelper.getWebsite(loc);
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse(site));
							parent.startIntent(i);		
							String confirmation = getResponse(modeName + "/" + modeName, 9);	
							parent.respond(confirmation, speakEndDelay);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void listItemSelected(String type, String text, int index) {
		
	}

	/**
	 * Walks the parse results in order, and the first accepted result that reaches a decision ends
	 * the loop. promptMode is -1 for an unmatched final result, modeIdentifier while a follow-up
	 * answer is awaited, 10000 after an end message, and 0 once the response has been spoken. It
	 * returns false only when a final result left promptMode at -1.
	 */
	@Override
	public boolean processParseResults(String utterance, Vector parseResults, boolean finalResult) {
		String response = "I'm sorry can you say that again?";
		int promptMode = modeIdentifier;
		if (finalResult) promptMode = -1;
		String grammarToEnable = null;
		String popup = "";
		
		for (Iterator i = parseResults.iterator(); i.hasNext(); ) {
			
			RuleParse result = (RuleParse)i.next();
			
			if (checkRuleParse(result)) {
				String phone = "";
				String action = (String) parser.getTagValue("action", result);
				String responseID = modeName + "/" + (String) parser.getTagValue("responseID", result);
				// Misheard words are rewritten for display only; the parse itself is unchanged.
				popup = utterance.replace("cole", "call").replace("coal", "call").replace("fine", "phone");
				String cancel = (String) parser.getTagValue("cancel", result);
				
				// Every accepted parse must carry a cancel tag; "true" ends the dialog with the
				// cancel response.
				if (cancel.equals("true"))
				{
					grammarToEnable = null;
					response = getResponse(responseID, 3);
					promptMode = 10000;
					break;
				}
		
				if (action.equals("CreateCall") || action.equals("FindBusiness")) {
					String contact = (String) parser.getTagValue("callTo", result);
				
					String city = (String) parser.getTagValue("City", result);
						
					int limit = 0;
					// CreateCall passes a limit of 0 and FindBusiness passes 10 to findPlaces.
					if (action.equals("FindBusiness")) limit = 10;
					
					currentLocations = getPossibleMatches(city, contact, limit);
					otherType = (String) parser.getTagValue("otherType", result);
	
					if (currentLocations != null && currentLocations.length != 0) {
						// A business search always shows the selector, even for a single match; a
						// call does so only when there are several matches.
						if (currentLocations != null && currentLocations.length > 1 || action.equals("FindBusiness")) {
					
							parent.showRecognizedText(popup, 1);
							
							response = getResponse(responseID, 4);
							
							response = response.replace("&contactname", contact);
							
							if (!city.equals("")) response += " in " + city;
						
							parent.respond(response, 0);
							
							// Show the results; the offset is the cache position of the first newly found location.
							int offset = locationCache.size() - currentLocations.length;
							displayCityGridSelector(currentLocations, "SelectCityGrid", offset);
							promptMode = 0;
							response = "";
							popup = "";
							break;
						}
							
						// Only got one result, select it immediately
						contactName = parent.placeHelper.getName(currentLocations[0]);
						numbers = parent.placeHelper.getPhoneNumbers(currentLocations[0], otherType);
								
						// If contact has more than one phone number, we need to tell the user about it and 
						// prompt them for which one to call.
						if (numbers.size() > 1) {
							grammarToEnable = "getphonetypecitygrid";
														
							response = getResponse(responseID, 0);	
							
							int p = 0;
							String typeString = "";
							for (String[] item : (ArrayList<String[]>) numbers) {
								if (!typeString.equals(""))
									if (p == numbers.size() - 1)
										typeString += " or ";
									else
										typeString += ", ";
								
								typeString += item[2];
								p++;
							}
							
							response = response.replace("&typestring", typeString);
							
							parser.setActiveGrammar(this, phoneTypeGrammarNAME);
							// The break skips the later checks, and the prompt is spoken at the
							// end with modeIdentifier so that the reply is heard.
							promptMode = modeIdentifier;
							break;
						} else if (numbers.size() == 1){
							// If contact only has one number, we will either call, or ask for confirmation
							phone = ((String[])numbers.get(0))[0];
							phoneType =  ((String[])numbers.get(0))[2];
							
							// Confirmation is asked when the setting is missing or "On"; any other
							// value leaves phone set, so the code below dials at once.
							String confirmCalls = currentState.getSetting("ConfirmCalls");
							if (confirmCalls == null || confirmCalls.equals("On"))
							{
								response = getResponse(responseID, 2);	
								response = response.replace("&contactname", contactName);
								response = response.replace("&phoneType", phoneType);
								grammarToEnable = "confirmCGcall";
								parser.setActiveGrammar(this, confirmCallGrammarNAME);
								promptMode = modeIdentifier;
								break;
							}															
						} else if (numbers.size() == 0) {
							response = getResponse(modeName + "/" + modeName, 6);
							promptMode = 10000;
						}
					} else {
						// When nothing is found, a call with no city gets a different response
						// from other searches.
						if (city.equals("") && action.equals("CreateCall"))
							response = getResponse(modeName + "/" + modeName, 10);
						else
							response = getResponse(responseID, 5);
						
						promptMode = 10000;
						break;
					}
				}
				
				// The confirmation reuses numbers from the previous utterance, so it depends on
				// that earlier single-number branch having run.
				if (result.getRuleName().getSimpleRuleName().equals("confirmCGcall")) {
					if ( ((String)parser.getTagValue("confirmCall", result)).equals("true"))
						phone = ((String[])numbers.get(0))[0];
					else {
						response = getResponse(responseID, 3);
						promptMode = 10000;
						break;
					}
				}
				
				// A result that did not produce a number to dial lets the next parse result be
				// tried.
				if (phone.equals("")) continue;
				
				promptMode = 0;
				response = getResponse(responseID, 1);
					
				response = response.replace("&contactname", contactName);
				// subValues fills the remaining placeholders from the result's tags.
				response = subValues(response, result);
													
				parent.showRecognizedText(popup, 1); 
				parent.respond(response, 0);
				
				logHistory(response.replace("Dialing", "call"), response.replace("Dialing", "call"));
				
				response = "";
				popup = "";
				
				// Wait 2 seconds to let the prompt finish a bit
				try {
					Thread.sleep(2000);
					Uri uri = Uri.parse("tel:" + phone.replace("-","").replace(" ","").replace("(", "").replace(")", "") );
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					parent.startIntent(intent);
				} catch (Exception e) {
					// If the sleep or the call intent throws, the loop goes on to the next parse
					// result instead of stopping.
					continue;
				}
				
				break;
			}
		}
		
		// A null rule also clears the active grammar, so no follow-up grammar stays active after
		// the dialog ends.
		parser.setActiveRule(this, grammarToEnable);
		if (grammarToEnable == null) parser.setActiveGrammar(this, null);
		
		boolean result = true;
		
		if (finalResult && promptMode == -1) result = false;
		else
		{
			if (!popup.equals("")) 
			{
				parent.showRecognizedText(popup, 1);
			}
			if (!response.equals("")) 
				parent.respond(response, promptMode); 
		}
			
		return result;
	}
	
	/**
	 * Matches are appended, never inserted, so earlier cache positions held by buttons and feed
	 * items stay valid; a null search result leaves the cache unchanged.
	 */
	public Object[] getPossibleMatches(String city, String query, int limit) {
		Object[] loc = parent.placeHelper.findPlaces(city, query, "", false, limit);
		
		if (loc != null) {
			for (Object l : loc)
				locationCache.add((PlaceResult) l);
		}
		
		return loc;
	}
	
	/**
	 * Detail loading runs on a new thread so the click handler returns at once; the thread writes
	 * its result into the feed slot when done.
	 */
	public void loadItemDetails(FeedItem item, int position) {
		(new Thread(new RecognitionModeCityGrid$1(this, position, item))).start();
	}

	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
		// The follow-up grammars are disabled again after the base reset so that they only match
		// while a question is pending.
		phoneTypeGrammar.setEnabled(false);
		confirmCallGrammar.setEnabled(false);
	}
}

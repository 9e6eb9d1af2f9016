/*
 * Voice handler for map and direction requests. processParseResults walks the recognizer's parses
 * and reads tags the grammar set: it starts a new request on GetMapRequest, continues one on the
 * getmaplocation follow-up rule, or handles cancel and select. Request state is kept in fields
 * between turns, so a getmaplocation turn relies on an earlier GetMapRequest having set
 * requestType, navType, currentPosition and locations. listItemSelected takes the answer from the
 * choice list that select shows. Once there are location parts, a maps, navigation or Earth intent
 * is launched through parent.
 */
package com.mellano.voicerec;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Voice mode for maps and directions. A request may take several turns: place-name parts build up
 * in locations, and the joined parts become a maps URI, a navigation URI or a Google Earth search.
 */
public class MapsMode extends VoiceRecognitionHandler {

	RuleGrammar detailsGrammar;

	/**
	 * Passed to setActiveGrammar whenever the follow-up grammar should listen for the next turn.
	 */
	private static String detailsClassName = "com.mellano.MapsDetails";

	/**
	 * Set from each GetMapRequest's tags and read on later turns: requestType is compared with
	 * "Directions" and "Map", an empty requestEarth means the maps app is used, and navType
	 * "instant" means direct navigation.
	 */
	String requestType;
	String requestEarth;
	String nearOption;
	String navType;

	String location;
	/**
	 * "lat,lon" from getLastKnownCoordinates, or "" when there is no fix.
	 */
	String currentPosition;
	ArrayList pendingList;
	/**
	 * Set only from a saved location; when non-null, URIs use it with a loc: prefix instead of the
	 * joined text.
	 */
	String destinationCoords;

	String defaultValue = "";

	String spareText = "";
	/**
	 * Refers to the same list as parent.recognitionChoices, not a copy, with the retry entry last.
	 */
	private ArrayList choices;

	/**
	 * Place-name parts in spoken order, joined by joinList into location for replies and URIs.
	 */
	private ArrayList locations;

	public MapsMode(ActivityMain mainApp, GrammarLoader g) {
		super(mainApp, g);

		// set mode ID and name
		modeIdentifier = 10017;
		modeName = "Maps";
		
		// This constructor only registers the mode. The grammars are loaded by the ContextHolder
		// constructor.
		g.register(this);
	}

	public MapsMode(ContextHolder c, GrammarLoader g) {
		super(c, g);

		// set mode ID and name
		modeIdentifier = 10017;
		modeName = "Maps";
		
		// start loading grammar
		try {
			RuleGrammar rg = g.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			rg.setKeywords(new String[] { "where", "location", "position","directions", "how", "map", "find", "locate", "navigate",
				"navigating","navigation", "take" });
			ruleGrammars.add(rg);

			rg = g.loadGrammar(modeName + "/" + modeName + "Wildcards.jsgf",
					this);
			rg.setKeywords(new String[] { "where", "location", "position","directions", "how", "map", "find", "locate", "navigate",
					"navigating","navigation","take" });
			// The wildcard grammar is only tried on the second pass, after the plain grammar.
			rg.setProcessWildcardsOnSecondPass(true);
			ruleGrammars.add(rg);
			
			detailsGrammar = g.loadGrammar(modeName + "/MapsDetails.jsgf", this);
			// The details grammar starts disabled. resetGrammarsRemote disables it again after the
			// base reset.
			detailsGrammar.setEnabled(false);
			ruleGrammars.add(detailsGrammar);
		} catch (Exception e) {
			// Grammars loaded before the failure stay in ruleGrammars.
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * Joins the parts with ", ", so ["Main St", "Springfield"] gives "Main St, Springfield". An
	 * empty list gives "". Every element must be a String.
	 */
	private String joinList(ArrayList a) {
		// format the locations string
		String s = "";
		for (String v : ((ArrayList<String>) a)) {
			if (!s.equals(""))
				s += ", ";
			s += v;
		}
		return s;
	}
	
	// toggles GPS when its state differs from the wanted one, returns true if toggled
	private boolean ensureGps(boolean enabled) {
        String provider = Settings.Secure.getString(parent.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        boolean needsChange = false;

        // This is true when the current GPS state differs from the wanted one. The method only
        // sends the broadcast and does not wait for the change.
        if(!provider.contains("gps") == enabled){
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            parent.sendBroadcast(poke);
            needsChange = true;
        }
        return needsChange;
    }

	/**
	 * Every provider is asked and the last one in the list with a fix wins, not the newest fix.
	 * The result is "lat,lon", such as "51.5,-0.12", or "" when no provider has a fix.
	 */
	public String getLastKnownCoordinates() {
		LocationManager lm = (LocationManager) parent.getSystemService(Context.LOCATION_SERVICE);
		String pos = "";

		// getAllProviders includes disabled providers, so a cached fix from a switched-off
		// provider can still be used.
		for (String provider : lm.getAllProviders()) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null) {
				pos = Double.toString(loc.getLatitude()) + ","
						+ Double.toString(loc.getLongitude());
			}
		}
		return pos;
	}

	@Override
	public void listItemSelected(String listName, String item, int position) {
		// catch call back from choiceList
		if (listName.equals("getmaplocation")) {
			// the last entry is the added "try again" item

			String newExpected;
			String choice;
			// choices ends with the entry added by addTryAgainMsg, so the last position means the
			// user wants to retry.
			if (position == choices.size() - 1) {
				newExpected = "Say again";
			} else {
				choice = (String) choices.get(position);
				// The picked text is capitalised and stored as a new part, and the reply echoes it
				// followed by response 7.
				choice = FormatUtils.capitalizeWords(choice, true);

				locations.add(choice);
				newExpected = choice
						+ ". "
						+ getResponse(modeName + "/" + modeName,
								7);
			}

			// Keeping listName as the current rule makes the next utterance continue the
			// getmaplocation flow.
			parser.setCurrentRule(this, listName);
			parser.setActiveGrammar(this, detailsClassName);
			parent.showResponse(newExpected,modeIdentifier);

		}

	}

	/**
	 * Each parse is tried in order. The first one that answers or launches something breaks the
	 * loop. A parse that still needs location detail is stored as pendingRule and pendingInput,
	 * and the next parse is tried. If none completes, the last pending one decides the rule and
	 * the echoed input.
	 */
	@Override
	public boolean processParseResults(String input, Vector ruleParses,
			boolean doNotPrint) {
		String rule = null;
		// Shown when no parse sets another reply.
		String response = "I'm sorry can you say that again?";
		int audioMode = modeIdentifier;
		// -1 marks the quiet case. Any branch that sets audioMode overrides it, and then output is
		// shown even with doNotPrint.
		if(doNotPrint) audioMode = -1;
		String pretext = null;

		// input and rule kept from a parse that did not complete the request
		String pendingInput = "";
		String pendingRule = null;
		
		Iterator it = ruleParses.iterator();
		while (true) {
			if (!it.hasNext()) {
				// With nothing pending, rule becomes null and input "", so nothing is echoed and
				// the active grammar is cleared below.
				rule = pendingRule;
				input = pendingInput;
				break;
			}
			RuleParse rp = (RuleParse) it.next();
			// Parses that fail checkRuleParse are skipped and never become pending.
			if (!checkRuleParse(rp))
				continue;

			rule = rp.getRuleName().getSimpleRuleName();

			// These tag values are compared with equals right away, so each must be a String, with
			// "" where the grammar gave none.
			String action = (String) parser.getTagValue("action", rp);
			String contextID = (String) parser.getTagValue("responseID", rp);

			String cancel = (String) parser.getTagValue("cancel", rp);
			// Cancel clears the active grammar, and rule falls back to whatever an earlier parse
			// left pending.
			if (cancel.equals("cancel")) {
				response = getResponse(modeName + "/" + modeName,
						9);
				audioMode = 10000;
				rule = pendingRule;
				parser.setActiveGrammar(this, null);
				break;
			}

			// A "select" command was said. So we are removing the last item
			// selected
			if (cancel.equals("select")) {
				// "select" drops the last location part and reopens the choice list built from
				// parent.recognitionChoices.
				if (locations != null && locations.size() > 0)
					locations.remove(locations.size() - 1);
				response = getResponse(modeName + "/" + modeName,
						10).replace("&type",
						"this part of the location");
				parser.setActiveGrammar(this, null);
				audioMode = 0;

				parent.showInput(input, 1);
				parent.showResponse(response, 0);
				choices = parent.recognitionChoices;
				parent.choiceListActive = true;

				addTryAgainMsg(choices);

				// The handler and rule go with the list, so the pick comes back through
				// listItemSelected under this rule name; listItemSelected acts only when that name
				// is getmaplocation.
				parent.showChoiceList(choices, 6,
						this, rule);
				// Cleared so the display step at the end does not show them a second time.
				input = "";
				response = "";
				rule = pendingRule;

				break;
			}

			// getmaplocation is a follow-up turn. It adds one location part, finishes on "done",
			// or drops the last part on "again".
			if (rule.equals("getmaplocation")) {
				// Holds the spoken part, or one of the words done, again or try again.
				String loc = (String) parser.getTagValue("entryDescription", rp);

				// An empty description counts as no follow-up, and the parse goes on to the action
				// check.
				if (!loc.equals("")) {
					if (loc.equals("done")) {
						// location is joined before the "near" rewrite, so the spoken reply uses
						// the user's words. The URI is built from the list joined again below.
						location = joinList(locations);

						// if there's only one location supplied then surely
						// it can't itself be a street address
						// butprobably use the current GPS location to
						// complete the address
						if (locations.size() == 1) {
							String l = (String) locations.get(0);

							// For example, a single part "the nearest cafe" on a Directions
							// request becomes "cafe near 51.5,-0.12".
							if ((!l.contains(" near "))
									&& (!l.contains(" in "))
									&& (!navType.equals("instant"))) {

								if (requestType.equals("Directions")
										|| l.contains("nearest")) {
									l = l.replace("the nearest ", "");
									l = l.replace("nearest ", "");
									l += " near " + currentPosition;
									locations.set(0, l);

								}
							}
						}

						// If no parts were collected, the size check below asks for them again
						// instead of launching.
						parser.setActiveGrammar(this, null);
						response = getResponse(modeName + "/" + contextID,
								0)
								.replace("&givenLocation", location);

						if (requestType.equals("Map")) {
							if (requestEarth.equals("")) {
								response = getResponse(modeName + "/"
										+ contextID,
										11)
										.replace("&givenLocation", location);
							} else {
								response = getResponse(modeName + "/"
										+ contextID,
										14)
										.replace("&givenLocation", location);
							}
						}
						// With rule null there is no break, so the flow falls through to the URI
						// step below. At the end the active grammar is cleared.
						rule = null;
					} else {
						// rule is still getmaplocation at both breaks, so the follow-up stays
						// current: a part is dropped and response 6 is given, or response 8 when
						// the list is empty.
						if (loc.equals("again") || loc.equals("try again")) {
							if (locations.size() > 0) {
								locations.remove(locations.size() - 1);
								response = getResponse(modeName + "/" + contextID,
										6);
								parser.setActiveGrammar(this, detailsClassName);
								audioMode = modeIdentifier;
								break;
							} else {
								response = getResponse(modeName + "/" + contextID,
										8);
								parser.setActiveGrammar(this, detailsClassName);
								audioMode = modeIdentifier;
								break;
							}
						}
						;

						// The field stays null until a request assigns it.
						if (locations == null)
							locations = new ArrayList<String>();
						locations.add(loc);
						// For example, "Main St" gives "Main St. " followed by response 7.
						response = loc
								+ ". "
								+ getResponse(modeName + "/" + contextID,
										7);

						parser.setActiveGrammar(this, detailsClassName);
						audioMode = modeIdentifier;
						break;
					}
				} else {
					// Falls back to any pending rule so that a GetMapRequest in this parse can
					// still be handled.
					rule = pendingRule;
				}
			} else {
				rule = pendingRule;
			}

			// A new request resets the collected parts and any saved coordinates.
			if (action.equals("GetMapRequest")) {
				// A bare navigation URI is launched. A failure is only logged, and the reply still
				// says it is resuming.
				String resume = (String) parser.getTagValue("resumeNavigation", rp);

				// user is asking to resume navigation
				if (resume.equals("true")) {

					Intent i;
					try {
						i = new Intent(Intent.ACTION_VIEW, Uri
								.parse("google.navigation:"));
						parent.launchIntent(i);
					} catch (Exception e) {
						parent.log(e.getLocalizedMessage());
					}
					response = "Resuming navigation";
					audioMode = 0;
					break;

				}

				// Cleared even if the request ends early, so a later getmaplocation turn starts
				// from no parts.
				locations = new ArrayList<String>();
				destinationCoords = null;

				String contactID = (String) parser.getTagValue("ID", rp);
				String contactNumberType = (String) parser.getTagValue(
						"locationType", rp);

				String locationR = (String) parser.getTagValue("location", rp);

				String givenLocation = (String) parser.getTagValue("givenLocation",
						rp);

				String savedLocation = (String) parser.getTagValue("locationname",
						rp);
				String savedCoordinates = (String) parser.getTagValue("pos", rp);
				requestType = (String) parser.getTagValue("requestType", rp);
				requestEarth = (String) parser.getTagValue("requestEarth", rp);
				nearOption = (String) parser.getTagValue("nearOption", rp);
				navType = (String) parser.getTagValue("navType", rp);

				// make sure GPS is on
				if (requestType.equals("Directions")
						|| (requestType.equals("Map") && locationR
								.equals("our location"))) {
					// When GPS had to be switched on, pretext is put in front of the final
					// response.
					if (ensureGps(true)) {
						// Only set when ensureGps sent the toggle; it is put in front of whatever
						// response ends this call.
						pretext = getResponse(modeName + "/" + modeName,16);
					}
				}
				
				response = getResponse(modeName + "/" + contextID,
						0);

				if (requestType.equals("Map")) {
					if (requestEarth.equals("")) {
						response = getResponse(modeName + "/" + contextID,
								11);
					} else {
						response = getResponse(modeName + "/" + contextID,
								14);
					}
				}

				response = subValues(response, rp);
				// currentPosition is used as the route start and in the "near" rewrite.
				currentPosition = getLastKnownCoordinates();

				// no GPS coordinates found, which Directions need unless
				// navigating instantly
				if ((currentPosition.equals(""))
						&& requestType.equals("Directions")
						&& (!navType.equals("instant"))) {
					// Only non-instant Directions stop here, with response 3; instant navigation
					// goes on without a start position.
					response = getResponse(modeName + "/" + contextID,
							3);
					audioMode = 10000;
					break;
				}

				// look up an address for the supplied contact
				String firstLoc = "";
				// firstLoc is always empty here. Only the first address found is used, because the
				// loop breaks after it.
				if ((firstLoc.equals("")) && (!contactID.equals(""))) {
					for (Iterator allPositions = parent.contacts.findAddresses(contactID,contactNumberType).iterator(); allPositions.hasNext();) {
						String position[] = (String[]) allPositions.next();
						StringBuffer sb = new StringBuffer();
						// For example, {id, "1 Main St", null, "Springfield", …} gives "1 Main St,
						// Springfield".
						for (int i = 1; i < 6; i++) {
							// range is 1-5 not 0-4, first is the unique ID
							// key skip it
							if (position[i] != null) {
								if (sb.length() > 0)
									sb.append(", ");
								sb.append(position[i]);
							}
						}
						firstLoc = sb.toString();
						parent.log(firstLoc);
						locations.add(firstLoc);
						location = firstLoc;
						
						break;
					}
				}

				// user specified a saved location which is an index
				// into the results table
				if (!savedCoordinates.equals("")) {
					// savedCoordinates is a row index. Columns 4 and 5, joined by a comma, are
					// later sent with a "loc:" prefix.
					String[] position = (String[]) parent.locationMode.locationRows
							.get(Integer.parseInt(savedCoordinates));
					// The spoken saved name is added so the list is not empty and replies can name
					// it; the URI uses destinationCoords instead.
					locations.add(savedLocation);
					destinationCoords = position[4] + "," + position[5];
					audioMode = 0;
				} else if (contactID.equals("")) {
					// no specific contact is suppied

					if (!locationR.equals("")) {
						// something approximating a location was supplied,
						// or we want to use the current GPS location
						locations.add(locationR);
						// Joined before the rewrite below, so the reply uses the user's own words.
						location = joinList(locations);

						// if there's only one location supplied then surely
						// it can't itself be a street address
						// but probably use the current GPS location to
						// complete the address
						if (locations.size() == 1) {
							String l = (String) locations.get(0);

							if ((!l.contains(" near "))
									&& (!l.contains(" in "))
									&& (!navType.equals("instant"))) {

								// Unlike the getmaplocation path, nearOption also triggers the
								// rewrite, so a Map request for "pizza" with nearOption "true"
								// becomes "pizza near 51.5,-0.12".
								if (requestType.equals("Directions")
										|| (l.contains("nearest"))
										|| nearOption.equals("true")) {
									l = l.replace("the nearest ", "");
									l = l.replace("nearest ", "");
									l += " near " + currentPosition;
									locations.set(0, l);

								}
							}
						}

						response = getResponse(modeName + "/" + contextID,
								0)
								.replace("&givenLocation", location);

						if (requestType.equals("Map")) {
							if (requestEarth.equals("")) {
								response = getResponse(modeName + "/"
										+ contextID,
										11)
										.replace("&givenLocation", location);
							} else {
								response = getResponse(modeName + "/"
										+ contextID,
										14)
										.replace("&givenLocation", location);
							}
						}
						audioMode = 0;
					} else if ((givenLocation.endsWith("place"))
							|| (givenLocation.endsWith("house"))
							|| (givenLocation.endsWith("home"))) {
						// the request was obscure and ID free, we did not
						// understand a supplied location
						response = getResponse(modeName + "/"
								+ contextID,
								4);
						if (requestType.equals("Map")) {
							response = getResponse(modeName + "/"
									+ contextID,
									13);
						}
						audioMode = 10000;
					} else {
						audioMode = 0;
					}
				} else {
					// A contact was named but has no usable address. The reply differs depending
					// on whether an address type was said.
					if (firstLoc.equals("")) {
						// a contact id was supplied, but no address
						// information was correctly extracted
						if (!contactNumberType.equals("")) {
							// firstLoc stays empty when findAddresses gave no row, or a row whose
							// parts 1 to 5 were all null.
							response = getResponse(modeName + "/" + contextID,
									1);
							audioMode = 10000;
						} else {
							response = getResponse(modeName + "/" + contextID,
									2);
							audioMode = 10000;
						}
						response = response.replace("&contactname",
								parent.contacts.getDisplayName(contactID));
						break;
					}
					// An address was found, so the URI step below launches with it.
					audioMode = 0;
				}

			}

			// There is nothing to show yet. The user is asked for detail, getmaplocation is kept
			// as pending, and the next parse is tried.
			if (locations.size() == 0) {
				response =getResponse(modeName + "/" + contextID,5);
				if (requestType.equals("Map")) {
					if (requestEarth.equals("")) {
						response = getResponse(modeName + "/"+ contextID,12);
					} else {
						response = getResponse(modeName + "/"+ contextID,15);
					}
				}

				parser.setActiveGrammar(this, detailsClassName);
				audioMode = modeIdentifier;
				pendingRule = "getmaplocation";
				pendingInput = input;
				// Later parses can still complete the request; if none does, the loop end restores
				// this pending state.
				continue;
			}

			try {
			    // Joined again after any near rewrite, so the URI carries text such as "cafe near
			    // 51.5,-0.12".
			    location = joinList(locations);

				Intent i = null;
				String uri = "";

				if (requestType.equals("Directions")) {
					if (destinationCoords == null) {
						// For example, currentPosition "51.5,-0.12" and location "Main St" give
						// saddr=51.5,-0.12&daddr=Main St, with the text put in as is.
						uri = "http://maps.google.com/maps?&saddr="
								+ currentPosition + "&daddr="
								+ location;
					} else {
						uri = "http://maps.google.com/maps?&saddr="
								+ currentPosition + "&daddr=loc:"
								+ destinationCoords;
					}
					// Instant navigation replaces the maps URL with a google.navigation query and
					// changes the reply wording.
					if (navType.equals("instant")) {
						if (destinationCoords == null) {
							uri = "google.navigation:q="
									+ location;
						} else {
							uri = "google.navigation:q="
									+ destinationCoords;
						}

						response = response.replace("Getting directions",
								"Navigating");
					}
					
					// add confirmation to history
					String entry = response.replace("Getting", "get");
					entry = entry.replace("Navigating","navigate");
					logHistory(entry, entry);
				} else if (requestType.equals("Map")) {
					// The spoken "our location" is swapped for the "lat,lon" fix, which may be ""
					// when there is none.
					if (location.equals("our location")) {
						location = currentPosition;
					}
					if (destinationCoords == null) {
						uri = "geo:0,0?q=" + location;
					} else {
						uri = "geo:0,0?q=loc:" + destinationCoords;
					}

					// add confirmation to history
					String entry = response.replace("Loading","show a");
					entry = entry.replace("Locating","find");
					logHistory(entry, entry);
				}
				;

				// uri is empty only when requestType is neither Directions nor Map; this parse
				// then becomes pending.
				if (!uri.equals("")) {
					// A non-empty requestEarth sends the joined location text to the Earth app.
					// The URI and destinationCoords are then unused.
					if(requestEarth.equals("")) { 
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					} else {
						i = new Intent();
						i.setClassName("com.google.earth", "com.google.earth.EarthActivity");
						i.setAction(Intent.ACTION_SEARCH);
					    i.putExtra(SearchManager.QUERY, location);
					}

					parent.launchIntent(i);
					audioMode = 0;
					break;
				}

			} catch (Exception e) {
				// A failed launch is logged, and the parse falls through to become pending.
				parent.log(e.getLocalizedMessage());
			}

			// This parse did not complete, so it is kept as the fallback.
			pendingRule = rule;
			pendingInput = input;
		}

		// A non-null rule means a follow-up answer is expected.
		parser.setCurrentRule(this, rule);
		// clear the active grammar when no rule is pending
		if (rule == null) {
			parser.setActiveGrammar(this, null);
		}

		if (pretext != null)
			response = pretext+" "+response;
		
		boolean r = true;
		// false is returned only when doNotPrint was set and no branch changed audioMode.
		if(doNotPrint && (audioMode == -1)) { 
			r = false;
		} else {
			// Empty input or response is skipped, as after select, where both were already shown.
			if (!input.equals(""))
				parent.showInput(input, 1);
			if (!response.equals(""))
				parent.showResponse(response,audioMode);
		}
		return r;
	}
	
	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
		detailsGrammar.setEnabled(false);
	}
}

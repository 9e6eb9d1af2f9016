/*
 * Turns spoken Friends commands into Facebook lookups and replies. processParseResults reads the
 * action tag of a parse and opens a profile, runs a search through the friend, group or page
 * managers, or calls showFriendDetails. When a spoken first name matches several friends, it shows
 * a selector, and listItemSelected finishes the job from friendChoices. loadGrammars writes the
 * friend names into the FriendList grammar, and scheduleTimeout rebuilds it 30 seconds after the
 * last ignore-flag swipe. The mode runs either in the activity (parent) or the service (service),
 * and each constructor picks the managers it reads.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friends voice mode. It builds a speech grammar from the friend list, answers searches over
 * friends, groups and pages, and shows or speaks one friend's profile. The friends, groups and
 * pages fields hold the rows of the last query, and list indexes coming from the UI are read
 * against them.
 */
public class FriendsMode extends VoiceRecognitionHandler {

	private static String friendListAction = "com.mellano.FriendList";
	/**
	 * Ids of the alternative recognitions offered after an empty search, with the try-again entry
	 * appended last; listItemSelected treats the final index as that entry.
	 */
	private ArrayList matchIds;
	/**
	 * Search names parallel to matchIds but without the try-again entry; the chosen index gives
	 * the name to search again.
	 */
	private ArrayList matchNames;
	/**
	 * Rows {kind, value, extra} behind the friend detail list. The kind picks the tap action in
	 * listItemSelected: Select, Email, GetWebPage, hometown_location or current_location.
	 */
	public ArrayList detailRows;
	private String friendName;
	private String firstName;
	private String lastName;
	String friendId;
	private String rawText;
	private String replyText;
	private String displayText;
	/**
	 * Mode passed to speak: 10000 when no list follows, 0 when one is shown, and -1 for a last
	 * response.
	 */
	private int replyMode;
	/**
	 * Rule the parser should expect next. It is handed to setExpectedRule after a parse or a
	 * selection, and while it is null the grammar is deactivated.
	 */
	private String pendingRule;
	/**
	 * Action (ShowWall, SelectFriend or DisplayFriend) whose selector list is open, so
	 * listItemSelected knows what the choice is for.
	 */
	private String pendingAction;
	public ArrayList detailLines;
	/**
	 * Friend manager of whichever side built the mode; loadGrammars and addField read names and
	 * ignore flags through it.
	 */
	private FacebookFriendManager friendData;
	/**
	 * The one pending grammar-reset timer, kept so scheduleTimeout can cancel it.
	 */
	Timer timer;
	/**
	 * Parsed FriendList grammar, kept on the service side so resetGrammars2 can remove it before
	 * rebuilding.
	 */
	RuleGrammar friendGrammar;
	/**
	 * Friend ids in the order the last selector list showed them. listItemSelected indexes into
	 * this list.
	 */
	ArrayList friendChoices;	
	/**
	 * Rows of the last friend query, read by index in handleSwipe and listItemSelected. Slots used
	 * here are 0 id, 1 name, 2 first name, and 4 and 5 pictures.
	 */
	private ArrayList friends;
	/**
	 * Rows of the last group query, {id, name, small picture, big picture, link}.
	 */
	private ArrayList groups;
	/**
	 * Rows of the last page query, in the same layout as groups.
	 */
	private ArrayList pages;
	private String lastText = "";
	/**
	 * Set by ResetTask while the grammars are rebuilt, so a second reset waits.
	 */
	boolean busy;
	private String cachedLabel;
	/**
	 * responseID tag of the current parse; it names the response file for search results and for
	 * the detail display.
	 */
	String responseId;
	/**
	 * displayEmail tag of the last DisplayFriend parse, passed to showFriendDetails as its action
	 * argument.
	 */
	String displayEmail;
	/**
	 * displayAddress tag, passed to showFriendDetails as its email argument.
	 */
	String displayAddress;
	/**
	 * locationDescription tag, passed to showFriendDetails as its address argument.
	 */
	String locationDescription;
	private String pendingPrompt;
	private String friendAlias;
	// friend id -> ":"-separated indexes of random facts already spoken
	Hashtable seenIds = new Hashtable();
	
	/**
	 * Every line gets a trailing "\n", the last one included. An empty list gives "".
	 */
	private String joinLines(ArrayList lines) { 
		String result = "";
		Iterator itr = lines.iterator();
		while (itr.hasNext()) {
			String line = (String)itr.next();
			result = result + line + "\n";
		}
		return result;
	}
	
	/**
	 * Adds up to three random facts about friendId to lines and returns their indexes into gram as
	 * strings, in the same order as the added lines. Indexes already spoken for this friend are
	 * skipped. gram must not be empty, or nextInt throws.
	 */
	private Vector pickRandomResponses(String[] gram, JSONObject profile, ArrayList lines) {
	
		// Each index of gram can be used once per friend, and the loop stops once count reaches
		// gram.length, which means every index has been seen.
		int nResponses = gram.length;		
		int count = 0;
		// The seen indexes are stored as ":3:7:". Counting the tokens gives how many indexes are
		// used up, 2 here.
		String s = (String)seenIds.get(friendId);
		if (s == null) {
			s = ":";
		} else {
			StringTokenizer st = new StringTokenizer(s, ":");
			count = st.countTokens();
		}
		Vector result = new Vector();
		
		do {
			// Indexes may repeat. A repeat fails the contains test and just costs another draw.
			// When every index is already seen, count starts at gram.length, so the do-while exits
			// after one draw and returns an empty Vector.
			int index = ActivityMain.random.nextInt(nResponses);
			// Wrapping the index in colons keeps ":1:" from matching inside ":12:".
			String name = ":" + Integer.toString(index) + ":";
			if (!s.contains(name)) {
				// The index is marked seen before the field is read. A field that adds no line is
				// therefore never retried.
				s += Integer.toString(index) + ":";
				count++;
				String gname = gram[index];
				int nLines = lines.size();
				
				// flag2 is true so the bare value is added, ready to drop into a spoken template.
				addField(gname, profile, lines, null, true);
				if (lines.size() > nLines) {
					String line = (String)lines.get(lines.size() - 1);
					// A literal "false" value is taken back out and not counted as a fact.
					if (line.equals("false")) {
						lines.remove(lines.size() - 1);
					} else {
						result.add(Integer.toString(index));
						// At three facts the seen list is saved, so the next call moves on to
						// other fields.
						if (result.size() == 3) {
							seenIds.put(friendId, s);
							return result;
						}
					}
				}
			}
		} while (count != nResponses);
		
		// The seen list is saved even when fewer than three facts were found, so fields that gave
		// nothing stay skipped on the next call.
		seenIds.put(friendId, s);
		return result;
	
	}

	/**
	 * Appends one profile field to lines, and also to rows when rows is not null. With flag2 the
	 * bare value is added, for speech. Without it the line is "<b>Label</b> : value", for display.
	 * Rows are {key, text, link}. A missing key or a wrong JSON type adds nothing.
	 */
	private void addField(String s, JSONObject profile, ArrayList lines, ArrayList rows, boolean flag2) {
	
		// Names and pictures are never listed. Sex is listed only when a bare value is wanted.
		if (!s.equals("name") && !s.equals("first_name") && !s.equals("pic_square") && (!s.equals("sex") || flag2) && !s.equals("pic") && !s.equals("pic_big")) {
			// A "[field]" spec reads a JSON array and joins its entries.
			if (s.startsWith("[")) {
				// The brackets are stripped to get the JSON key, so "[interests]" reads
				// profile["interests"].
				String s2 = s.substring(1, s.length() - 1);
				try {
					// getJSONArray throws when the key is missing or is not an array. The catch
					// below then adds nothing for this spec.
					JSONArray array = profile.getJSONArray(s2);
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						// Each education entry reads as "<br>type : school", followed by " (Class
						// of year)" when a year object is present.
						if (s2.equals("education")) {
							// If type or school name is missing, getString throws and the whole
							// field is given up, not just this entry.
							buf.append("<br>" + item.getString("type") + " : ");
							buf.append(item.getJSONObject("school").getString("name"));
							try {
								JSONObject year = item.getJSONObject("year");
								if (year != null)
									buf.append(" (Class of " + year.getString("name") + ")");
							} catch (Exception ex) {}
						} else if (s2.equals("family")) {
							// Relatives are looked up by uid and left out when no friend name is
							// found.
							String uid = item.getString("uid");
							// The entry reads "<br>Relationship : Name"; for example relationship
							// "sister" gives "<br>Sister : " followed by the friend's name.
							String name = friendData.getFriendName(uid);
							if (name == null || name.equals("Unknown"))
								continue;
							buf.append("<br>" + FormatUtils.capitalizeWords(item.getString("relationship"), true) + " : " + name);
						} else if (s2.equals("affiliations")) {
							String type = item.getString("type");
							String name = item.getString("name");
							if (name == null || name.equals("Unknown"))
								continue;
							buf.append("<br>" + name + " (" + FormatUtils.capitalizeWords(type, true) + ")");
						} else if (s2.equals("work")) {
							String name = item.getJSONObject("employer").getString("name");
							if (name == null || name.equals("Unknown"))
								continue;
							buf.append("<br>" + name);
						} else {
							// Other arrays are joined with " and ". For example,
							// [{name:"Hiking"},{name:"Chess"}] gives "Hiking and Chess".
							String info = item.getString("name");
							if (info.equals("null") || info.equals(""))
								continue;
							if (buf.length() > 0)
								buf.append(" and ");
							buf.append(info);
						}
					}
					// Lines are shown as HTML, so newlines become breaks.
					String text = buf.toString().replace("\n", "<br>");
					if (!text.equals("")) {
						// The label comes from the key, so "favorite_teams" becomes "Favorite
						// Teams".
						String s3 = FormatUtils.capitalizeWords(s2.replace("_", " "), true);
						if (flag2) {
							// Bare values drop the leading break that education and family entries
							// start with.
							if (text.startsWith("<br>"))
								text = text.substring(4);
							lines.add(text);
						} else {
							lines.add("<b>" + s3 + "</b> : " + text);
						}
						if (rows != null) {
							// The row kind is the bare key, for example "education", which matches
							// none of the tap actions in listItemSelected.
							String as[] = { s2, text, "" };
							rows.add(as);
						}
					}
				} catch (Exception ex) {}
				return;
			}
			// A "{field}" spec reads one object. Status uses its "message", every other object its
			// "name".
			if (s.startsWith("{")) {
				String s4 = s.substring(1, s.length() - 1);
				try {
					String s10 = "name";
					if (s4.equals("status"))
						s10 = "message";
					JSONObject item = profile.getJSONObject(s4);
					StringBuffer buf = new StringBuffer();
					// A JSON null may come back as the text "null", so it is treated as empty
					// along with "".
					String text = item.getString(s10);
					if (text.equals("null") || text.equals("")) {
					} else {
						buf.append(text);
					}
					String text1 = buf.toString().replace("\n", "<br>");
					if (!text1.equals("")) {
						String s6 = FormatUtils.capitalizeWords(s4.replace("_", " "), true);
						if (flag2) {
							lines.add(text1);
						} else {
							lines.add("<b>" + s6 + "</b> : " + text1);
						}
						if (rows != null) {
							// For "{hometown_location}" the row kind is "hometown_location", so a
							// tap makes listItemSelected open a map search on row[1].
							String as2[] = { s4, text1, "" };
							rows.add(as2);
						}
					}
				} catch (Exception ex) {}
				return;
			}
			// A plain spec reads a scalar. "null", "" and "0" all count as absent.
			try {
				// getString throws on a missing key, and the catch then adds nothing. Numbers come
				// back as text, so a zero count reads "0" and is skipped below.
				String text2 = profile.getString(s);
				if (text2.equals("null"))
					return;
				if (text2.equals(""))
					return;
				if (text2.equals("0"))
					return;
				if (s.equals("significant_other_id")) {
					// This field holds an id, so it is shown as the friend's name instead.
					text2 = friendData.getFriendName(text2);
				}
				// Newlines become breaks because the lines are shown as HTML; the same text serves
				// as the line and the row value.
				String text3 = text2.replace("\n", "<br>");
				// The label is used only for the display form. The speech form adds the bare
				// value.
				String s8 = fieldLabel(s);
				if (flag2) {
					lines.add(text3);
				} else {
					lines.add("<b>" + s8 + "</b> : " + text3);
				}
				// Plain fields get an empty row kind and no link, so tapping them only reselects
				// the friend.
				String s11 = "";
				String s12 = "";
				// Links get a GetWebPage row with the URL in slot 2, which listItemSelected opens.
				if (s.equals("profile_url") || s.equals("website")) {
					s11 = "GetWebPage";
					s12 = text3;
				}
				if (rows != null) {
					String as3[] = { s11, text3, s12 };
					rows.add(as3);
				}
			} catch (Exception ex) {}
		}
	}
		
	/**
	 * Underscores become spaces and the words are capitalised. Counts and ids get fixed labels, so
	 * "mutual_friend_count" gives "Mutual Friends".
	 */
	private String fieldLabel(String s) {
		// The generic label is built first and replaced only for the six fixed keys;
		// "hometown_location", for example, stays "Hometown Location".
		String label = FormatUtils.capitalizeWords(s.replace("_", " "), true);
		if (s.equals("notes_count")) {
			label = "Notes";
		} else if (s.equals("wall_count")) {
			label = "Wall Posts";
		} else if (s.equals("likes_count")) {
			label = "Likes";
		} else if (s.equals("friend_count")) {
			label = "Friends";
		} else if (s.equals("mutual_friend_count")) {
			label = "Mutual Friends";
		} else if (s.equals("significant_other_id")) {
			label = "Significant Other";
		}
		return label;
	}
	
	/**
	 * Activity-side constructor. It registers with the loader and builds the friend-list grammar.
	 */
	public FriendsMode(ActivityMain p, com.mellano.voicerec.GrammarLoader g) {
		super(p, g);
		// This identifier also ends every photo hash this mode builds, as "mode:10036".
		modeIdentifier = 10036;
		modeName = "Friends";
		friendData = p.friendManager;
		g.register(this);		
		// Builds the FriendList grammar immediately, from the activity's friend manager.
		loadGrammars();
	}
	
	/**
	 * Service-side constructor. It also loads the Friends and SelectFriend grammars with their
	 * keywords. A load failure is logged and the mode is kept.
	 */
	public FriendsMode(ContextHolder voiceService, com.mellano.voicerec.GrammarLoader g) {
		super(voiceService, g);
		modeIdentifier = 10036;
		modeName = "Friends";
		friendData = voiceService.facebookFriendManager;
		// loadGrammars runs inside the try, so anything it throws is also only logged.
		try {
			loadGrammars();
			RuleGrammar grammar = g.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			// Keywords are set per grammar; the FriendList grammar built in loadGrammars gets an
			// empty keyword array.
			grammar.setKeywords(new String[]{"name", "what", "find", "search", "list", "display", "show"});
			ruleGrammars.add(grammar);
			RuleGrammar selectGrammar = g.loadGrammar(modeName + "/SelectFriend.jsgf", this);
			selectGrammar.setKeywords(new String[]{"select", "display", "edit", "show", "what's", "what", "when", "who",
					"how", "tell", "where"});
			ruleGrammars.add(selectGrammar);
		} catch (Exception ex) {
			voiceService.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			voiceService.logException(ex);
		}
	}
	
	
    /**
     * Splits at the last space. "Mary Ann Smith" gives first name "Mary Ann" and last name
     * "Smith". A single word leaves lastName "".
     */
    private void splitFriendName() {
		// A space at index 0 does not count as a split point. friendName must not be null.
		int n = friendName.lastIndexOf(" ");
		if (n > 0) {
			firstName = friendName.substring(0, n);
	    	lastName = friendName.substring(n + 1);
		} else {
			firstName = friendName;
			lastName = "";
		}
	}

    public void scheduleTimeout() {
		// Only one timeout stays pending. Each call drops the earlier timer and restarts the 30 s
		// (30000 ms) count.
		if (timer != null)
			timer.cancel();
		// A new Timer is made each time because a cancelled Timer cannot schedule again.
		timer = new Timer();	
		// The task runs on the Timer's thread and calls resetInBackground, which starts yet
		// another thread for the rebuild.
		timer.schedule(new FriendsGrammarResetTask(this), 30000);
	}

	/**
	 * Shows the full detail list for fid.
	 */
	public void displayFriend(int screen, String fid) {
		// Sets friendId and shows the full profile: an empty action and email, and DisplayFriend
		// as the response file.
		friendId = fid;
		showFriendDetails(screen, friendId, null, "DisplayFriend", "", "", "");
	}
	
    /**
     * Fills detailLines and detailRows for friend fid and shows or speaks them. An empty action
     * and email give the full profile. action "other" with email "random" speaks up to three
     * random facts. action "other" with any other email shows the one field that email names.
     * "email" and "birthdate" show that single value.
     */
    public void showFriendDetails(int screen, String fid, VoiceRecognitionHandler bot, String responseName, String action, String email, String address)
    {
		this.friendId = fid;		
		// currentState records the friend before the profile is read, even if the lookup then
		// fails.
		currentState.selectFriend(fid);
    	// detailRows[0] is always the Select row carrying fid. It has no line of its own, so
    	// detailLines[i] pairs with detailRows[i + 1].
    	detailLines = new ArrayList();
    	JSONObject profile = null;
    	ArrayList photoLinks = new ArrayList();
        // Reads through parent.friendManager. A null profile leaves detailLines empty and goes to
        // the nothing-to-show branch with whatever friendName was set before.
        profile = parent.friendManager.getProfileJson(fid);
    	if (profile != null)
    	{    		
    		try {
    			friendName = profile.getString("name");
    			splitFriendName();        				
    	    	String responseFilename = modeName + "/" + responseName;
    	    	getResponse(responseFilename, 0);
    	    	        			
        		detailRows = new ArrayList();
    	    	String[] row0 = new String[]{"Select",fid,""};
    	    	detailRows.add(row0);
    	    	// The full profile starts with a bold name line, an info row carrying fid, and the
    	    	// photo hash for that first line.
    	    	if (action.equals("") && email.equals(""))
    	    	{
	        		detailLines.add("<b>" + friendName + "</b>");
	        		String[] info = new String[]{"",fid,""};
	        		detailRows.add(info);
	        		// Photo link format is fid + "LRG:" + pic + "href:" + pic_big + "mode:" + mode
	        		// id.
	        		String photoHash = fid + "LRG:" + profile.getString("pic") + "href:" + profile.getString("pic_big") + "mode:" + Integer.toString(modeIdentifier);
	        		photoLinks.add(photoHash);
    	    	}
    	    	if (action.equals("other")) {
    	    		if (email.equals("random")) {    	    			    	    			
    	    			// detailLines is still empty here, so detailLines.get(count) below lines
    	    			// up with the count-th returned index.
    	    			Vector m = pickRandomResponses(FacebookFriendManager.PROFILE_FIELDS, profile, detailLines);
    	    			// Every random field has already been spoken or is empty for this friend,
    	    			// so response 17 is given instead.
    	    			if (m.size() == 0) {
    	    				String responseFileName= modeName + "/" + modeName;
    	    				String msg = getResponse(responseFileName, 17).replace("&friendname", profile.getString("first_name"));
    	    				parent.speakAndDisplay(msg, 0, 1);
    	    				return;
    	    			}
						// The pronoun follows the "sex" field. Any other value gives
						// "Their"/"They".
						String sm = profile.getString("sex");
						String pcx, pcx2;
						if (sm != null) {
							if (sm.equals("male")) {
								pcx = "His";
								pcx2 = "He";
							} else if (sm.equals("female")) {
								pcx = "Her";
								pcx2 = "She";
							} else {
								pcx = "Their";
								pcx2 = "They";
							}
						} else {
							pcx = "Their";
							pcx2 = "They";
						}
    	    			String text = "";
    	    			Iterator itr = m.iterator();
    	    			int count = 0;
    	    			while (itr.hasNext()) {
    	    				String s = (String)itr.next();
    	    				// Each returned string is an index into PROFILE_FIELDS. The same
    	    				// number selects that field's sentence template in the responseName
    	    				// response file.
    	    				int idx = Integer.parseInt(s);
	    	    	    	responseFilename = modeName + "/" + responseName;
	    	    	    	String reply = getResponse(responseFilename, idx);
	    	    	    	String s2 = (String)detailLines.get(count);
	    	    	    	// &value becomes the bare field text that pickRandomResponses added at
	    	    	    	// the same position.
	    	    	    	reply = reply.replace("&value", s2);
	    	    	    	// A template starting with "'" is possessive. The first fact is
	    	    	    	// appended straight to the first name. Later facts swap the first two
	    	    	    	// characters for the pronoun, so "'s school is X" becomes "His school
	    	    	    	// is X".
	    	    	    	if (!reply.startsWith("'"))
	    	    	    		reply = " " + reply;
	    	    	    	else {
	    	    	    		if (count > 0) {
	    	    	    			reply = pcx + reply.substring(2);
	    	    	    		}
	    	    	    	}
	    	    	    	if (count == 0) {
	    	    	    		text += reply;
	    	    	    	} else {
	    	    	    		// Sentences after the first are joined with ". ". A non-possessive
	    	    	    		// reply gets the subject pronoun in front.
	    	    	    		if (reply.startsWith(pcx))
	    	    	    			text += ". " + reply;
	    	    	    		else
	    	    	    			text += ". " + pcx2 + " " + reply;
	    	    	    	}
	    	    	    	count++;
    	    			}
	    	    		// The whole text begins with the first name, giving for example "Anna's
	    	    		// school is X. Her town is Y".
	    	    		text = profile.getString("first_name") + text;
    	    			parent.speakAndDisplay(text, 0, 1);
    	    			return;
    	    		} else {
    	        		// The spoken field name becomes a spec. "hometown location" becomes
    	        		// "hometown_location", and "[[status]]" becomes "{status}".
    	        		String field = email.replace(" ", "_").replace("[[", "{").replace("]]", "}");
    	        		String profileUrl = address.replace("[", "").replace("]", "");
        	    		// This path does not return. If the field added a line, showDetailList
        	    		// lists it at the end, and otherwise the nothing-to-show reply is given.
        	    		addField(field, profile, detailLines, detailRows, true);
	        	    	responseFilename = modeName + "/" + responseName;
	        	    	getResponse(responseFilename, -1).replace("&emailaddress", profileUrl);
    	    		}    	    		
    	    	} else {
	            	// With an empty email argument, action "" lists the email with an "Email: "
	            	// label and action "email" adds it bare; an email that reads "null" adds
	            	// nothing.
	            	if (email.equals("")) {
		        		if (action.equals("") || action.equals("email")) {
		        			String email1 = profile.getString("email");
		        			if (!email1.equals("null")) {
		        				if (action.equals("")) {
		        					detailLines.add("Email: " + email1);
		        				} else {		        			
		        					detailLines.add(email1);		        			
		                	    	responseFilename = modeName + "/" + responseName;
		                	    	String replyText2 = getResponse(responseFilename, 4);
		                	    	replyText2 = replyText2.replace("&emailaddress", "email address is");
		        				}
			    	    		// The Email row carries the address and fid, which a tap passes to
			    	    		// EmailMode.addRecipient.
			    	    		String[] row1 = new String[]{"Email",email1,fid};
		        				detailRows.add(row1);
								photoLinks.add(null);        		            			
		        			}
		        		} else if (action.equals("birthdate")) {
		        			// The birthday is added bare with an empty row kind, so tapping it
		        			// only reselects the friend.
		        			String birthDate = profile.getString("birthday");
		        			if (!birthDate.equals("null")) {
		        				detailLines.add(birthDate);
		                	    responseFilename = modeName + "/" + responseName;
		                	    getResponse(responseFilename, 4).replace("&emailaddress", "birthday is");
			    	    		String[] row2 = new String[]{"",fid,""};
		        				detailRows.add(row2);
								photoLinks.add(null);        		            			
		        			}        		
		        		}
		        	}
	            	// Reached only with an empty action and a non-empty email, and it adds just
	            	// the current location.
	            	if (action.equals("") && !email.equals(""))
	            	{
	            		// A missing current_location throws. The outer catch then logs the error
	            		// and returns without showing anything.
	            		String locationName = profile.getJSONObject("current_location").getString("name");
	        			if (!locationName.equals("null"))
	        			{
	        				// The row text keeps the "Current Location: " prefix; listItemSelected
	        				// strips it before building the directions URL.
	        				String s3 = "Current Location: " + locationName;
	        				detailLines.add(s3);
	            			String[] location = new String[]{"current_location",s3,""};
	            			detailRows.add(location);
							photoLinks.add(null);        		    	                		
	        			}
	            	}
	        		// Only the full profile walks every detail field.
	        		if (action.equals("") && email.equals("")) {
		        		// Detail fields use display form, so each line is "<b>Label</b> : value"
		        		// and gets a row; these lines add no photoLinks entries.
		        		String[] fields = FacebookFriendManager.FRIEND_DETAIL_FIELDS;
		                for (int i1 = 0; i1 < fields.length; i1++)
		                {
	        	    		String field = fields[i1];
	        	    		addField(field, profile, detailLines, detailRows, false);
		                }
	        		}
	        		
    	    	}
            }
            catch (Exception ex) {
            	// Any JSON failure, such as a missing name, is logged, and nothing is shown or
            	// spoken.
            	parent.logException(ex);
            	return;
            }
    	}    	
        // Nothing to show. The id may belong to a group or a page rather than a friend, and then
        // its link is opened instead.
        if (detailLines.size() == 0) {
	    	String responseFilename = modeName + "/" + "DisplayFriend";
	        // Uses response 1 with the friend's name, replaced below by response 5 when the name
	        // is "Unknown".
	        String reply = getResponse(responseFilename, 1).replace("&friendname", friendName);
	        if (friendName.equals("Unknown")) {
	        	// Once friendId is cleared, later SelectFriend or DisplayFriend commands that name
	        	// no one get response 8.
	        	this.friendId = null;
	        	String hyperlink = null;
	        	reply = getResponse(responseFilename, 5);
	        	// Groups are checked before pages, and slot 4 of either row is its facebook.com
	        	// link.
	        	String[] group = parent.groupManager.findById(fid);
	        	if (group != null) {
	        		// Slot 4 of a group or page row is its link.
	        		hyperlink = group[4];
	        	} else {
		        	String[] page = parent.pageManager.findById(fid);
		        	if (page != null)
		        		hyperlink = page[4];
	        	}
	        	if (hyperlink != null) {
	            	Intent intent = new Intent();
	            	intent.setAction(Intent.ACTION_VIEW);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                Uri u = Uri.parse(hyperlink);
	              	intent.setData(u);
	                parent.launchIntent(intent);  
	                return;
	        	}
	        }
	        // Switches to screen 10000 so the reply is spoken without a list.
	        screen = 10000;
        	parent.speakAndDisplay(reply, 10000, 1);
        }
    	// The list is named friendDetailInfo, which routes taps and swipes back to
    	// listItemSelected and handleSwipe.
    	if (detailLines.size() > 0)
    		parent.showDetailList(detailLines, photoLinks, screen, 1, 7, "", this, "friendDetailInfo");
    }
           
	/**
	 * Sets the current friend without showing anything.
	 */
	public void selectFriend(String id) {
		this.friendId = id;
		this.friendName = parent.friendManager.getFriendName(friendId);
	}
    	
	/**
	 * Rebuilds the grammars on a new thread, one at a time through the busy flag.
	 */
	public void resetInBackground() {
        Thread t = new Thread(new ResetTask(this));
		t.start();
	}
	
	public void displayFriendById(String id) {
		displayFriend(10000, id);
	}

	@Override
	public void buttonClick(View view) {
		parent.playFeedback(0.5f);
		String tag = (String)(view.getTag());
		if (tag != null) {
			// Every tag must end in ":<number>", or parseInt throws.
			Integer.parseInt(tag.substring(tag.lastIndexOf(":") + 1));
			if (tag.contains("PROFILELINK:")) {
				// For a tag like "PROFILELINK:12345:3", the colon search from index 10 finds the
				// one after the prefix, which gives uid "12345".
				int i = tag.indexOf(":", 10);
				// For "PROFILELINK:12345:3" this leaves "12345:3", and the next step cuts it to
				// "12345".
				String uid = tag.substring(i + 1);
				uid = uid.substring(0, uid.lastIndexOf(":"));
				Intent intent = new Intent(parent, com.mellano.voicerec.ImageViewer.class);
				Bundle bundle = new Bundle();
				// The same uid goes into both the "uid" and "pic" extras for ImageViewer.
				bundle.putString("uid", uid);
	    		bundle.putString("pic", uid);
				intent.putExtras(bundle);					
				// The intent is launched from whichever side built the mode: the activity through
				// launchIntent, the service through its Android service.
				if (parent != null)
					parent.launchIntent(intent);
				if (service != null)
					service.service.startActivity(intent);
			}				
    	}		
	}
	
	public void resetGrammars2() {
		if (service != null) {
			// In the service the old friend-list grammar is removed before loadGrammars builds a
			// new one.
			ruleGrammars.remove(friendGrammar);
		}
		// On the activity side nothing is removed first; parseGrammarWithKeywords in loadGrammars
		// receives the new grammar text directly.
		loadGrammars();
	}
	
	/**
	 * Always returns true. The callers use that to stop handling the current parse.
	 */
	public boolean displaySelectedFriend() {
		friendName = parent.friendManager.getFriendName(friendId);
		// Echoes the user's words before the details appear.
		parent.showUserText(displayText, 1);
		showFriendDetails(10000, friendId, null, "DisplayFriend", "", "", "");
		// Clears the reply, so processParseResults shows and speaks nothing more after its break.
		replyText = "";
		displayText = "";
		replyMode = 0;
		return true;
	}
	
	/**
	 * Builds the FriendList grammar. The word "insertNames" in the template is replaced by one
	 * alternative per spoken name, each tagged with the friend id. Friend rows are read as [0] id,
	 * [1] full name and [2] first name.
	 */
	public void loadGrammars() {
		String name = "";		
		StringBuffer buf = new StringBuffer();
		// The template is read line by line with each "\n" put back; a read failure leaves buf
		// empty.
		String fileName = modeName + "/FriendListTemplate.jsgf";
		try {
			InputStream in = getAssets().open(fileName);
			InputStreamReader rdr = new InputStreamReader(in);
			BufferedReader rdr2 = new BufferedReader(rdr, 1024);
			String line = rdr2.readLine();
			while (line != null) {
				buf.append(line);
				buf.append("\n");
				line = rdr2.readLine();
			}
		} catch (Exception ex) {
		}		
		String text = buf.toString();
		StringBuffer temp = new StringBuffer();
		Vector seenWords = new Vector();
		// parent is null on the service side, where the settings come from service.settingsStore
		// instead.
		if (parent != null) {
			String status = parent.settings.getSetting("FacebookEnabled");
			// Friends are queried only for unlimited, licensed or trial installs with a valid
			// session and Facebook not switched off. Otherwise the list is empty.
			if (!ActivityMain.isLimited || ActivityMain.hasLicense || ActivityMain.hasTrial) {
				if (friendData.client.isLoggedIn() && status != null && !status.equals("No")) {
					try {
						// The activity side calls queryFriendsWhere and the service side
						// queryFriendRows. Both results are read as rows with id, full name and
						// first name in slots 0 to 2.
						friends = friendData.queryFriendsWhere(null, null, null, "name");
					} catch (Exception ex) {
						// Any query failure shows a hint about the Facebook app and continues with
						// no friends.
						parent.showUserText("It appears as though you may not have the official Facebook App installed", 5);
						friends = new ArrayList();
					}
				} else
					friends = new ArrayList();
			} else
				friends = new ArrayList();
		} else {
			String status = service.settingsStore.getSetting("FacebookEnabled");
			if (!ActivityMain.isLimited || ActivityMain.hasLicense || ActivityMain.hasTrial) {
				if (friendData.client.isLoggedIn() && status != null && !status.equals("No")) {
					try {
						friends = friendData.queryFriendRows(null, null, null, "name");
					} catch (Exception ex) {
						friends = new ArrayList();
					}
				} else
					friends = new ArrayList();
			} else
				friends = new ArrayList();
		}
		
		// First names: one alternative per distinct name; IDs collects every friend sharing it
		Iterator iter33 = friends.iterator();
		StringBuffer ids = new StringBuffer();
		boolean flag33 = false;
		String savedName = "";
		while (iter33.hasNext()) {
			String result[] = (String[])iter33.next();
			// Names with "#" or "@", and ignored friends, never enter the grammar.
			if (result[0] == null || result[2] == null || result[2].indexOf("#") >= 0 || result[2].indexOf("@") >= 0 || friendData.isIgnored(result[0]))
				continue;
			name = result[2].toLowerCase();
			// cleanName turns punctuation into spaces, so "Jean-Luc" becomes "jean luc" and then
			// the single word "jean".
			name = FormatUtils.cleanName(name);
			int idx = name.indexOf(" ");
			// Only the first word of the first name is used.
			if (idx > 0)
				name = name.substring(0, idx);			
			if (name.equals("") || result[0].equals(""))
				continue;
			// A repeated first name adds no new alternative. Its id is added to the IDs list of
			// the alternative already written.
			if (seenWords.contains(name)) {
				// ids belongs to the alternative written most recently, whose id is savedName. It
				// starts with that id, and each later friend whose first name was already seen is
				// added once. Two "john" rows with ids 1 and 7 give "1:7".
				if (!savedName.equals("") && !savedName.equals(result[0])) {
					if (ids.length() == 0)
						ids.append(savedName);
					String key = ":" + ids.toString() + ":";
					// Wrapping ids in colons keeps id "1" from matching inside "12".
					if (ids.length() > 0 && !key.contains(":" + result[0] + ":"))
						ids.append(":" + result[0]);
				}
				continue;
			}
			// The IDs collected for the previous name go inside its still-open tag block, before
			// the brace closes it.
			if (ids.length() > 0) {
				temp.append("this.IDs = \"");
				temp.append(ids);
				temp.append("\"; ");
			}
			// The next alternative starts a new IDs list.
			ids.setLength(0);
			idx = name.indexOf(" ");										
			if (temp.length() > 0) {
				// flag33 marks that a tag block is still open and needs "}". Two adjacent Johns
				// and then Mary give ( john | john's | johns ) { this.ID = "1"; this.IDs = "1:7";
				// } | ( mary ...
				if (flag33)
					temp.append("}");
				temp.append(" | ");
			}					
			temp.append("( ");
			temp.append(name);
			temp.append(" | ");
			temp.append(name);
			temp.append("'s | ");
			temp.append(name);
			temp.append("s ) ");
			temp.append("{ this.ID = \"");
			temp.append(result[0]);
			savedName = result[0];
			temp.append("\"; ");
			seenWords.add(name);
			flag33 = true;
		}
		
		// The last first name may still have IDs to add and a block to close.
		if (ids.length() > 0) {
			temp.append("this.IDs = \"");
			temp.append(ids);
			temp.append("\"; ");
			flag33 = true;
		}
		if (flag33) 
			temp.append("} ");
		
		// Full names not already covered above
		iter33 = friends.iterator();
		// Caps this pass: the break comes after an entry is added, so at most 1002 full names are
		// added.
		int count33 = 0;
		while (iter33.hasNext()) {
			String result[] = (String[])iter33.next();
			if (result[0] == null || result[1] == null || result[1].indexOf("#") >= 0 || result[1].indexOf("@") >= 0 || friendData.isIgnored(result[0]))
				continue;
			name = result[1].toLowerCase();
			name = FormatUtils.cleanName(name);
			if (name.equals("") || result[0].equals(""))
				continue;
			// Full names already written, or the same as a first-name alternative (a one-word
			// name), are skipped.
			if (seenWords.contains(name)) 
				continue;
			if (temp.length() > 0)
				temp.append(" | ");
			temp.append("( ");
			temp.append(name);
			temp.append(" | ");
			temp.append(name);
			temp.append("'s | ");
			temp.append(name);
			temp.append("s ) ");
			temp.append("{ this.ID = \"");
			temp.append(result[0]);
			// Full-name alternatives close their tag block at once, since they never carry IDs.
			temp.append("\"; } ");
			seenWords.add(name);
			if (count33 > 1000)
				break;
			count33++;
		}
		// Keeps the inserted rule body from being empty when there are no friends.
		if (temp.length() == 0) {
			temp.append("dummy");
		}
		StringBuffer buf2 = new StringBuffer();
		// 11 is the length of "insertNames".
		int index = text.indexOf("insertNames");
		buf2.append(text.substring(0, index));
		buf2.append(temp.toString());
		// Only the first "insertNames" in the template is replaced.
		buf2.append(text.substring(index + 11));
		String text40 = buf2.toString();
		// In the service a parse failure logs the grammar text and leaves friendGrammar null.
		if (service != null) {
			String key;
			try {
				key = "FriendList.jsgf";
				friendGrammar = parser.parseGrammar(key, text40, this);
				friendGrammar.setKeywords(new String[0]);
			} catch (Exception ex) {
				println("Failed to load grammar for Friend List");
				service.logException(ex);
				friendGrammar = null;	
				service.logMessage(text40);
			}
		} else {
			// The activity side passes the text to the parser and keeps no reference, so
			// friendGrammar stays unset there.
			parser.parseGrammarWithKeywords("FriendList.jsgf", text40, this, new String[0]);
		}
	}

	/**
	 * LEFT toggles the ignored state of a group, page or friend and marks the item with "
	 * (ignored)". RIGHT starts a contact entry from the row's id and name. arrayIndex refers to
	 * the list of the last query.
	 */
	@Override
	public boolean handleSwipe(String listName, String listIndex, int arrayIndex, String direction) {
		String email = "";
		// listIndex is the position in the shown list and is used for its text; arrayIndex picks
		// the row in the last query list.
		int idx = Integer.parseInt(listIndex);
		String reply = parent.getListItemText(idx);
		if (direction.equals("LEFT")) {
			// The item's current text shows whether it is already ignored.
			if (!reply.contains("(ignored)")) {
				if (listName.equals("facebook groups")) {
					String[] group = (String[])groups.get(arrayIndex);
					parent.groupManager.setIgnored(group[0], true);
				
				} else if (listName.equals("facebook pages")) {
					String[] group = (String[])pages.get(arrayIndex);
					parent.pageManager.setIgnored(group[0], true);				
				
				} else if (listName.equals("friends")) {
					String[] group = (String[])friends.get(arrayIndex);
					parent.friendManager.setIgnored(group[0], true);
				
				} else {
					return false;            	
				}
				// The visible marker lets the next LEFT swipe on this item undo the ignore.
				parent.setListItemText(idx, reply + " (ignored)");
        		// Ignored friends leave the FriendList grammar only when it is rebuilt, which
        		// happens 30 s after the last swipe because each swipe restarts the timer.
        		scheduleTimeout();
			} else {
				if (listName.equals("facebook groups")) {
					String[] group = (String[])groups.get(arrayIndex);
					parent.groupManager.setIgnored(group[0], false);					
					
				} else if (listName.equals("facebook pages")) {
					String[] group = (String[])pages.get(arrayIndex);
					parent.pageManager.setIgnored(group[0], false);					
					
				} else if (listName.equals("friends")) {
					String[] group = (String[])friends.get(arrayIndex);
					parent.friendManager.setIgnored(group[0], false);					
					
				} else {
					// Un-ignoring is not offered for other lists. Only the detail list's first row
					// counts as handled.
					return listName.equals("friendDetailInfo") && arrayIndex == 0;            	
				}
				parent.setListItemText(idx, reply.replace(" (ignored)", ""));
        		scheduleTimeout();
			}
		}
		// RIGHT on one of the three query lists, or on the detail list's first row, gives an id
		// and name to the comment mode.
		if (direction.equals("RIGHT")) {
			String[] info = null;
            if (listName.equals("facebook groups")) {
            	info = (String[])groups.get(arrayIndex);                 
            } else if (listName.equals("facebook pages")) {                 
            	info = (String[])pages.get(arrayIndex);
    		} else if (listName.equals("friends")) {
    			info = (String[])friends.get(arrayIndex);
    		} else if (listName.equals("friendDetailInfo") && arrayIndex == 0) {
    			// Detail row 0 and the Select list both take the friend id from detailRows[0].
    			String[] row = (String[])detailRows.get(0);
    			email = row[1];
    			// The id comes from detailRows[0] and the name from friendId; showFriendDetails
    			// sets both together.
    			info = new String[]{email, parent.friendManager.getFriendName(friendId)};
    		} else if (listName.equals("Select")) {
    			String[] row = (String[])detailRows.get(0);
    			email = row[1];
    			info = new String[]{email, parent.friendManager.getFriendName(friendId)};
    		} else
    			return false;            	
			if (info != null) {
				// commentMode is cast to FacebookMode, and beginEntry gets the id and name with
				// its last two arguments null.
				FacebookMode c = (FacebookMode)parent.commentMode;
                c.beginEntry(info[0], info[1], null, null);
			}
		}
		// Every LEFT swipe that gets this far, and every RIGHT that found a row, counts as
		// handled.
		return true;
	}
	
	/**
	 * Handles a tap in any list this mode showed. listName tells the lists apart.
	 */
	@Override
	public void listItemSelected(String listName, String text, int index) {
		
		if (listName.equals("SelectFriend")) {
			// The rest runs on a thread. replyText and displayText are cleared only for
			// DisplayFriend.
			friendId = (String)friendChoices.get(index);
			friendName = parent.friendManager.getFriendName(friendId);
			// SelectFriend needs the split first and last names before SelectFriendTask runs off
			// the UI thread.
			if (pendingAction.equals("SelectFriend")) {
				splitFriendName();
				Thread t = new Thread(new SelectFriendTask(this));
				t.start();
			}
			if (pendingAction.equals("DisplayFriend")) {					
				Thread t = new Thread(new DisplayFriendTask(this));
				t.start();
				replyText = "";
				displayText = "";					
			}			
			// No follow-up rule is pending, so the grammar is deactivated and the reply spoken
			// with mode 10000.
			parser.setExpectedRule(this, pendingRule);
			if (pendingRule == null) {
	    		parser.setActiveGrammar(this, null);
	    		replyMode = 10000;
	    	}

			if (!displayText.equals("")) {
				parent.showUserText(displayText, 1);
			}
			if (!replyText.equals("")) {					
				parent.speak(replyText, replyMode);
			}
			
		}
		// Opens the chosen friend's profile page in the browser.
		if (listName.equals("ShowWall")) {
			String id = (String)friendChoices.get(index);
			// The profile.php URL is built from the numeric id, the same way processParseResults
			// does for a single match.
			String address = "http://www.facebook.com/profile.php?id=" + id;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Uri u = Uri.parse(address);
		  	intent.setData(u);
			replyText = getResponse(modeName + "/" + modeName, 21);
			String friendName = parent.friendManager.getFriendName(id);
			replyText = replyText.replace("&friendname", friendName);
			parent.speak(replyText, 0);
			parent.launchIntent(intent);  
			
		} else if (listName.equals("friends")) {
			// A row from the last friend search. friendId and friendName come from slots 0 and 1
			// before ShowFriendTask runs.
			String[] group = (String[])friends.get(index);
			friendId = group[0];
			friendName = group[1];
			currentState.selectFriend(group[0]);
			
			Thread t = new Thread(new ShowFriendTask(this));
			t.start();
			
		} else if (listName.equals("facebook groups")) {
			String[] group = (String[])groups.get(index);
			// Groups open by id, while pages below use the link in slot 4.
			String address = "http://www.facebook.com/groups/" + group[0];
	    	Intent intent = new Intent();
	    	intent.setAction(Intent.ACTION_VIEW);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        Uri u = Uri.parse(address);
	      	intent.setData(u);
	        parent.launchIntent(intent);  
			
		} else if (listName.equals("facebook pages")) {
			String[] group = (String[])pages.get(index);
	    	Intent intent = new Intent();
	    	intent.setAction(Intent.ACTION_VIEW);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        Uri u = Uri.parse(group[4]);
	      	intent.setData(u);
	        parent.launchIntent(intent);
			
		} else if (listName.equals("friendDetailInfo")) {
			String[] row0 = (String[])detailRows.get(0);
			// The friend is read again from the Select row, so a tap still refers to the listed
			// friend even if friendId has changed since.
			friendId = row0[1];
			currentState.selectFriend(friendId);
			friendName = parent.friendManager.getFriendName(friendId);
			splitFriendName();        				
			// index + 1 skips the Select row, which has no line of its own.
			String[] row = (String[])detailRows.get(index + 1);
			if (row[0].equals("Select")) {
		    	String responseFilename = modeName + "/" + modeName;
		    	replyText = getResponse(responseFilename, 11);
		    	replyText = replyText.replace("&friendname", friendName);
				parent.speak(replyText, replyMode);
			} else if (row[0].equals("Email")) {
				EmailMode em = (EmailMode)parent.recognitionModeThirty;
        		// row[1] is the address and row[2] the friend id, as built in showFriendDetails.
        		em.addRecipient(row[1], row[2]);
			} else if (row[0].equals("GetWebPage")) {
		    	String responseFilename = modeName + "/" + modeName;
		    	replyText = getResponse(responseFilename, 18);
				parent.speak(replyText, replyMode);
				try {
					// Slot 2 holds the URL that addField stored for profile_url and website.
					String url = row[2];
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					parent.launchIntent(i);			
				} catch (Exception ex) {
					parent.logMessage(ex.getLocalizedMessage());
				}
			} else if (row[0].equals("hometown_location")) {
		    	String responseFilename = modeName + "/" + modeName;
		    	replyText = getResponse(responseFilename, 12);
		    	replyText = replyText.replace("&friendname", friendName);
		    	// row[2] is empty for object fields, so &locationType is removed from the reply.
		    	replyText = replyText.replace("&locationType", row[2]);
				parent.speak(replyText, replyMode);
				try {
					// Hometown opens a map search for the place text.
					String url2 = "geo:0,0?q=" + row[1];
					Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
					parent.launchIntent(j);			
				} catch (Exception ex) {
					parent.logMessage(ex.getLocalizedMessage());
				}
			} else if (row[0].equals("current_location")) {
		    	String responseFilename = modeName + "/" + modeName;
		    	replyText = getResponse(responseFilename, 13);
		    	replyText = replyText.replace("&friendname", friendName);
		    	replyText = replyText.replace("&locationType", row[2]);
				parent.speak(replyText, replyMode);
				try
				{
		    		// mapsMode is cast to MapsMode, and any failure while building or launching
		    		// the directions intent is only logged.
		    		MapsMode gps = (MapsMode)parent.mapsMode; 
					String coords = gps.getLastKnownCoordinates();
					// Current location asks for directions from the last known coordinates.
					String url2 = "http://maps.google.com/maps?saddr=" + coords + "&daddr=" + row[1].replace("Current Location: ", "");
					Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
					parent.launchIntent(j);			
				
				} catch (Exception ex) {
					parent.logMessage(ex.getLocalizedMessage());
				}
			}
		} else if (listName.contains("Wildcards")) {
			// listName is actualList + "Wildcards" + type. "ListFriendsWildcardsfacebook group"
			// gives actualList "ListFriends" and type "facebook group". 9 is the length of
			// "Wildcards".
			int j = listName.indexOf("Wildcards") + 9;
			String type = listName.substring(j);
			// The last choice is the "try again" entry, which asks the user to repeat.
			if (index == matchIds.size() - 1) {
				replyText = "Say again";
				replyMode = 10000;
				parent.speak(replyText, replyMode);
			} else {
				String actualList = listName.substring(0, listName.indexOf("Wildcards"));
				// matchNames has one entry fewer than matchIds; the try-again check above keeps
				// index within it.
				String searchName = (String)matchNames.get(index);
				String s = "";
				String searchTerm = "";
				if (!searchName.equals("")) {
					// Quotes are doubled for the query text, so "o'brien" becomes "o''brien".
					searchName = searchName.replace("'", "''").toLowerCase();	
					// With an empty search name there is no condition, and for groups and pages
					// the query then lists every one.
					s += "strpos(lower(name),'" + searchName + "') >= 0";
					searchTerm = " containing " + searchName;
				}
				int nResults = 0;
				if (type.equals("facebook group")) {
					groups = parent.groupManager.query(s, null);
					nResults = groups.size();
				} else if (type.equals("facebook page")) {
					pages = parent.pageManager.query(s, null);
					nResults = pages.size();
				} else {
					friends = parent.friendManager.queryFriends(s, null);
					nResults = friends.size();
				}
				
				if (nResults == 0)
				{
					replyMode = 10000;
					replyText = getResponse(modeName + "/" + modeName, 14);
					// Response templates say "friend", which is swapped for the searched type.
					replyText = replyText.replace("friend", type);
					replyText = replyText.replace(" &searchTerm", searchTerm);
					parent.speak(replyText, replyMode);
				}
				else
				{
					// The results reply comes from the response file named after the list,
					// ListFriends or NameFriends.
					replyText = getResponse(modeName + "/" + actualList, -1);
					replyText = replyText.replace("friend", type);
					replyText = replyText.replace(" &searchTerm", searchTerm);
					replyMode = 0;
					
					ArrayList choices = new ArrayList();
					ArrayList photos = new ArrayList();
					
					if (type.equals("facebook group")) {
						Iterator iter = groups.iterator();
						while (iter.hasNext()) {
							String[] group = (String[])iter.next();
							choices.add(group[1]);
							// A photo hash is id + ":" + small picture + "href:" + big picture +
							// "mode:" + 10036.
							String photoHash = group[0] + ":" + group[2] + "href:" + group[3] + "mode:" + Integer.toString(modeIdentifier);
							photos.add(photoHash);
						}
					} else if (type.equals("facebook page")) {
						Iterator iter = pages.iterator();
						while (iter.hasNext()) {
							String[] group = (String[])iter.next();
							choices.add(group[1]);
							String photoHash = group[0] + ":" + group[2] + "href:" + group[3] + "mode:" + Integer.toString(modeIdentifier);
							photos.add(photoHash);
						}
					} else {
						Iterator iter = friends.iterator();
						while (iter.hasNext()) {
							String[] friend = (String[])iter.next();
							choices.add(friend[1]);
							// Friend rows keep their pictures in slots 4 and 5, groups and pages
							// in slots 2 and 3.
							String photoHash = friend[0] + ":" + friend[4] + "href:" + friend[5] + "mode:" + Integer.toString(modeIdentifier);
							photos.add(photoHash);
						}
					}
		    		// The list name is type plus "s", giving "facebook groups", "facebook pages"
		    		// or "friends", the exact names handleSwipe and listItemSelected match.
		    		if (actualList.equals("ListFriends")) {
						parent.speakAndDisplay(replyText, 0, 1);
						parent.showPhotoList(choices, photos, 6, this, type + "s", 0, "");
		    						    			
		    		} else {
		    			parent.speak(replyText, replyMode);
		    			parent.showDetailList(choices, photos, 10000, 1, 6, "", this, type + "s");
		    		}
				}
			}
		}
	}
	
	/**
	 * Handles recognised parses for this mode. Only the first parse that passes checkRuleParse is
	 * acted on, and every break below leaves the loop. Returns false only on limited installs
	 * without a license or trial.
	 */
	@Override
	public boolean processParseResults(String rawText, Vector parses, boolean lastResponse) {
		this.rawText = rawText;
		displayText = "";
		// Starts each parse with this mode's identifier as the reply mode and no pending rule.
		replyMode = modeIdentifier;
		// Default reply in case no branch sets one.
		replyText = "I'm sorry can you say that again?";
		pendingRule = null;
		// A last response starts with mode -1.
		if (lastResponse)
			replyMode = -1;
		if (!ActivityMain.isLimited || ActivityMain.hasLicense || ActivityMain.hasTrial) {
			Iterator itr = parses.iterator();
			while (itr.hasNext()) {
				RuleParse parse = (RuleParse)itr.next();
	    		boolean flag1 = checkRuleParse(parse);
	    		if (!flag1)
	    			continue;
				parse.getRuleName().getSimpleRuleName();
				String action = (String)parser.getTag("action", parse);
	    		responseId = (String)parser.getTag("responseID", parse);
	    		displayText = this.rawText;
	    		// Corrects common misrecognitions in the text shown back to the user.
	    		displayText = displayText.replace("hon ", "home");
	    		displayText = displayText.replace("hun ", "home");
	    		displayText = displayText.replace("context ", "friend ");
	    		String cancel = (String)parser.getTag("cancel", parse);
				expectedRuleName = parser.getExpectedRule(this);				
				// Cancel drops the partial name and any pending prompt.
				if (cancel.equals("cancel")) {
					String responseFileName = modeName + "/" + modeName;
					replyText = getResponse(responseFileName, 2);
					firstName = null;
					lastName = null;
		    		parser.setActiveGrammar(this, null);
		    		replyMode = 10000;
		        	lastText = "";
		    		pendingPrompt = null;
				} else {
		    		String status = parent.settings.getSetting("FacebookEnabled");
					// Everything except cancel needs a valid session and Facebook not set to "No".
					if (parent.facebookClient.isLoggedIn() && status != null && !status.equals("No")) {
	
						if (action.equals("ShowWall")) {
							// A non-empty IDs tag means several friends share the spoken first
							// name, so the user picks one from a list.
							String ids = (String)parser.getTag("IDs", parse);
							if (!ids.equals("")) {
								pendingAction = action;
								parent.showUserText(displayText, 1);
								String responseFilename = modeName + "/" + modeName;
					        	replyText = getResponse(responseFilename, 22);
					        	String message = replyText;
					        	parent.speak(message, 0);
					        	// friendChoices keeps the ids in the order shown, so the ShowWall
					        	// tap maps index to id.
					        	friendChoices = displayFriendSelector(ids, "ShowWall");
					        	replyMode = 0;
					        	replyText = "";
								displayText = "";					        	
							} else {
								// A single match opens the profile page right away and names the
								// friend in response 21.
								String fid1 = (String)parser.getTag("ID", parse);
								String address = "http://www.facebook.com/profile.php?id=" + fid1;
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Uri u = Uri.parse(address);
							  	intent.setData(u);
								parent.launchIntent(intent);  
								replyText = getResponse(modeName + "/" + modeName, 21);
								String friendName = parent.friendManager.getFriendName(fid1);
								replyText = replyText.replace("&friendname", friendName);
							}
						} else {
						
							if (action.equals("NameFriends") || action.equals("ListFriends")) {
					    		String searchName = (String)parser.getTag("searchTerm", parse);
					    		String fg = (String)parser.getTag("facebookGroups", parse);
					    		String fp = (String)parser.getTag("facebookPages", parse);
					    		String searchTerm = "";
								String s = "";
								int nResults = 0;
	
								if (!searchName.equals("")) {
									// This builds the same condition as listItemSelected:
									// "o'brien" gives strpos(lower(name),'o''brien') >= 0.
									searchName = searchName.replace("'", "''").toLowerCase();	
									s += "strpos(lower(name),'" + searchName + "') >= 0";
									searchTerm = " containing " + searchName;
								}
								String type;
								if (fg.equals("true")) {							
									type = "facebook group";
						    		groups = parent.groupManager.query(s, null);
									nResults = groups.size();
								} else if (fp.equals("true")) {
									type = "facebook page";
						    		pages = parent.pageManager.query(s, null);
									nResults = pages.size();
								} else {
									type = "friend";
						    		friends = parent.friendManager.queryFriends(s, null);
									nResults = friends.size();
								}
					    		// Nothing found. The plural form is tried against every
					    		// recognition hypothesis, and parent.recognitionResults is changed
					    		// in place.
					    		if (nResults == 0) {
					    			// Nothing found: retry with the plural form against the other recognition results
					    			this.rawText = this.rawText.replace(type + " ", type + "s ");
					    			ArrayList cs = parent.recognitionResults;
					    			Iterator itr33 = cs.iterator();
					    			int n = 0;
					    			while (itr33.hasNext()) {
					    				String text33 = (String)itr33.next();
					    				String text34 = text33.replace(type + " ", type + "s ");
					    				cs.set(n, text34);
					    				n++;
					    			}			    		
					    			// getOtherMatches yields [id, name] pairs, read below as
					    			// match2[0] and match2[1].
					    			ArrayList matches = getOtherMatches(this.rawText, searchName, cs);
					    			// A choice list is offered only when there are at least two
					    			// other matches. The try-again entry is added after that
					    			// check.
					    			if (matches.size() > 1) {
					    				matchIds = new ArrayList();
							    		matchNames = new ArrayList();			    				
						    			Iterator iter2 = matches.iterator();
						    			while (iter2.hasNext()) {
						    				String match2[] = (String[])iter2.next();
						    				matchIds.add(match2[0]);
						    				matchNames.add(match2[1]);
						    			}
				    					replyText = getResponse(modeName + "/" + modeName, 3);
										replyText = replyText.replace("friend", type);
					    				replyText = replyText.replace(" &searchTerm", searchTerm);
			    						parser.setActiveGrammar(this, null);
							    		replyMode = 0;
							    		parent.showUserText(displayText, 1);
							    		parent.speak(replyText, replyMode);
							    		addTryAgainMsg(matchIds);
							    		// The list name is action + "Wildcards" + type, for
							    		// example "NameFriendsWildcardsfriend", which
							    		// listItemSelected splits apart again.
							    		parent.showChoiceList(matchIds, 6, this, action + "Wildcards" + type);
							    		displayText = "";
							    		replyText = "";
							    		// Leaves the parse loop with empty text, so nothing more
							    		// is shown or spoken afterwards.
							    		break;
					    			}
					    		}
					            // Still nothing. Response 0 is used without a search term,
					            // response 14 with one.
					            if (nResults == 0) {
					            	replyMode = 10000;
					            	if (searchName.equals("")) {
					            		replyText = getResponse(modeName + "/" + modeName, 0);
										replyText = replyText.replace("friend", type);
					            	} else {
							            replyText = getResponse(modeName + "/" + modeName, 14);
										replyText = replyText.replace("friend", type);
							            replyText = replyText.replace(" &searchTerm", searchTerm);
					            	}
					             } else {
					                 parent.showUserText(displayText, 1);
					                 // The response file is named by the responseID tag.
					                 replyText = getResponse(modeName + "/" + responseId, -1);
					                 replyText = replyText.replace("friend", type);
					                 replyText = replyText.replace(" &searchTerm", searchTerm);
					    	         replyMode = 0;
					        		 
					                 ArrayList choices = new ArrayList();
					                 ArrayList photos = new ArrayList();
										String choice, photoHash;
					                 if (fg.equals("true")) {
						                 Iterator iter33 = groups.iterator();
						                 while (iter33.hasNext()) {
							                 String[] group = (String[])iter33.next();
							                 choice = group[1];
					                		 // Ignored items stay listed with an " (ignored)"
					                		 // suffix, which handleSwipe reads.
					                		 if (parent.groupManager.isIgnored(group[0])) {
					                			 choice += " (ignored)";
					                		 }
							                 choices.add(choice);
							                 photoHash = group[0] + ":" + group[2] + "href:" + group[3] + "mode:" + Integer.toString(modeIdentifier);
							                 photos.add(photoHash);
						                 }
					                 } else if (fp.equals("true")) {
					                	 	Iterator iter33 = pages.iterator();
					                	 	while (iter33.hasNext()) {
					                		 	String[] group = (String[])iter33.next();				            		 
					                		 	choice = group[1];
				                		 		if (parent.pageManager.isIgnored(group[0])) {
				                		 			choice += " (ignored)";
				                		 		}
							            		choices.add(choice);
							            		photoHash = group[0] + ":" + group[2] + "href:" + group[3] + "mode:" + Integer.toString(modeIdentifier);
							            		photos.add(photoHash);
					                	 	}
					                 	} else {
							        		Iterator iter = friends.iterator();
							        		while (iter.hasNext()) {
							            		String[] friend = (String[])iter.next();
							            		choice = friend[1];
							            		if (parent.friendManager.isIgnored(friend[0]))
							            			choice += " (ignored)";
							            		choices.add(choice);
							            		photoHash = friend[0] + ":" + friend[4] + "href:" + friend[5] + "mode:" + Integer.toString(modeIdentifier);
							                    photos.add(photoHash);
							        		}
					                 }
					                 // ListFriends shows a photo list. NameFriends speaks and
					                 // shows a detail list.
					                 if (action.equals("ListFriends")) {
					                	 	parent.speakAndDisplay(replyText, 0, 1);
					                	 	parent.showPhotoList(choices, photos, 6, this, type + "s", 0, "");
					                 } else {
					                	 	parent.speak(replyText, replyMode);
					                	 	parent.showDetailList(choices, photos, 10000, 1, 6, "", this, type + "s");
					                 }
					                 displayText = "";
					                 replyText = "";
					             }
					     }	            
	
		    				if (action.equals("SelectFriend")) {
								String fid = (String)parser.getTag("ID", parse);
								// Without a spoken name the current friend is reused. Response 8
								// is given if there is none.
								if (fid.equals("")) {
									fid = friendId;
		    	    	            if (fid == null || fid.equals("")) {
		    	    	            	replyText = getResponse(modeName + "/" + modeName, 8);
		                                replyMode = 10000;
		    	    	            	break;
		    	    	            }
								} else {
									String ids = (String)parser.getTag("IDs", parse);
									// A non-empty IDs tag means several friends share the name;
									// response 16 names the spoken first name and the user picks
									// one.
									if (!ids.equals("")) {
										pendingAction = action;
										parent.showUserText(displayText, 1);
										String responseFilename = modeName + "/" + modeName;
							        	replyText = getResponse(responseFilename, 16);
							        	String friendName = (String)parser.getTag("friendname", parse);
							        	replyText = replyText.replace("&friendname", friendName);
							        	String message = replyText;
							        	parent.speak(message, 0);
							        	friendChoices = displayFriendSelector(ids, "SelectFriend");
							        	replyMode = 0;
							        	replyText = "";
										displayText = "";					        	
							        	break;
									}
		    	    			friendId = fid;
		    	    			friendName = parent.friendManager.getFriendName(friendId);						        
									splitFriendName();
								}
			    				pendingAction = action;
								// displaySelectedFriend always returns true, so this ends
								// handling.
								if (displaySelectedFriend())
									break;
		                 }
	
							if (action.equals("DisplayFriend")) {
								String fid = (String)parser.getTag("ID", parse);
			    				// These tags are passed positionally as the action, email and
			    				// address arguments of showFriendDetails.
			    				displayEmail = (String)parser.getTag("displayEmail", parse);
			    				displayAddress = (String)parser.getTag("displayAddress", parse);
			    				locationDescription = (String)parser.getTag("locationDescription", parse);
		    					if (fid.equals("")) {
		    						fid = this.friendId;
			    	            	if (fid == null || fid.equals("")) {
			    	            		replyText = getResponse(modeName + "/" + modeName, 8);
		                                replyMode = 10000;
			    	            		break;
			    	            	}
		    					} else { 
			    					String ids2 = (String)parser.getTag("IDs", parse);
			    					if (!ids2.equals("")) {
			    						pendingAction = action;
			    						parent.showUserText(displayText, 1);
										String responseFilename = modeName + "/" + modeName;
							        	replyText = getResponse(responseFilename, 16);
							        	String friendName = (String)parser.getTag("friendname", parse);
							        	replyText = replyText.replace("&friendname", friendName);
							        	String message = replyText;
							        	parent.speak(message, 0);
							        	// The list is also named "SelectFriend" here, so the tap
							        	// comes back to that branch of listItemSelected, and
							        	// pendingAction tells DisplayFriend and SelectFriend
							        	// apart.
							        	friendChoices = displayFriendSelector(ids2, "SelectFriend");
							        	replyMode = 0;
							        	replyText = "";
										displayText = "";					        	
							        	break;
			    					}
			    					friendId = fid;
			    	    			friendName = parent.friendManager.getFriendName(friendId);
			    				}
								parent.showUserText(displayText, 1);
								replyMode = 10000;
								// Also called as display with the current friend when no name was
								// spoken.
								showFriendDetails(10000, fid, null, responseId, displayEmail, displayAddress, locationDescription);
								replyText = "";
								displayText = "";
				            	// Logs the command with the friend's name and the raw recognised
				            	// text.
				            	logHistory("display " + friendName, this.rawText);								
			    			}
						}
					} else {
						replyMode = 0;
				    	// Facebook enabled but no valid session: the app install is offered and
				    	// Facebook turned off, so later requests get response 19 instead.
				    	if (status != null && !status.equals("No")) {
							replyText = getResponse(modeName + "/" + modeName, 20);
							ArrayList choices = new ArrayList();
							choices.add("Download the offical Facebook app");
							parent.showUserText(displayText, 1);
							parent.speak(replyText, replyMode);
							parent.showChoiceList(choices, 7, parent.installHandler, "installFacebook");
							parent.settings.setProfileValue("FacebookEnabled", "No");
							replyText = "";
							displayText = "";
						} else {
							// With Facebook set to "No", or not set at all, response 19 is given.
							replyText = getResponse(modeName + "/" + modeName, 19);
						} 
					}
				}
				// Only the first accepted parse is handled.
				break;
			}

			// pendingRule is null here, so the grammar is deactivated and replies use mode 10000.
			parser.setExpectedRule(this, pendingRule);
			if (pendingRule == null) {
	    		parser.setActiveGrammar(this, null);
	    		replyMode = 10000;
	    	}
			if (lastResponse && replyMode == -1)
				return false;

			// Text that a branch left non-empty is shown and spoken here; branches that already
			// did so cleared it.
			if (!displayText.equals("")) {
				parent.showUserText(displayText, 1);
			}
			if (!replyText.equals("")) {					
				parent.speak(replyText, replyMode);
			}
	        return true;
		}
		return false;
	}

	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
	}

	
}

package com.mellano.voicerec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.android.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedMode extends VoiceRecognitionHandler implements SpeechCallback {

	public FacebookFeedMode(ActivityMain s, GrammarLoader gl) {
		super(s, gl);
		modeIdentifier = 10037;
		modeName = "FacebookFeed";
		gl.register(this);
		
	    Thread thread = new Thread(new StartupTask(this));
		thread.start();
	}
	
	public FacebookFeedMode(ContextHolder s, GrammarLoader gl) {
		super(s, gl);
		modeIdentifier = 10037;
		modeName = "FacebookFeed";
		RuleGrammar r = null;

		try {
			r = gl.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			r.setKeywords(new String[] {"facebook", "comment", "like", "discard"});
			ruleGrammars.add(r);
		} catch (Exception e) {       
			s.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			s.logException(e);
		}
	}

	static long lastReceivedTime;
	static String lastMessage;
	static String lastMessageNumber;
	static String fromName;
	static String fromNameTitle;
	static String fromNameTag;
	static String fromPic;
	static String fromFriendId;
	static String fromSourceId;
	static String fromType;
	static String now;
	static String checkFromTime;
	static String createdTime;
	static String updatedTime;
	static String likes;
	static String comments;
	static String commentsCount;
	static String attribution;
	static String attachment;
	static String appData;
	static String contentTitle;
	static String contentMessage;
	static String contentPic;
	static String subtitle;
	static String spokenReply;
	static String photoIds;
	static Bundle pendingBundle;
	static boolean birthdayActive = false;

	String pendingMessage;
	FacebookClient queryHelper;
	FeedDataFetcher commentLoader;
	ArrayList replies;
	int replyIndex;
	ArrayList photoPids;
	ArrayList photoUrls;
	String action;
	String responseText;
	String responseId;
	String pendingResponse;
	int responseCode;
	String awaitingMessage;
	ArrayList pendingSpeech;
	String awaitingComment;
	ArrayList birthdayQueue;

	private boolean awaitingBirthdayDelivery;
	private boolean awaitingReply;
	private boolean awaitingBirthdayReply;
	private boolean awaitingBirthdayPost;
	private String lastPhotoIds;
	boolean notReplied = true;
	private String birthdayPrompt = null;
	private String birthdayTarget = null;

	ArrayList messageQueue = new ArrayList();
	
	private String lookupField(String fbResults, String tag) {
		
		return FacebookClient.getJsonField(fbResults, tag);
	}


	private String buildCommentText(String text, String person, String now, String createdTime, String updatedTime, String checkFromTime, String commentRaw, String spokenReply) {
		String response = text;
		if (checkFromTime.equals("") || Long.valueOf(createdTime) <= Long.valueOf(checkFromTime)) {
			
			String commentList = decodeField(commentRaw, "comment_list");
			if (commentList != null) {
				JSONArray commentsTestArray = null;

				try {
					commentsTestArray = new JSONArray(commentList);
				} catch (Exception e) {
					return response;
				}

				FacebookFriendManager fm;
				FacebookGroups sgm;
				FacebookPages cm;
				if (parent != null) {
					fm = parent.friendManager;
					sgm = parent.groupManager;
					cm = parent.pageManager;
				} else {
					fm = service.facebookFriendManager;
					sgm = service.facebookGroups;
					cm = service.facebookPages;
				}

				StringBuffer responses = new StringBuffer();

				for (int ix = 0; ix < commentsTestArray.length(); ix++) {
					
					JSONObject messageItem = null;
					
					try {
						messageItem = commentsTestArray.getJSONObject(ix);
					} catch (JSONException e1) {
						continue;
					}
					
					String id = "";
					try {
						id = messageItem.getString("id");
					} catch (JSONException e1) {
					}
					long fromId = 0;
					try {
						fromId = messageItem.getLong("fromid");
					} catch (JSONException e1) {
					}
					int commentsCreatedTime = 0;
					try {
						commentsCreatedTime = messageItem.getInt("time");
					} catch (JSONException e1) {
					}
	
					// only comments newer than the last check are announced
					if (checkFromTime.equals("") && Long.valueOf(updatedTime) <= Long.valueOf(createdTime) || !checkFromTime.equals("") && Long.valueOf(commentsCreatedTime) <= Long.valueOf(checkFromTime)) {
						continue;
					}
	
					long aroundTime = (Long.parseLong(now) - commentsCreatedTime);
					String friendlyTime = Long.toString((System.currentTimeMillis() - (aroundTime * 1000))/1000);
	
					String[] details;
					String commentName = "";
					String pronoun = "their";
	
					details = fm.getFriendRow(Long.toString(fromId));
	  
					
					if (details != null) {
						commentName = details[1];
	    	
						String gender = details[6];
	            	
						if (gender != null) {
							if (gender.equals("male")) {
								pronoun = "his";
							} else if (gender.equals("female")) {
								pronoun = "her";
							}
						}
					} else {
						details = sgm.findById(Long.toString(fromId));
	            
						if (details != null) {
							commentName = details[1];
						} else {
							details = cm.findById(Long.toString(fromId));
	                
							if (details != null) {
								commentName = details[1];
							}
						}
					}
					
					if (commentName.equals("")) continue;
					
					if (responses.length() == 0 && !spokenReply.equals("message")) {
						responses.append(commentName + " commented on ");
						if (commentName.equals(person)) {
							responses.append(pronoun + " post");
						} else {
							responses.append(person + "'s post");
						}

						currentState.storeValue("FacebooklastReceivedCommentID", id);
					} else {
						if (spokenReply.equals("message")) {
							int space = commentName.indexOf(" ");
							if (space > 0) {
								responses.append(commentName.substring(0, space));
							} else {
								responses.append(commentName);
							}
						} else {
							responses.append(commentName);
						}
						responses.append(" commented");
					}
	
					String timestamps = null;
					if (parent != null) {
						timestamps = parent.settings.getSetting("FacebookTimestamps");
					}
					if (service != null) {
						timestamps = service.settingsStore.getValue("FacebookTimestamps", true);
					}
					
					if (!spokenReply.equals("message") && timestamps != null && timestamps.equals("Yes")) {
						responses.append(" " + FacebookClient.formatTimeAgo(friendlyTime));
					}
	            
					if (spokenReply.equals("intro")) {
						break;
					}

					String comment = "";
					try {
						comment = messageItem.getString("text");
					} catch (JSONException e1) {
					}
					responses.append(", " + comment);
				}
				
				if (responses.length() > 0) {
					response = responses.toString();
				}
			}
		}
		
		return response;
	}

    private String extractPhotoIds(JSONArray attachments) {

		StringBuffer pids = new StringBuffer();
		
		try {
			for (int commentIx = 0; commentIx < attachments.length(); commentIx++) {

				JSONObject position = attachments.getJSONObject(commentIx);
				String type = position.getString("type");
				if (type != null && type.equals("photo")) {
					JSONObject photo = position.getJSONObject("photo");
					if (photo == null) continue;
					String photoId = photo.getString("fbid");
					if (photoId == null || photoId.equals("")) continue;
					if (pids.length() > 0) pids.append(",");
					pids.append(photoId);
				}
			}
		} catch (Exception jse) {	
		}
		return pids.toString();
	}

    private ArrayList singletonList(String msg) {
    	ArrayList out = new ArrayList();
    	out.add(msg);
    	return out;
    }
    
	
	
	final void addComments(String comments, String postNumber, String rawNow, int rowId) {
		JSONArray commentsTestArray = null;
		if (comments == null) {
			String query = "SELECT id, fromid, username, time, text, likes, now() FROM comment WHERE post_id = '" + escapeFqlString(postNumber) + "' AND is_private = 0 ORDER BY time";
			if (commentLoader == null) {
				commentLoader = new FeedDataFetcher(parent);
			}
			commentsTestArray = commentLoader.queryFeed(query);
		} else { 
			try {
				commentsTestArray = new JSONArray(comments);
			} catch (Exception e) {
			}
		}


		if (commentsTestArray != null) {
			
			ArrayList messageRecords = new ArrayList();
			
			FacebookFriendManager fm;
			FacebookGroups sgm;
			FacebookPages cm;
			if (parent != null) {
				fm = parent.friendManager;
				sgm = parent.groupManager;
				cm = parent.pageManager;
			} else {
				fm = service.facebookFriendManager;
				sgm = service.facebookGroups;
				cm = service.facebookPages;
			}

			for (int ix = 0; ix < commentsTestArray.length(); ix++) {

				JSONObject messageItem = null;

				try {			
					messageItem = commentsTestArray.getJSONObject(ix);
					
					String commentId = "";
					try {
						commentId = messageItem.getString("id");
					} catch (JSONException e1) {
					}
					long fromId = 0;
					try {
						fromId = messageItem.getLong("fromid");
					} catch (JSONException e1) {
					}
					int commentCreatedTime = 0;
					try {
						commentCreatedTime = messageItem.getInt("time");
					} catch (JSONException e1) {
					}					
					String commentMessage = "";
					try {
						commentMessage = messageItem.getString("text");
					} catch (JSONException e1) {
					}					
					int commentLikeCount = 0;
					try {
						commentLikeCount = messageItem.getInt("likes");
					} catch (JSONException e1) {
					}
					if (rawNow == null) {
						rawNow = messageItem.getString("anon");
					}
	
					long aroundTime = (Long.parseLong(rawNow) - commentCreatedTime);
					String friendlyTime = Long.toString((System.currentTimeMillis() - (aroundTime * 1000))/1000);
	
					String commentName = "";
					String commentLink = "";
					 
					String[] details;
	  
					details = fm.getFriendInfo(Long.toString(fromId));
					if (details != null) {
						commentName = details[1];
						commentLink = details[4] + "href:" + details[5];
					} else {
						details = sgm.getDetails(Long.toString(fromId));
						if (details != null) {
							commentName = details[1];
							commentLink = details[2] + "href:" + details[3];
						} else {
							details = cm.getDetails(Long.toString(fromId));
							if (details != null) {
								commentName = details[1];
								commentLink = details[2] + "href:" + details[3];
							} else {
								println("Could not get details for " + Long.toString(fromId));
							}
						}
					}
	            
					ArrayList newRow = new ArrayList();
					
					newRow.add(new String [] {Integer.toString(modeIdentifier), commentId, Long.toString(fromId), commentLink, commentName, friendlyTime, Integer.toString(commentLikeCount), "", "", "", "", "", "", commentName + " said " + commentMessage});
				
					String formatPrefix = FacebookClient.formatRecords(newRow);
					
					messageRecords.add(formatPrefix + commentMessage);
	 				
				} catch (JSONException e) {}
			}

			if (comments == null) {
				parent.removeRows(rowId + 1, 1);
			}
			
			if (messageRecords.size() > 0) {
				if (parent != null) {
					if (comments == null) {
						parent.insertRows(messageRecords, 12, this, "Comments:" + postNumber, rowId + 1, "ADD");
					} else {
						parent.insertRows(messageRecords, 12, this, "Comments:" + postNumber, 0, "ADD");
					}
				} else {
					if (service != null) {
						service.service.sendVoiceList(messageRecords, 12, this, "Comments:" + postNumber, 0, "ADD");
					}
				}							
			}
		}
	}

	
	private void prepareSpeech(final String fromId, final String postId, boolean background) {
		if (queryHelper == null && parent != null) {
			queryHelper = parent.facebookClient;
		}
		if (queryHelper == null && service != null) {
			queryHelper = service.facebookClient;
		}
		
		
	    Thread thread = new Thread(new NoOpTask(this));
		thread.start();
		
		
	}

	private String decodeField(String parentMessage, String field) {
		return FacebookClient.getJsonField(parentMessage, field);
	}

	private static String escapeFqlString(String value) {
		if (value == null) return "";
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private static boolean isNumericId(String value) {
		if (value == null || value.length() == 0) return false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < '0' || c > '9') return false;
		}
		return true;
	}

	private String joinIds(JSONArray attachments) {
		StringBuffer pids = new StringBuffer();
		try {
			for (int commentIx = 0; commentIx < attachments.length(); commentIx++) {

				long id = attachments.getLong(commentIx);
				if (pids.length() > 0) pids.append(",");
				pids.append(Long.toString(id));
			}
		} catch (Exception jse) {	
		}

		return pids.toString();

	}

	private void loadLastMessageState() {
	    
		String lmri = parent.settings.getValue("FacebooklastMessageReceived", true);
		
		if (lmri != null) {
	    	if (Long.parseLong(lmri) > lastReceivedTime) {
	    		lastReceivedTime = Long.parseLong(lmri);
	    		lastMessage = parent.settings.getValue("FacebooklastReceivedMessage", true);
	    		lastMessageNumber = parent.settings.getValue("FacebooklastReceivedMessageNumber", true);
	    		fromFriendId = parent.settings.getValue("FacebooklastReceivedFromFriendID", true);
	    		fromSourceId = parent.settings.getValue("FacebooklastReceivedFromSourceID", true);
	    		fromType = parent.settings.getValue("FacebooklastReceivedFromType", true);
	    		now = parent.settings.getValue("FacebooklastReceivedNow", true);
	    		checkFromTime = parent.settings.getValue("FacebooklastReceivedCheckFromTime", true);
	    		createdTime = parent.settings.getValue("FacebooklastReceivedCreatedTime", true);
	    		updatedTime = parent.settings.getValue("FacebooklastReceivedUpdatedTime", true);
	    		likes = parent.settings.getValue("FacebooklastReceivedLikes", true);
	    		comments = parent.settings.getValue("FacebooklastReceivedComments", true);
	    		commentsCount = parent.settings.getValue("FacebooklastReceivedCommentsCount", true);
	    		attribution = parent.settings.getValue("FacebooklastReceivedAttribution", true);
	    		attachment = parent.settings.getValue("FacebooklastReceivedAttachment", true);
	    		appData = parent.settings.getValue("FacebooklastReceivedAppData", true);
	    		contentTitle = parent.settings.getValue("FacebooklastReceivedContentTitle", true);
	    		contentMessage = parent.settings.getValue("FacebooklastReceivedContentMessage", true);
	    		contentPic = parent.settings.getValue("FacebooklastReceivedContentPic", true);
	    		subtitle = parent.settings.getValue("FacebooklastReceivedSubtitle", true);
	    		spokenReply = parent.settings.getValue("FacebooklastReceivedSpokenReply", true);
	    		photoIds = parent.settings.getValue("FacebooklastReceivedPhotoIDs", true);
	    		fromName = parent.settings.getValue("FacebooklastReceivedFromName", true);
	    		fromNameTag = parent.settings.getValue("FacebooklastReceivedFromNameTag", true);
	    		fromNameTitle = parent.settings.getValue("FacebooklastReceivedFromNameTitle", true);
	    		fromPic = parent.settings.getValue("FacebooklastReceivedFromPic", true);
	    		String roll = parent.settings.getValue("FacebookrepliedToLastMessage", true);
	    		notReplied = (roll != null && roll.equals("true")) ? true : false;
	    		String cp = parent.settings.getValue("FacebookcurrentProximity", true);
	    		ActivityMain.proximityMonitor.setNear(cp.equals("true") ? true : false);
	    	}
	    }
	}

	private boolean announceBirthday() {
		
        if (birthdayQueue == null || birthdayQueue.size() == 0) {
			return false;
        } 
        
        String[] sourceList = (String[]) birthdayQueue.remove(0);

        String pronoun = "them";
	    String gender = sourceList[5]; 	
       	
	    if (gender != null) {						
			if (gender.equals("male")) {
				pronoun = "him";
			} else if (gender.equals("female")) {
				pronoun = "her";
			}
		}

	    String text;
		String spokenReply;
		String title;
		int responseCode;
	        	
        if (sourceList[6].equals("tomorrow")) {
	        spokenReply = "It's " + sourceList[1] + "'s Birthday tomorrow.";
	         
	        birthdayTarget = null;
	        birthdayPrompt = null;
	        awaitingBirthdayPost = false;
	        awaitingBirthdayDelivery = false;

	        title = sourceList[1] + "'s Birthday tomorrow";
	        text = spokenReply;
	        responseCode = 2;
		} else {
			spokenReply = "It's " + sourceList[1] + "'s Birthday today. ";
		    text = spokenReply + "Would you like to wish " + pronoun + " a Happy Birthday?"; 
		       
		    birthdayTarget = "post on " + sourceList[1] + "'s wall";
		    birthdayPrompt = text;
		    awaitingReply = false; // the answer is for the wish, not a comment on the last post read
		    awaitingBirthdayPost = true;
		    awaitingBirthdayDelivery = false;
		    
		    title = sourceList[1] + "'s Birthday";
		
		    birthdayActive = true;
		    responseCode = 1;
		}
        
        
        ArrayList birthdayRecords = new ArrayList();
        
        birthdayRecords.add(new String [] {Integer.toString(modeIdentifier), sourceList[0], sourceList[0] + "BD", sourceList[4] + "href:" + sourceList[7], title, "", "", "", "", "", "", "", "", spokenReply, text });
   
        String formatPrefix = FacebookClient.formatRecords(birthdayRecords);
        
        service.service.speakMessage(text, responseCode, this, 12, formatPrefix, this, "Birthday");
        
        return true;
    }
	   
	
	public synchronized void processPendingBundles() {
		
		if (birthdayActive) return;
		
		birthdayActive = true;
		
		while (ActivityMain.pendingFacebookBundles.size() > 0) {
			Bundle bundle = (Bundle) ActivityMain.pendingFacebookBundles.get(0);
			ActivityMain.pendingFacebookBundles.remove(0);
			
			fromFriendId = bundle.getString("FriendID");
			fromSourceId = bundle.getString("SourceID");
			String postId = bundle.getString("post_id");
			int tp = bundle.getInt("type"); 
			fromType = Integer.toString(tp);
			String parameters = bundle.getString("HandleMode");
			bundle.getString("CheckMode");
			String pCurrentOrHistory = bundle.getString("CurrentOrHistory");
			if (parameters.contains("SpeakSoftly")) {
			} else if (parameters.contains("Notify")) {		
			} else {
				if (parameters.contains("Speak") || parameters.contains("Display")) {
					parent.wakeScreen();
					parent.getWindow().makeActive();
				}
			}
			String messageText = bundle.getString("message");
			now = bundle.getString("now");
			createdTime = bundle.getString("created_time");
			updatedTime = bundle.getString("updated_time");
			checkFromTime = bundle.getString("checkFromTime");
			String origDescription = bundle.getString("orig_description");
			if (origDescription == null || origDescription.equals("null")) origDescription = "";
			String origActorId = bundle.getString("orig_actor_id");
			likes = lookupField(bundle.getString("likes"), "count");
			if (likes.equals("")) likes = "0";
			comments = bundle.getString("comments");
			commentsCount = lookupField(comments, "count");
			if (commentsCount.equals("")) commentsCount = "0";
			attribution = bundle.getString("attribution");
			attachment = bundle.getString("attachment");
			appData = bundle.getString("app_data");
			String photoIds_ = "";
			contentTitle = "";
			contentMessage = "";
			contentPic = "";
			photoUrls = null;
			photoPids = null;
			if (attachment != null && !attachment.equals("")) {

				JSONObject formatCheckResults = null;
				
				try {
					formatCheckResults = new JSONObject(attachment);
				} catch (Exception jse) {	
					formatCheckResults = null;
				}
				
				if (formatCheckResults != null) {
					try {
						contentTitle = formatCheckResults.getString("name");
						contentTitle = FormatUtils.cleanText(contentTitle);
						String contentTitleHref	= formatCheckResults.getString("href");
						contentTitle = contentTitle + "href:" + contentTitleHref;
					} catch (Exception e) {
					}
					try {
						contentMessage = formatCheckResults.getString("caption");
						contentMessage = FormatUtils.cleanText(contentMessage);
					} catch (Exception e) {
					}
					try {
						String description = formatCheckResults.getString("description");
						if (!description.equals("")) {
							description = FormatUtils.cleanText(description);
						
							if (!contentMessage.equals("")) contentMessage = contentMessage + "<br>";
							contentMessage = contentMessage + description;
						}
					} catch (Exception e) {
					}
					try {
						JSONArray propertiesArray = formatCheckResults.getJSONArray("properties");
						if (propertiesArray != null) {
							JSONObject peg = propertiesArray.getJSONObject(0);
							String propertyKey = peg.getString("name");
							String propertyValue = peg.getString("text");
							propertyValue = FormatUtils.cleanText(propertyValue);
							propertyKey = FormatUtils.cleanText(propertyKey);
							if (!contentMessage.equals("")) contentMessage = contentMessage + "<br>";
							contentMessage = contentMessage + propertyKey + " " + propertyValue;
						}
					} catch (Exception e) {
					}
					try {
						JSONArray mediaItems = formatCheckResults.getJSONArray("media");
						if (mediaItems != null) {
							JSONObject mediaItem = mediaItems.getJSONObject(0);

							String contentSrc = mediaItem.getString("src");
							contentPic = postId + "C:" + contentSrc;
							String contentHref = mediaItem.getString("href");
							contentPic = contentPic + "href:" + contentHref;
							
							photoIds_ = extractPhotoIds(mediaItems);
						}
					} catch (Exception e) {
					}
				}
			}
			
			if (appData != null && !appData.equals("")) {
				JSONObject appDataCheckResults = null;
				
				try {
					appDataCheckResults = new JSONObject(appData);
				} catch (Exception jse) {	
					appDataCheckResults = null;
				}
				
				if (appDataCheckResults != null) {
					try {
						JSONArray photoIdsArray = appDataCheckResults.getJSONArray("photo_ids");
						if (photoIdsArray != null) {
							String photoIdsJoin = joinIds(photoIdsArray);
							if (!photoIdsJoin.equals("")) {
								photoIds_ = photoIdsJoin;
							}
						}
					} catch (Exception e) {
					}
				}
			}

			if (!origDescription.equals("")) {
				subtitle = origDescription;
				String sourceId = origActorId;
				subtitle = subtitle + "href:" + sourceId;
			} else {
				subtitle = origDescription;
			}
			photoIds = photoIds_;
			
			String fromNameTitle_;
			String fromLink;
			String[] details;
			details = parent.friendManager.getFriendInfo(fromFriendId);
			if (details != null) {
				fromNameTitle_ = details[1];
				fromLink = details[4] + "href:" + details[5];
			} else {
				details = parent.groupManager.getDetails(fromFriendId);
				if (details != null) {
					fromNameTitle_ = details[1];
					fromLink = details[2] + "href:" + details[3];
				} else {
					details = parent.pageManager.getDetails(fromFriendId);
					if (details != null) {
						fromNameTitle_ = details[1];
						fromLink = details[2] + "href:" + details[3];
					} else {
						fromLink = "";
						fromNameTitle_ = "Unknown";
					}
				}
			}
			fromName = fromNameTitle_;
			String fromNameTag_;
			if (!fromFriendId.equals(fromSourceId)) {
				String fromSourceTitle = parent.friendManager.getFriendName(fromSourceId);
				if (!fromSourceTitle.equals("Unknown")) {
					fromNameTag_ = fromNameTitle_ + " on " + fromSourceTitle + "'s wall";
					fromNameTitle_ = fromNameTitle_ + " >> " + fromSourceTitle;
				} else {
					fromSourceTitle = parent.groupManager.getName(fromSourceId);
					if (!fromSourceTitle.equals("Unknown")) { 
						fromNameTag_ = fromNameTitle_ + " on " + fromSourceTitle + "'s group";
						fromNameTitle_ = fromNameTitle_ + " >> " + fromSourceTitle;
					} else {
						fromSourceTitle = parent.pageManager.getName(fromSourceId);
						if (!fromSourceTitle.equals("Unknown")) {
							fromNameTag_ = fromNameTitle_ + " on " + fromSourceTitle + "'s page";
							fromNameTitle_ = fromNameTitle_ + " >> " + fromSourceTitle;
						} else {
							fromNameTag_ = fromNameTitle_;
						}
					}
				}
			} else {
				fromNameTag_ = fromNameTitle_;
			}
			fromNameTag = fromNameTag_;
			fromNameTitle = fromNameTitle_;
			currentState.storeValue("FacebooklastReceivedCommentID", "");
			
			long silenced = System.currentTimeMillis() - lastReceivedTime;
			
			if (messageText == null) {
				parent.log("Facebook message was null");
			   
			} else {
				String notice = "";
		
				if (origDescription.equals("")) {
					if (pCurrentOrHistory.equals("Current")) {
						notice = getResponse(modeName + "/" + modeName, 0);
					} else {
						notice = getResponse(modeName + "/" + modeName, 3);
					}	
				
					notice = notice.replace("&contactname", fromNameTag_);
				} else {
					notice = origDescription;
					if (notice.endsWith(".")) {
						notice = notice.substring(0, notice.length() - 1);
					}
					notice = notice + " by " + fromNameTag_;
				} 
				String timestamps = parent.settings.getSetting("FacebookTimestamps");
				if (timestamps != null && timestamps.equals("Yes")) {
					notice = notice + " " + FacebookClient.formatTimeAgo(createdTime);
				}
	    
				spokenReply = notice + ". " + messageText;

				ArrayList messageRecords = new ArrayList();

				messageRecords.add(new String [] {Integer.toString(modeIdentifier), postId, fromFriendId, fromLink, fromNameTitle, createdTime, likes, commentsCount, attribution, contentTitle, contentMessage, contentPic, subtitle, spokenReply, photoIds });

				String formatPrefix = FacebookClient.formatRecords(messageRecords);
				
				boolean previousSilent = ActivityMain.speechMuted;

				if (parameters.contains("Speak")) {
					
					parent.prepareDisplay();
					parent.feedDisplayed = true;
					
					String mode = "intro";
					if (!parameters.contains("Notify")) {
						mode = "full";
					}
					String statusPrompt = notice;
					statusPrompt = buildCommentText(statusPrompt, fromName, now, createdTime, updatedTime, checkFromTime, comments, mode);
	
					parent.displayText(statusPrompt, 9999, 1);
					if (notice.equals(statusPrompt)) {
						parent.displayMessage(messageText, 0, 1, 12, formatPrefix, this, "Post");
					} else {
						parent.addRow(formatPrefix + messageText, 12, this, "Post");
					}
								
					prepareSpeech(fromFriendId, postId, false);
				} else if (parameters.contains("Display")) {
					
					parent.prepareDisplay();
					parent.feedDisplayed = true;
					
					parent.displayStatus(notice, 0, 1, 5);
					parent.addRow(formatPrefix + messageText, 12, this, "Post");
				}

				addComments(decodeField(comments, "comment_list"), postId, now, 0);
				ActivityMain.speechMuted = previousSilent;
			}
			fromPic = fromLink;
			lastMessage = messageText;
			lastMessageNumber = postId;
			notReplied = false;
			lastReceivedTime = System.currentTimeMillis();
		    
		    currentState.storeValue("FacebooklastReceivedFromName", fromName);
		    currentState.storeValue("FacebooklastReceivedFromNameTag", fromNameTag);
		    currentState.storeValue("FacebooklastReceivedFromNameTitle", fromNameTitle);
		    currentState.storeValue("FacebooklastReceivedFromPic", fromPic);
		    currentState.storeValue("FacebooklastReceivedMessage", lastMessage);
		    currentState.storeValue("FacebooklastReceivedMessageNumber", lastMessageNumber);
		    currentState.storeValue("FacebooklastReceivedFromFriendID", fromFriendId);
		    currentState.storeValue("FacebooklastReceivedFromSourceID", fromSourceId);
		    currentState.storeValue("FacebooklastReceivedFromType", fromType);
		    currentState.storeValue("FacebooklastReceivedNow", now);
		    currentState.storeValue("FacebooklastReceivedCheckFromTime", checkFromTime);
		    currentState.storeValue("FacebooklastReceivedCreatedTime", createdTime);
		    currentState.storeValue("FacebooklastReceivedUpdatedTime", updatedTime);
		    currentState.storeValue("FacebooklastReceivedLikes", likes);
		    currentState.storeValue("FacebooklastReceivedComments", comments);
		    currentState.storeValue("FacebooklastReceivedCommentsCount", commentsCount);
		    currentState.storeValue("FacebooklastReceivedAttribution", attribution);
		    currentState.storeValue("FacebooklastReceivedAttachment", attachment);
		    currentState.storeValue("FacebooklastReceivedAppData", appData);
		    currentState.storeValue("FacebooklastReceivedContentTitle", contentTitle);
		    currentState.storeValue("FacebooklastReceivedContentMessage", contentMessage);
		    currentState.storeValue("FacebooklastReceivedContentPic", contentPic);
		    currentState.storeValue("FacebooklastReceivedSubtitle", subtitle);
		    currentState.storeValue("FacebooklastReceivedSpokenReply", spokenReply);
		    currentState.storeValue("FacebooklastReceivedPhotoIDs", photoIds);
		    currentState.storeValue("FacebooklastMessageReceived", Long.toString(lastReceivedTime));
		    currentState.storeValue("FacebookrepliedToLastMessage", "false");
		    currentState.storeValue("FacebookcurrentProximity", ActivityMain.proximityMonitor.isNear() ? "true" : "false");
		    
		    ActivityMain.feedUpdated = true;
		    parent.refreshDisplay(false);
		}
		
		messageProcessingCompleted();
	}
	
	
	public void loadPhotos(String sourceId, boolean foreground) {

		if (lastPhotoIds != null) {
			if (lastPhotoIds.equals(sourceId)) {
				return;
			}
		}
					
		photoUrls = null;
		photoPids = null;
		
		if (Utility.f == null) Utility.f = new com.facebook.android.k();
		
		try {
    		ArrayList iPids = new ArrayList();
    		StringBuffer pids = new StringBuffer();
    		StringTokenizer pidsStr = new StringTokenizer(sourceId,",");
    		while (pidsStr.hasMoreTokens()) {
    			String pid = pidsStr.nextToken();
    			if (!isNumericId(pid)) continue;
    			if (pids.length() > 0) pids.append(",");
    			pids.append(pid);
    		
    			iPids.add(pid);
    		}

    		if (pids.length() > 0) {    		
	    		String innerQuery = "SELECT object_id, src_big FROM photo WHERE object_id IN (" + pids.toString() + ")";
	    		String[] returnFields = new String [] {"object_id", "src_big"};

	    		ArrayList imageDefs = queryHelper.query(returnFields, innerQuery);
	    		photoUrls = new ArrayList();

	    		photoPids = iPids;
	    	
	    		for (Iterator iter= iPids.iterator(); iter.hasNext();) {
	    			String fbid =  (String) iter.next();
	    			for (Iterator iter2= imageDefs.iterator(); iter2.hasNext();) {
	    				String imageDef[] =  (String [])iter2.next();
	    				if (imageDef[0].equals(fbid)) { 			
	    					photoUrls.add(imageDef[1]);
	    					break;
	    				}
	    			}
	    		}
    		}
    	} catch (Exception e) {

    	}
	}
	

	public void setBirthdayList(ArrayList list) {
		birthdayQueue = list;
		Thread thread = new Thread(new DelayedRetryTask(this));
		thread.start();
	}
	
	
	public synchronized boolean enqueue(Bundle b) {
		messageQueue.add(b);
		boolean deliveryStarted = BackgroundService.isRunning;
		if (!deliveryStarted && !birthdayActive) {
			BackgroundService.isRunning = true;
			deliveryStarted = tryStartDelivery();
			if (!deliveryStarted) {
				BackgroundService.isRunning = false;
			}
		}
		return deliveryStarted;
	}

	public synchronized boolean tryStartDelivery() {
		
		if (birthdayActive) return true;
		
		String mutedStr = currentState.getValue("IamMuted", true);
		if (mutedStr != null && mutedStr.equals("On")) {
			return false;
		}

		String silentMode = currentState.getValue("ObserveSilentModeFacebook", true);
		if (silentMode != null && silentMode.equals("On")) {
			AudioManager aum = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (aum.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				return false;
			}
		}
		
		TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			return false;
		}
		
		if (announceBirthday()) return true;

		String hold = currentState.getValue("HoldFacebookMessages", true);
		if (hold != null && hold.equals("Yes")) {
			return false;
		}
		
		if (messageQueue.size() == 0) {
			return false;
		} else {
			BackgroundService.isRunning = true;
			
			birthdayActive = true;
			Thread thread = new Thread(new DeliveryTask(this));
			thread.start();
			return true;
		}
	}

	public void deliverNextMessage() {
	    
		Bundle bundle = (Bundle) messageQueue.remove(0);
		pendingBundle = bundle;
		
		String discarding = currentState.getValue("DiscardingMessages", true);
		if (discarding != null && discarding.equals("true")) {
			messageProcessingCompleted();
		} else {
			fromFriendId = bundle.getString("FriendID");
			fromSourceId = bundle.getString("SourceID");
			int tp = bundle.getInt("type"); 
			fromType = Integer.toString(tp);
			String postId = bundle.getString("post_id");
			String parameters = bundle.getString("HandleMode");
			bundle.getString("CheckMode");
			String pCurrentOrHistory = bundle.getString("CurrentOrHistory");
			if (parameters.equals("SpeakPrompt")) {
				BackgroundService.instance.acquireScreenWakeLock();
			}
			now = bundle.getString("now");
			createdTime = bundle.getString("created_time");
			updatedTime = bundle.getString("updated_time");
			checkFromTime = bundle.getString("checkFromTime");
			String messageText = bundle.getString("message");
			String origDescription = bundle.getString("orig_description");
			if (origDescription == null || origDescription.equals("null")) origDescription = "";
			String origActorId = bundle.getString("orig_actor_id");
			likes = lookupField(bundle.getString("likes"), "count");
			if (likes.equals("")) likes = "0";
			comments = bundle.getString("comments");
			commentsCount = lookupField(comments, "count");
			if (commentsCount.equals("")) commentsCount = "0";
			attribution = bundle.getString("attribution");
			attachment = bundle.getString("attachment");
			appData = bundle.getString("app_data");
			String photoIds_ = "";
			contentTitle = "";
			contentMessage = "";
			contentPic = "";
			photoUrls = null;
			photoPids = null;
			if (attachment != null && !attachment.equals("")) {

				JSONObject formatCheckResults = null;
				
				try {
					formatCheckResults = new JSONObject(attachment);
				} catch (Exception jse) {	
					formatCheckResults = null;
				}
				
				if (formatCheckResults != null) {
					try {
						contentTitle = formatCheckResults.getString("name");
						contentTitle = FormatUtils.cleanText(contentTitle);
						String contentTitleHref	= formatCheckResults.getString("href");
						contentTitle = contentTitle + "href:" + contentTitleHref;
					} catch (Exception e) {
					}
					try {
						contentMessage = formatCheckResults.getString("caption");
						contentMessage = FormatUtils.cleanText(contentMessage);
					} catch (Exception e) {
					}
					try {
						String description = formatCheckResults.getString("description");
						if (!description.equals("")) {
							description = FormatUtils.cleanText(description);
						
							if (!contentMessage.equals("")) contentMessage = contentMessage + "<br>";
							contentMessage = contentMessage + description;
						}
					} catch (Exception e) {
					}
					try {
						JSONArray propertiesArray = formatCheckResults.getJSONArray("properties");
						if (propertiesArray != null) {
							JSONObject peg = propertiesArray.getJSONObject(0);
							String propertyKey = peg.getString("name");
							String propertyValue = peg.getString("text");
							propertyValue = FormatUtils.cleanText(propertyValue);
							propertyKey = FormatUtils.cleanText(propertyKey);
							if (!contentMessage.equals("")) contentMessage = contentMessage + "<br>";
							contentMessage = contentMessage + propertyKey + " " + propertyValue;
						}
					} catch (Exception e) {
					}
					try {
						JSONArray mediaItems = formatCheckResults.getJSONArray("media");
						if (mediaItems != null) {
							JSONObject mediaItem = mediaItems.getJSONObject(0);

							String contentSrc = mediaItem.getString("src");
							contentPic = postId + "C:" + contentSrc;
							String contentHref = mediaItem.getString("href");
							contentPic = contentPic + "href:" + contentHref;
							
							photoIds_ = extractPhotoIds(mediaItems);
						}
					} catch (Exception e) {
					}
				}
			}
			
			if (appData != null && !appData.equals("")) {
				JSONObject appDataCheckResults = null;
				
				try {
					appDataCheckResults = new JSONObject(appData);
				} catch (Exception jse) {	
					appDataCheckResults = null;
				}
				
				if (appDataCheckResults != null) {
					try {
						JSONArray photoIdsArray = appDataCheckResults.getJSONArray("photo_ids");
						if (photoIdsArray != null) {
							String photoIdsJoin = joinIds(photoIdsArray);
							if (!photoIdsJoin.equals("")) {
								photoIds_ = photoIdsJoin;
							}
						}
					} catch (Exception e) {
					}
				}
			}

			if (!origDescription.equals("")) {
				subtitle = origDescription;
				String sourceId = origActorId;
				subtitle = subtitle + "href:" + sourceId;
			} else {
				subtitle = origDescription;
			}
			photoIds = photoIds_;
			
			String fromNameTag_;
			String fromLink;
			String[] details;
			details = service.facebookFriendManager.getFriendInfo(fromFriendId);
			if (details != null) {
				fromNameTag_ = details[1];
				fromLink = details[4] + "href:" + details[5];
			} else {
				details = service.facebookGroups.getDetails(fromFriendId);
				if (details != null) {
					fromNameTag_ = details[1];
					fromLink = details[2] + "href:" + details[3];
				} else {
					details = service.facebookPages.getDetails(fromFriendId);
					if (details != null) {
						fromNameTag_ = details[1];
						fromLink = details[2] + "href:" + details[3];
					} else {
						fromLink = "";
						fromNameTag_ = "Unknown";
					}
				}
			}
			fromName = fromNameTag_;
	
			currentState.storeValue("FacebooklastReceivedCommentID", "");
			replyIndex = 0;
	    
			long silenced = System.currentTimeMillis() - lastReceivedTime;
			boolean finished;
			if (messageText == null) {
				service.logMessage("Facebook message was null");
				finished = true;
			} else {
				String fromNameTitle_;
				if (!fromFriendId.equals(fromSourceId)) {
					String fromSourceTitle = service.facebookFriendManager.getFriendName(fromSourceId);
					if (!fromSourceTitle.equals("Unknown")) {
						fromNameTitle_ = fromNameTag_ + " >> " + fromSourceTitle;
						fromNameTag_ = fromNameTag_ + " on " + fromSourceTitle + "'s wall";
					} else {
						fromSourceTitle = service.facebookGroups.getName(fromSourceId);
						if (!fromSourceTitle.equals("Unknown")) { 
							fromNameTitle_ = fromNameTag_ + " >> " + fromSourceTitle;
							fromNameTag_ = fromNameTag_ + " on " + fromSourceTitle + "'s group";
						} else {
							fromSourceTitle = service.facebookPages.getName(fromSourceId);
							if (!fromSourceTitle.equals("Unknown")) {
								fromNameTitle_ = fromNameTag_ + " >> " + fromSourceTitle;
								fromNameTag_ = fromNameTag_ + " on " + fromSourceTitle + "'s page";
							} else {
								fromNameTitle_ = fromNameTag_;
							}
						}
					}
				} else {
					fromNameTitle_ = fromNameTag_;
				}
				fromNameTag = fromNameTag_;
				fromNameTitle = fromNameTitle_;
		
				if (origDescription.equals("")) {
					if (pCurrentOrHistory.equals("Current")) {
						responseText = getResponse(modeName + "/" + modeName, 0);
					} else {
						responseText = getResponse(modeName + "/" + modeName, 3);
					}	
				
					responseText = responseText.replace("&contactname", fromNameTag_);
				} else {
					responseText = origDescription;
					if (responseText.endsWith(".")) {
						responseText = responseText.substring(0, responseText.length() - 1);
					}
					responseText = responseText + " by " + fromNameTag_;
				} 
				String timestamps = service.settingsStore.getValue("FacebookTimestamps", true);
				if (timestamps != null && timestamps.equals("Yes")) {
					responseText = responseText + " " + FacebookClient.formatTimeAgo(createdTime);
				}
	   	 
				spokenReply = responseText + ". " + messageText;
				
				String notice = responseText;
				String mode = !parameters.contains("Notify") ? "full" : "intro";
				
				responseText = buildCommentText(responseText, fromName, now, createdTime, updatedTime, checkFromTime, comments, mode);
			
				int userPrompt = !parameters.contains("Prompt") && parameters.contains("Notify") ? 2 : 0;
				
				service.service.speakWithListener(responseText, userPrompt, this);
				
                if (!parameters.contains("Notify")) {
					
					replies = singletonList(messageText);
	            	replyIndex = 0;
		        	ArrayList messageRecords = new ArrayList();
		        	
	        		messageRecords.add(new String [] {Integer.toString(modeIdentifier), postId, fromFriendId, fromLink, fromNameTitle, createdTime, likes, commentsCount, attribution, contentTitle, contentMessage, contentPic, subtitle, spokenReply, photoIds });
	    	
	        		String formatPrefix = FacebookClient.formatRecords(messageRecords);

	        		int rowPrompt = 0;
				    if (!parameters.contains("Prompt")) {
				    	 rowPrompt = 2;
				    }
	        	
	        		if (notice.equals(responseText)) {
	        			service.service.speakMessage((String) replies.get(replyIndex++), rowPrompt, this, 12, formatPrefix, this, "Post");
	        		} else {
	        			service.service.speakTextWithMode(formatPrefix + (String) replies.get(replyIndex++), 12, this, "Post");	
	        		}
					
					addComments(decodeField(comments, "comment_list"), postId, now, 0);
				
					prepareSpeech(fromFriendId, postId, false);
				}
				finished = false;
			}

			if (replies != null && replies.size() > replyIndex && replyIndex > 0) {
				responseText = getResponse(modeName + "/" + modeName, 4);
				awaitingBirthdayReply = true;
				if (parameters.contains("Prompt") && !parameters.contains("Notify")) {
					awaitingReply = true;
				}
			} else if (parameters.contains("Prompt")) {
				if (!parameters.contains("Notify")) {		
					awaitingReply = true;
					if (photoIds != null && !photoIds.equals("")) {
						responseText = getResponse(modeName + "/" + modeName, 13);
					} else {
						responseText = getResponse(modeName + "/" + modeName, 1);
					}
				} else {
					awaitingBirthdayDelivery = true;
					responseText = getResponse(modeName + "/" + modeName, 2);
				}
				birthdayPrompt = responseText;
				finished = false;
				service.service.speakWithListener(responseText, 1, this);
			} else {
				finished = true;
			}
			fromPic = fromLink;
			lastMessage = messageText;
			lastMessageNumber = postId;
			notReplied = false;
			lastReceivedTime = System.currentTimeMillis();
		    
		    service.settingsStore.storeValue("FacebooklastReceivedFromName", fromName);
		    service.settingsStore.storeValue("FacebooklastReceivedFromNameTag", fromNameTag);
		    service.settingsStore.storeValue("FacebooklastReceivedFromNameTitle", fromNameTitle);
		    service.settingsStore.storeValue("FacebooklastReceivedFromPic", fromPic);
		    service.settingsStore.storeValue("FacebooklastReceivedMessage", lastMessage);
		    service.settingsStore.storeValue("FacebooklastReceivedMessageNumber", lastMessageNumber);
		    service.settingsStore.storeValue("FacebooklastReceivedFromFriendID", fromFriendId);
		    service.settingsStore.storeValue("FacebooklastReceivedFromSourceID", fromSourceId);
		    service.settingsStore.storeValue("FacebooklastReceivedFromType", fromType);
		    service.settingsStore.storeValue("FacebooklastReceivedNow", now);
		    service.settingsStore.storeValue("FacebooklastReceivedCheckFromTime", checkFromTime);
		    service.settingsStore.storeValue("FacebooklastReceivedCreatedTime", createdTime);
		    service.settingsStore.storeValue("FacebooklastReceivedUpdatedTime", updatedTime);
		    service.settingsStore.storeValue("FacebooklastReceivedLikes", likes);
		    service.settingsStore.storeValue("FacebooklastReceivedComments", comments);
		    service.settingsStore.storeValue("FacebooklastReceivedCommentsCount", commentsCount);
		    service.settingsStore.storeValue("FacebooklastReceivedAttribution", attribution);
		    service.settingsStore.storeValue("FacebooklastReceivedAttachment", attachment);
		    service.settingsStore.storeValue("FacebooklastReceivedAppData", appData);
		    service.settingsStore.storeValue("FacebooklastReceivedContentTitle", contentTitle);
		    service.settingsStore.storeValue("FacebooklastReceivedContentMessage", contentMessage);
		    service.settingsStore.storeValue("FacebooklastReceivedContentPic", contentPic);
		    service.settingsStore.storeValue("FacebooklastReceivedSubtitle", subtitle);
		    service.settingsStore.storeValue("FacebooklastReceivedSpokenReply", spokenReply);
		    service.settingsStore.storeValue("FacebooklastReceivedPhotoIDs", photoIds);
		    service.settingsStore.storeValue("FacebooklastMessageReceived", Long.toString(lastReceivedTime));
		    service.settingsStore.storeValue("FacebookrepliedToLastMessage", "false");
		    service.settingsStore.storeValue("FacebookcurrentProximity", BackgroundService.voiceController.isNear() ? "true" : "false");
		    		    
		    if (finished) {
				messageProcessingCompleted();
		    }

		}
	}

	@Override
	public void buttonClick(View view) {
		parent.setVolume(0.5f);
		String tag = (String) view.getTag();
		if (tag == null) return;

		int rowId = Integer.parseInt(tag.substring(tag.lastIndexOf(":") + 1));
		if (tag.contains("MAIN:")) return;

		if (tag.contains("PROFILELINK:")) {
			String tmpStr = tag.substring(tag.indexOf(":", 10) + 1);
			String uid = tmpStr.substring(0, tmpStr.lastIndexOf(":"));
			Intent intent = new Intent(parent, ImageViewer.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("pic", uid);
			intent.putExtras(bundle);
			if (parent != null) {
				parent.startIntent(intent);
			}
			if (service != null) {
				service.service.startActivity(intent);
			}
			return;
		}

		if (tag.contains("SUBTITLE:")) {
			String tmpStr = tag.substring(tag.indexOf(":", 10) + 1);
			String sourceId = tmpStr.substring(0, tmpStr.lastIndexOf(":"));
			FriendsMode friendsMode = (FriendsMode) parent.friendsMode;
			if (friendsMode != null) {
				new Thread(new SubtitleTask(this, friendsMode, sourceId)).start();
			}
		}
		if (tag.contains("FRIEND:")) {
			FriendsMode friendsMode = (FriendsMode) parent.friendsMode;
			if (friendsMode != null) {
				new Thread(new FriendTask(this, rowId, friendsMode)).start();
			}
		}
		if (tag.contains("LIKE:")) {
			handleSwipe("Post", Integer.toString(rowId), 0, "LEFT");
		} else if (tag.contains("COMMENT:")) {
			FeedItem feedItem = parent.getFeedItem(rowId);
			if (feedItem != null) {
				feedItem.commentsExpanded = !feedItem.commentsExpanded;
				if (feedItem.commentsExpanded) {
					ArrayList rows = new ArrayList();
					ArrayList loadingRecords = new ArrayList();
					loadingRecords.add(new String [] {Integer.toString(modeIdentifier), "dummy", "", "", "", "Loading comments...", "", "", ""});
					rows.add(FacebookClient.formatRecords(loadingRecords));
					feedItem.loadingRows = 1;
					parent.insertRows(rows, 12, this, "", rowId + 1, "ADD");
					new Thread(new CommentLoadTask(this, feedItem, rowId)).start();
				} else {
					feedItem.loadingRows = 0;
					parent.removeRows(rowId + 1, feedItem.commentRows);
				}
			}
		} else if (tag.contains("CONTENTLINK:")) {
			if (queryHelper == null && parent != null) {
				queryHelper = parent.facebookClient;
			}
			new Thread(new ContentLinkTask(this, tag, rowId)).start();
		}
	}
	
	@Override
	public void discardPendingMessages() {
		Thread thread = new Thread(new DiscardTask(this));
		thread.start();
	}
	
	
	
	@Override
	public boolean handleSwipe(String fileName, String cmd, int position, String direction) {
		boolean success = true;
		
		int rowId = Integer.parseInt(cmd);
		FeedItem feedItem = parent.getFeedItem(rowId);
		if (feedItem == null) return success;
		String rawLine = parent.getRowText(rowId);
		String identifier = feedItem.key;
		
		if (direction.equals("LEFT") && (fileName.startsWith("Post") || fileName.startsWith("Comment"))) {
		    Thread thread = new Thread(new ProfileCheckTask(this, identifier));
			thread.start();
			// the like count is the sixth field after the first separator
			int commentsCountPos = rawLine.indexOf("\u0003");
			
			int ix = 0;
			while (commentsCountPos > 0) {
				if (ix++ == 5) {
					break;
				}
				commentsCountPos = rawLine.indexOf(" \u0003", commentsCountPos + 2);
			}
			
			if (commentsCountPos > 0) {
				int endCommentsCountPos = rawLine.indexOf(" \u0003", commentsCountPos + 2);
				String commentsCountTxt = rawLine.substring(commentsCountPos + 2, endCommentsCountPos).trim();
				int incrementedValue = Integer.parseInt(commentsCountTxt) + 1;

				rawLine = rawLine.substring(0, commentsCountPos + 2) + Integer.toString(incrementedValue) + rawLine.substring(endCommentsCountPos);
				
				parent.updateRow(rowId, rawLine);
			}
		}
		
		if (direction.equals("RIGHT")) {
			if (fileName.startsWith("Birthday")) {
				String fromId = feedItem.key;
				String friendName = parent.friendManager.getFriendName(fromId);
				parent.commentMode.beginEntry(fromId, friendName, null, null);
			} else if (fileName.startsWith("Post")) {
				parent.commentMode.startEntry(identifier, null);
			} else if (!fileName.startsWith("Comment")) {
				return false;
			}
		}
		
		return true;
	}

	
	@Override
	public boolean handleVoiceResults(ArrayList results) {
		
		if (results != null) {
			boolean cancelResult = false;
			String cancelClause = "";
			Iterator iter = results.iterator();
			for (; iter.hasNext();) { 
				String dataRecord = ((String) iter.next()).toLowerCase();
				if (awaitingReply && (dataRecord.startsWith("yes reply") || dataRecord.startsWith("reply") || dataRecord.startsWith("yes comment") || dataRecord.startsWith("comment") || dataRecord.startsWith("yes like") || dataRecord.startsWith("like"))) {
					
					ArrayList response = new ArrayList();
					if (dataRecord.startsWith("yes reply")) {
						dataRecord = dataRecord.substring(4);
					}
					if (dataRecord.startsWith("yes comment")) {
						dataRecord = dataRecord.substring(4);
					}
					if (dataRecord.startsWith("yes like")) {
						dataRecord = dataRecord.substring(4);
					}
					response.add(dataRecord);
					
					service.settingsStore.storeValue("currentProximity", BackgroundService.voiceController.isNear() ? "true" : "false");
					service.service.startActivityWithCommands(response);
					
					awaitingReply = false;
					awaitingBirthdayDelivery = false;
					
					return true;
				}
				
				if (photoIds != null && !photoIds.equals("") && (dataRecord.contains("picture") || dataRecord.contains("photo"))) {
					ArrayList response = new ArrayList();
					
					service.settingsStore.storeValue("currentProximity", BackgroundService.voiceController.isNear() ? "true" : "false");
					service.service.startActivityWithCommands(response);
				
					awaitingReply = false;
					awaitingBirthdayDelivery = false;
				
					BackgroundService.isRunning = false;
										
					Intent myIntent = new Intent(android.content.Intent.ACTION_MAIN);
					myIntent.setComponent(new ComponentName(service.service.getBaseContext().getPackageName(), "com.mellano.voicerec.ImageViewer"));
					
					if (queryHelper == null && service != null) queryHelper = service.facebookClient;

					service.service.speakWithListener("messages held, say continue when done", 2, this);
					
					loadPhotos(photoIds, true);

					Bundle bundle = new Bundle();
					bundle.putStringArrayList("images", photoUrls);
					bundle.putStringArrayList("pids", photoPids);
					myIntent.putExtras(bundle);				
					myIntent.addFlags(    
			            	Intent.FLAG_ACTIVITY_SINGLE_TOP 
			            	| Intent.FLAG_ACTIVITY_NEW_TASK 
			            	| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				
					service.settingsStore.storeValue("HoldFacebookMessages", "Yes");
					birthdayPrompt = null;      
					service.service.getApplication().startActivity(myIntent); 
				
					return true;
				}
			}

			for (Iterator iter2 = results.iterator(); iter2.hasNext();) {
				String dataRecord = (String) iter2.next();
				if (dataRecord.contains("yes") || dataRecord.contains("please") || dataRecord.startsWith("ok")) {
					if (awaitingBirthdayReply) {
						service.service.speakTextWithType(dataRecord, 1);
											
						responseText = (String) replies.get(replyIndex++);

			           	service.service.speakWithListenerAndPrefix(responseText, 0, this, 5, "");
						
						if (replies != null && replies.size() > replyIndex) {
							responseText = getResponse(modeName + "/" + modeName, 4);
							awaitingBirthdayReply = true;
						} else {
							responseText = getResponse(modeName + "/" + modeName, 1);
							awaitingBirthdayReply = false;
						}
						
		    			service.service.speakWithListener(responseText, 1, this);
						
						return true;
					}
					
					if (awaitingBirthdayDelivery) {
						service.service.speakTextWithType(dataRecord, 1);
						
						replies = singletonList(lastMessage);
						replyIndex = 0;	
					
						ArrayList messageRecords = new ArrayList();
					
						messageRecords.add(new String [] {Integer.toString(modeIdentifier), lastMessageNumber, fromFriendId, fromPic, fromNameTitle, createdTime, likes, commentsCount, attribution, contentTitle, contentMessage, contentPic, subtitle, spokenReply, photoIds});
					
						String formatPrefix = FacebookClient.formatRecords(messageRecords);
					
						responseText = buildCommentText("", fromName, now, createdTime, updatedTime, checkFromTime, comments, "message");
					
	                	if (responseText.equals("")) {
	                		service.service.speakMessage((String) replies.get(replyIndex++), 0, this, 12, formatPrefix, this, "Post");
	                	} else {
	                		service.service.speakWithListener(responseText, 0, this);
	                		service.service.speakTextWithMode(formatPrefix + (String) replies.get(replyIndex++), 12, this, "Post");	
	                	}
	                	
		            	addComments(decodeField(comments, "comment_list"), lastMessageNumber, now, 0);
					
						if (replies != null && replies.size() > replyIndex) {
							responseText = getResponse(modeName + "/" + modeName, 4);
							awaitingBirthdayReply = true;
						} else if (photoIds != null && !photoIds.equals("")) {
							responseText = getResponse(modeName + "/" + modeName, 13);
						} else {
							responseText = getResponse(modeName + "/" + modeName, 1);
						}

						service.service.speakWithListener(responseText, 1, this);

						birthdayPrompt = responseText;
					
						awaitingReply = true;
						awaitingBirthdayDelivery = false;

						prepareSpeech(fromFriendId, lastMessageNumber, false);
					
						return true;
					}
					
					if (awaitingReply && !awaitingBirthdayReply) {
						ArrayList response = new ArrayList();
						response.add("comment");
						
						service.settingsStore.storeValue("currentProximity", BackgroundService.voiceController.isNear() ? "true" : "false");
						service.service.startActivityWithCommands(response);
						
						awaitingReply = false;
						awaitingBirthdayDelivery = false;
											
						return true;
					}
					
					if (awaitingBirthdayPost) {
						ArrayList response = new ArrayList();
						response.add(birthdayTarget);
						
						service.settingsStore.storeValue("currentProximity", BackgroundService.voiceController.isNear() ? "true" : "false");
						service.service.startActivityWithCommands(response);
						
						awaitingBirthdayPost = false;
						awaitingBirthdayDelivery = false;
						birthdayTarget = null;
						return true;
					}
				}
				
				if (dataRecord.startsWith("no")) {
					cancelResult = true;
					cancelClause = "no";
				}
				
				if (dataRecord.contains("cancel")) {
					cancelResult = true;
					cancelClause = "cancel";
				}
				
				if (dataRecord.contains("discard") || dataRecord.contains("stop")) {
					discardPendingMessages();
					service.service.speakWithListener("Remaining messages discarded", 2, this);
					
					return true;
				}
				
				if (dataRecord.contains("hold") || dataRecord.contains("pause")) {

					messageQueue.add(0, pendingBundle);

					if (dataRecord.contains("all")) {
						service.settingsStore.storeValue("HoldMessages", "Yes");
						service.settingsStore.storeValue("HoldTextMessages", "Yes");
						service.service.speakWithListener("holding all your messages", 2, this);
					} else {
						service.service.speakWithListener("holding facebook messages", 2, this);
					}
					
					service.settingsStore.storeValue("HoldFacebookMessages", "Yes");
					birthdayPrompt = null;
						
			    	return true;
				}
			}
			
			if (cancelResult) {
				service.service.speakTextWithType(cancelClause, 1);
				
				birthdayPrompt = null;
				
				service.service.speakWithListener("OK", 2, this);
				
				return true;		
			}
		}
			
		if (birthdayPrompt != null) {
			
			service.service.speakWithListener(birthdayPrompt, 1, this);
			birthdayPrompt = null;
			
			return true;
		}
		
		awaitingReply = false;
		awaitingBirthdayDelivery = false;
		awaitingBirthdayPost = false;
	
		messageProcessingCompleted();

		return false;
	}


	@Override
	public void listItemSelected(String fileName, String cmd, int position) {
		
		int rowId = Integer.parseInt(cmd);
		FeedItem feedItem = parent.getFeedItem(rowId);
		if (feedItem == null) return;
		
		String text = feedItem.text;
		if (text == null || text.equals("")) {
			text = "there was no text on this post";
		}
		
		parent.respond(text, -1);
	}

	@Override
	public void messageProcessingCompleted() {
		
		birthdayActive = false;
		
		if (service != null) {
			BackgroundService.isRunning = false;
		}
	}

	@Override
	public boolean processParseResults(String request, Vector parses, boolean repeated) {

		responseCode = modeIdentifier;
		responseText = "I'm sorry can you say that again?";
		pendingResponse = null;
		
		if (repeated) responseCode = -1;
		
		if (!ActivityMain.restrictedMode || ActivityMain.restrictionOverride || ActivityMain.restrictionBypass) { 
			Iterator iter = parses.iterator();
			String speech = "";
			while (true) {
				if (!iter.hasNext()) {
					request = speech;
					break;
				}
				RuleParse rp =  (RuleParse)iter.next();
				if (!checkRuleParse(rp)) {
					continue;
				}
				String ruleName = rp.getRuleName().getSimpleRuleName(); 
			
				action = (String)parser.getTag("action", rp);
				responseId = (String)parser.getTag("responseID", rp);
				String facebookEnabled = parent.settings.getSetting("FacebookEnabled");
				if (!parent.facebookClient.isLoggedIn() || (facebookEnabled == null) || (facebookEnabled.equals("No"))) {
					responseCode = 0;
					if (facebookEnabled != null && !facebookEnabled.equals("No")) {
						responseText = getResponse(modeName + "/" + modeName, 17);	
						ArrayList items = new ArrayList();
		
						items.add("Download the offical Facebook app");
    				
						parent.showUserSpeech(request, 1); 
						parent.respond(responseText, responseCode);
						parent.showList(items, 7, parent.installCallback, "installFacebook");
    				
						parent.settings.storeValue("FacebookEnabled", "No");
						responseText = "";
						request = "";
					} else {
						responseText = getResponse(modeName + "/" + modeName, 16);
					}
					break;
				}
				if (action.equals("ReplayFacebook")) {
					loadLastMessageState();
					if (fromFriendId == null) {
						responseText = getResponse(modeName + "/" + modeName, 6);
						responseCode = 10000;
					} else {
						parent.showUserSpeech(request, 1);
			    
						responseText = getResponse(modeName + "/" + modeName, 5);
						responseText = responseText.replace("&contactname", fromNameTag);
					
						parent.displayText(responseText, 9999, 1);
					
						ArrayList messageRecords = new ArrayList();
						
		        		messageRecords.add(new String [] {Integer.toString(modeIdentifier), lastMessageNumber, fromFriendId, fromPic, fromNameTitle, createdTime, likes, commentsCount, attribution, contentTitle, contentMessage, contentPic, subtitle, spokenReply, photoIds });
		    	
		        		String formatPrefix = FacebookClient.formatRecords(messageRecords);
			    
						parent.displayMessage(lastMessage, 0, 1, 12, formatPrefix, this, "Post");
						responseCode = 10000;
						responseText = "";
						request = "";
						notReplied = false;
						currentState.storeValue("FacebookrepliedToLastMessage", "false");
					}
					break; 
				}
				if (action.equals("CheckFacebook")) {
					String maxMessagesText = (String)parser.getTag("maxPostsToDisplay", rp);
					int maxMessagesInt = 0;
			       
					if (!maxMessagesText.equals("")) {
						maxMessagesInt = Integer.parseInt(maxMessagesText);
					}
					parent.showUserSpeech(request, 1);
					request = "";
			    
					responseText = getResponse(modeName + "/" + modeName, 6);
			  
					int delivered = parent.checkFacebook(maxMessagesInt);
					if (delivered > 0) {
						responseText = "";
					} else if (delivered < 0) {
						if (delivered == -5) {
							responseText = getResponse(modeName + "/" + modeName, 14);
						} else if (delivered == -6) {
							responseText = getResponse(modeName + "/" + modeName, 15);
						} else {
							responseText = getResponse(modeName + "/" + modeName, 7);
						}
						println("Facebook check error code:" + Integer.toString(delivered));
					}
					if (delivered >= 0) {
						logHistory("check facebook", "check facebook");
					}
					responseCode = 0;
					break; 
				}
				if (action.equals("DiscardMessages")) {
					responseText = getResponse(modeName + "/" + modeName, 10);
					parent.discardMessages(modeIdentifier);
					responseCode = 0;
					break; 
				}
				if (action.equals("CommentPost")) {
					if (ActivityMain.restrictedMode && !ActivityMain.restrictionOverride && !ActivityMain.restrictionBypass) break;
				
					loadLastMessageState();
				
					if (lastMessageNumber != null && !lastMessageNumber.equals("")) {
						parent.showUserSpeech(request, 1);
						speech = "";
						responseCode = 0;
					
						String commentType = (String)parser.getTag("commentType", rp);
					
						if (commentType.equals("Like")) {
							responseText = getResponse(modeName + "/" + modeName, 9);
						
						    Thread thread = new Thread(new LikeTask(this));
							thread.start();
							continue;
						}
						
						String facebookMessage = (String)parser.getTag("facebookMessage", rp);
						
						parent.commentMode.startEntry(lastMessageNumber, facebookMessage);
						return true;
					}
				}
				speech = request;
			}
		
			parser.setResponse(this, pendingResponse);
	    
			if (pendingResponse == null) {
				parser.setFollowUp(this, null);
			}
	    
			if (repeated && responseCode == -1) {
				return false; 
			}
	  
	    	if (!request.equals("")) {
	    		parent.showUserSpeech(request, 1);
	    	}
			if (!responseText.equals("")) {
				parent.respond(responseText, responseCode);
			}
			return true;
        }
		
		return false;
	}

	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
	}
	
	@Override
	public boolean speechCompleted(int responseCode) {
		boolean finished = true;
		
		if (responseCode == 0) {
			
		} else if (responseCode == 1 && (awaitingBirthdayDelivery || awaitingReply || awaitingBirthdayReply || awaitingBirthdayPost)) {
			service.service.setSpeechListener(this);
		} else if (responseCode == 2) {
			messageProcessingCompleted();
			finished = false;
		}
		
		return finished;
	}


	@Override
	public void speechReady() {
		if (BackgroundService.voiceController.isNear()) {
			service.service.playBeep(.8f);
		} else {
			service.service.playBeep(.05f);
		}
	}
}

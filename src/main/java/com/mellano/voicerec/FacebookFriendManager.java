/*
 * Looks up the signed-in user's friends and single user profiles by building FQL select
 * statements, sending them through the FacebookClient and blocking until a FriendRowCollector
 * hands back the response text. queryFriendRows is the common path. buildQuery turns field names,
 * a where clause with ? placeholders and its arguments into query text. The response is cached
 * under that exact text for 20 minutes after its last use, and each JSON object is flattened into
 * a String[] in field order. Most public lookups are thin wrappers that pick a field list and a
 * where clause, and a colon-delimited setting of ignored uids, written by setIgnored and read by
 * isIgnored, filters getFriendInfo and getBirthdays.
 */
package com.mellano.voicerec;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendManager {
	/**
	 * Field list used by getProfileJson; buildQuery strips the square and curly brackets, so
	 * "[affiliations]" is sent as affiliations.
	 */
	public static final String[] PROFILE_FIELDS = { 
		"name",
		"first_name",
		"pic_square",
		"pic",
		"pic_big", 
		"[affiliations]",
		"timezone",
		"religion",
		"birthday", 
		"sex", 
		"{hometown_location}",
		"[meeting_sex]",
		"[meeting_for]",
		"relationship_status",
		"significant_other_id",
		"political",
		"{current_location}",
		"activities",
		"interests",
		"music",
		"tv",
		"movies",
		"books",
		"quotes",
		"about_me", 
		"notes_count",
		"wall_count",
		"{status}",
		"online_presence",
		"proxied_email",
		"profile_url",
		"verified",
		"profile_blurb",
		"[family]",
		"website",
		"contact_email",
		"email",
		"games",
		"[work]",
		"[education]",
		"[sports]",
		"[favorite_athletes]",
		"[favorite_teams]",
		"[inspirational_people]",
		"[languages]",
		"likes_count",
		"friend_count",
		"mutual_friend_count" };
	
	/**
	 * Plain field names without the bracket marks the other two lists carry.
	 */
	public static final String[] FULL_PROFILE_FIELDS = { 
		"first_name",
		"middle_name",
		"last_name",
		"pic_small", 
		"pic_big", 
		"pic_square",
		"pic", 
		"affiliations",
		"profile_update_time",
		"timezone", 
		"religion",
		"birthday",
		"birthday_date",
		"sex", 
		"hometown_location", 
		"meeting_sex",
		"meeting_for", 
		"relationship_status", 
		"significant_other_id",
		"political", 
		"current_location",	
		"activities", 
		"interests",
		"is_app_user",
		"music", 
		"tv", 
		"movies",
		"books",
		"quotes",
		"about_me", 
		"hs_info",
		"education_history", 
		"work_history",
		"notes_count",
		"wall_count",
		"status",
		"has_added_app",
		"online_presence",
		"locale",
		"proxied_email",
		"profile_url", 
		"email_hashes",
		"pic_small_with_logo",
		"pic_big_with_logo", 
		"pic_square_with_logo",
		"pic_with_logo",
		"allowed_restrictions",
		"verified",
		"profile_blurb",
		"family", 
		"website",
		"is_blocked",
		"contact_email",
		"email",
		"third_party_id",
		"name_format",
		"video_upload_limits",
		"games",
		"work",
		"education",
		"sports", 
		"favorite_athletes",
		"favorite_teams",
		"inspirational_people",
		"languages",
		"likes_count",
		"friend_count",
		"mutual_friend_count",
		"can_post" };
	
	/**
	 * Like PROFILE_FIELDS without the name, picture, proxied_email and profile_url fields, plus
	 * is_app_user, is_blocked and can_post; buildQuery strips the bracket marks if this list is
	 * passed to it.
	 */
	public static final String[] FRIEND_DETAIL_FIELDS = {
		"[affiliations]",
		"timezone",
		"religion",
		"birthday", 
		"sex", 
		"{hometown_location}",
		"[meeting_sex]",
		"[meeting_for]",
		"relationship_status",
		"significant_other_id",
		"political",
		"{current_location}",
		"activities",
		"interests",
		"is_app_user",
		"music",
		"tv",
		"movies",
		"books",
		"quotes",
		"about_me", 
		"notes_count",
		"wall_count",
		"{status}",
		"online_presence",
		"verified",
		"profile_blurb",
		"[family]",
		"website",
		"is_blocked",
		"contact_email",
		"email",
		"games",
		"[work]",
		"[education]",
		"[sports]",
		"[favorite_athletes]",
		"[favorite_teams]",
		"[inspirational_people]",
		"[languages]",
		"likes_count",
		"friend_count",
		"mutual_friend_count",
		"can_post" };

    /**
     * Service-side setup: service and client come from the holder and settings from the static
     * BackgroundService.settings, while activity stays null, so errors are reported only to the
     * service.
     */
    public FacebookFriendManager(ContextHolder parent) {
    	recognitionManager = parent;
    	service = recognitionManager.service;
		context = service;
	    client = recognitionManager.facebookClient;
	    settings = BackgroundService.settings;
    }
  
    /**
     * Activity-side setup: service stays null, so reportFriendError only logs messages and never
     * speaks them.
     */
    public FacebookFriendManager(ActivityMain mainApp) {
    	activity = mainApp;
    	context = activity;
        client = activity.facebookClient;
        settings = activity.settings;
    }
    
    /**
     * Standalone setup with its own SettingsStore and FacebookClient; activity and service both
     * stay null, so reportError and reportFriendError do nothing.
     */
    public FacebookFriendManager(Context parent) {
        context = parent;
        settings = new SettingsStore(context);
        client = new FacebookClient(context);
    }

    public void reset() {
    }
    
	/**
	 * Sends the exception to whichever of activity and service is set, or to both when both are
	 * set.
	 */
	public void reportError(Exception e) {
      if(activity != null) {
        activity.logException(e);
      }
      if(service != null) {
          service.logException(e);
      }
    }

  	/**
  	 * Logs the message on the activity and speaks it aloud through the service.
  	 */
  	public void reportFriendError(String msg) {
      if(activity != null) {
        activity.logMessage(msg);
      }
      if(service != null) {
          service.speakText(msg);
      }
    }
	
// uid, name, first_name, last_name, pic_square, pic_big, sex
    public ArrayList queryFriends(String whereClause, String[] arguments) {
  	  // Returns fixed seven-column rows sorted by name; the where clause goes straight to
  	  // buildQuery, so only the exact text "uid = ? " selects a single user rather than filtering
  	  // friends.
  	  String[] fields = {"uid","name","first_name","last_name", "pic_square","pic_big","sex"};
  	  return(queryFriendRows(fields, whereClause, arguments, "name"));
    }

// uid, name, first_name, last_name, pic_square by default
    public ArrayList queryFriendsWhere(String[] fields, String whereClause, String[] arguments, String sortOrder) {
	  // A null fields array falls back to these five columns, and a null sortOrder becomes order
	  // by name in buildQuery.
	  String[] defaultFields = {"uid","name","first_name","last_name","pic_square"};
	  return(queryFriendRows((fields != null) ? fields : defaultFields, whereClause, arguments, sortOrder));
    }

    /**
     * Keeps ignored uids in one setting shaped like ":42:7:", with each uid wrapped in colons so
     * that a contains check for 4 cannot match inside 42. Example: with no setting the value
     * starts as ":", ignoring 42 gives ":42:", then ignoring 7 gives ":42:7:", and un-ignoring 42
     * replaces ":42:" with ":" to give ":7:". The value is written back only when it changes, and
     * nothing happens when settings is null.
     */
    public void setIgnored(String friendUid, boolean isIgnored) {
  	  if(settings != null) {
  		String ignoredFriends = settings.getSetting("IgnoredFacebookFriends");
  		if(ignoredFriends == null) {
  			ignoredFriends =":";
  		}
  		if(isIgnored) {
  			// Skips a uid that is already present, so repeated calls leave no duplicates.
  			if(!ignoredFriends.contains(":" + friendUid + ":")) {
  	          ignoredFriends = ignoredFriends  + friendUid + ":";
  	          settings.storeValue("IgnoredFacebookFriends", ignoredFriends);
  			}
  		} else {
  			if(ignoredFriends.contains(":" + friendUid + ":")) {
  	          ignoredFriends = ignoredFriends.replace(":" + friendUid + ":",":");
  	          settings.storeValue("IgnoredFacebookFriends", ignoredFriends);
   			}
  		}
  	  }
    }
    
    /**
     * Collects the uid column of every friend row, sorted by uid.
     */
    public ArrayList getFriendIds() {
    	String[] fields = {"uid"};
    	ArrayList uids = new ArrayList();
    	ArrayList friendRows = queryFriendRows(fields, null, null, "uid");
    	for(String[] row: (ArrayList<String[]>) friendRows) {
    		uids.add(row[0]);
    	}
    	return(uids);
    }
    
    /**
     * Holds response text keyed by the full query string; cacheTimes holds, under the same key,
     * the last use time as a string of milliseconds.
     */
    Hashtable queryCache = new Hashtable();
    Hashtable cacheTimes = new Hashtable();

    /**
     * Drops from both tables any entry whose last use is more than 1,200,000 ms (20 minutes) old,
     * so a cached query lives for 20 minutes after its most recent hit.
     */
    private void purgeExpiredCache() {
  	  Enumeration cacheKeys = (Enumeration) cacheTimes.keys();
  	  while(cacheKeys.hasMoreElements()) {
		  String key = (String) cacheKeys.nextElement();
		  String timeString = (String) cacheTimes.get(key);
		  long elapsedTime = System.currentTimeMillis() - Long.valueOf(timeString).longValue();
		
		  if(elapsedTime > (1000*60*20)) {
		    cacheTimes.remove(key);
		    queryCache.remove(key);
		  }
  	  }
    }
    
// uid, name, first_name, last_name by default
    public ArrayList queryFriendRows(String[] fields, String whereClause, String[] arguments, String sortOrder) {
  	  // Returns one String[] per JSON object, with values in the order of fields; a failure
  	  // outside the row loop yields an empty list rather than null.
  	  ArrayList items = null;
      String query = "";
      String[] defaultFields = {"uid","name","first_name","last_name"};
      if(fields == null) {
    	 fields = defaultFields;
      }
      try {
          JSONArray data = null;
          String dataText = null;
          items = new ArrayList();

          // The built query text is both what is sent and the cache key, so a lookup that differs
          // only in spacing or argument quoting misses the cache.
          query = buildQuery(fields,whereClause,arguments,sortOrder);
          if((dataText = (String) queryCache.get(query)) == null) {
            ArrayList feedList = new ArrayList();
            // The collector appends the response text to feedList in onComplete; the loop below
            // polls the list size once per second for up to 60 sleeps, then gives up with dataText
            // still null.
            client.query(query, new FriendRowCollector(this,feedList));
            int numTries = 0;
            
            // Wait up to 60 seconds for the response
            while(feedList.size() == 0) {
        	   try {
        	      numTries = numTries + 1;
        	      if(numTries <= 60) {
        	        Thread.sleep(1000);
        	      } else {
        	    	break;
        	      }
        	   } catch(Exception e) {
        	   }
            }

            // Only a received response is cached; a timeout leaves no entry, so the next call
            // sends the query again.
            if(feedList.size() > 0) {
        	   dataText = (String) feedList.get(0);
        	   queryCache.put(query, dataText);
           	   cacheTimes.put(query, Long.toString(System.currentTimeMillis()));
            }
          } else {
           	// A cache hit refreshes the timestamp, which pushes back the entry's expiry.
           	cacheTimes.put(query, Long.toString(System.currentTimeMillis()));
          }
          // Purging after the lookup cannot remove the entry just used, because its time was set a
          // moment ago.
          purgeExpiredCache();
          
          if(dataText != null) {
    	     try {
    	    	// Response text that is not a JSON array is dropped without a report, which leaves
    	    	// the list empty.
    	    	data = new JSONArray(dataText);
    	    	
    	    	try {
    	    	   int elementCount = fields.length;
    	           for(int i = 0; i < data.length(); i++) {
    	    		  JSONObject fbObj = data.getJSONObject(i);
    	    		  String[] fbRows = new String[elementCount];
    	    		  boolean notEmpty = false;
    	    		  
    	    	      for(int j = 0; j < elementCount; j++) {
    	    	    	 // getString throws for a field that is absent from the object; control
    	    	    	 // then jumps to the catch below, which keeps only the rows already added.
    	    	    	 fbRows[j] = fbObj.getString(fields[j]);
    	    	         if(fbRows[j] != null) {
    	    	         	notEmpty = true;
    	    	         }
    	    	      }
    	    	      // A row is kept only when at least one of its values is non-null.
    	    	      if(notEmpty) {
    	    	        items.add(fbRows);
    	    	      }
    	           }
    	    	} catch(Exception e) {
    	    	  reportError(e);
    	    	}
    	     } catch(Exception e) {
    	     }
          }
        } catch(Exception e) {
          // Reports the query, then each argument, then the exception, and returns an empty list.
          reportFriendError("Exception occured trying to get friend data for query:" + query);
          if(arguments != null) {
        	  for(String arg : arguments) {
        		  reportFriendError("arg:" + arg);
        	  }
          }
  		  reportError(e);
          items = new ArrayList();
        }
        
       return(items);
    }
// uid, name, first_name, last_name, pic_square, pic_big, sex
    public String[] getFriendRow(String uid) {
      // Returns the first row only when its uid column is set, otherwise null.
      ArrayList friendDetails = queryFriends("uid = ? ", new String[] { uid });
      String[] rowDetails = null;
      if((friendDetails.size() > 0) && (((String[])friendDetails.get(0))[0] != null)) {
    	 rowDetails = (String[]) friendDetails.get(0);
      }
      return(rowDetails);
    }
    
    public String getMyUid() {
  	  // fqlValue passes me() through unquoted, so the query selects the signed-in user; if no row
  	  // comes back, the literal "me()" is returned in place of a uid.
  	  String uid = "me()";
  	  ArrayList friendDetails = queryFriends("uid = ? ", new String[] {"me()"} );
  	  if((friendDetails != null) && friendDetails.size() > 0) {
  	    uid = ((String[])friendDetails.get(0))[0];
      }
  	  return(uid);
    }

    
    /**
     * Builds "select <fields> from user ...". Example: fields {"uid","name"}, where "name = ?",
     * arguments {"Ann"} and a null order give "select uid, name from user where uid in (select
     * uid2 from friend where uid1=me())  and name = 'Ann' order by name ". The exact where text
     * "uid = ? " instead selects one user by arguments[0] and ignores the other arguments; any
     * other where clause is ANDed onto the friend restriction.
     */
    public String buildQuery(String[] fields, String whereClause, String[] arguments, String sortOrder) {
      StringBuffer queryBuffer = new StringBuffer();
      for(String field : fields) {
        if(queryBuffer.length() > 0) {
      	  queryBuffer.append(", ");
        }
        // Strips the [ ] and { } marks used in the field lists.
        queryBuffer.append(field.replace("[","").replace("]","").replace("{","").replace("}",""));
      }
      if((whereClause != null) && whereClause.equals("uid = ? ")) {
        // This branch needs arguments to hold at least one element.
        queryBuffer.append(" from user where uid = " + fqlValue(arguments[0]));
      } else {
        queryBuffer.append(" from user where uid in (select uid2 from friend where uid1=me()) ");
        if((whereClause != null) && !whereClause.equals("")) {
          if(arguments != null) {
      	    for(String arg : arguments) {
      	      // Each argument fills the leftmost remaining ?, because "[?]" matches a literal
      	      // question mark. quoteReplacement keeps the backslashes added by fqlValue, and any
      	      // $, from being read as replacement escapes.
      	      whereClause = whereClause.replaceFirst("[?]", Matcher.quoteReplacement(fqlValue(arg)));
      	    }
          }
          queryBuffer.append(" and " + whereClause);
        }
      }
      if(sortOrder == null) {
    	  queryBuffer.append(" order by name ");
    	} else {
    	  queryBuffer.append(" order by " + sortOrder);
      }
      return("select " + queryBuffer.toString());
    }

    /**
     * Digit strings and me() go in bare, null becomes the word null, and anything else is
     * single-quoted with backslashes and quotes escaped, so O'Neil becomes 'O\'Neil'.
     */
    private static String fqlValue(String arg) {
      if(arg == null) {
        return("null");
      }
      if(arg.matches("\\d+") || arg.equals("me()")) {
        return(arg);
      }
      return("'" + arg.replace("\\", "\\\\").replace("'", "\\'") + "'");
    }
    
    /**
     * Returns null for an ignored uid without sending a query. The where text " uid = ?" is not
     * the exact single-user form, so buildQuery ANDs it onto the friend restriction and only a
     * friend's row can match.
     */
    public String[] getFriendInfo(String friendId) {
 	  ArrayList matches;
 	  String[] info = null;
      if(!isIgnored(friendId)) {
        matches = queryFriends(" uid = ?",new String[] {friendId});
        if((matches.size() > 0) && ((String[])matches.get(0))[0] != null) {
      	   info = (String[]) matches.get(0);
        }
      }
      return(info);
    }
   
//  uid, name, first_name, last_name, pic, sex, birthday_date, pic_big
    public ArrayList getBirthdays() {
      Date today = new Date();  
      String[] fields = {"uid","name","first_name","last_name","pic","sex","birthday_date","pic_big"};
      // Selects friends whose birthday_date contains today's date formatted with the pattern
      // MM/dd.
      ArrayList friendDetails = queryFriendRows(fields,"strpos(birthday_date,'" + FormatUtils.formatDate(today, "MM/dd") + "') >= 0",(String[]) null, "name");
      ArrayList birthdays = new ArrayList();
      
      for(String[] friend : (ArrayList<String[]>) friendDetails) {
    	  if(friend[0] != null) {
    	    if(!isIgnored(friend[0])) {
    	       // Overwrites the birthday_date column (index 6) with "today", so callers get a day
    	       // label instead of the date.
    	       friend[6] = "today";
    	       birthdays.add(friend);
    	    }
    	  }
      }
	  // Date normalizes day overflow, so January 31 plus one day becomes February 1.
	  today.setDate(today.getDate() + 1);
      friendDetails = queryFriendRows(fields,"strpos(birthday_date,'" + FormatUtils.formatDate(today, "MM/dd") + "') >= 0", (String[]) null, "name");
      for(String[] friend : (ArrayList<String[]>) friendDetails) {
    	if(friend[0] != null) {
          if(!isIgnored(friend[0])) {
            birthdays.add(friend);
            // Friends found by the second query are labelled "tomorrow" in the same column.
            friend[6] = "tomorrow";
          }
    	}
      }
      return(birthdays);
    }
    
// PROFILE_FIELDS of a single user
    public JSONObject getProfileJson(String friendUid) {
      // Looks up one user by uid through the same cache and 60-second wait as queryFriendRows, and
      // returns the first non-null object as raw JSON, or null on timeout or error.
      String query = buildQuery(PROFILE_FIELDS,"uid = ? ", new String[] { friendUid }, null);
      JSONObject fbObj = null;
  	  JSONArray data = null;
  	  String dataText = null;
      ArrayList feedList = new ArrayList();
      
      if((dataText = (String) queryCache.get(query)) == null) {
        client.query(query, new FriendRowCollector(this,feedList));
        int numTries = 0;
            
        // Wait up to 60 seconds for the response
        while(feedList.size() == 0) {
           try {
              numTries = numTries + 1;
              if(numTries <= 60) {
                 Thread.sleep(1000);
               } else {
            	break;
               }
           } catch(Exception e) {
           }
        }
     
        if(feedList.size() > 0) {
           dataText = (String) feedList.get(0);
        
           queryCache.put(query, dataText);
             cacheTimes.put(query, Long.toString(System.currentTimeMillis()));

        } 
      } else {
        cacheTimes.put(query, Long.toString(System.currentTimeMillis()));
      }
      purgeExpiredCache();

      if(dataText != null) {
         try {
		    data = new JSONArray(dataText);
			try {
		      for(int i = 0; i < data.length(); i++) {
			       fbObj = data.getJSONObject(i);
			       if(fbObj != null) {
			         return(fbObj);
			       }
		      }
			} catch(Exception e) {
			  reportError(e);
			}
		  } catch(Exception e) {
		    reportError(e);
		  }
      }
      return(null);
    }

//  email, name, uid
    public ArrayList getFriendEmail(String friendUid) {  
      // Single-user lookup whose rows hold email, name and uid in that order.
      String[] fields = {"email","name","uid"};
	  return(queryFriendRows(fields, "uid = ? ", new String[] { friendUid }, null));
    }

//  current_location, uid
    public ArrayList getFriendLocations(String friendUid) {  
      // Copies the rows into a fresh list; each row is {current_location, uid} for the one user.
      ArrayList workDetails = new ArrayList();
      String[] fields = {"current_location","uid"};
      ArrayList workMatches = queryFriendRows(fields, "uid = ? ", new String[] { friendUid }, null);
      for(String[] match : (ArrayList<String[]>) workMatches) {
    	workDetails.add(match);
      }
      return(workDetails);
    }
    
//  uid, work
    public ArrayList getFriendWork(String friendUid) {
      // Copies the rows into a fresh list; each row is {uid, work} for the one user.
      ArrayList workDetails = new ArrayList();
      String[] fields = {"uid","work"};
      ArrayList workMatches = queryFriendRows(fields, "uid = ? ", new String[] { friendUid }, null);
      for(String[] match : (ArrayList<String[]>) workMatches) {
    	workDetails.add(match);
      }
      return(workDetails);
    }
   
//  uid, name
    public ArrayList getFriendsByEmail(String email) {
      // Matches friends whose email equals the given text, quoted by fqlValue.
      String[] fields = {"uid","name"};
      return(queryFriendRows(fields,"email = ?",new String[] { email }, null));
    }

// uid, name, first_name, last_name, pic_square, pic_big, sex
    public ArrayList searchFriendsByName(String friendName) {
      ArrayList friendInfo;
      // A null or empty name returns an empty list without sending a query.
      if((friendName != null) && (!friendName.equals(""))) {
    	String query = "name = ?";
        friendInfo = queryFriends(query, new String[] { friendName });
      } else {
        friendInfo = new ArrayList();
      }
      return(friendInfo);
    }

// name
    public String getFriendName(String friendUID) {
      // Falls back to "Unknown" when no row comes back or the name is null.
      String nameString = "Unknown";   
      ArrayList matchList = queryFriendRows(new String[] {"name"}, "uid = ? ", new String[] {friendUID}, null);
      if(matchList.size() > 0) { 
    	 String[] match = (String[]) matchList.get(0);
    	 if(match[0] != null) {
    	    nameString = match[0];
    	 }
      }
      return(nameString);
    }
    
    /**
     * Uses the same colon-wrapped check as setIgnored; returns false when settings or the stored
     * value is missing.
     */
    public boolean isIgnored(String friendId) {
      boolean ignoreFriend = false;
      if(settings != null) {
    	String ignoredFriends = settings.getSetting("IgnoredFacebookFriends");
    	if(ignoredFriends != null) {
    		if(ignoredFriends.contains(":" + friendId + ":")) {
         	  ignoreFriend = true;
    		}
    	}
      }
      return(ignoreFriend);
     }
    
   FacebookClient client;
   Context context;
   SettingsStore settings;
   /**
    * Either of activity and service may be null depending on the constructor used, and the
    * reporting methods check each one.
    */
   ActivityMain activity;
   BackgroundService service;
   ContextHolder recognitionManager;

}

/*
 * Sends one raw query text through a FacebookClient, blocks until a FriendListCollector delivers
 * the response, and then parses it as a JSON array. Nothing is cached, so each queryFeed call
 * sends a new request. Errors go to the activity or the service, whichever the constructor set.
 */
package com.mellano.voicerec;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

public class FeedDataFetcher {
	Context context;
	SettingsStore settings;
	ActivityMain activity;
	FacebookClient client;
	BackgroundService service;
	ContextHolder recognitionManager;
	
	public FeedDataFetcher(ContextHolder parent) {
		recognitionManager = parent;
		service = recognitionManager.service;
		context = service;
	    client = recognitionManager.facebookClient;
	    settings = BackgroundService.settings;
	}
	  
    public FeedDataFetcher(ActivityMain mainApp) {
    	activity = mainApp;
    	context = activity;
        client = activity.facebookClient;
        settings = activity.settings;
    }
   
    /**
     * Sets no client; queryFeed creates one on first use.
     */
    public FeedDataFetcher(Context parent) {
        context = parent;
        settings = BackgroundService.settings;
    }

    public void reset() {
    }
    
    /**
     * Returns null on timeout, on text that does not parse as a JSON array, or after an exception.
     */
    public JSONArray queryFeed(String domSearchString) {
  	    try {
          JSONArray data = null;
          String dataText = null;          
          ArrayList feedList = new ArrayList();

          if(client == null) {
        	  // Builds a client from BackgroundService.commandProcessor when the constructor left
        	  // none.
        	  client = new FacebookClient(BackgroundService.commandProcessor);
          }

          // Polls for up to 60 one-second sleeps while the collector appends the response text in
          // onComplete.
          client.query(domSearchString, new FriendListCollector(this,feedList));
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
          }
          
          if(dataText != null) {
    	     try {
    	    	data = new JSONArray(dataText);
    	     } catch(Exception e) {
    		   reportError(e);
    	     }
          }
          return(data);
        } catch(Exception e) {
        	reportMessage("Exception occured trying to get feed data for query:" + domSearchString);
  		    reportError(e);
	        return(null);
        }
      }
    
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
  	public void reportMessage(String msg) {
        if(activity != null) {
            activity.logMessage(msg);
        }
        if(service != null) {
            service.speakText(msg);
        }
      }
}

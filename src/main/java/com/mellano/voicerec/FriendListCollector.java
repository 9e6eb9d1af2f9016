/*
 * Request listener for FeedDataFetcher.queryFeed: onComplete appends the response text to the
 * shared list the fetcher polls, and onFriendError logs a failure message through the fetcher's
 * activity.
 */
package com.mellano.voicerec;

import com.mellano.voicerec.facebook.RequestListenerAdapter;

import java.util.ArrayList;

public class FriendListCollector extends RequestListenerAdapter {
      final FeedDataFetcher fetcher;
      ArrayList items;
      public FriendListCollector(FeedDataFetcher feedDataFetcher, ArrayList friendItems) {
    	 super();
    	 this.fetcher = feedDataFetcher;
    	 this.items = friendItems;
      }
      
      public void onFriendError(com.facebook.android.FacebookError error) {
    	  fetcher.activity.logMessage("Failed to get friend list");    
      }
      
      @Override
      public void onComplete(String response, Object state) {
    	  items.add(response);
      }
   }

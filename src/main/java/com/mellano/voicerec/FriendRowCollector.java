/*
 * Request listener for FacebookFriendManager queries: onComplete appends the response text to the
 * shared list the manager polls, and onFriendError logs a failure message through the manager's
 * activity.
 */
package com.mellano.voicerec;

import com.mellano.voicerec.facebook.RequestListenerAdapter;

import java.util.ArrayList;

public class FriendRowCollector extends RequestListenerAdapter {
      final FacebookFriendManager manager;
      ArrayList rows;
      public FriendRowCollector(FacebookFriendManager friendManager, ArrayList friendItems) {
    	 super();
    	 this.manager = friendManager;
    	 this.rows = friendItems;
      }
      
      public void onFriendError(com.facebook.android.FacebookError error) {
    	  manager.activity.logMessage("Failed to get friend list");    
      }
      
      @Override
      public void onComplete(String response, Object state) {
    	  rows.add(response);
      }
   }

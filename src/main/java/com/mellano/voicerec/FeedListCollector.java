/*
 * Request listener that appends each completed response string to the shared list given at
 * construction, which a waiting caller polls. onFeedError logs a failure line through the
 * FacebookFeedMonitor.
 */
package com.mellano.voicerec;

import com.mellano.voicerec.facebook.RequestListenerAdapter;

import java.util.ArrayList;

public class FeedListCollector extends RequestListenerAdapter {
      final FacebookFeedMonitor monitor;
      ArrayList items;
      public FeedListCollector(FacebookFeedMonitor monitor, ArrayList feedItems) {
    	 super();
    	 this.monitor = monitor;
    	 this.items = feedItems;
      }

      
      public void onFeedError(com.facebook.android.FacebookError error) {
    	  monitor.logFacebook("Failed to get feed list");    
      }
      
      @Override
      public void onComplete(String response, Object state) {
    	  items.add(response);
      }
   }

/*
 * Listener for a wall-post delete request that logs success only when the response text is exactly
 * "true", and logs a failure message for any other response.
 */
package com.mellano.voicerec;

import com.mellano.voicerec.facebook.RequestListenerAdapter;

public class WallPostDeleteListener extends RequestListenerAdapter {
    final FacebookClient client;
    public WallPostDeleteListener(FacebookClient client) {
    	super();
    	this.client = client;
    }
	
    @Override
    public void onComplete(String response, Object state) {
    	if(response.equals("true")) {
    		client.logMessage("Deleted Wall Post");
    	} else {
    		client.logMessage("Could not delete wall post");
    	}
    }
 }

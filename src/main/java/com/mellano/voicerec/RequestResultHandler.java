/*
 * Request listener that records the request outcome as an integer code a caller can read. The code
 * stays 0 until a callback runs, becomes 1 on completion with the response kept in resultText, and
 * takes a negative value for each kind of error.
 */
package com.mellano.voicerec;

import com.mellano.voicerec.facebook.RequestListenerAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class RequestResultHandler extends RequestListenerAdapter {
	  final FacebookClient client;
      /**
       * -1 means IOException, -2 FileNotFoundException, -3 MalformedURLException and -4 a Facebook
       * error.
       */
      int result = 0;
      /**
       * Set only by onComplete, so it stays null after errors.
       */
      String resultText = null;

      public RequestResultHandler(FacebookClient client) {
    	this.client = client;
      }

      @Override
	  public void onFacebookError(com.facebook.android.FacebookError error, Object state) {
 		result = -4;
  	  }

      @Override
      public void onFileNotFoundException(FileNotFoundException error, Object state) {
    	  result = -2;
      }

      @Override
      public void onIOException(IOException error, Object state) {
    	  result = -1;
      }

      @Override
      public void onComplete(String response, Object state) {
 		result = 1;
 		resultText = response;
      }

      @Override
   		public void onMalformedURLException(MalformedURLException error, Object state) {
    	result = -3;
      } 
   }

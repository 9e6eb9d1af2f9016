/*
 * Posts status updates through twitter4j with OAuth. The consumer credentials depend on the build
 * flags, and access tokens are saved in default SharedPreferences under keys suffixed "AVX",
 * "EVAN" or nothing. postStatus runs on its own thread and calls initTwitter, which creates the
 * client lazily. If the account is not authorized, login either loads stored tokens or opens the
 * browser at the authorization URL. handleOAuthIntent then exchanges the returned verifier, saves
 * the tokens and clears waitingForAuth, which ends postStatus's wait. The static flags are shared
 * between that posting thread and the callback.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAccessor {
	public static final String
		DEFAULT_CONSUMER_KEY= "DEFAULT_CONSUMER_KEY_PLACEHOLDER",
		DEFAULT_CONSUMER_SECRET= "DEFAULT_CONSUMER_SECRET_PLACEHOLDER",
	    ALT_CONSUMER_KEY="ALT_CONSUMER_KEY_PLACEHOLDER",
	    ALT_CONSUMER_SECRET="ALT_CONSUMER_SECRET_PLACEHOLDER",
	    AVX_CONSUMER_KEY="AVX_CONSUMER_KEY_PLACEHOLDER",
	    AVX_CONSUMER_SECRET="AVX_CONSUMER_SECRET_PLACEHOLDER";

ActivityMain activity;
 /**
  * Authorization redirects to this URI. handleOAuthIntent reads its oauth_verifier parameter.
  */
 private final String callbackUrl="EVAAuth://main";
 Twitter twitter;
 /**
  * Kept between login and handleOAuthIntent, which needs it to obtain the access token.
  */
 RequestToken requestToken;
 AccessToken accessToken;
 static boolean waitingForAuth;
 static boolean authorized;
 private String accountSuffix="";

	/**
	 * Only loads stored tokens and never creates the client. login dereferences twitter, so
	 * initTwitter must run before it, as postStatus ensures.
	 */
	public TwitterAccessor(ActivityMain a) {
		this.activity=a;
		if(ActivityMain.avxBuild) accountSuffix="AVX";
		else if(ActivityMain.evanBuild) accountSuffix="EVAN";
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(a);
	    String accessToken =settings.getString("accessToken"+accountSuffix, null);
	    String accessSecret = settings.getString("accessSecret"+accountSuffix, null);
	    if (accessToken != null && accessSecret != null) {
	    	this.accessToken = new AccessToken(accessToken, accessSecret);
	    	authorized=true;
	    }
   }
	
	/**
	 * Prefers stored tokens. Without them it starts browser authorization and leaves
	 * waitingForAuth true until handleOAuthIntent runs or the request fails.
	 */
	public void login() {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		String accessToken =settings.getString("accessToken"+accountSuffix, null);
	    String accessSecret = settings.getString("accessSecret"+accountSuffix, null);
	    if (accessToken != null && accessSecret != null) {
	    	this.accessToken = new AccessToken(accessToken, accessSecret);
	        twitter.setOAuthAccessToken(this.accessToken);  //For injecting the accessToken
	    	authorized=true;
	    	waitingForAuth=false;
	    }
	    else {
	      waitingForAuth=true;

	      try {   
	        requestToken = twitter.getOAuthRequestToken(callbackUrl);
	        String authUrl=requestToken.getAuthenticationURL();
	        activity.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
	      } catch (TwitterException e) {
	    	  activity.logMessage("OAuthLogin:"+e.getMessage());
	    	  settings.edit().remove("consumerKey"+accountSuffix);
	    	  settings.edit().remove("consumerSecret"+accountSuffix);
	    	  authorized=false;
	    	  waitingForAuth=false;
	      } 
	    }
	}
	
	public void logException(Exception e) {
		activity.logMessage(e.getLocalizedMessage());

		StackTraceElement[] el=e.getStackTrace();
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<el.length;i++) {
			buffer.append(el[i].toString());
			buffer.append("\n");
		}
		activity.logMessage(buffer.toString());
	}

	
	/**
	 * If initTwitter reports no authorization, it logs in and polls every 500 ms until
	 * waitingForAuth clears, then checks initTwitter again before posting.
	 */
	public void postStatus(final String s) {
		Thread postThread=new Thread(new Runnable() {
			public void run() {
				if(!initTwitter()) {
					login();
					while(waitingForAuth) {
						try {
							Thread.sleep(500);
						}catch(Exception e) {}
					}
				}
				if(!initTwitter()) {
					activity.logMessage("Failed to connect. Status update not made.");
					return;
				}
				try {	 
					twitter.updateStatus(s);
				} catch (TwitterException e) {
					activity.logMessage("Failed to post status update.");
					logException(e);
				}	
			}});
		postThread.start();
	}

	/**
	 * Logs the text of the newest status on the friends timeline. Any error, such as an empty
	 * list, is only logged.
	 */
	void displayTimeline(AccessToken aToken) {
		if (aToken != null) {
		 try {
		 twitter.setOAuthAccessToken(aToken);
		 List<Status> lst=twitter.getFriendsTimeline();
		 activity.logMessage(lst.get(0).getText());
		 }catch(Exception e) {
			activity.logMessage("displayTimeline:Error:"+e.getMessage());
		 }
		}
		else {
			activity.logMessage("Not Verified");
		}
	}
	
	/**
	 * Returns false when no authorization is pending, leaving the intent to the caller. Otherwise
	 * it returns true, even on failure, and always clears waitingForAuth.
	 */
	public boolean handleOAuthIntent(Intent intent) {
		if(!waitingForAuth) return(false);
	      Uri uri = intent.getData();
	      if (uri == null) {
			  activity.logMessage("Failed to get URI from Twitter");

	        authorized=false;
	        waitingForAuth=false;
	        return(true);
	      }

	      try{
	        // oAuth verifier
	        String verifier = uri.getQueryParameter("oauth_verifier");
	        accessToken=twitter.getOAuthAccessToken(requestToken, verifier);
	        twitter.setOAuthAccessToken(accessToken);
	        String tok=accessToken.getToken();
	        String sec=accessToken.getTokenSecret();
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
	        settings.edit().putString("accessToken"+accountSuffix, tok).commit();
	        settings.edit().putString("accessSecret"+accountSuffix, sec).commit();
	      	
	        authorized=true;
	      } catch (TwitterException e) {
	    	activity.logMessage("onNewIntent:"+e.getMessage());
	    	authorized=false;
	      } 
	      waitingForAuth=false;
	      return(true);
	}
	  
	/**
	 * Creates the client once with the build's consumer credentials. Its result is the authorized
	 * flag, not whether creation worked.
	 */
	public boolean initTwitter() {
	  	   if(twitter==null) {
	    	  twitter=new TwitterFactory().getInstance();
  	    	 if(ActivityMain.avxBuild)
  	    	    twitter.setOAuthConsumer(AVX_CONSUMER_KEY,
 	 	    			AVX_CONSUMER_SECRET);
  	    	 else if(ActivityMain.evanBuild)
 	    	    twitter.setOAuthConsumer(ALT_CONSUMER_KEY,
	 	    			ALT_CONSUMER_SECRET);
 	    	 
 	    	 else twitter.setOAuthConsumer(DEFAULT_CONSUMER_KEY,
	 	    			DEFAULT_CONSUMER_SECRET);
 	    	 // Applies a token loaded by the constructor, so stored logins work without calling
 	    	 // login.
 	    	 if(accessToken!=null) twitter.setOAuthAccessToken(accessToken);
 	       }
	  	  return(authorized);
	}

	
}

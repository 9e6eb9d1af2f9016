package com.facebook.android;

// Stand-in for the social network SDK's server error.
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}

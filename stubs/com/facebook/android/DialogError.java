package com.facebook.android;

// Stand-in for the social network SDK's sign-in dialog error.
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}

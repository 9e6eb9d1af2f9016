/*
 * Three outcomes: success, failure with an error text, or cancel.
 */
package com.mellano.voicerec.facebook;

// Told how a Facebook sign-in ended.
public interface AuthListener {
	public void onAuthComplete();

	public void onAuthError(String error);

	public void onAuthCancel();
}

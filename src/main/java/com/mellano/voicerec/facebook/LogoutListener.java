/*
 * A single abstract method, so a lambda can implement it.
 */
package com.mellano.voicerec.facebook;

// Told when a Facebook sign-out is done.
public interface LogoutListener {
	public void onLogout();
}

/*
 * Login and logout listener that keeps the stored session in step through SessionStore: it saves
 * the session on successful auth and clears it on logout. Every callback resets pending to false.
 */
package com.mellano.voicerec;

import com.mellano.voicerec.facebook.SessionStore;

// Facebook session callback for login and logout events.
class StatusCallback implements com.mellano.voicerec.facebook.AuthListener, com.mellano.voicerec.facebook.LogoutListener  {
  final FacebookClient client;
  /**
   * False after construction and after any auth or logout callback.
   */
  public boolean pending;
  StatusCallback(FacebookClient client)  {
     this.client = client;
     this.pending = false;
  }

  @Override
  public void onAuthComplete() {
     SessionStore.save(client.session, client.context);
   	 pending = false;
  }
  
  @Override
  public void onAuthError(String error) {
  	 pending = false;
  }
  
  @Override
  public void onAuthCancel() {
  	 pending = false;
  	 return;
  }
  
  @Override
  public void onLogout() {
     SessionStore.clear(client.context);
   	 pending = false;
  }
}

/*
 * Forwards every key-down event to the BackgroundService given at construction, then returns
 * whatever the standard input method handling returns.
 */
package com.mellano.voicerec;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;

public class KeyInputService extends InputMethodService
{
	private BackgroundService backgroundService;
	
	public KeyInputService(BackgroundService service) 
	{
		super();
	    backgroundService = service;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  backgroundService.handleKeyEvent(keyCode, event);
	  return super.onKeyDown(keyCode, event);
	}	

}

/*
 * Posted to the UI thread by syncWakeState when there is no music mode; checks the wake-phrase
 * toggle if initButtonState registered it.
 */
package com.mellano.voicerec;

import android.widget.ToggleButton;

class CheckWakePhraseRunnable implements Runnable
{
  final CarModeHandler owner;
  
  CheckWakePhraseRunnable(CarModeHandler handler)
  {
    this.owner = handler;
  }
  
  @Override
  public void run()
  {
    ToggleButton wakePhraseButton = (ToggleButton)this.owner.buttonsByTag.get("WakePhrase");
    if (wakePhraseButton != null) {
      wakePhraseButton.setChecked(true);
    }
  }
}

/*
 * Posted to the UI thread by WakeStateTask after any pause; checks the wake-phrase toggle if
 * initButtonState registered it.
 */
package com.mellano.voicerec;

import android.widget.ToggleButton;

class EnableWakePhraseRunnable implements Runnable
{
  final WakeStateTask task;
  
  EnableWakePhraseRunnable(WakeStateTask task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    ToggleButton wakePhraseButton = (ToggleButton)this.task.owner.buttonsByTag.get("WakePhrase");
    if (wakePhraseButton != null) {
      wakePhraseButton.setChecked(true);
    }
  }
}

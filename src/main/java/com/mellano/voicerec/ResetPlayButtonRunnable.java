/*
 * Posted to the UI thread by resetWakeState to uncheck the Play toggle registered as PlayMusic,
 * since re-arming the wake phrase pauses music.
 */
package com.mellano.voicerec;

import android.widget.ToggleButton;

class ResetPlayButtonRunnable implements Runnable
{
  final CarModeHandler owner;
  
  ResetPlayButtonRunnable(CarModeHandler handler)
  {
    this.owner = handler;
  }
  
  @Override
  public void run()
  {
    ToggleButton playButton = (ToggleButton)this.owner.buttonsByTag.get("PlayMusic");
    if (playButton != null) {
      playButton.setChecked(false);
    }
  }
}

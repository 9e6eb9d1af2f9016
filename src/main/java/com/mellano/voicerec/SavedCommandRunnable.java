/*
 * Runs a custom button's stored command off the UI thread. It reads the ToggleButtonCmd setting
 * for the button's tag and passes it to runCommands as a one-element list. Nothing runs if no
 * command is stored.
 */
package com.mellano.voicerec;

import android.view.View;
import android.widget.ToggleButton;

import java.util.ArrayList;

class SavedCommandRunnable implements Runnable
{
  final CarModeHandler owner;
  private final View buttonView;
  
  SavedCommandRunnable(CarModeHandler handler, View view)
  {
    this.owner = handler;
    this.buttonView = view;
  }
  
  @Override
  public void run()
  {
    ToggleButton b = (ToggleButton)this.buttonView;
    String cmd = this.owner.parent.settings.getSetting("ToggleButtonCmd:" + (String)b.getTag());
    if (cmd != null)
    {
      ArrayList<String> cmds = new ArrayList();
      cmds.add(cmd);
      this.owner.parent.runCommands(cmds, 0);
    }
  }
}

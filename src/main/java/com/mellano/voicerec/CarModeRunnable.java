/*
 * Runs on a new thread when Car Mode is pressed: leaves car mode and refreshes the mode display.
 */
package com.mellano.voicerec;

class CarModeRunnable implements Runnable
{
  final CarModeHandler owner;
  
  CarModeRunnable(CarModeHandler handler)
  {
    this.owner = handler;
  }
  
  @Override
  public void run()
  {
    this.owner.parent.setInCarMode(false);
    this.owner.parent.updateModeDisplay(true);
  }
}

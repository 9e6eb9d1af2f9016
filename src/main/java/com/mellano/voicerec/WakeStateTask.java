/*
 * Background step of syncWakeState. If music is playing, it saves the position, waits two seconds
 * and pauses. When notifyOnDone is set, it then checks the wake-phrase toggle on the UI thread and
 * starts wake listening.
 */
package com.mellano.voicerec;

class WakeStateTask implements Runnable
{
  final CarModeHandler owner;
  private final boolean notifyOnDone;
  
  WakeStateTask(CarModeHandler handler, boolean notifyOnDone)
  {
    this.owner = handler;
    this.notifyOnDone = notifyOnDone;
  }
  
  @Override
  public void run()
  {
    if (this.owner.parent.musicPlayer.isPlaying())
    {
      this.owner.parent.musicMode.lastPosition = this.owner.parent.musicPlayer.getPosition();
      try
      {
        Thread.sleep(2000L);
      }
      catch (Exception e) {}
      this.owner.parent.musicPlayer.pause();
    }
    if (this.notifyOnDone)
    {
      this.owner.parent.runOnUiThread(new EnableWakePhraseRunnable(this));
      this.owner.parent.startWakeListening();
    }
  }
}

/*
 * Run on a new thread after Play is checked. It waits one second and, if nothing plays, advances
 * and plays up to twice. It always records the player position in musicMode.lastPosition.
 */
package com.mellano.voicerec;

class PlaybackStartTask implements Runnable
{
  final CarModeHandler owner;
  
  PlaybackStartTask(CarModeHandler handler)
  {
    this.owner = handler;
  }
  
  @Override
  public void run()
  {
    try
    {
      Thread.sleep(1000L);
    }
    catch (Exception e) {}
    if (!this.owner.parent.musicPlayer.isPlaying())
    {
      // An unprepared player is advanced and started first, and the second check retries once more
      // if playback still has not begun.
      if (!this.owner.parent.musicPlayer.isPrepared())
      {
        this.owner.parent.musicPlayer.next();
        this.owner.parent.musicPlayer.play();
      }
      if (!this.owner.parent.musicPlayer.isPlaying())
      {
        this.owner.parent.musicPlayer.next();
        this.owner.parent.musicPlayer.play();
      }
    }
    this.owner.parent.musicMode.lastPosition = this.owner.parent.musicPlayer.getPosition();
  }
}

/*
 * Plays one sound resource after a delay on its own thread. run sleeps for delayMillis, creates a
 * MediaPlayer from ChatManager's context, starts it, and releases the player when playback
 * completes. If the sleep is interrupted the sound still plays; if create returns null the thread
 * ends without sound.
 */
package de.jaltavik.mobile.android.base.skat;

import android.media.MediaPlayer;

import de.jaltavik.mobile.android.base.application.ChatManager;

public class SkatSoundThread
  extends Thread
{
  private static final String logTag = SkatSoundThread.class.getName();
  private long delayMillis;
  private int soundResId;
  
  public SkatSoundThread(int paramInt, long paramLong)
  {
    this.soundResId = paramInt;
    this.delayMillis = paramLong;
  }
  
  public void run()
  {
    try
    {
      Thread.sleep(this.delayMillis);
    }
    catch (Exception localException) {}
    MediaPlayer ma = MediaPlayer.create(ChatManager.getInstance().getContext(), soundResId);
    if (ma == null) return;
    ma.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      public final void onCompletion(MediaPlayer mediaPlayer)
      {
        mediaPlayer.release();
      }
    });
    ma.start();
  }
}

/*
 * Completion listener that releases a MediaPlayer as soon as its playback ends; the activity
 * reference is only stored.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.media.MediaPlayer;

final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener
{

    final KnobelGameActivity activity;
    
    PlayerReleaseListener(KnobelGameActivity a)
    {
        activity = a;
    }
    
    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        mp.release();
    }
}

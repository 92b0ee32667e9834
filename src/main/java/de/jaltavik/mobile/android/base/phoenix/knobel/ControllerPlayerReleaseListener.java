/*
 * Completion callback that calls release on whichever player has just finished.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.media.MediaPlayer;

/**
 * Releases each finished MediaPlayer so its native resources are freed after a sound has played.
 */
final class ControllerPlayerReleaseListener implements MediaPlayer.OnCompletionListener {

    final KnobelController controller;

    ControllerPlayerReleaseListener(final KnobelController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion(final MediaPlayer player) {
        // A released player cannot be started again, so every sound needs a new MediaPlayer.
        player.release();
    }
}

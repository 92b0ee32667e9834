/*
 * Animation listener for the cup shake: when the animation ends it returns the controller to its
 * resting state and restores the enabled flag the button had before the shake disabled it.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.view.animation.Animation;
import android.widget.ImageButton;

final class RestoreAndEnableListener implements Animation.AnimationListener
{

    final KnobelGameActivity activity;

    final ImageButton button;

    final boolean enabled;
    
    RestoreAndEnableListener(KnobelGameActivity a, ImageButton b, boolean e)
    {
        activity = a;
        button = b;
        enabled = e;
    }
    
    @Override
    public final void onAnimationStart(Animation animation)
    {

    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // restoreState runs before the button is enabled again.
        KnobelController.getInstance().restoreState();
        button.setEnabled(enabled);
    }

}

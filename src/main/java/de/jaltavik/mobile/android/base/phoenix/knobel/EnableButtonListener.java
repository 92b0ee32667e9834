/*
 * Restores a button's enabled flag when an animation ends; the activity disables the button before
 * starting the animation and passes in the flag it had.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.view.animation.Animation;
import android.widget.ImageButton;

final class EnableButtonListener implements Animation.AnimationListener
{
    final KnobelGameActivity activity;

    final ImageButton button;

    final boolean enabled;

    EnableButtonListener(KnobelGameActivity a, ImageButton b, boolean e)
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
        // Start and repeat are ignored; only the end of the animation hands back the saved flag.
        button.setEnabled(enabled);
    }
}

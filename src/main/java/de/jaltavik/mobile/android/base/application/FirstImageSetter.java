/*
 * A Runnable that puts a loaded bitmap into a profile's image view. When the profile has an
 * adapter, it also tells the adapter its data changed so lists showing the profile redraw.
 */
package de.jaltavik.mobile.android.base.application;

import android.graphics.Bitmap;

/**
 * Sets the loaded bitmap on the profile's view and then refreshes its adapter.
 */
public final class FirstImageSetter implements Runnable {

    final Profile profile;
    final Bitmap bitmap;

    public FirstImageSetter(Profile profile, Bitmap bitmap) {
        this.profile = profile;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
		new StringBuilder("setFirstImageFromLoader: running first image for: ").append(profile.name);
        // Uses whichever view the profile holds when this runs, which may have been replaced after
        // the load started.
        profile.imageView.setImageBitmap(bitmap);
        // A profile without an adapter only gets its view updated, and nothing is redrawn through
        // a list.
        if (profile.adapter != null) {
            profile.adapter.notifyDataSetChanged();
			new StringBuilder("setFirstImageFromLoader: loaded first image for: ").append(profile.name);
        }
    }
}

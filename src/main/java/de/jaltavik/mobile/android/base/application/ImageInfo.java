/*
 * Holds the texts of one image entry and acts as the loader's callback, so image stays null until
 * onBitmapLoaded stores the bitmap.
 */
package de.jaltavik.mobile.android.base.application;

import android.graphics.Bitmap;

import de.jaltavik.mobile.android.base.util.ImageLoader;

public final class ImageInfo implements ImageLoader.BitmapCallback {

	public String date, subtitle, title, url, description;
	public Bitmap image;

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		image = bitmap;
	}
}

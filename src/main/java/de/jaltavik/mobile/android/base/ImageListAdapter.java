/*
 * Serves a fixed list of already-built ImageViews: getView returns the view at the index without
 * inflating or recycling, while getItem and getItemId return null and 0 for every position.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public final class ImageListAdapter extends BaseAdapter {
	private Context ctx;
	private List<ImageView> images;

	public ImageListAdapter(Context ctx, List<ImageView> images) {
		this.ctx = ctx;
		this.images = images;
	}

	@Override
	public final int getCount() {
		return images.size();
	}

	@Override
	public final Object getItem(int i) {
		return null;
	}

	@Override
	public final long getItemId(int i) {
		return 0;
	}

	@Override
	public final View getView(int i, View v, ViewGroup vg) {
		return (images.get(i));
	}
}

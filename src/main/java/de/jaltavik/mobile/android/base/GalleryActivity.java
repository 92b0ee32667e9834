/*
 * Shows a full-screen, swipeable gallery of one user's favourite images, with the user looked up
 * by the username extra; the screen closes at once if no such user is found. The image views are
 * rebuilt on every resume. Each image comes from the profile's bitmap cache or is loaded from the
 * server into its view, and the adapter returns these prebuilt views by position. The cache is
 * cleared when the activity is destroyed.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;
import de.jaltavik.mobile.android.base.util.ZoomAbleImageView;

import java.util.ArrayList;

public class GalleryActivity extends Activity {
	private static final String logTag = GalleryActivity.class.getName();
	private Gallery galleryView;
	/**
	 * Rebuilt in onResume and indexed by getView. After each rebuild it holds one view per
	 * favouriteIds entry, matching getCount.
	 */
	private ArrayList<ZoomAbleImageView> imageViews = new ArrayList<ZoomAbleImageView>();
	private Profile galleryData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String userName = getIntent().getStringExtra("username");
		
		galleryData = ChatManager.getInstance().findUserByName(userName);
		if(galleryData == null) {
			finish();
			return;
		}
		
		galleryView = new Gallery(this);
		galleryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		galleryView.setAdapter(new GalleryAdapter(this));
	    galleryView.setSpacing(1);
		
	    setContentView(galleryView);
	}
	
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		if(ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else if(ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		}

		// Cleared so a second resume does not append duplicate views.
		imageViews.clear();
		
		ArrayList<Integer> favs = galleryData.favouriteIds;
		if(favs != null) for(int imgId : favs) {
			ZoomAbleImageView imageView = new ZoomAbleImageView(this, galleryView);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			boolean loaded = false;
			// Cached bitmaps are shown immediately. Images not in the cache are fetched by an
			// ImageLoader that is given the profile, the image id and the target view.
			Bitmap bitmap = galleryData.bitmapCache.get(imgId);
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
				loaded = true;
			}
			if(!loaded) {
				// A random number is appended, so repeated loads of the same image use distinct
				// URLs.
				String url = "http://gallery.example/upload/skins/get_image.php?gallery=main&user_name="
						+ ChatManager.getInstance().urlEncode(galleryData.name) + "&big=1&android=1&num=" + imgId
						+ "&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
				new ImageLoader(galleryData, imgId, imageView, this).load(url);
			}
			imageViews.add(imageView);
		}
		
		super.onResume();
	}
	
	protected void onDestroy() {
		// Releases the profile's cached bitmaps, so the next gallery opening fetches them again.
		if(galleryData != null) galleryData.bitmapCache.clear();
		super.onDestroy();
	}

	public void onStart() {
		((MainApplication)getApplication()).sendScreenView("GalleryActivity");
		super.onStart();
	}
	
	public final class GalleryAdapter extends BaseAdapter {
		private Context context;
		public GalleryAdapter(Context context) { this.context = context; }
		/**
		 * Zero when the profile or its favourites list is missing.
		 */
		public final int getCount() { return (galleryData != null && galleryData.favouriteIds != null) ? galleryData.favouriteIds.size() : 0; }
		public final Object getItem(int arg0) { return arg0; }
		public final long getItemId(int arg0) { return arg0; }
		/**
		 * Ignores the recycled view and returns the prebuilt view for that position, so a view is
		 * never reused for another position.
		 */
		public final View getView(int index, View arg1, ViewGroup arg2) { return imageViews.get(index); }
	}
}

/*
 * Lets the user pick one photo from a Facebook album and returns its full-size URL. The album id,
 * name and photo count arrive as intent extras. A worker thread pages through the album's photos
 * and creates one placeholder ImageView per photo, tagged with its 'source' URL, while imageUrls
 * collects the 'picture' URL at the same index. After all pages are read, a second thread
 * downloads the pictures in order and swaps them into the views on the UI thread. A tap on a grid
 * cell returns the tag of the view at that position as the 'image' extra.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Util;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectImageFromFacebookActivity extends Activity {

	final private static String TAG = SelectImageFromFacebookActivity.class.getName();

	private String albumId;
	/**
	 * Maximum number of photos requested per page.
	 */
	private final int pageSize = 20;

	/**
	 * Grid contents; index i here matches index i of imageUrls and of the downloaded bitmaps.
	 */
	private List<ImageView> imageViews = new Vector<ImageView>();
	ImageListAdapter photoAdapter;

	private int totalImages;
	private Vector<String> imageUrls = new Vector<String>();

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.select_facebook_foto);

		GridView gridView = (GridView) findViewById(R.id.gridview);

		photoAdapter = new ImageListAdapter(SelectImageFromFacebookActivity.this, imageViews);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p1, View p2, final int p3, long p4) {

				Intent intent = new Intent();
				intent.putExtra("image", (String) imageViews.get(p3).getTag());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		albumId = getIntent().getStringExtra("album_id");

		try {
			// A missing or non-numeric count becomes 0, so the paging loop never runs and the grid
			// stays empty.
			totalImages = Integer.parseInt(getIntent().getStringExtra("album_count"));
		} catch (Exception e) {
			totalImages = 0;
		}

		((TextView) findViewById(R.id.select_facebook_header)).setText(getIntent().getStringExtra("album_name"));

		// Without an album id there is nothing to request, so the activity closes at once.
		if (albumId == null) {
			finish();
		} else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Both lists are cleared together so their indexes stay aligned.
						imageUrls.clear();
						imageViews.clear();

						for (int offset = 0; offset < totalImages;) {
							Bundle parameters = new Bundle();
							// The last page asks only for what remains. For example, 45 photos
							// give requests at offsets 0, 20 and 40 with limits 20, 20 and 5.
							parameters.putString("limit", "" + Math.min(pageSize, totalImages - offset));
							parameters.putString("offset", String.valueOf(offset));
							parameters.putString("fields", "source, picture");
							String response = ChatManager.getInstance().getFacebook().request(albumId + "/photos", parameters);
							JSONObject jResponse = Util.parseJson(response);
							jResponse.toString(5);
							JSONArray jPhotoData = jResponse.getJSONArray("data");
							// Advancing by pageSize on an empty reply keeps the loop finite. With
							// 45 photos and an empty reply at offset 40, offset jumps to 60 and
							// paging ends.
							offset += (jPhotoData.length() > 0) ? jPhotoData.length() : pageSize;

							for (int i = 0; i < jPhotoData.length(); ++i) {
								JSONObject jPhoto = jPhotoData.getJSONObject(i);
								// getString throws when a photo lacks 'source' or 'picture'. That
								// ends the whole load in the outer catch, so the download step
								// never starts either.
								jPhoto.getString("source");
								String picture = jPhoto.getString("picture");

								final ImageView imageView = new ImageView(SelectImageFromFacebookActivity.this);

								imageView.setImageResource(R.drawable.app_icon_fotodummy);
								imageView.setTag(jPhoto.getString("source"));
								// Views are built on the worker thread but appear in the grid only
								// once the posted notifyDataSetChanged runs on the UI thread.
								imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.setPadding(0, 0, 0, 0);

								imageUrls.add(picture);
								imageViews.add(imageView);
							}
							// Posted after each page, so the grid grows page by page with
							// placeholders.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									photoAdapter.notifyDataSetChanged();
								}
							});
						}

						if (imageUrls.size() > 0) {
							Runnable runDownloadImages = new Runnable() {
								ImageLoader loader = new ImageLoader();
								Vector<Bitmap> bitmaps = new Vector<Bitmap>();

								@Override
								public void run() {
									for (int i = 0; i < imageUrls.size(); i++) {
										Bitmap image_bitmap = ImageLoader.downloadBitmap(imageUrls.get(i));
										// A failed download stores a 1x1 bitmap instead of being
										// skipped, which keeps bitmaps aligned with imageViews.
										// publishBitmaps ignores width 1, so that cell keeps its
										// placeholder.
										bitmaps.add((image_bitmap == null) ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : image_bitmap);
										publishBitmaps();
									}
									// repeat (normaly not needed because all images are loaded)
									publishBitmaps();
								}

								// Reapplies every bitmap downloaded so far on the UI thread, not
								// just the newest one.
								private void publishBitmaps() {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											for (int i = 0; i < bitmaps.size(); i++) {
												Bitmap bitmap = bitmaps.get(i);
												if (bitmap.getWidth() > 1) {
													imageViews.get(i).setImageBitmap(bitmap);
												}
											}

											photoAdapter.notifyDataSetChanged();
										}
									});
								}
							};
							new Thread(runDownloadImages).start();
						}
					} catch (Exception outerException) {
						// loading stops at the first failing page
					}
				}
			};
			new Thread(runnable).start();
		}

	}

	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;

		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else
			if (ChatManager.getInstance().isSpecialHidden())
				ChatManager.getInstance().showPaymentActivity((Activity) this);

		LinearLayout LL = (LinearLayout) findViewById(R.id.linearLayout1);
		LL.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

		super.onResume();
	}

	public void onStart() {
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("SelectImageFromFacebookActivity");
		super.onStart();
	}

}

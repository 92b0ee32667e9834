/*
 * Binds album entries (ImageInfo) into list rows for an album picker; tapping a row opens the
 * image picker for that album. getView reuses or inflates a row, fills the title and subtitle
 * text, and hides the row layout's user-list indicator icons. It then shows either the entry's
 * bitmap or a placeholder while ImageLoader fetches the picture from the entry's description
 * field. The row's tag holds its ImageInfo so the click handler can read the tapped entry.
 */
package de.jaltavik.mobile.android.base;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ImageInfo;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.List;

public class AlbumListAdapter extends ArrayAdapter<ImageInfo> {
	private int layoutResource;

	private static final String logTag = AlbumListAdapter.class.getName();
	/**
	 * Hosting activity, used to look up the subtitle string and as the context and caller for
	 * startActivityForResult.
	 */
	private SelectAlbumFromFacebookActivity activity;

	public AlbumListAdapter(SelectAlbumFromFacebookActivity activity2,
			int layoutResource, List<ImageInfo> data) {
		super(activity2, layoutResource, data);
		this.activity = activity2;
		this.layoutResource = layoutResource;
	}

	public View getView(int position, View rowView, ViewGroup parent) {

		// Recycled rows arrive non-null with their old children, so every view below is set again
		// on each call to overwrite what the previous position left.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			rowView = inflater.inflate(layoutResource, parent, false);
		}
		final ImageInfo item = getItem(position);
		// The click listener reads the entry back from this tag instead of holding a position, so
		// a reused row opens the album it currently shows.
		rowView.setTag(item);
		rowView.setClickable(true);
		rowView.setFocusable(true);
		rowView.setBackgroundResource(R.drawable.cell);

		TextView albumName = (TextView) rowView
				.findViewById(R.id.userlist_entry_name);
		albumName.setTextColor(Color.WHITE);
		albumName.setVisibility(View.VISIBLE);
		albumName.setText(item.title);
		TextView txt = (TextView) rowView
				.findViewById(R.id.userlist_entry_subtext);
		txt.setTextColor(Color.BLACK);
		txt.setVisibility(View.VISIBLE);
		txt.setText(item.subtitle + " "
				+ activity.getString(R.string.images));

		rowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageInfo albumInfo = (ImageInfo) v.getTag();
				Intent intent = new Intent(activity,
						SelectImageFromFacebookActivity.class);
				// The album's url is passed as album_id, and request code 200 is what the
				// activity's onActivityResult will receive for this launch.
				intent.putExtra("album_id", albumInfo.url);
				intent.putExtra("album_name", albumInfo.title);
				intent.putExtra("album_count", albumInfo.subtitle);
				activity.startActivityForResult(intent, 200);
			}
		});

		ImageView genderView = (ImageView) rowView
				.findViewById(R.id.userlist_entry_gender);
		genderView.setVisibility(View.GONE);
		ImageView crownView = (ImageView) rowView
				.findViewById(R.id.userlist_entry_vip);
		crownView.setVisibility(View.GONE);
		ImageView mobileView = (ImageView) rowView
				.findViewById(R.id.userlist_entry_mobile);
		mobileView.setVisibility(View.GONE);
		ImageView afkView = (ImageView) rowView
				.findViewById(R.id.userlist_entry_afk);
		afkView.setVisibility(View.GONE);
		ImageView blockedView = (ImageView) rowView
				.findViewById(R.id.userlist_entry_blocked);
		blockedView.setVisibility(View.GONE);
		ImageView countryView = (ImageView) rowView
				.findViewById(R.id.userlist_entry_country);
		countryView.setVisibility(View.GONE);

		ImageButton vkview = (ImageButton) rowView
				.findViewById(R.id.userlist_entry_vkimage);
		vkview.setImageResource(R.drawable.app_icon_arrow);

		ImageButton view = (ImageButton) rowView
				.findViewById(R.id.userlist_entry_image);
		if (item.image != null)
			view.setImageBitmap(item.image);

		else {
			view.setImageResource(R.drawable.app_imageloader01);
			// The image button also carries the entry as its tag; ImageLoader is handed the button
			// and loads from description, not url.
			view.setTag(item);
			ImageLoader loader = new ImageLoader(view);
			loader.load(item.description);
		}

		return rowView;
	}

}

/*
 * Binds each conversation, a list of Category entries, to one row. The last entry drives what is
 * shown: owner profile, read state and type label. The first entry is stored as the row's tag, and
 * its children decide which reading screen a click opens. Status icons come from Profile flags or
 * from bits of the entry's rowSpan. Click handlers store the chosen Category or Profile in
 * ChatManager fields (currentMessage, myUser) before starting an activity, and pass only the user
 * name as an intent extra.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserListAdapter extends ArrayAdapter<ArrayList<Category>> {
	private static final String TAG = UserListAdapter.class.getName();

	private int layoutResource;
	final private Random random;

	public UserListAdapter(final Context context, final int layoutResource,
			final List<ArrayList<Category>> users) {
		super(context, layoutResource, users);

		this.layoutResource = layoutResource;
		random = new Random(System.currentTimeMillis());
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Each conversation must hold at least one entry, since the last one is read by index size
		// minus one.
		final Category item = getItem(position).get(getItem(position).size() - 1);
		final Profile user = item.owner;
		// Rows are recycled, so every widget below is set or cleared in both branches; otherwise a
		// reused row would keep another user's icons or listeners.
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					this.layoutResource, parent, false);
		}

		// The tag is the first entry, not the last one displayed; the click handler relies on
		// this.
		v.setTag(getItem(position).get(0));
		v.setClickable(true);
		v.setFocusable(true);
		v.setBackgroundResource(R.drawable.cell);
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the last child of the tagged entry and sets its priority to 2, which the
				// read-status icon below shows as read.
				final Category c = (Category) v.getTag();
				Category mCategory = null;
				if (c.children != null) {
					mCategory = c.children.get(c.children.size() - 1);
				}
				if (mCategory != null) {
					mCategory.priority = 2;
				}
				// Routing by parentId: 17, 23 and 21 open ReadInvitationMessageActivity, 37 opens
				// ReadBuddyInvitationActivity, 5 opens ReadGameInvitationMessageActivity, and
				// anything else opens DialogActivity.
				if (mCategory != null
						&& (mCategory.parentId == 17
								|| mCategory.parentId == 23 || mCategory.parentId == 21)) {
					final Intent intent = new Intent(
							UserListAdapter.this.getContext(),
							ReadInvitationMessageActivity.class);
					ChatManager.getInstance().currentMessage = mCategory;
					UserListAdapter.this.getContext().startActivity(intent);
				} else if (mCategory != null && mCategory.parentId == 37) {
					final Intent intent = new Intent(
							UserListAdapter.this.getContext(),
							ReadBuddyInvitationActivity.class);
					ChatManager.getInstance().currentMessage = mCategory;
					UserListAdapter.this.getContext().startActivity(intent);
				} else if (mCategory != null && mCategory.parentId == 5) {
					final Intent intent = new Intent(
							UserListAdapter.this.getContext(),
							ReadGameInvitationMessageActivity.class);
					ChatManager.getInstance().currentMessage = mCategory;
					UserListAdapter.this.getContext().startActivity(intent);
				} else {
					final Intent intent = new Intent(
							UserListAdapter.this.getContext(),
							DialogActivity.class);
					intent.putExtra("username", user.name);
					// Builds a new Category owned by the current user that keeps the level,
					// position, owner, columnIndex and full child list. Its parentId stays 100, 37
					// or 101 and becomes 1 otherwise, so for example 41 becomes 1.
					int parentId = 0;
					if (mCategory.parentId == 100 || mCategory.parentId == 37
							|| mCategory.parentId == 101) {
						parentId = mCategory.parentId;
					} else {
						parentId = 1;
					}
					Category tCategory = new Category(
							ChatManager.getInstance().myId, parentId,
							mCategory.level, mCategory.position,
							ChatManager.getInstance().myNickname, "",
							mCategory.owner, c.children);
					tCategory.columnIndex = mCategory.columnIndex;
					ChatManager.getInstance().currentMessage = tCategory;
					UserListAdapter.this.getContext().startActivity(intent);
				}
			}
		});

		// Reads the Profile from the clicked view's tag, which is why both the avatar and vkImage
		// get the user as their tag before this listener is attached.
		View.OnClickListener cardOC = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(
						UserListAdapter.this.getContext(), ReadCardActivity.class);
				intent.putExtra("username", ((Profile) v.getTag()).name);
				ChatManager.getInstance().myUser = ((Profile) v.getTag());
				UserListAdapter.this.getContext().startActivity(intent);
			}
		};
		TextView textView = (TextView) v.findViewById(R.id.userlist_entry_name);
		textView.setText(user.name);
		textView.setTextColor(user.getStateColor());

		final RelativeLayout rl = (RelativeLayout) v
				.findViewById(R.id.userlist_entry_image_border);
		final ImageButton imageView = (ImageButton) v
				.findViewById(R.id.userlist_entry_image);
		imageView.setTag(user);

		Bitmap playerImage = user.avatar;

		// The avatar is shown for owners or when rowSpan bit 1 is set. A cached bitmap is used
		// directly; otherwise a placeholder is shown while ImageLoader fetches the image, and the
		// random query value makes each request URL distinct.
		if (user.isOwner() || (item.rowSpan & 1) > 0) {
			rl.setVisibility(View.VISIBLE);
			if (playerImage != null) {
				imageView.setImageBitmap(playerImage);
			} else {
				imageView.setImageResource(R.drawable.app_imageloader01);
				String imageUrl = "http://gallery.chatsite.example/upload/skins/get_image.php?gallery=eden"
						+ "&android=1&user_name="
						+ ChatManager.urlEncode(user.name)
						+ "&g=1&thumb50=true&random="
						+ Math.abs(ChatManager.getInstance().random.nextInt());

				ImageLoader imageLoader = new ImageLoader(imageView);
				imageLoader.load(imageUrl);
			}
			imageView.setOnClickListener(cardOC);
		} else {
			// INVISIBLE rather than GONE keeps the avatar's space, so row layouts stay aligned.
			rl.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(null);
			imageView.setOnClickListener(null);
		}

		ImageView readStatus = (ImageView) v
				.findViewById(R.id.userlist_entry_read_status);
		readStatus.setVisibility(View.VISIBLE);
		// Priority 2 is the value the row click sets, and it shows the read icon; any other value
		// shows the sent icon.
		if (item.priority != 2) {
			readStatus.setImageResource(R.drawable.icon_post_versendet);
		} else {
			readStatus.setImageResource(R.drawable.icon_post_gelesen);
		}

		ImageView gender = (ImageView) v
				.findViewById(R.id.userlist_entry_gender);
		gender.setVisibility(View.VISIBLE);
		// The first matching branch wins. For rowSpan 6, 6 & 2 = 2 is already above zero, so the
		// first branch is taken.
		if (user.isReadOnly() || (item.rowSpan & 2) > 0) {
			gender.setImageResource(R.drawable.icon_male);
		} else if (user.isWriteOnly() || (item.rowSpan & 4) > 0) {
			gender.setImageResource(R.drawable.icon_female);
		} else if (user.isFullAccess() || (item.rowSpan & 6) == 6) {
			gender.setImageResource(R.drawable.icon_couple);
		} else {
			gender.setImageBitmap(null);
			gender.setVisibility(View.GONE);
		}

		ImageView vip = (ImageView) v.findViewById(R.id.userlist_entry_vip);
		vip.setVisibility(View.VISIBLE);
		// A kind-specific icon replaces the default place_vip one, but a flagged user who is not
		// standard is forced back to place_vip.
		if (user.isFlagged() || user.hasKind()) {
			int kindResource = R.drawable.place_vip;
			if (user.isKindEight()) {
				kindResource = R.drawable.icon_playknobel;
			} else if (user.isKindOne()) {
				kindResource = R.drawable.icon_playskat;
			} else if (user.isKindFour()) {
				kindResource = R.drawable.icon_playcanasta;
			} else if (user.isKindThree()) {
				kindResource = R.drawable.bg_icon_playbackgammon;
			} else if (user.isKindNine()) {
				kindResource = R.drawable.maumau_icon_playmaumau;
			}
			if (!user.isStandard() && user.isFlagged()) {
				kindResource = R.drawable.place_vip;
			}
			vip.setImageResource(kindResource);
		} else {
			vip.setImageBitmap(null);
			vip.setVisibility(View.GONE);
		}

		ImageView mobile = (ImageView) v
				.findViewById(R.id.userlist_entry_mobile);
		mobile.setVisibility(View.VISIBLE);
		if (user.online) {
			mobile.setImageResource(R.drawable.icon_iphone);
		} else {
			mobile.setImageBitmap(null);
			mobile.setVisibility(View.GONE);
		}

		ImageView afk = (ImageView) v.findViewById(R.id.userlist_entry_afk);
		afk.setVisibility(View.VISIBLE);
		if (user.hasBadge()) {
			afk.setImageResource(R.drawable.icon_afk);
		} else {
			afk.setImageBitmap(null);
			afk.setVisibility(View.GONE);
		}

		ImageView blocked = (ImageView) v
				.findViewById(R.id.userlist_entry_blocked);
		blocked.setVisibility(View.VISIBLE);
		if (user.verified) {
			blocked.setImageResource(R.drawable.icon_ignorieren);
		} else {
			blocked.setImageBitmap(null);
			blocked.setVisibility(View.GONE);
		}

		ImageView country = (ImageView) v
				.findViewById(R.id.userlist_entry_country);
		country.setVisibility(View.VISIBLE);
		// Empty values and "de", compared without case, show no flag.
		if (user.countryBanner != null && user.countryBanner.length() > 0
				&& !user.countryBanner.equalsIgnoreCase("de")) {
			// Resource name is built from the countryBanner, e.g. "at" gives "country_at". getIdentifier
			// returns 0 when no such drawable exists.
			country.setImageResource(parent.getResources().getIdentifier(
					"country_" + user.countryBanner, "drawable",
					parent.getContext().getPackageName()));
		} else {
			country.setImageBitmap(null);
			country.setVisibility(View.GONE);
		}

		ImageButton vkImage = (ImageButton) v
				.findViewById(R.id.userlist_entry_vkimage);
		// Bit 16 is masked off before testing. rowSpan 16 gives newSpan 0 and bit 1 is clear, so
		// vkVisible stays false. rowSpan 18 gives newSpan 2, so vkVisible becomes true.
		int rowSpun = item.rowSpan;
		int newSpan = rowSpun & ~16;
		boolean vkVisible = false;
		if (newSpan > 0 || (item.rowSpan & 1) > 0) {
			vkVisible = true;
		}
		vkImage.setVisibility(vkVisible || user.isNotHidden() || user.isOwner() ? View.VISIBLE
				: View.INVISIBLE);
		vkImage.setTag(user);
		vkImage.setOnClickListener(cardOC);

		ImageView offline = (ImageView) v
				.findViewById(R.id.userlist_entry_offline);
		// The offline icon appears only for users without a balance.
		if (user.hasBalance()) {
			offline.setVisibility(View.GONE);
		} else {
			offline.setImageResource(R.drawable.icon_offline);
			offline.setVisibility(View.VISIBLE);
		}

		TextView subText = (TextView) v
				.findViewById(R.id.userlist_entry_subtext);
		subText.setVisibility(View.VISIBLE);
		// Starts from the generic message label, and a matching parentId replaces it; unknown ids
		// keep the generic text.
		String mesg = parent.getContext().getString(R.string.message);
		if (item.parentId == 16) {
			mesg = parent.getContext().getString(R.string.circular_message);
		} else if (item.parentId == 17) {
			mesg = parent.getContext().getString(R.string.day_invitation);
		} else if (item.parentId == 21) {
			mesg = parent.getContext().getString(R.string.month_invitation);
		} else if (item.parentId == 23) {
			mesg = parent.getContext().getString(R.string.week_invitation);
		} else if (item.parentId == 100) {
			mesg = parent.getContext().getString(R.string.mail);
		} else if (item.parentId == 37) {
			mesg = parent.getContext().getString(R.string.friend_invitation);
		} else if (item.parentId == 5) {
			mesg = parent.getContext().getString(R.string.game_invitation);
		} else if (item.parentId == 41) {
			mesg = parent.getContext().getString(R.string.voice_message);
		}
		subText.setText(mesg);

		// Asks for a new layout because several children may have switched between VISIBLE,
		// INVISIBLE and GONE.
		v.requestLayout();
		return v;
	}


}

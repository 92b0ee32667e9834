/*
 * Shows the profile card of one chat user and runs the actions a viewer can take on that user.
 * onCreate looks the profile up by the "username" extra, finishing at once if none is found, and
 * otherwise reads the intent flags, loads the option arrays, counts toward a full-screen ad and
 * checks which map providers exist. onResume registers the activity as a listener on the profile,
 * so onUpdated fills every row, icon and button from the profile fields, and onLoaded swaps the
 * card for the offline text. The methods taking a View act on the same profile through ChatManager
 * and keepAliveSender, then adjust the affected buttons at once without waiting for another
 * update.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.geo.mapsv2.availability.ServiceAvailability;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.Locale;

/**
 * The profile shown is fixed in onCreate, and every handler and listener callback reads the user
 * field, so all actions apply to that one profile.
 */
public class ReadCardActivity extends Activity implements Profile.ProfileListener {
	private static final String TAG = ReadCardActivity.class.getName();
	/**
	 * Null only when no profile matched the username; onCreate then finishes without setting
	 * anything else.
	 */
	private Profile user;
	/**
	 * Filled from string-array resources in onCreate; onUpdated indexes them with integer profile
	 * fields after a bounds check.
	 */
	private String[] ageOptions;
	private String[] genderOptions;
	private String[] familyStatusOptions;
	private String[] eyeColorOptions;
	private String[] hairColorOptions;
	private String[] searchOptions;
	private String searchForOptions[];
	private String hobbyOptions[];
	/**
	 * Read in onCreate and applied to the write-message button on each update.
	 */
	private boolean hideWriteButton;
	/**
	 * Computed once in onCreate; when both are true, a location tap opens the Google map activity,
	 * because that branch is tested first.
	 */
	private boolean googleMapsAvailable;
	private boolean amazonMapsAvailable;
	/**
	 * Kept as a field so deleteDate can clear it and later updates keep the delete-date button
	 * hidden.
	 */
	private boolean showDeleteDate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_card);
		Intent i = getIntent();
		String username = i.getStringExtra("username");
		// Only the presence of the extra counts; any string, even an empty one, sets the flag, and
		// its content is ignored.
		hideWriteButton = i.getStringExtra("disable_write_button") != null;
		showDeleteDate = i.getStringExtra("delete_date") != null;
		Log.d(TAG,"hideWriteButton: "+hideWriteButton + ", deleteDate: " + showDeleteDate);
		// Every later step needs this profile, so an unknown name ends the activity before any
		// view or option array is set up.
		user = ChatManager.getInstance().findUserByName(username);
		if (user == null) {
			finish();
		} else {
			ageOptions = getResources().getStringArray(R.array.ageList_selector);
			genderOptions = getResources().getStringArray(R.array.genderList_selector);
			familyStatusOptions = getResources().getStringArray(R.array.familyList_selector);
			eyeColorOptions = getResources().getStringArray(R.array.eyeList_selector);
			hairColorOptions = getResources().getStringArray(R.array.hairList_selector);
			searchOptions = getResources().getStringArray(R.array.searchList_selector);
			searchForOptions = getResources().getStringArray(R.array.searchForList_selector);
			hobbyOptions = getResources().getStringArray(R.array.hobbyList_selector);

			((RelativeLayout)findViewById(R.id.readcard_mainLayout)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.readcard_offline)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.readcard_image)).setVisibility(View.INVISIBLE);
			// The counter counts down once per card opened. With an interval of 5 and a counter of
			// 1, it drops to 0, is reset to 5, and the test below then matches on that same call.
			ChatManager.getInstance().fullScreenCounter--;
			if (ChatManager.getInstance().fullScreenCounter == 0) {
				ChatManager.getInstance().fullScreenCounter = ChatManager.getInstance().fullScreenIntervalCounter;
			}
			Log.d(TAG, "fullScreenCounter: " + ChatManager.getInstance().fullScreenCounter);
			// An ad shows only on the call that reset the counter, and only when the viewer is
			// neither a free user nor hidden.
			if (ChatManager.getInstance().fullScreenCounter == ChatManager.getInstance().fullScreenIntervalCounter && !ChatManager.getInstance().isFreeUser() && !ChatManager.getInstance().isHidden()) {
				ChatManager.getAdManager(this).showAd(true);
			}
			// checking google maps availability
			try {
				// getApplicationInfo throws when the package is not installed; the catch treats
				// that, or any other exception, as no Google Maps.
				getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
				googleMapsAvailable = true;
			} catch (Exception e) {
				googleMapsAvailable = false;
			}
			// check amazon maps availability
			int response = ServiceAvailability.getAvailabilityStatus(this);
			// Only a status of 0 counts as available; every other code leaves Amazon maps off.
			amazonMapsAvailable = (response == 0);

			Log.d(TAG, "googleMapsAvaible: " + googleMapsAvailable + ", amazonMapsAvaible: " + amazonMapsAvailable + ", response: " + response);
		}
	}

	@Override
	protected void onResume() {
		// Set before the checks below, so a logon or payment screen opened from here can see which
		// activity is current.
		ChatManager.getInstance().currentActivity = this;
		// A forced logon takes precedence; the payment screen is only considered when no logon is
		// required.
		if(ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		}else if(ChatManager.getInstance().isSpecialHidden()){
			ChatManager.getInstance().showPaymentActivity(this);
		}
		((ScrollView) findViewById(R.id.scrollView1)).setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		String imageCountMessage = user.favouriteIds != null ? "" + user.favouriteIds.size() : " no images";
		Log.d(TAG, "vkold: " + user.name + " userimagesize: " + imageCountMessage);
		// Subscribes to profile changes, so onLoaded or onUpdated later redraws the card; this
		// runs on every resume, not only the first.
		user.addListener(this);
		super.onResume();
	}

	/**
	 * When isLimited is true, the gallery opens only for the owner or a profile with at least one
	 * entry in favouriteIds, and nothing happens otherwise; when it is false, the advantages
	 * screen for the image gallery is shown instead.
	 */
	public void showImages(View view) {
		if (ChatManager.getInstance().isLimited()) {
			if (user.isOwner() || user.favouriteIds.size() > 0) {
				Intent googleAds = new Intent(this, GalleryActivity.class);
				googleAds.putExtra("username", user.name);
				startActivity(googleAds);
			}
		} else {
			ChatManager.getInstance().showAdvantages(R.string.Advantage_ImageGallery, this);
		}
	}

	/**
	 * Opens the ranking list for this profile, passing only the name as an extra.
	 */
	public void showRankings(View view) {
            Intent intent = new Intent(this, RankingListActivity.class);
            intent.putExtra("username", user.name);
            startActivity(intent);
	}

	public void writeMessage(View view) {
		// Messaging is allowed when the viewer is hidden, or when the profile is not flagged, or
		// when it is flagged but standard and a card game is on. A flagged non-standard profile
		// with a non-hidden viewer falls to the else branch.
		if (ChatManager.getInstance().isHidden() || !(user.isFlagged() && (!user.isStandard() || !ChatManager.getInstance().isCardGame()))) {
			// A profile with balance opens the dialog directly. Without balance, only a hidden
			// viewer can still write; anyone else gets the mail advantages screen.
			if (user.hasBalance()) {
				// The new Category becomes ChatManager.currentMessage before the dialog starts, so
				// the dialog is opened with that message already in place.
				Category category = new Category(ChatManager.getInstance().myId, 1, -1, -1, ChatManager.getInstance().myNickname, "", user, null);
				ChatManager.getInstance().currentMessage = category;
				Intent dialog = new Intent(this, DialogActivity.class);
				dialog.putExtra("username", user.name);
				startActivity(dialog);
			} else {
				if (ChatManager.getInstance().isHidden()) {
					// The dialog receives only the name as an extra, so the profile is stored
					// first if ChatManager does not already know a user by that name.
					if(ChatManager.getInstance().findUserByName(user.name)==null)
						ChatManager.getInstance().storeUser(user);

					Category category = new Category(ChatManager.getInstance().myId, 1, -1, -1, ChatManager.getInstance().myNickname, "", user, null);
					ChatManager.getInstance().currentMessage = category;
					Intent dialog = new Intent(this, DialogActivity.class);
					dialog.putExtra("username", user.name);
					startActivity(dialog);
				} else {
					ChatManager.getInstance().showAdvantages(R.string.Advantage_Mail, this);
				}
			}
		} else {
			// Blocked messaging shows a different advantages text for standard and non-standard
			// profiles.
			if (user.isStandard()) {
				ChatManager.getInstance().showAdvantages(R.string.Advantage_MessageToPlayer, this);
			} else {
				ChatManager.getInstance().showAdvantages(R.string.Advantage_VIP, this);
			}
		}
	}

	public void invite(View view) {
		// A negative difference means the invitation is free: maxDistance 10 and total 12 give -2,
		// which opens the invitation screen. With 50 and 20 the result is 30, and the payment
		// provider screen receives 30 both formatted as money and as a plain string.
		int invitationCosts = ChatManager.getInstance().maxDistance - ChatManager.getInstance().getTotalCount();
		if (invitationCosts < 0) {
			Intent i = new Intent(this, SendInvitationActivity.class);
			i.putExtra("username", user.name);
			startActivity(i);
		} else {
			Intent paymentProviders = new Intent(this, SelectPaymentProviderActivity.class);
			paymentProviders.putExtra("needed", ChatManager.getInstance().formatMoneyEuro(invitationCosts));
			paymentProviders.putExtra("value", "" + invitationCosts);
			startActivity(paymentProviders);
		}
	}

	/**
	 * Undoes a block: drops the lowercase name from ignoredNames and clears verified, the flag
	 * that onUpdated uses for the blocked icon and this button. It then tells the server and hides
	 * the button at once.
	 */
	public void removeBlocked(View view) {
		ChatManager.getInstance().ignoredNames.remove(user.lowerName);

		user.verified = false;

		ConnectionService.getInstance().keepAliveSender.sendUnblockUser(user.name);
		Button button = (Button) findViewById(R.id.readcard_removeFromBlockedListButton);
		button.setVisibility(View.GONE);
	}

	/**
	 * When isLimited is true, the profile is added through addBlocked, and the server is told only
	 * for hidden or premium viewers. Both favorite buttons are then set from friendUsers
	 * membership, so the screen reflects what that call actually changed.
	 */
	public void addFavorite(View view) {
		if (ChatManager.getInstance().isLimited()) {
			ChatManager.getInstance().addBlocked(user.name, user.rank, user.state);
			if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().hasPremiumFlags()) {
				ConnectionService.getInstance().keepAliveSender.sendInsertBuddy(user.lowerName);
			}

			Button button = (Button) findViewById(R.id.readcard_addFavoriteButton);
			button.setVisibility((ChatManager.getInstance().friendUsers.contains(user) ? View.GONE : View.VISIBLE));
			button = (Button) findViewById(R.id.readcard_deleteFavoriteButton);
			button.setVisibility((ChatManager.getInstance().friendUsers.contains(user) ? View.VISIBLE : View.GONE));
		} else {
			ChatManager.getInstance().showAdvantages(R.string.Advantage_Favorites, this);
		}
	}

	/**
	 * The two checks are independent: a profile listed in both friendNames and blockedNames2 is
	 * removed from both, each with its own server message.
	 */
	public void deleteFavorite(View view) {
		if (ChatManager.getInstance().friendNames.contains(user.lowerName)) {
			Log.d(TAG, "found " + user.name + " in buddies");
			ChatManager.getInstance().removeFriend(user.name);
			ConnectionService.getInstance().keepAliveSender.sendDeleteBuddyNew(user.name, ChatManager.getInstance().myNickname);
		}
		if (ChatManager.getInstance().blockedNames2.contains(user.lowerName)) {
			Log.d(TAG, "found " + user.name + " in favorites");
			ChatManager manager = ChatManager.getInstance();
			String name = user.name;
			// The name is lowercased with the German locale to form the key removed from
			// blockedNames2.
			manager.blockedNames2.remove(name.toLowerCase(Locale.GERMANY));
			Profile profile = manager.findUserByName(name);
			if (profile != null) {
				// re-add the profile so it is listed without its favorite state
				manager.removeUser(profile.balance, profile.lowerName, true);
				profile.setState(profile.previousState);
				if (profile.hasBalance()) {
					manager.addUser(profile, true);
				}
			}
			if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().hasPremiumFlags()) {
				ConnectionService.getInstance().keepAliveSender.sendDeleteBuddy(user.name);
			}
		}
		// Same button refresh as in addFavorite, run whether or not either list contained the
		// profile.
		Button button = (Button) findViewById(R.id.readcard_addFavoriteButton);
		button.setVisibility((ChatManager.getInstance().friendUsers.contains(user) ? View.GONE : View.VISIBLE));
		button = (Button) findViewById(R.id.readcard_deleteFavoriteButton);
		button.setVisibility((ChatManager.getInstance().friendUsers.contains(user) ? View.VISIBLE : View.GONE));
	}

	/**
	 * Accept and reject differ only in the boolean sent to the server; both drop the pending
	 * request and hide the answer row, so the choice cannot be sent twice from this screen.
	 */
	public void acceptDate(View view) {
		ChatManager.getInstance().requestUsers.remove(user);
		ConnectionService.getInstance().keepAliveSender.sendDateAnswer(user.name, true);

		LinearLayout layout = (LinearLayout) findViewById(R.id.readcard_date_layout);
		layout.setVisibility(View.GONE);
	}

	public void rejectDate(View view) {
		ChatManager.getInstance().requestUsers.remove(user);
		ConnectionService.getInstance().keepAliveSender.sendDateAnswer(user.name, false);

		LinearLayout layout = (LinearLayout) findViewById(R.id.readcard_date_layout);
		layout.setVisibility(View.GONE);
	}

	@Override
	public final void onLoaded(Profile user) {
		Log.d(TAG, "read vk failed for user: " + user.name);
		((RelativeLayout) findViewById(R.id.readcard_mainLayout)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.readcard_offline)).setVisibility(View.VISIBLE);
	}

	@Override
	public final void onUpdated(Profile user) {
		Log.d(TAG, "vkChanged: " + user.name + ", color: " + user.state + " userimagesize: " + user.favouriteIds.size());
		// The app type string resource decides whether the extra rows appear. Each of those rows
		// checks the flag again below, so a non-eden app hides them even when the profile has
		// data.
		boolean isEden = getString(R.string.app_typ).equalsIgnoreCase("eden");
		((RelativeLayout) findViewById(R.id.readcard_familystatusLayout)).setVisibility(isEden?View.VISIBLE:View.GONE);
		((RelativeLayout) findViewById(R.id.readcard_heightLayout)).setVisibility(isEden?View.VISIBLE:View.GONE);
		((RelativeLayout) findViewById(R.id.readcard_weightLayout)).setVisibility(isEden?View.VISIBLE:View.GONE);
		((RelativeLayout) findViewById(R.id.readcard_eyecolorLayout)).setVisibility(isEden?View.VISIBLE:View.GONE);
		((RelativeLayout) findViewById(R.id.readcard_haircolorLayout)).setVisibility(isEden?View.VISIBLE:View.GONE);
		((RelativeLayout) findViewById(R.id.readcard_searchLayout)).setVisibility(isEden?View.VISIBLE:View.GONE);
		((RelativeLayout) findViewById(R.id.readcard_hobbyLayout)).setVisibility(isEden?View.VISIBLE:View.GONE);

		((RelativeLayout) findViewById(R.id.readcard_mainLayout)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.readcard_headerLayout)).setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		((TextView) findViewById(R.id.readcard_offline)).setVisibility(View.GONE);
		// The name is coloured from the profile state on each update, so a state change recolours
		// it.
		TextView nameText = (TextView) findViewById(R.id.readcard_name);
		nameText.setText(user.name);
		nameText.setTextColor(user.getStateColor());
		TextView imageCount = (TextView) findViewById(R.id.readcard_imagecount);
		int count = user.favouriteIds.size();
		// Examples: 0 entries give the no_images text, 1 gives "1 " followed by the singular word,
		// and 3 gives "3 " followed by the plural word.
		imageCount.setText(count > 0 ? "" + user.favouriteIds.size() + " " + getString(count > 1 ? R.string.images : R.string.image) : getString(R.string.no_images));
		ImageView image = (ImageView) findViewById(R.id.readcard_image);
		image.setBackgroundColor(Color.TRANSPARENT);
		image.setVisibility(View.VISIBLE);

		// A cached avatar is shown directly. Otherwise a placeholder shows while ImageLoader
		// fetches a thumbnail, with a random number in the query so each request URL differs.
		// Profiles that are neither owner nor have entries get the photo dummy.
		if (user.isOwner() || user.favouriteIds.size() > 0) {
			Bitmap avatar = user.avatar;
			if (avatar != null) {
				image.setImageBitmap(avatar);
			} else {
				image.setImageResource(R.drawable.app_imageloader01);
				String url = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=";
				url += ChatManager.getInstance().urlEncode(user.name);
				url += "&g=1&thumb50=true&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
				ImageLoader loader = new ImageLoader(image);
				loader.load(url);
			}
		} else {
			image.setImageResource(R.drawable.app_icon_fotodummy);
		}

		Button rankingImage = (Button) findViewById(R.id.readcard_ranking_image);
		// The role picks the crown. For example, -3 gives the red crown with text "-3", 120 gives
		// the plain crown with text "120", 700 gives the 500 crown with no text, and 1200 gives
		// the 1000 crown. Role 0 hides the button.
		if (user.role != 0) {
			int imageResource = R.drawable.icon_crownred;
			if (user.role >= 0) {
				imageResource = R.drawable.icon_crown;
				if (user.role >= 500) {
					imageResource = R.drawable.icon_crown500;
					if (user.role >= 1000) {
						imageResource = R.drawable.icon_crown1000;
					}
				}
			}
			rankingImage.setBackgroundResource(imageResource);
			rankingImage.setText("" + (user.role < 500 ? user.role : ""));
			// Rankings are requested again on every update that has a nonzero role.
			ConnectionService.getInstance().keepAliveSender.requestPlayerRankings(user.name);
			rankingImage.setVisibility(View.VISIBLE);
		} else {
			rankingImage.setVisibility(View.INVISIBLE);
		}
		// Recomputed from the same resource, so it holds the same value as above.
		isEden = getString(R.string.app_typ).equalsIgnoreCase("eden");
		final RelativeLayout locationLayout = ((RelativeLayout) findViewById(R.id.readcard_locationLayout));
		locationLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		// The location row needs a nonempty display name. It becomes tappable only when both
		// coordinates are nonzero and a map provider was found in onCreate.
		if (user.getDisplayName().length() > 0) {
			((TextView) findViewById(R.id.readcard_location)).setText(user.getDisplayName());
			locationLayout.setVisibility(View.VISIBLE);
			if (googleMapsAvailable && user.latitude != 0d && user.longitude != 0d) {
				final String userName = user.name;
				View.OnClickListener clickListener = new View.OnClickListener() {
					public final void onClick(View view) {
						locationLayout.setPressed(true);
						Intent locationMap = new Intent(ReadCardActivity.this, LocationMapActivity.class);
						locationMap.putExtra("username", userName);
						startActivity(locationMap);
					}
				};
				locationLayout.setEnabled(true);
				locationLayout.setOnClickListener(clickListener);
				locationLayout.setPressed(true);
			} else if (amazonMapsAvailable && user.latitude != 0d && user.longitude != 0d) {
				final String userName = user.name;
				View.OnClickListener clickListener = new View.OnClickListener() {
					public final void onClick(View view) {
						locationLayout.setPressed(true);
						Intent locationMap = new Intent(ReadCardActivity.this, LocationMapAmazonActivity.class);
						locationMap.putExtra("username", userName);
						startActivity(locationMap);
					}
				};
				locationLayout.setEnabled(true);
				locationLayout.setOnClickListener(clickListener);
				locationLayout.setPressed(true);
			} else {
				// onUpdated can run many times, so the listener set by an earlier update is
				// removed here when no map can be opened.
				locationLayout.setEnabled(false);
				locationLayout.setOnClickListener(null);
				locationLayout.setPressed(false);
			}
		} else {
			locationLayout.setVisibility(View.GONE);
		}
		RelativeLayout distanceLayout = ((RelativeLayout) findViewById(R.id.readcard_distanceLayout));
		distanceLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		// Distance shows in km only for values from 0 to 99999 and only when a display name
		// exists; any other value hides the row.
		if (user.distance >= 0 && user.distance < 100000
			&& user.getDisplayName().length() > 0) {
			((TextView) findViewById(R.id.readcard_distance))
					.setText(user.distance + " km");
			distanceLayout.setVisibility(View.VISIBLE);
		} else {
			distanceLayout.setVisibility(View.GONE);
		}
		RelativeLayout ageLayout = ((RelativeLayout) findViewById(R.id.readcard_ageLayout));
		ageLayout.setBackgroundDrawable(ChatManager.getInstance()
				.getCellDrawable());
		// Values above 15 show as a number, for example 30 shows "30". Values from 0 to 15 index
		// ageOptions if in range, for example 3 shows ageOptions[3]. Negative values hide the row.
		if (user.maxAge > 15 ) {
			((TextView) findViewById(R.id.readcard_age)).setText("" + user.maxAge);
			ageLayout.setVisibility(View.VISIBLE);
		} else if (user.maxAge >= 0 && user.maxAge < ageOptions.length) {
			((TextView) findViewById(R.id.readcard_age)).setText(ageOptions[user.maxAge]);
			ageLayout.setVisibility(View.VISIBLE);
		} else {
			ageLayout.setVisibility(View.GONE);
		}
		RelativeLayout genderLayout = ((RelativeLayout) findViewById(R.id.readcard_genderLayout));
		genderLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		// minAge indexes genderOptions here; values outside the array hide the row.
		if (user.minAge >= 0 && user.minAge < genderOptions.length) {
			((TextView) findViewById(R.id.readcard_gender)).setText(genderOptions[user.minAge]);
			genderLayout.setVisibility(View.VISIBLE);
		} else {
			genderLayout.setVisibility(View.GONE);
		}

		RelativeLayout familystatusLayout = ((RelativeLayout) findViewById(R.id.readcard_familystatusLayout));
		familystatusLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		// Each eden-only list row shows only when its index is within its array and isEden holds;
		// family status uses selectedIndex, eye colour friendCount, and hair colour focusIndex.
		if (user.selectedIndex >= 0 && user.selectedIndex < familyStatusOptions.length 
			&& isEden) {
			((TextView) findViewById(R.id.readcard_familystatus)).setText(familyStatusOptions[user.selectedIndex]);
			familystatusLayout.setVisibility(View.VISIBLE);
		} else {
			familystatusLayout.setVisibility(View.GONE);
		}
		RelativeLayout heightLayout = ((RelativeLayout) findViewById(R.id.readcard_heightLayout));
		heightLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		// Height and weight show their raw numbers only when positive; 0 or less hides the row.
		if (user.hoversIndex > 0 
			&& isEden) {
			((TextView) findViewById(R.id.readcard_height)).setText("" + user.hoversIndex);
			heightLayout.setVisibility(View.VISIBLE);
		} else {
			heightLayout.setVisibility(View.GONE);
		}

		RelativeLayout weightLayout = ((RelativeLayout) findViewById(R.id.readcard_weightLayout));
		weightLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		if (user.lastIndex > 0 
			&& isEden) {
			((TextView) findViewById(R.id.readcard_weight)).setText("" + user.lastIndex);
			weightLayout.setVisibility(View.VISIBLE);
		} else {
			weightLayout.setVisibility(View.GONE);
		}

		RelativeLayout eyecolorLayout = ((RelativeLayout) findViewById(R.id.readcard_eyecolorLayout));
		eyecolorLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		if (user.friendCount >= 0 && user.friendCount < eyeColorOptions.length
			&& isEden) {
			((TextView) findViewById(R.id.readcard_eyecolor)).setText(eyeColorOptions[user.friendCount]);
			eyecolorLayout.setVisibility(View.VISIBLE);
		} else {
			eyecolorLayout.setVisibility(View.GONE);
		}

		RelativeLayout haircolorLayout = ((RelativeLayout) findViewById(R.id.readcard_haircolorLayout));
		haircolorLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		if (user.focusIndex >= 0 && user.focusIndex < hairColorOptions.length
			&& isEden) {
			((TextView) findViewById(R.id.readcard_haircolor)).setText(hairColorOptions[user.focusIndex]);
			haircolorLayout.setVisibility(View.VISIBLE);
		} else {
			haircolorLayout.setVisibility(View.GONE);
		}

		RelativeLayout aboutmeLayout = ((RelativeLayout) findViewById(R.id.readcard_aboutmeLayout));
		aboutmeLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());

		if (user.getBio().length() > 0) {
			((TextView) findViewById(R.id.readcard_aboutme)).setText(user.getBio());
			aboutmeLayout.setVisibility(View.VISIBLE);
		} else {
			aboutmeLayout.setVisibility(View.GONE);
		}
		RelativeLayout searchLayout = ((RelativeLayout) findViewById(R.id.readcard_searchLayout));
		searchLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		// Only dragIndex is bounds-checked for showing the row; dropIndex is clamped to 0 when
		// negative before it indexes searchForOptions.
		if (user.dragIndex >= 0 && user.dragIndex < searchOptions.length
			&& isEden) {
			TextView tw = (TextView) findViewById(R.id.readcard_search);
			View tv = findViewById(R.id.readcard_searchHeader);

			tw.setText(searchOptions[user.dragIndex]);
			tw = (TextView) findViewById(R.id.readcard_searchFor);
			tv = findViewById(R.id.readcard_searchForHeader);

			int idxOf = user.dropIndex;
			if(idxOf < 0) idxOf = 0;
			tw.setText(searchForOptions[idxOf]);
			searchLayout.setVisibility(View.VISIBLE);
		} else {
			searchLayout.setVisibility(View.GONE);
		}

		RelativeLayout hobbyLayout = ((RelativeLayout) findViewById(R.id.readcard_hobbyLayout));
		hobbyLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
		// anchorIndex is a bit set, where bit i selects hobbyOptions[i]. For example, 5 has bits 0
		// and 2 set, giving hobbyOptions[0], a newline, and then hobbyOptions[2].
		if (user.anchorIndex > 0
			&& isEden) {
			StringBuffer buf = new StringBuffer();
			boolean inserted = false;
			for(int i=0; i < hobbyOptions.length; i++){
				int pow2Index = 1<<i;
				if((user.anchorIndex & pow2Index) > 0){
					if(inserted){
						buf.append("\n");
					}
					buf.append(hobbyOptions[i]);
					inserted = true;
				}
			}
			((TextView) findViewById(R.id.readcard_hobby)).setText(buf.toString());
			hobbyLayout.setVisibility(View.VISIBLE);
		} else {
			hobbyLayout.setVisibility(View.GONE);
		}

		Button button = (Button) findViewById(R.id.readcard_addFavoriteButton);
		// Adding is offered only for profiles that are not friends, not special, and not the
		// viewer's own nickname, compared ignoring case.
		button.setVisibility((!ChatManager.getInstance().friendUsers.contains(user) && !user.isSpecial() && !user.name.equalsIgnoreCase(ChatManager.getInstance().myNickname) ? View.VISIBLE : View.GONE));
		button = (Button) findViewById(R.id.readcard_deleteFavoriteButton);
		button.setVisibility((ChatManager.getInstance().friendUsers.contains(user) ? View.VISIBLE : View.GONE));

		button = (Button) findViewById(R.id.readcard_sendInvitationButton);
		// The invitation button needs a hidden viewer and a profile with balance that is neither
		// special nor the viewer.
		button.setVisibility((ChatManager.getInstance().isHidden() && user.hasBalance() && !user.isSpecial() && !user.name.equalsIgnoreCase(ChatManager.getInstance().myNickname)) ? View.VISIBLE : View.GONE);

		button = (Button) findViewById(R.id.readcard_removeFromBlockedListButton);
		button.setVisibility(user.verified ? View.VISIBLE : View.GONE);

		button = (Button) findViewById(R.id.readcard_witeMessageButton);
		button.setVisibility(hideWriteButton ? View.GONE : View.VISIBLE);

		button = (Button) findViewById(R.id.readcard_deleteDateButton);
		button.setVisibility(showDeleteDate ? View.VISIBLE : View.GONE);

		// Each game button needs its ChatManager flag and at least 60000 ms since one profile
		// timestamp: knobel uses createdAt, skat updatedAt, canasta expiresAt, backgammon
		// lastLogin and maumau lastActive. The profile must also be of that game's kind, offline,
		// or without any kind. The inviteTo methods stamp these timestamps, so a button stays
		// hidden on updates during the next minute.
		long now = System.currentTimeMillis();
		boolean inviteKnobel = ChatManager.getInstance().knobelWaiting && now - user.createdAt > 60000 && (user.isKindEight() || !user.online || !user.hasKind());
		boolean inviteSkat = ChatManager.getInstance().skatPlaying && now - user.updatedAt > 60000 && (user.isKindOne() || !user.online || !user.hasKind());
		boolean inviteCanasta = ChatManager.getInstance().autoRefresh && now - user.expiresAt > 60000 && (user.isKindFour() || !user.online || !user.hasKind());
		boolean inviteBackgammon = ChatManager.getInstance().backgammonWaiting && now - user.lastLogin > 60000 && (user.isKindThree() || !user.online || !user.hasKind());
		boolean inviteMauMau = ChatManager.getInstance().maumauWaiting && now - user.lastActive > 60000 && (user.isKindNine() || !user.online || !user.hasKind());
		button = (Button) findViewById(R.id.readcard_skatInvitationButton);
		button.setVisibility(inviteSkat ? View.VISIBLE : View.GONE);

		button = (Button) findViewById(R.id.readcard_knobelInvitationButton);
		button.setVisibility(inviteKnobel ? View.VISIBLE : View.GONE);

		button = (Button) findViewById(R.id.readcard_canastaInvitationButton);
		button.setVisibility(inviteCanasta ? View.VISIBLE : View.GONE);

		button = (Button) findViewById(R.id.readcard_backgammonInvitationButton);
		button.setVisibility(inviteBackgammon ? View.VISIBLE : View.GONE);
		
		button = (Button) findViewById(R.id.readcard_maumauInvitationButton);
		button.setVisibility(inviteMauMau ? View.VISIBLE : View.GONE);

		LinearLayout layout = (LinearLayout) findViewById(R.id.readcard_date_layout);
		// The accept and reject row shows while this user has a pending date request. Otherwise
		// the stored date for this user is cleared and the row is hidden.
		if (ChatManager.getInstance().requestUsers.contains(user)) {
			layout.setVisibility(View.VISIBLE);
		} else {
			ChatManager.getInstance().deleteDate(user.name);
			layout.setVisibility(View.GONE);
		}

		// Each icon is made visible first and hidden again when no case applies. The first
		// matching access check picks male, female or couple.
		ImageView view = (ImageView) findViewById(R.id.userlist_entry_gender);
		view.setVisibility(View.VISIBLE);
		if (user.isReadOnly()) {
			view.setImageResource(R.drawable.icon_male);
		} else if (user.isWriteOnly()) {
			view.setImageResource(R.drawable.icon_female);
		} else if (user.isFullAccess()) {
			view.setImageResource(R.drawable.icon_couple);
		} else {
			view.setImageBitmap(null);
			view.setVisibility(View.GONE);
		}
		view = (ImageView) findViewById(R.id.userlist_entry_vip);
		view.setVisibility(View.VISIBLE);
		// The kind icon comes from the first matching kind check, but a flagged profile that is
		// not standard always gets the VIP icon instead.
		if (user.isFlagged() || user.hasKind()) {
			int icon = R.drawable.place_vip;
			if (user.isKindEight()) {
				icon = R.drawable.icon_playknobel;
			} else if (user.isKindOne()) {
				icon = R.drawable.icon_playskat;
			} else if (user.isKindFour()) {
				icon = R.drawable.icon_playcanasta;
			} else if (user.isKindThree()) {
				icon = R.drawable.bg_icon_playbackgammon;
			} else if (user.isKindNine()) {
				icon = R.drawable.maumau_icon_playmaumau;
			}
			view.setImageResource(!user.isStandard() && user.isFlagged() ? R.drawable.place_vip : icon);
		} else {
			view.setImageBitmap(null);
			view.setVisibility(View.GONE);
		}
		view = (ImageView) findViewById(R.id.userlist_entry_mobile);
		view.setVisibility(View.VISIBLE);
		if (user.online) {
			 view.setImageResource(R.drawable.icon_iphone);
		} else {
			view.setImageBitmap(null);
			view.setVisibility(View.GONE);
		}
		view = (ImageView) findViewById(R.id.userlist_entry_afk);
		view.setVisibility(View.VISIBLE);
		if (user.hasBadge()) {
			view.setImageResource(R.drawable.icon_afk);
		} else {
			view.setImageBitmap(null);
			view.setVisibility(View.GONE);
		}
		view = (ImageView) findViewById(R.id.userlist_entry_blocked);
		view.setVisibility(View.VISIBLE);
		if (user.verified) {
			view.setImageResource(R.drawable.icon_ignorieren);
		} else {
			view.setImageBitmap(null);
			view.setVisibility(View.GONE);
		}

		view = (ImageView) findViewById(R.id.userlist_entry_country);
		view.setVisibility(View.VISIBLE);
		Log.d(TAG, "user.getCountryCode(): " + user.countryBanner);
		// Flags are looked up as drawables named "country_" plus the code; an empty code or "de"
		// hides the icon. The code "rs" with the display name "kosovo" uses its own drawable.
		if (user.countryBanner != null && user.countryBanner.length() > 0 && !user.countryBanner.equalsIgnoreCase("de")) {
			if (user.countryBanner.equalsIgnoreCase("rs") && user.getDisplayName() != null && user.getDisplayName().equalsIgnoreCase("kosovo")) {
				view.setImageResource(getResources().getIdentifier("country_kosovo", "drawable", getPackageName()));
			} else {
				view.setImageResource(getResources().getIdentifier("country_" + user.countryBanner, "drawable", getPackageName()));
			}
		} else {
			view.setImageBitmap(null);
			view.setVisibility(View.GONE);
		}
	}
        @Override
    public void onStart() {
        ((MainApplication)getApplication()).sendScreenView("ReadCardActivity");
        super.onStart();
    }

    /**
     * Hides the button and stamps createdAt, so the 60000 ms check in onUpdated keeps it hidden.
     * The invitation carries the code 4 and the current knobel table id.
     */
    public void inviteToKnobel(View view) {
		((Button) findViewById(R.id.readcard_knobelInvitationButton)).setVisibility(View.GONE);
		user.createdAt = System.currentTimeMillis();

		ConnectionService.getInstance().keepAliveSender.sendGameInvitation(user, getString(R.string.invited_to_game, ChatManager.getInstance().myNickname, getString(R.string.knobel)), 4, ChatManager.getInstance().knobelGame.currentTable.tableId);
	}

	/**
	 * Same pattern as knobel, using expiresAt, the code 3 and the canasta table id.
	 */
	public void inviteToCanasta(View view) {
		((Button) findViewById(R.id.readcard_canastaInvitationButton)).setVisibility(View.GONE);
		user.expiresAt = System.currentTimeMillis();
		ConnectionService.getInstance().keepAliveSender.sendGameInvitation(user, getString(R.string.invited_to_game, ChatManager.getInstance().myNickname, getString(R.string.canasta)), 3, ChatManager.getInstance().canastaGame.currentTable.tableId);
	}

	/**
	 * Same pattern, using updatedAt and the code 1; it passes the current round type where the
	 * other games pass a table id.
	 */
	public void inviteToSkat(View view) {
		((Button) findViewById(R.id.readcard_skatInvitationButton)).setVisibility(View.GONE);
		user.updatedAt = System.currentTimeMillis();
		ConnectionService.getInstance().keepAliveSender.sendGameInvitation(user, getString(R.string.invited_to_game, ChatManager.getInstance().myNickname, getString(R.string.skat)), 1, ChatManager.getInstance().skatGame.currentRound.roundType);
	}

	/**
	 * Same pattern, using lastLogin, the code 7 and the backgammon table id.
	 */
	public void inviteToBackgammon(View view) {
		((Button) findViewById(R.id.readcard_backgammonInvitationButton)).setVisibility(View.GONE);
		user.lastLogin = System.currentTimeMillis();
		ConnectionService.getInstance().keepAliveSender.sendGameInvitation(user, getString(R.string.invited_to_game, ChatManager.getInstance().myNickname, getString(R.string.backgammon)), 7, ChatManager.getInstance().backgammonGame.currentTable.tableId);
	}
	
	/**
	 * Same pattern, using lastActive, the code 9 and the mau-mau table id.
	 */
	public void inviteToMauMau(View view) {
		((Button) findViewById(R.id.readcard_maumauInvitationButton)).setVisibility(View.GONE);
		user.lastActive = System.currentTimeMillis();
		ConnectionService.getInstance().keepAliveSender.sendGameInvitation(user, getString(R.string.invited_to_game, ChatManager.getInstance().myNickname, getString(R.string.maumau)), 9, ChatManager.getInstance().mauMauGame.currentTable.tableId);
	}
	
	public void deleteDate(View view){
		Log.w(TAG, "Deleting date "+user.name);
		// remove from new user array
		for (int i=0;i<ChatManager.getInstance().newUsers.size(); i++) {
			Profile missing = ChatManager.getInstance().newUsers.get(i); 
			if(missing.name.equalsIgnoreCase(user.name)) {
				ChatManager.getInstance().newUsers.remove(i);
				i--;
			}
		}
		// Listeners are notified after the local list changes, and the server is told afterwards.
		ChatManager.getInstance().eventBus.notifyClear();
		ConnectionService.getInstance().keepAliveSender.deleteDate(user.name);
		// Cleared so that a later onUpdated keeps the delete-date button hidden.
		showDeleteDate = false;
		Button button = (Button) findViewById(R.id.readcard_deleteDateButton);
		button.setVisibility(View.GONE);
	}
}

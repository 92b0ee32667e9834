/*
 * Shows a dating screen that presents one candidate at a time, taken from the head of
 * ChatManager's shared blockedUsers list, and also offers list views of new, requesting and
 * pending users. onCreateView looks up and wires all views once. onResume decodes the chosen kind
 * of dates from the account flags, rebuilds the candidate list when that kind has changed, and
 * redisplays either the current candidate or the next one. Yes and no taps go through
 * handleDecision, which sends answers through ConnectionService and calls showNextCandidate to
 * advance. The kind of dates and the current candidate are static, so they outlive any single
 * fragment instance, and viewState decides which layout refreshViewState shows.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.ArrayList;

/**
 * The host must be a MainDrawerActivity, which opens and closes the drawer. The event bus calls
 * onClear on this fragment once onStart has registered it.
 */
public class DatingFragment extends Fragment implements View.OnClickListener,
		MainDrawerActivity.RefreshableFragment, Dispatcher.ClearListener {

	private final static String TAG = DatingFragment.class.getName();

	/**
	 * This is a zero-based index into selectorTexts, and it is also the argument to
	 * requestPossibleDates. onResume decodes it from account flag bits, and the greeting button
	 * copies it from genderIndex.
	 */
	private static int kindOfDates;
	/**
	 * This is always the profile at index 0 of blockedUsers when showNextCandidate picked it. Its
	 * bitmapCache is cleared whenever it is replaced, dropped, or the fragment stops.
	 */
	private static Profile currentCandidate;

	private MainDrawerActivity drawerActivity;
	private View rootView;

	private LinearLayout greetingLayout;
	private ImageButton dateButton;
	private ImageButton noButton;
	private Button greetingButton;
	private LinearLayout mainLayout;
	private ListView mainListView;
	private TextView noCandidatesText;
	private TextView headerText;
	private RelativeLayout proposeLayout;
	private LinearLayout proposeButtonsLayout;
	private LinearLayout userLayout;
	private TextView usernameText;
	private Gallery gallery;
	private TextView imageCountText;

	/**
	 * Ten image views are created in onCreateView and handed out by DatingGalleryAdapter.getView
	 * by position. loadGalleryImages fills slot i with the candidate's i-th favourite image.
	 */
	private ArrayList<ImageView> galleryImages = new ArrayList<ImageView>(10);
	private Button[] selectButtons = new Button[4];
	private Button[] genderButtons = new Button[3];
	/**
	 * This holds the last pressed gender button (0 to 2). It only becomes kindOfDates when the
	 * greeting button is pressed.
	 */
	private int genderIndex;
	/**
	 * This holds one of the DatingViewState constants, and refreshViewState turns it into view
	 * visibility.
	 */
	private int viewState = DatingViewState.GREETING;
	private boolean needsRefresh;
	private boolean needsReload;
	/**
	 * These are list adapters over ChatManager's newUsers, requestUsers and pendingUsers.
	 * refreshViewState attaches one of them according to viewState, and onClear notifies all
	 * three.
	 */
	private VisitorListAdapter adapterAd;
	private VisitorListAdapter adapterAf;
	private VisitorListAdapter adapterAe;

	private String[] selectorTexts;
	private RelativeLayout sideMenuButton0;
	private RelativeLayout sideMenuCounter0;
	private TextView sideMenuCounterText0;
	private RelativeLayout sideMenuButton1;
	private RelativeLayout sideMenuCounter1;
	private TextView sideMenuCounterText1;

	private ImageView invitingImage;

	private DatingGalleryAdapter galleryAdapter;

	/**
	 * This counts no decisions made by users who are neither hidden nor free: the values go 0 to
	 * 1, 1 to 2, and at 2 the advantages screen is shown and the count resets to 0. So every third
	 * no shows it.
	 */
	private int skipCount;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// A host of any other type fails here, and the exception is rethrown with a message naming
		// the activity.
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.dating, null);

		selectorTexts = getResources().getStringArray(R.array.dating_selector);

		greetingLayout = (LinearLayout) rootView
				.findViewById(R.id.dating_greeting_Layout);
		mainLayout = (LinearLayout) rootView
				.findViewById(R.id.dating_main_Layout);
		headerText = (TextView) rootView.findViewById(R.id.dating_main_header);
		mainListView = (ListView) rootView
				.findViewById(R.id.dating_main_listView);
		proposeLayout = (RelativeLayout) rootView
				.findViewById(R.id.dating_main_propose_layout);
		usernameText = (TextView) rootView
				.findViewById(R.id.dating_main_username);
		onlineStatusImage = (ImageView) rootView
				.findViewById(R.id.dating_main_online_status);
		proposeButtonsLayout = (LinearLayout) rootView
				.findViewById(R.id.dating_main_propose_buttons_layout);
		imageCountText = (TextView) rootView.findViewById(R.id.dating_image_count);
		invitingImage = (ImageView) rootView
				.findViewById(R.id.dating_main_is_inviting_image);
		invitingImage.setVisibility(View.GONE);
		noCandidatesText = (TextView) rootView
				.findViewById(R.id.dating_main_no_candidates);
		userLayout = (LinearLayout) rootView
				.findViewById(R.id.dating_main_userlayout);

		galleryAdapter = new DatingGalleryAdapter(getActivity());
		gallery = (Gallery) rootView.findViewById(R.id.dating_main_gallery);

		// The gallery views are allocated up front, filling their parent and centred, with a
		// transparent background so the backdrop shows through.
		for (int i = 0; i < 10; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundColor(0);
			galleryImages.add(imageView);
		}

		gallery.setAdapter(galleryAdapter);
		gallery.setBackgroundColor(0);

		selectButtons[0] = (Button) rootView.findViewById(R.id.dating_select0);
		selectButtons[0].setOnClickListener(this);
		selectButtons[1] = (Button) rootView.findViewById(R.id.dating_select1);
		selectButtons[1].setOnClickListener(this);

		genderButtons[0] = (Button) rootView
				.findViewById(R.id.dating_gender_select0);
		genderButtons[0].setOnClickListener(this);
		genderButtons[1] = (Button) rootView
				.findViewById(R.id.dating_gender_select1);
		genderButtons[1].setOnClickListener(this);
		genderButtons[2] = (Button) rootView
				.findViewById(R.id.dating_gender_select2);
		genderButtons[2].setOnClickListener(this);

		greetingButton = (Button) rootView
				.findViewById(R.id.dating_greeting_button);
		greetingButton.setOnClickListener(this);

		sideMenuButton0 = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_button0);
		sideMenuButton0.setOnClickListener(this);
		sideMenuCounter0 = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_counter0);
		sideMenuCounterText0 = (TextView) rootView
				.findViewById(R.id.side_menu_counter_text0);
		sideMenuButton1 = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_button1);
		sideMenuButton1.setOnClickListener(this);
		sideMenuCounter1 = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_counter1);
		sideMenuCounterText1 = (TextView) rootView
				.findViewById(R.id.side_menu_counter_text1);

		dateButton = (ImageButton) rootView.findViewById(R.id.dating_date_button);
		dateButton.setOnClickListener(this);
		noButton = (ImageButton) rootView.findViewById(R.id.dating_no_button);
		noButton.setOnClickListener(this);

		// selectTab(0) sets PROPOSE and already runs refreshViewState, so every view it touches
		// must be found before this point. The adapters created below are not needed by the
		// PROPOSE branch.
		selectTab(0);
		selectGender(0);

		adapterAd = new VisitorListAdapter(getActivity(),
				R.layout.userlist_entry,
				ChatManager.getInstance().newUsers, 
				false, false, null);
		adapterAd.deleteMode = true;
		adapterAf = new VisitorListAdapter(getActivity(),
				R.layout.userlist_entry, 
				ChatManager.getInstance().requestUsers, 
				false, false, null);
		adapterAf.selectMode = true;
		adapterAe = new VisitorListAdapter(getActivity(),
				R.layout.userlist_entry, 
				ChatManager.getInstance().pendingUsers, 
				false, false, null);
		// The fragment starts in propose mode, and onResume switches back to GREETING when the
		// flags hold no kind of dates.
		viewState = DatingViewState.PROPOSE;
		return rootView;
	}
	
	@Override
	public void onClick(final View v) {
		if (v == genderButtons[0]) {
			selectGender(0);
		} else if (v == genderButtons[1]) {
			selectGender(1);
		} else if (v == genderButtons[2]) {
			selectGender(2);
		} else if (v == greetingButton) {
			// The greeting button commits the chosen gender as the kind of dates. It passes kind +
			// 1 as group bits (genderIndex 2 gives 3), then drops the old candidate and requests
			// new possible dates.
			kindOfDates = genderIndex;
			ChatManager.getInstance().setGroupBits(kindOfDates + 1);
			clearCurrentCandidate();
			headerText.setText(getString(R.string.dating_header,
					selectorTexts[kindOfDates]));
			greetingLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			viewState = DatingViewState.PROPOSE;
		} else if (v == selectButtons[0]) {
			selectTab(0);
		} else if (v == selectButtons[1]) {
			selectTab(1);
		} else if (v == selectButtons[2]) {
			selectTab(2);
		} else if (v == selectButtons[3]) {
			selectTab(3);
		} else if (v == dateButton) {
			handleDecision(1);
		} else if (v == noButton) {
			handleDecision(0);
		} else if (v == sideMenuButton0 || v == sideMenuButton1) {
			drawerActivity.openDrawer();
		}
	}

	/**
	 * Both tab backgrounds are reset before one is pressed. Index 0 selects PROPOSE and index 1
	 * selects LIST_AD; any other index keeps the current viewState but still refreshes.
	 */
	private void selectTab(final int index) {
		selectButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
		selectButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttonright);
		switch (index) {
		case 0:
			selectButtons[0]
					.setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
			viewState = DatingViewState.PROPOSE;
			break;
		case 1:
			selectButtons[1]
					.setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
			viewState = DatingViewState.LIST_AD;
			break;
		}
		refreshViewState();
	}

	/**
	 * All three buttons are reset to unpressed first, so exactly one looks pressed for kinds 0 to
	 * 2. The index is stored even for other values.
	 */
	private void selectGender(final int kind) {
		genderButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
		genderButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
		genderButtons[2].setBackgroundResource(R.drawable.app_table_row05_buttonright);
		switch (kind) {
		case 0:
			genderButtons[0]
					.setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
			break;
		case 1:
			genderButtons[1]
					.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
			break;
		case 2:
			genderButtons[2]
					.setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
			break;
		}
		genderIndex = kind;
	}

	@Override
	public void onStart() {
		((MainApplication) getActivity().getApplication())
				.sendScreenView("DatingActivity");
		// Registers this fragment as the single clear listener, replacing whatever listener was
		// set before.
		ChatManager.getInstance().eventBus.clearListener = this;
		super.onStart();
	}

	@Override
	public void onStop() {
		// Only the cached bitmaps are freed; the candidate itself is kept, so onResume can reload
		// its images.
		if (currentCandidate != null) {
			currentCandidate.bitmapCache.clear();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		ChatManager.getInstance().currentActivity = this.getActivity();
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(getActivity());
		}
		// bits 4-5 of the account flags hold the chosen kind of dates, 0 means none chosen yet
		int newKindOfDates = ((ChatManager.getInstance().accountFlags & 0x30) >> 4) - 1;
		Log.d(TAG, "onResume: newKindOfDates: " + newKindOfDates + ", kindOfDates: "
				+ kindOfDates + ", possible dates: "
				+ ChatManager.getInstance().blockedUsers.size());
		// Flag value 0x20 gives (0x20 >> 4) - 1 = 1, and with neither bit set the result is -1,
		// which leads to the greeting layout. The largest possible result is 2, so selectorTexts
		// needs at least three entries.
		if (newKindOfDates < 0) {
			viewState = DatingViewState.GREETING;
		} else {
			greetingLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			// When the kind of dates changes, the candidate list is rebuilt from requestUsers, the
			// lists are refreshed, and the old candidate is dropped so a fresh one is picked
			// below.
			if (kindOfDates != newKindOfDates) {
				ChatManager.getInstance().blockedUsers.clear();
				for (Profile user: ChatManager.getInstance().requestUsers) {
					ChatManager.getInstance().blockedUsers.add(user);
				}
				onClear();
				if (currentCandidate != null) {
					currentCandidate.bitmapCache.values();
					currentCandidate.bitmapCache.clear();
				}
				currentCandidate = null;
			}
			// kindOfDates is updated only after the comparison above, because that comparison
			// needs the old value.
			kindOfDates = newKindOfDates;
			headerText.setText(getString(R.string.dating_header,
					selectorTexts[kindOfDates]));
			// With no candidates left, the display is cleared and new possible dates are requested
			// for the current kind.
			if (ChatManager.getInstance().blockedUsers.size() == 0) {
				invitingImage.setVisibility(View.GONE);
				clearCurrentCandidate();
			} else {
				// Without a current candidate, the head of the list is shown. Otherwise the same
				// candidate is redisplayed, and its images are reloaded because onStop cleared its
				// bitmap cache.
				if (currentCandidate == null) {
					showNextCandidate();
				} else {
					noCandidatesText.setVisibility(View.GONE);

					usernameText.setText(currentCandidate.name);
					usernameText
							.setTextColor(currentCandidate.getStateColor());
					onlineStatusImage
							.setImageResource(currentCandidate.hasBalance() ? R.drawable.icon_online
									: R.drawable.icon_offline);
					onlineStatusImage.setVisibility(View.VISIBLE);

					Log.d(TAG, "isInvitingView: user("
							+ currentCandidate.name + ") is "
							+ ChatManager.getInstance().requestUsers.contains(currentCandidate));

					invitingImage
							.setVisibility(ChatManager.getInstance().requestUsers
									.contains(currentCandidate) ? View.VISIBLE
									: View.GONE);
					loadGalleryImages();
				}
			}
		}
		// Applies the visibility for viewState after any change above and resets both flags.
		refreshViewState();
		needsRefresh = false;
		needsReload = false;
		refreshContent();
		final FrameLayout frameView = (FrameLayout) rootView
				.findViewById(R.id.dating_frameLayout);
		frameView.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(
				getResources()));
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		super.onResume();
	}

	/**
	 * The method is static because it only touches the static candidate and kind. It frees the
	 * bitmaps, forgets the candidate, and asks the server for possible dates of the current
	 * kindOfDates.
	 */
	private static void clearCurrentCandidate() {
		if (currentCandidate != null) {
			currentCandidate.bitmapCache.clear();
		}
		currentCandidate = null;
		ConnectionService.getInstance().keepAliveSender.requestPossibleDates(kindOfDates);
	}

	/**
	 * A decision of 1 comes from the date button and 0 from the no button. Hidden or free users
	 * lose the head of the list, which is the current candidate when showNextCandidate picked it,
	 * and then advance at the end. Other users only see the advantages screen.
	 */
	private void handleDecision(final int decision) {
		if (ChatManager.getInstance().blockedUsers.size() > 0
				&& (ChatManager.getInstance().isHidden() || ChatManager
						.getInstance().isFreeUser())) {
			ChatManager.getInstance().blockedUsers.remove(0);
		}

		// For hidden users, a candidate who sent a request gets a direct accept or reject answer,
		// and any other candidate gets a possible-date status with the decision value.
		if (ChatManager.getInstance().isHidden()) {
			if (currentCandidate != null) {
				if (ChatManager.getInstance().requestUsers
						.contains(currentCandidate)) {
					ChatManager.getInstance().blockedUsers.remove(currentCandidate);
					if (decision == 1) {
						acceptDate();
					} else {
						rejectDate();
					}
				} else {
					ConnectionService.getInstance().keepAliveSender
							.sendPossibleDateStatus(currentCandidate.name,
									decision);
				}
			}
		} else {
			if (decision == 1) {
				ChatManager.getInstance().showAdvantages(
						R.string.Advantage_Dating, getActivity());
			} else {
				// With skipCount at 0 or 1 it is only increased; at 2 the advantages screen is
				// shown and the count resets.
				if (skipCount > 1) {
					ChatManager.getInstance().showAdvantages(
									R.string.Advantage_Dating,
									getActivity());
					skipCount = 0;
				} else {
					skipCount++;
				}
			}
		}
		// Users who are neither hidden nor free keep the same candidate on screen.
		if (ChatManager.getInstance().isHidden()
				|| ChatManager.getInstance().isFreeUser()) {
			showNextCandidate();
		}
	}

	@Override
	public void onClear() {
		adapterAd.notifyDataSetChanged();
		adapterAf.notifyDataSetChanged();
		adapterAe.notifyDataSetChanged();
		Log.d(TAG, "datingListChanged: size: "
				+ ChatManager.getInstance().blockedUsers.size());
		if (currentCandidate == null
				&& ChatManager.getInstance().blockedUsers.size() > 0) {
			showNextCandidate();
		}
		Log.d(TAG, "datingListChanged2: size: "
				+ ChatManager.getInstance().blockedUsers.size());
		noCandidatesText
				.setVisibility(ChatManager.getInstance().blockedUsers.size() == 0 ? View.VISIBLE
						: View.GONE);
		userLayout
				.setVisibility(ChatManager.getInstance().blockedUsers.size() == 0 ? View.GONE
						: View.VISIBLE);
		imageCountText
				.setVisibility(ChatManager.getInstance().blockedUsers.size() == 0 ? View.GONE
						: View.VISIBLE);
	}

	/**
	 * Shows the head of blockedUsers without removing it; removal happens in handleDecision. An
	 * empty list blanks all ten gallery slots and triggers a new request for possible dates.
	 */
	private void showNextCandidate() {
		proposeButtonsLayout
				.setVisibility(ChatManager.getInstance().blockedUsers.size() > 0 ? View.VISIBLE
						: View.GONE);

		if (currentCandidate != null) {
			currentCandidate.bitmapCache.values();
			currentCandidate.bitmapCache.clear();
		}

		if (ChatManager.getInstance().blockedUsers.size() > 0) {
			noCandidatesText.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			imageCountText.setVisibility(View.VISIBLE);

			currentCandidate = ChatManager.getInstance().blockedUsers.get(0);
			usernameText.setText(currentCandidate.name);
			usernameText.setTextColor(currentCandidate.getStateColor());
			onlineStatusImage
					.setImageResource(currentCandidate.hasBalance() ? R.drawable.icon_online
							: R.drawable.icon_offline);
			onlineStatusImage.setVisibility(View.VISIBLE);
			// The count string has one dot per image, so three favourite ids give "...".
			int imageCount = loadGalleryImages();
			// one dot per gallery image
			String countString = "";
			for (int i=0; i<imageCount; i++) {
				countString += ".";
			}
			imageCountText.setText(countString);

			Log.d(TAG, "isInvitingView: user(" + currentCandidate.name
					+ ") is "
					+ ChatManager.getInstance().requestUsers.contains(currentCandidate));

			invitingImage
					.setVisibility(ChatManager.getInstance().requestUsers
							.contains(currentCandidate) ? View.VISIBLE
							: View.GONE);
		} else {
			usernameText.setText("");
			onlineStatusImage.setVisibility(View.GONE);
			for (int i = 0; i < 10; i++) {
				galleryImages.get(i).setImageBitmap(null);
			}
			gallery.setSelection(0);
			galleryAdapter.notifyDataSetChanged();
			invitingImage.setVisibility(View.GONE);
			clearCurrentCandidate();
		}
	}

	/**
	 * GREETING hides the main layout. PROPOSE shows the candidate view with buttons only when
	 * candidates exist, and the LIST states show the list with the matching adapter.
	 */
	private void refreshViewState() {
		if (viewState == DatingViewState.GREETING) {
			greetingLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		} else {
			greetingLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			if (viewState == DatingViewState.PROPOSE) {
				proposeLayout.setVisibility(View.VISIBLE);
				mainListView.setVisibility(View.GONE);
				proposeButtonsLayout
						.setVisibility(ChatManager.getInstance().blockedUsers.size() > 0 ? View.VISIBLE
								: View.GONE);
			} else {
				proposeLayout.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
				if (viewState == DatingViewState.LIST_AD) {
					mainListView.setAdapter(adapterAd);
				} else if (viewState == DatingViewState.LIST_AF) {
					mainListView.setAdapter(adapterAf);
				} else if (viewState == DatingViewState.LIST_AE) {
					mainListView.setAdapter(adapterAe);
				}
			}
		}
	}
	
	/**
	 * This requires a non-null currentCandidate. Each favourite id fills the next gallery slot
	 * from bitmapCache if possible, otherwise from the network by candidate name and id, with a
	 * random number making each request distinct. It returns the number of ids, or 0 when there
	 * are none.
	 */
	private int loadGalleryImages() {
		int imageCount = 0;
		ArrayList<Integer> ids = currentCandidate.favouriteIds;
		if (ids != null) {
			int i = 0;

			for (int id : ids) {
				ImageView imageView = galleryImages.get(i);

				Bitmap cachedImage = currentCandidate.bitmapCache.get(id);
				if (cachedImage != null) {
					imageView.setImageBitmap(cachedImage);
				} else {
					final String url = "http://gallery.example/upload/skins/get_image.php?"
							+ "gallery=eden"
							+ "&android=1"
							+ "&user_name="
							+ ChatManager.getInstance().urlEncode(
									currentCandidate.name) + "&big=1" + "&num="
									+ id + "&random="
									+ Math.abs(ChatManager.getInstance().random.nextInt());

					// The loader receives the candidate, the image id and the target view for this
					// slot.
					final ImageLoader imageLoader = new ImageLoader(
							currentCandidate, id, imageView, getActivity());
					imageLoader.load(url);
				}
				i++;
			}
			imageCount = i;
			gallery.setSelection(0);
			galleryAdapter.notifyDataSetChanged();
		}
		return imageCount;
	}

	/**
	 * The count follows the current candidate's favourite ids, so it reads 0 with no candidate.
	 * Views come from the preallocated list, convertView is not used, and position serves as both
	 * the item and the id.
	 */
	public final class DatingGalleryAdapter extends BaseAdapter {
		private Context context;

		public DatingGalleryAdapter(final Context context) {
			this.context = context;
		}

		public final int getCount() {
			return currentCandidate == null
					|| currentCandidate.favouriteIds == null ? 0
					: currentCandidate.favouriteIds.size();
		}

		public final Object getItem(final int position) {
			return position;
		}

		public final long getItemId(final int position) {
			return position;
		}

		public final View getView(final int position, final View convertView,
				final ViewGroup parent) {
			return galleryImages.get(position);
		}
	}

	@Override
	public final void refreshContent() {
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter0,
				sideMenuCounterText0);
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter1,
				sideMenuCounterText1);
	}

	/**
	 * Removes the candidate from the pending requests and sends a positive date answer for its
	 * name.
	 */
	private void acceptDate() {
		ChatManager.getInstance().requestUsers.remove(currentCandidate);
		ConnectionService.getInstance().keepAliveSender
				.sendDateAnswer(currentCandidate.name, true);
	}

	/**
	 * Removes the candidate from the pending requests and sends a negative date answer for its
	 * name.
	 */
	private void rejectDate() {
		ChatManager.getInstance().requestUsers.remove(currentCandidate);
		ConnectionService.getInstance().keepAliveSender
				.sendDateAnswer(currentCandidate.name, false);
	}

	/**
	 * These are int constants for viewState, compared with == in refreshViewState. The constructor
	 * is not meant to be called.
	 */
	private static final class DatingViewState {
		public static final int GREETING = 1;
		public static final int PROPOSE = 2;
		public static final int LIST_AD = 3;
		public static final int LIST_AF = 4;
		public static final int LIST_AE = 5;

		private static final int[] modeValues = new int[] { GREETING, PROPOSE,
				LIST_AD, LIST_AF, LIST_AE };

		protected DatingViewState() {
			// Hide constructor
		}
	}

	/**
	 * This field is assigned in onCreateView and shows whether the candidate has a balance.
	 */
	private ImageView onlineStatusImage;

}

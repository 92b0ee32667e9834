/*
 * Shows the signed-in user's own profile card as a list of tappable rows and lets each field be
 * edited. onCreateView inflates the layout, loads the option arrays and wires every row to
 * onClick. onClick either opens a numeric dialog for age, height or weight, or starts another
 * screen; list pickers get their array id through the ChatManager singleton. onResume looks up the
 * user's Profile by ChatManager.myNickname, shows a progress dialog and registers this fragment as
 * that profile's listener. onLoaded and onUpdated close the dialog, and onUpdated also copies each
 * stored value into its row label, reading rootView and the option arrays that onCreateView sets
 * up.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.modifycard.EnterCardActivity;
import de.jaltavik.mobile.android.base.modifycard.EnterLocationActivity;
import de.jaltavik.mobile.android.base.modifycard.ManageImagesActivity;
import de.jaltavik.mobile.android.base.modifycard.SelectMultiValuesInListActivity;
import de.jaltavik.mobile.android.base.modifycard.SelectSingleValueInListActivity;

/**
 * Acts as its own click handler for every row, as a RefreshableFragment of the drawer activity,
 * and as a listener on the user's Profile, so profile callbacks and taps all arrive here.
 */
public class ModifyCardFragment extends Fragment implements OnClickListener,
		MainDrawerActivity.RefreshableFragment,Profile.ProfileListener {

	private static final String TAG = ModifyCardFragment.class.getName();

	private RelativeLayout sideMenuButton;

	/**
	 * Counter badge in the header bar; it and its text view are passed to
	 * ChatManager.updateMessageBullet by refreshContent.
	 */
	private RelativeLayout sideMenuCounter;

	private TextView sideMenuCounterText;

	private View rootView;

	/**
	 * The user's own profile, looked up by nickname in onResume; the save dialogs look it up again
	 * if it is still null, and edits are written into this object before it is saved.
	 */
	Profile userCard;

	/**
	 * Spinner shown while the profile loads; null when none is showing or when ProgressDialog.show
	 * failed, which is why every dismiss is null-checked.
	 */
	private ProgressDialog progressDialog;

	private RelativeLayout imagesLayout;

	private RelativeLayout locationLayout;

	private RelativeLayout ageLayout;

	private RelativeLayout genderLayout;

	private RelativeLayout familyStatusLayout;

	private RelativeLayout heightLayout;

	private RelativeLayout weightLayout;

	private RelativeLayout eyeColorLayout;

	private RelativeLayout hairColorLayout;

	private RelativeLayout aboutMeLayout;

	private RelativeLayout searchLayout;

	private RelativeLayout searchForLayout;

	private RelativeLayout hobbiesLayout;

	private ImageButton vkButton;

	/**
	 * Host activity captured in onAttach; used to open the drawer from the menu button and close
	 * it on attach and resume.
	 */
	private MainDrawerActivity rootActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainDrawerActivity; the cast fails early here rather than on the
		// first drawer call.
		try {
			rootActivity = (MainDrawerActivity) activity;
			rootActivity.closeDrawer();
		} catch (ClassCastException e) {
			// Rethrown with the host's description so the failing host is named in the message.
			throw new ClassCastException(activity.toString()
					+ " must be a MainDrawerActivity");
		}
	}

	/**
	 * These seven arrays turn stored indexes into display text in onUpdated; they are filled in
	 * onCreateView, so onUpdated must not run before the view exists.
	 */
	private String[] ageOptions;

	private String[] genderOptions;

	private String[] familyOptions;

	private String[] eyeOptions;

	private String[] hairOptions;

	private String[] searchOptions;

	private String[] searchForOptions;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup parent,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params come from the inflated layout itself.
		rootView = inflator.inflate(R.layout.modify_card, null);

		ageOptions = getResources().getStringArray(R.array.ageList_selector);
		genderOptions = getResources().getStringArray(R.array.genderList_selector);
		familyOptions = getResources().getStringArray(R.array.familyList_selector);
		eyeOptions = getResources().getStringArray(R.array.eyeList_selector);
		hairOptions = getResources().getStringArray(R.array.hairList_selector);
		searchOptions = getResources().getStringArray(R.array.searchList_selector);
		searchForOptions = getResources().getStringArray(R.array.searchForList_selector);

		// Each row is kept in a field so onClick can tell them apart by identity with the clicked
		// view.
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);

		imagesLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_imagesLayout);
		imagesLayout.setOnClickListener(this);
		locationLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_locationLayout);
		locationLayout.setOnClickListener(this);
		ageLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_ageLayout);
		ageLayout.setOnClickListener(this);
		genderLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_genderLayout);
		genderLayout.setOnClickListener(this);
		familyStatusLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_familystatusLayout);
		familyStatusLayout.setOnClickListener(this);
		heightLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_heightLayout);
		heightLayout.setOnClickListener(this);
		weightLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_weightLayout);
		weightLayout.setOnClickListener(this);
		eyeColorLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_eyecolorLayout);
		eyeColorLayout.setOnClickListener(this);
		hairColorLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_haircolorLayout);
		hairColorLayout.setOnClickListener(this);
		aboutMeLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_aboutmeLayout);
		aboutMeLayout.setOnClickListener(this);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_searchLayout);
		searchLayout.setOnClickListener(this);
		searchForLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_searchforLayout);
		searchForLayout.setOnClickListener(this);
		hobbiesLayout = (RelativeLayout) rootView.findViewById(R.id.modify_card_hobbiesLayout);
		hobbiesLayout.setOnClickListener(this);

		vkButton = (ImageButton) rootView.findViewById(R.id.modify_card_vkbutton);
		vkButton.setOnClickListener(this);

		// Rows from family status through hobbies are shown only when the app_typ string equals
		// "eden", ignoring case; in any other build they are GONE but keep their click listeners.
		final boolean isEden = getString(R.string.app_typ).equalsIgnoreCase("eden");

		((RelativeLayout) rootView.findViewById(R.id.modify_card_familystatusLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout) rootView.findViewById(R.id.modify_card_heightLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout) rootView.findViewById(R.id.modify_card_weightLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout) rootView.findViewById(R.id.modify_card_eyecolorLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout) rootView.findViewById(R.id.modify_card_haircolorLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout) rootView.findViewById(R.id.modify_card_searchLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout) rootView.findViewById(R.id.modify_card_searchforLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout) rootView.findViewById(R.id.modify_card_hobbiesLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Branches compare the clicked view by reference against the stored fields, so a view not
		// kept in a field does nothing.
		if (v == vkButton) {
			// Opens the read-only card viewer on the user's own nickname; the extra with key and
			// value both "disable_write_button" asks it to hide writing.
			final Intent intent = new Intent(getActivity(),
					ReadCardActivity.class);
			intent.putExtra("username",
					ChatManager.getInstance().myNickname);
			intent.putExtra("disable_write_button",
					"disable_write_button");
			// Refreshes ChatManager.myUser from getMyUser() just before the viewer starts, so the
			// viewer starts with a freshly fetched user object.
			ChatManager.getInstance().myUser = ChatManager.getInstance().getMyUser();
			startActivity(intent);
		} else if (v == imagesLayout) {
			startActivity(new Intent(getActivity(), ManageImagesActivity.class));
		} else if (v == locationLayout) {
			startActivity(new Intent(getActivity(), EnterLocationActivity.class));
		} else if (v == ageLayout) {
			// Age dialog: a numeric field limited to two characters, so at most 99 can be typed;
			// only 16 to 99 is accepted.
			final LayoutInflater inflaterService = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View dialogContentView = inflaterService.inflate(
					R.layout.enter_text_dialog, null);
			TextView headerView = (TextView) dialogContentView.findViewById(R.id.headerView);
			headerView.setText(R.string.age);
			final EditText editView = (EditText) dialogContentView.findViewById(R.id.editView);
			editView.setInputType(InputType.TYPE_CLASS_NUMBER);
			editView.setMaxLines(1);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(2);
			editView.setFilters(FilterArray);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(dialogContentView);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()   {
				public final void onClick(DialogInterface dialog, int which) {
					int selectedOption = 0;
					try {
						// A blank or unparsable entry throws, leaves selectedOption at 0 and falls
						// through to the range check below, which rejects it.
						selectedOption = Integer.parseInt(editView.getText().toString().trim());
					} catch (Exception e) {
						Toast.makeText(getActivity(), getString((R.string.error_value_between), "16", "99"),
								Toast.LENGTH_SHORT).show();
					}
					// Example: "25" stores 25 in maxAge, saves the card and relabels the rows;
					// "15" is rejected with the 16 to 99 message.
					if (selectedOption >= 16 && selectedOption <= 99) {
						if (userCard == null)
							userCard = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
						if (userCard != null) {
							// The age is stored in maxAge, which onUpdated reads back for the age
							// row.
							userCard.maxAge = selectedOption;
							ChatManager.getInstance().saveVisitingCard(userCard);
							// Called directly so the labels change at once, without waiting for a
							// listener callback; it also dismisses any open progress dialog.
							onUpdated(userCard);
						}
					} else {
						Toast.makeText(getActivity(), getString((R.string.error_value_between), "16", "99"),
								Toast.LENGTH_SHORT).show();
					}
					// Dismissal is guarded so an exception from dismiss cannot escape the click
					// handler.
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()   {
				public final void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			// Returns straight after showing the dialog; the save work happens later in the button
			// callbacks.
			return;
		} else if (v == genderLayout) {
			// List pickers get no intent extras; the only value handed over is listArrayResId on
			// the ChatManager singleton, assigned before startActivity.
			final Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
			ChatManager.getInstance().listArrayResId = R.array.genderList_selector;
			startActivity(intent);
		} else if (v == familyStatusLayout) {
			final Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
			ChatManager.getInstance().listArrayResId = R.array.familyList_selector;
			startActivity(intent);
		} else if (v == heightLayout) {
			// Height dialog: three digits at most, accepted range 100 to 210, stored in
			// hoversIndex.
			final LayoutInflater inflaterService = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View dialogContentView = inflaterService.inflate(
					R.layout.enter_text_dialog, null);
			TextView headerView = (TextView) dialogContentView.findViewById(R.id.headerView);
			headerView.setText(R.string.height);
			final EditText editView = (EditText) dialogContentView.findViewById(R.id.editView);
			editView.setInputType(InputType.TYPE_CLASS_NUMBER);
			editView.setMaxLines(1);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(3);
			editView.setFilters(FilterArray);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setView(dialogContentView);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()   {
				public final void onClick(DialogInterface dialog, int which) {
					int selectedOption = 0;
					try {
						selectedOption = Integer.parseInt(editView.getText().toString().trim());
					} catch (Exception e) {
						Toast.makeText(getActivity(), getString((R.string.error_value_between), "100", "210"),
								Toast.LENGTH_SHORT).show();
					}
					// Example: "180" is accepted and saved; "95" or "250" show the 100 to 210
					// message and nothing is stored.
					if (selectedOption >= 100 && selectedOption <= 210) {
						if (userCard == null)
							userCard = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
						if (userCard != null) {
							userCard.hoversIndex = selectedOption;
							ChatManager.getInstance().saveVisitingCard(userCard);
							onUpdated(userCard);
						}
					} else {
						Toast.makeText(getActivity(), getString((R.string.error_value_between), "100", "210"),
								Toast.LENGTH_SHORT).show();
					}
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()   {
				public final void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return;
		} else if (v == weightLayout) {
			// Weight dialog: three digits at most, accepted range 35 to 150, stored in lastIndex.
			final LayoutInflater inflaterService = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View dialogContentView = inflaterService.inflate(
					R.layout.enter_text_dialog, null);
			TextView headerView = (TextView) dialogContentView.findViewById(R.id.headerView);
			headerView.setText(R.string.weight);
			final EditText editView = (EditText) dialogContentView.findViewById(R.id.editView);
			editView.setInputType(InputType.TYPE_CLASS_NUMBER);
			editView.setMaxLines(1);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(3);
			editView.setFilters(FilterArray);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setView(dialogContentView);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()   {
				public final void onClick(DialogInterface dialog, int which) {
					int selectedOption = 0;
					try {
						selectedOption = Integer.parseInt(editView.getText().toString().trim());
					} catch (Exception e) {
						Toast.makeText(getActivity(), getString((R.string.error_value_between), "35", "150"),
								Toast.LENGTH_SHORT).show();
					}
					// Example: "70" is saved into lastIndex; "30" is rejected, and so is an empty
					// entry, which parses to the default 0.
					if (selectedOption >= 35 && selectedOption <= 150) {
						if (userCard == null)
							userCard = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
						if (userCard != null) {
							userCard.lastIndex = selectedOption;
							ChatManager.getInstance().saveVisitingCard(userCard);
							onUpdated(userCard);
						}
					} else {
						Toast.makeText(getActivity(), getString((R.string.error_value_between), "35", "150"),
								Toast.LENGTH_SHORT).show();
					}
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()   {
				public final void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return;
		} else if (v == eyeColorLayout) {
			final Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
			ChatManager.getInstance().listArrayResId = R.array.eyeList_selector;
			startActivity(intent);
		} else if (v == hairColorLayout) {
			final Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
			ChatManager.getInstance().listArrayResId = R.array.hairList_selector;
			startActivity(intent);
		} else if (v == aboutMeLayout) {
			startActivity(new Intent(getActivity(), EnterCardActivity.class));
		} else if (v == searchLayout) {
			final Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
			ChatManager.getInstance().listArrayResId = R.array.searchList_selector;
			startActivity(intent);
		} else if (v == searchForLayout) {
			final Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
			ChatManager.getInstance().listArrayResId = R.array.searchForList_selector;
			startActivity(intent);
		} else if (v == hobbiesLayout) {
			// Hobbies use the multi-select picker, unlike the single-value rows above; the result
			// is read back as the anchorIndex bit mask.
			final Intent intent = new Intent(getActivity(), SelectMultiValuesInListActivity.class);
			ChatManager.getInstance().listArrayResId = R.array.hobbyList_selector;
			startActivity(intent);
		} else if (v == sideMenuButton) {
			rootActivity.openDrawer();
		}
	}

	/**
	 * Profile callback after loading; it only closes the spinner and leaves the row labels
	 * unchanged.
	 */
	@Override
	public final void onLoaded(final Profile userCard) {
		if (progressDialog != null) {
			try {
				// Swallows exceptions from dismiss, so a dialog that can no longer be dismissed
				// does not crash the callback.
				progressDialog.dismiss();
			} catch (Exception e) {}
		}

	}

	@Override
	public final void onUpdated(final Profile userCard) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}

		// Each label is null-checked, so a layout without that row is skipped instead of failing.
		TextView imagesValue = (TextView) rootView.findViewById(R.id.modify_card_imagesValue);
		if (imagesValue != null) {
			// Example: no favouriteIds or an empty list gives an empty label; 1 gives "1 " plus
			// the singular image string; 3 gives "3 " plus the plural images string.
			int imageCount = userCard.favouriteIds == null ? 0 : userCard.favouriteIds.size();
			imagesValue.setText(imageCount > 0 ? (""	+ imageCount
					+ " "
					+ ChatManager
							.getInstance()
							.getContext()
							.getString(imageCount > 1 ? R.string.images
									: R.string.image)) : "");
		}
		TextView locationValue = (TextView) rootView.findViewById(R.id.modify_card_locationValue);
		if (locationValue != null) {
			locationValue.setText(userCard.getDisplayName());
		}
		TextView ageValue = (TextView) rootView.findViewById(R.id.modify_card_ageValue);
		if (ageValue != null) {
			// Values above 15 are shown as the number itself; smaller values are treated as an
			// index into ageOptions. For example, 30 shows "30", while 2 shows ageOptions[2], and
			// a negative value shows nothing.
			if (userCard.maxAge > 15)
				ageValue.setText("" + userCard.maxAge);
			else if (userCard.maxAge >= 0 && userCard.maxAge < ageOptions.length)
				ageValue .setText(ageOptions[userCard.maxAge]);
			else ageValue.setText("");
		}
		TextView genderValue = (TextView) rootView.findViewById(R.id.modify_card_genderValue);
		if (genderValue != null) {
			// Gender is stored as an index in minAge; any index outside genderOptions leaves the
			// label empty rather than throwing.
			if (userCard.minAge >= 0 && userCard.minAge < genderOptions.length)
				genderValue.setText(genderOptions[userCard.minAge]);
			else genderValue.setText("");
		}
		TextView familyStatusValue = (TextView) rootView.findViewById(R.id.modify_card_familystatusValue);
		if (familyStatusValue != null) {
			if (userCard.selectedIndex >= 0 && userCard.selectedIndex < familyOptions.length)
				familyStatusValue.setText(familyOptions[userCard.selectedIndex]);
			else familyStatusValue.setText("");
		}
		TextView heightValue = (TextView) rootView.findViewById(R.id.modify_card_heightValue);
		if (heightValue != null) {
			// Height and weight are plain numbers; zero or negative means unset and shows an empty
			// label.
			if (userCard.hoversIndex > 0) heightValue.setText("" + userCard.hoversIndex);
			else heightValue.setText("");
		}
		TextView weightValue = (TextView) rootView.findViewById(R.id.modify_card_weightValue);
		if (weightValue != null) {
			if (userCard.lastIndex > 0) weightValue.setText("" + userCard.lastIndex);
			else weightValue.setText("");
		}
		TextView eyeColorValue = (TextView) rootView.findViewById(R.id.modify_card_eyecolorValue);
		if (eyeColorValue != null) {
			// Eye colour index is friendCount, hair colour index is focusIndex; both are
			// bounds-checked against their arrays the same way as gender.
			if (userCard.friendCount >= 0 && userCard.friendCount < eyeOptions.length)
				eyeColorValue.setText(eyeOptions[userCard.friendCount]);
			else eyeColorValue.setText("");
		}
		TextView hairColorValue = (TextView) rootView.findViewById(R.id.modify_card_haircolorValue);
		if (hairColorValue != null) {
			if (userCard.focusIndex >= 0 && userCard.focusIndex < hairOptions.length)
				hairColorValue.setText(hairOptions[userCard.focusIndex]);
			else hairColorValue.setText("");
		}
		TextView aboptMeValue = (TextView) rootView.findViewById(R.id.modify_card_aboutmeValue);
		if (aboptMeValue != null) {
			// getBio() is dereferenced without a null check, so this relies on it returning a
			// non-null string.
			if (userCard.getBio().length() > 0) aboptMeValue.setText(userCard.getBio());
			else aboptMeValue.setText("");
		}
		TextView searchValue = (TextView) rootView.findViewById(R.id.modify_card_searchValue);
		if (searchValue != null) {
			// Search and search-for use dragIndex and dropIndex as indexes into their option
			// arrays, with the same bounds check.
			if (userCard.dragIndex >= 0 && userCard.dragIndex < searchOptions.length)
				searchValue.setText(searchOptions[userCard.dragIndex]);
			else searchValue.setText("");
		}
		TextView searchForValue = (TextView) rootView.findViewById(R.id.modify_card_searchforValue);
		if (searchForValue != null) {
			if (userCard.dropIndex >= 0 && userCard.dropIndex < searchForOptions.length)
				searchForValue.setText(searchForOptions[userCard.dropIndex]);
			else searchForValue.setText("");
		}
		TextView hobbiesValue = (TextView) rootView.findViewById(R.id.modify_card_hobbiesValue);
		if (hobbiesValue != null) {
			int hobbiesCount = 0;
			// hobbies are stored as a bit mask
			for (int i = 0; i < 30; i++) {
				// Counts set bits 0 to 29 only. Example: anchorIndex 5 (binary 101) has bits 0 and
				// 2 set, so the label reads "2 " plus the hobbies string.
				if ((userCard.anchorIndex & (1 << i)) > 0) hobbiesCount++;
			}
			hobbiesValue.setText(hobbiesCount + " " + ChatManager.getInstance().getContext().getString(R.string.hobbies));
		}
	}

	@Override
	public void onResume() {
		// Records the host activity as ChatManager's current activity before any of the navigation
		// below.
		ChatManager.getInstance().currentActivity = getActivity();
		// A forced logon wins over the payment screen; the profile is loaded only when neither
		// applies.
		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else if (ChatManager.getInstance().isSpecialHidden())
			ChatManager.getInstance().showPaymentActivity(getActivity());
		else {

			// Closes any spinner left from an earlier resume before a new one may be shown.
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {}
			}

			// Re-fetched on every resume so edits made in the child screens are picked up.
			userCard = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
			if (userCard != null) {
				try {
					// Indeterminate spinner with an empty title; a failure to show it just leaves
					// progressDialog null.
					progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
				} catch (Exception e) {
					progressDialog = null;
				}

				String userimageDataString = userCard.favouriteIds!=null?""+userCard.favouriteIds.size():" no images";

				// Registers for Profile callbacks; onLoaded or onUpdated will dismiss the spinner
				// shown above.
				userCard.addListener(this);

			}
		}

		// Runs on every resume, including the logon and payment branches, so the backdrop and
		// counter are always refreshed.
		LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		topLayout.setBackgroundDrawable(ChatManager.getInstance()
				.getBackdrop(getResources()));

		refreshContent();

		// Closes the drawer in case it was left open when another screen was launched.
		if(rootActivity != null)
			rootActivity.closeDrawer();

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		// Reports the screen view under the name "ModifyCardActivity"; this needs the host's
		// Application to be a MainApplication.
		MainApplication application = (MainApplication) getActivity().getApplication();
		application.sendScreenView("ModifyCardActivity");

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public final void refreshContent() {
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText);
	}
}

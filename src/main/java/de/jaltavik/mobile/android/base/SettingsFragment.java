/*
 * Settings screen inside MainDrawerActivity that shows and edits the user's options held by the
 * ChatManager singleton. onResume loads the current values into check boxes and buttons, decoding
 * several of them from bits of accountFlags. It also shows or hides option rows depending on
 * hidden status, card-game mode, country code and the app_typ string. onClick writes each change
 * back, through ChatManager setters, saveGeneralSettings or the connection's keepAliveSender, and
 * two buttons open pick lists. onAttach requires a MainDrawerActivity host.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.application.Slot;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SettingsFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.RefreshableFragment
{
	private CheckBox playingCheckBox;
	private CheckBox chatCheckBox;
	private CheckBox vipCheckBox;
	private CheckBox anonymCheckBox;
	private CheckBox datingCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox soundInGamesCheckBox;
	private CheckBox showLocationCheckBox;
	private Button distanceButton;
	private Button datingButton;
	private RelativeLayout showLocationLayout;
	/**
	 * Profile read in onResume; the setting views are filled only when it is non-null.
	 */
	private Profile user;

	private RelativeLayout sideMenuButton;
	private TextView sideMenuCounterText;
	private RelativeLayout sideMenuCounter;

	private MainDrawerActivity mainDrawer;
	private static final String logTag = SettingsFragment.class.getName();
	private View rootView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mainDrawer = (MainDrawerActivity) activity;
			mainDrawer.closeDrawer();
		} catch (ClassCastException e) {
			// Attaching to any other activity type fails here, with a message naming the host.
			throw new ClassCastException(activity.toString()
					+ " must be a MainDrawerActivity");
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.settings, null);
		rootView=view;
		playingCheckBox = (CheckBox) rootView.findViewById(R.id.settings_playing_checkBox);
		playingCheckBox.setOnClickListener(this);
		chatCheckBox = (CheckBox) rootView.findViewById(R.id.settings_chat_checkBox);
		chatCheckBox.setOnClickListener(this);
		soundInGamesCheckBox = (CheckBox) rootView.findViewById(R.id.settings_sound_in_games_checkBox);
		soundInGamesCheckBox.setOnClickListener(this);
		showLocationCheckBox = (CheckBox) rootView.findViewById(R.id.settings_show_location_checkBox);
		showLocationCheckBox.setOnClickListener(this);

		distanceButton = (Button) rootView.findViewById(R.id.settings_distance);		
		distanceButton.setOnClickListener(this);
		vipCheckBox = (CheckBox) rootView.findViewById(R.id.settings_vip_checkBox);
		vipCheckBox.setOnClickListener(this);
		anonymCheckBox = (CheckBox) rootView.findViewById(R.id.settings_anonym_checkBox);
		anonymCheckBox.setOnClickListener(this);
		soundCheckBox = (CheckBox) rootView.findViewById(R.id.settings_sound_checkBox);
		soundCheckBox.setOnClickListener(this);
		datingCheckBox = (CheckBox) rootView.findViewById(R.id.settings_dating_checkBox);
		datingCheckBox.setOnClickListener(this);
		datingButton = (Button) rootView.findViewById(R.id.settings_dating);
		datingButton.setOnClickListener(this);

		sideMenuButton =(RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);

		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);

		showLocationLayout = (RelativeLayout) rootView.findViewById(R.id.settings_showLocationLayout);

		return rootView;
	}

	@Override
	public void onClick(View v) 
	{
		if (v == playingCheckBox)
		{
			// The playing box sets the same mark-guest-as-VIP flag as vipCheckBox and also saves
			// the visiting card of the user found by the own nickname.
			ChatManager.getInstance().setMarkGuestAsVip(playingCheckBox.isChecked());
			ChatManager.getInstance().saveVisitingCard(ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname));
		} 
		else
			if (v == chatCheckBox)
			{
				ChatManager chatLogs = ChatManager.getInstance();
				chatLogs.partyLogsEnabled = chatCheckBox.isChecked();
				chatLogs.saveGeneralSettings();
				// When party logs are switched off, filter entries with status 100 are removed.
				// The i-- after a removal rechecks the index the next element shifted into, so
				// with matches at indices 2 and 3 both are removed.
				if (!chatLogs.partyLogsEnabled)
				{
					for (int i = 0; i < chatLogs.partyLog.filters.size(); i++)
					{
						Slot localSlot = (Slot) chatLogs.partyLog.filters.get(i);
						if (localSlot.status == 100) 
						{
							Log.v(SettingsFragment.logTag, "removed message with text (" + localSlot.caption + ")");
							chatLogs.partyLog.filters.remove(i);
							i--;
						}
					}
				}
			}
			else
				if (v == this.soundInGamesCheckBox)
				{
					ChatManager.getInstance().soundInGames = soundInGamesCheckBox.isChecked();
					ChatManager.getInstance().saveGeneralSettings();
				}
				else
					if (v == this.showLocationCheckBox)
					{
						ChatManager.getInstance().setCountryMatch(showLocationCheckBox.isChecked());
					}
					else
						if (v == this.soundCheckBox)
							ChatManager.getInstance().setSoundEnabled(soundCheckBox.isChecked());
						else if (v == this.vipCheckBox)
							ChatManager.getInstance().setMarkGuestAsVip(vipCheckBox.isChecked());
						else if (v == this.anonymCheckBox)
							ConnectionService.getInstance().keepAliveSender.sendBooleanSetting(anonymCheckBox.isChecked());
						else if (v == datingCheckBox)
						{
							// Dating toggles bit 3 (value 8) of accountFlags. The OR sets it, and
							// the AND with 0xFFFFFFF7 clears only that bit, so 0x2D becomes 0x25.
							// The whole flag word is then sent through keepAliveSender.
							ChatManager localChatLogs3 = ChatManager.getInstance();
							if (datingCheckBox.isChecked())
								localChatLogs3.accountFlags = (localChatLogs3.accountFlags | 8);
							else
								localChatLogs3.accountFlags = (localChatLogs3.accountFlags & 0xFFFFFFF7); 
							ConnectionService.getInstance().keepAliveSender.sendValueSetting(localChatLogs3.accountFlags);
						}
						else if (v == datingButton)
						{
							// The chosen index maps to group value item+1, so the first entry
							// sends 1 and 0 stays free for no group, matching the decoding in
							// onResume.
							String[] datingalternatives = this.getResources().getStringArray(R.array.dating_selector_multi);
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setItems(datingalternatives, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int item) 
								{
									String[] datingalternatives = getResources().getStringArray(R.array.dating_selector_multi);
									/** caption for the groupbits button, this defines the groups*/
									datingButton.setText(getString(R.string.dating_with, datingalternatives[item]));
									ChatManager.getInstance().setGroupBits(item+1);
								}
							});

							builder.create().show();    						
						}
						else if (v == distanceButton)
						{
							// Distance choices are fixed strings parsed on selection: picking
							// "150" sets distanceLimit to 150, recomputes distances and relabels
							// the button.
							final CharSequence[] items = { "25", "50", "100","150","200","500","1000","5000"};
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setItems(items, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int item) 
								{
									ChatManager.getInstance().distanceLimit = Integer.parseInt(items[item].toString());
									Log.v(SettingsFragment.logTag,"new distance set to " + ChatManager.getInstance().distanceLimit);
									ChatManager.getInstance().refreshDistances();
									distanceButton.setText(getString(R.string.distance_management, ""+ ChatManager.getInstance().distanceLimit));
								}
							});

							builder.create().show();    						
						}
						else if (v == this.sideMenuButton)
							this.mainDrawer.openDrawer();
	}
	
	public void onResume()
	{
		// note: get the current Activity before doing the logon! Otherwise we might get logged in but the activity is not yet set!!!
		ChatManager.getInstance().currentActivity = getActivity();
		// A forced logon, or a special-hidden account (which is sent to the payment screen), skips
		// loading settings; the counter refresh and drawer close below still run in every case.
		if ((ConnectionService.getInstance().shouldForceLogon()))
		{
			ChatManager.getInstance().openLogon();
		}
		else	
			if (ChatManager.getInstance().isSpecialHidden())
			{
				ChatManager.getInstance().showPaymentActivity(getActivity());
			}
		else
		{
			user = ChatManager.getInstance().getMyUser();
			if (user != null)
			{
				// Background and all setting values are reloaded on every resume, so each return
				// to the screen shows the current ChatManager values.
				LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.settings_mainLayout);
				@SuppressWarnings("deprecation")
				Drawable draw = ChatManager.getInstance().getBackdrop(getResources());
				layout.setBackgroundDrawable(draw);
				distanceButton.setText(getString(R.string.distance_management, ""+ChatManager.getInstance().distanceLimit));

				String[] datingalternatives = this.getResources().getStringArray(R.array.dating_selector_multi);
				// group index is stored in bits 4 and 5 of the account flags, 0 means none
				int groupmenu = (ChatManager.getInstance().accountFlags)&0x30;
				// For example, accountFlags 0x25 gives 0x20 >> 4 = 2, so the label uses
				// datingalternatives[1], the entry that setGroupBits(2) stored; 0 hides the
				// button.
				groupmenu = groupmenu>>4;
				if (groupmenu > 0)
				{
					datingButton.setText(getString(R.string.dating_with, datingalternatives[groupmenu-1]));
					// Visible only for hidden accounts; the app_typ check further down can still
					// hide it.
					datingButton.setVisibility(ChatManager.getInstance().isHidden() ? View.VISIBLE : View.GONE);
				}
				else
					datingButton.setVisibility(View.GONE);
				// Both the playing and VIP boxes reflect bit 0 of accountFlags; sound is bit 2
				// (value 4) and dating is bit 3 (value 8).
				playingCheckBox.setChecked((ChatManager.getInstance().accountFlags & 1) > 0 ? true : false);
				vipCheckBox.setChecked((ChatManager.getInstance().accountFlags & 1) > 0 ? true : false);
				((TextView)rootView.findViewById(R.id.settings_vipHeader)).setText(ChatManager.getInstance().isCardGame()?R.string.enable_playing_status_vip:R.string.enable_vip_status);
				anonymCheckBox.setChecked(ChatManager.getInstance().isTestUser);
				soundCheckBox.setChecked((ChatManager.getInstance().accountFlags & 4) > 0 ? true : false);
				datingCheckBox.setChecked((ChatManager.getInstance().accountFlags & 8) > 0 ? true : false);
				chatCheckBox.setChecked(ChatManager.getInstance().partyLogsEnabled);
				soundInGamesCheckBox.setChecked(ChatManager.getInstance().soundInGames);
				// The location option appears only for a non-empty country code other than DE,
				// compared case-insensitively; a null or empty code hides it.
				if ((ChatManager.getInstance().countryCode != null) && (ChatManager.getInstance().countryCode.length() > 0) && !ChatManager.getInstance().countryCode.equalsIgnoreCase("DE"))
				{
					showLocationLayout.setVisibility(View.VISIBLE);
					showLocationCheckBox.setChecked(ChatManager.getInstance().countryMatchEnabled);
				}
				else
					showLocationLayout.setVisibility(View.GONE);
				Log.v(logTag,"user("+ user.name + " has getLocationMode:" + user.locationMode);

				// The playing row is for non-hidden card-game accounts; the VIP, anonym and dating
				// rows are for hidden accounts.
				rootView.findViewById(R.id.settings_playingLayout).setVisibility( (!ChatManager.getInstance().isHidden() && ChatManager.getInstance().isCardGame()) ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.settings_vipLayout).setVisibility( (ChatManager.getInstance().isHidden()) ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.settings_anonymLayout).setVisibility((ChatManager.getInstance().isHidden()) ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.settings_datingLayout).setVisibility((ChatManager.getInstance().isHidden()) ? View.VISIBLE : View.GONE);
				
				// These run after the hidden checks and can only narrow them. Unless app_typ
				// equals "eden" ignoring case, the dating row and button are hidden whatever was
				// set above, and the chat row shows only for eden.
				rootView.findViewById(R.id.settings_datingLayout).setVisibility( (getString(R.string.app_typ).equalsIgnoreCase("eden")) ? rootView.findViewById(R.id.settings_datingLayout).getVisibility() : View.GONE);
				datingButton.setVisibility(getString(R.string.app_typ).equalsIgnoreCase("eden") ? datingButton.getVisibility() : View.GONE);
				rootView.findViewById(R.id.settings_chatLayout).setVisibility( !(getString(R.string.app_typ).equalsIgnoreCase("eden")) ? View.GONE : View.VISIBLE);
			}
		}
		
		refreshContent();
		
		if (this.mainDrawer != null)
			this.mainDrawer.closeDrawer();

		super.onResume();
	}
	public void onStart() {
		
		MainApplication application = (MainApplication) getActivity().getApplication();
		// Reports a screen view under the name SettingsActivity each time the fragment starts.
		application.sendScreenView("SettingsActivity");
		
		super.onStart();
		
	}
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public final void refreshContent() 
	{
		// Hands the counter views found in onCreateView to ChatManager; they must exist before
		// this runs.
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText);
	}
}

/*
 * Runs the party chat screen. The message log is rendered as an HTML page in a WebView, and a
 * bottom bar offers a text field, a smiley grid, a macro list and up to five name-suggestion
 * buttons. ChatManager's partyLog is the shared source of both messages and party users. onResume
 * registers this fragment as its observer and requests a refresh, and update() rebuilds the page
 * from the newest entries. Sending goes through sendMessage, which sends plain text or expands a
 * macro with fillPlaceholders before handing it to keepAliveSender. onCreateView must run first,
 * because every handler uses the views it looks up.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.ChatResources;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Notifier;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.application.Slot;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

public class PartyFragment extends Fragment implements View.OnClickListener,
		MainDrawerActivity.RefreshableFragment, Notifier.Observer {
	private static final String TAG = PartyFragment.class.getName();

	private View rootView;
	private ScrollView scrollView;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private LinearLayout messageEditLayout;
	private EditText messageEdit;
	private ListView macroList;
	private Button macroButton;
	private ImageButton smileyButton;
	private GridView smileyGrid;
	private ImageView userButton;
	/**
	 * CSS font shorthand values are built once in onCreateView and inserted into every generated
	 * page, so buildChatHtml depends on them having been set.
	 */
	private String fontNormal;
	private String fontTime;
	/**
	 * Holds the time of the last throttled send in milliseconds. It starts at 0, so the first
	 * message always passes the 30-second check in sendMessage.
	 */
	private long lastMessageTime;
	private Random random;
	private ImageListAdapter smileyAdapter;
	private MacroAdapter macroAdapter;
	private WebView chatView;
	/**
	 * Sets the upper bound for composed text. Smiley, macro-name and suggestion insertions are
	 * skipped when the result would reach 500 characters, and suggestions are computed only below
	 * it.
	 */
	private final int MAX_MESSAGE_LENGTH = 500;
	/**
	 * Holds the five suggestion buttons in layout order. onCreateView clears the list first, so a
	 * recreated view never keeps buttons from an older layout.
	 */
	private Vector<Button> pseudoButtons = new Vector<Button>();
	private List<ImageView> smileyViews = new Vector<ImageView>();
	private String lastChatHtml = "";
	/**
	 * Holds the page background colour, which onResume replaces with a value chosen from the
	 * current hour.
	 */
	private String partyColor = "#1A4282";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host activity fails here at once, because the fragment calls drawer and window
		// methods on drawerActivity throughout.
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must be a MainDrawerActivity");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.party, null);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		random = new Random();

		messageEditLayout = (LinearLayout) rootView
				.findViewById(R.id.party_message_edit_layout);
		messageEditLayout.setVisibility(View.VISIBLE);
		messageEdit = (EditText) rootView.findViewById(R.id.party_message_edit);
		
		messageEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public final boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {
						boolean handled = false;
						// Only the keyboard's send action sends. The keyboard is hidden first and
						// the trimmed text is passed on, and returning true marks the event as
						// consumed.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							// softkey-send pressed
							setInputFocus(false);
							sendMessage(v, v.getText().toString().trim());
							handled = true;
						}
						return handled;
					}
				});
		
		messageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit closes the macro list, including the text that is set when a macro is
				// picked.
				macroList.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {			
				// Builds name suggestions from the last word typed. For example, with "hi An" the
				// search is "an"; party users "Anna" and "Dan" both contain it, so two buttons
				// show those names and the rest are hidden.
				String text = s.toString().trim();

				if(text.length() > 0 && text.length() < MAX_MESSAGE_LENGTH){
					Vector<String> foundMatchingPartyUsers = new Vector<String>();
					text = text.trim();
					String search = text;  
					
					// The substring keeps the leading space of the last word, so the result is
					// trimmed again. A space at index 0 cannot occur here because of the trim
					// above.
					if(search.lastIndexOf(" ") > 0){
						search = search.substring(search.lastIndexOf(" "));
						search = search.trim();
					}
					
					search = search.toLowerCase(Locale.GERMANY);
					
					Vector<Profile> partyUsers = 
							ChatManager.getInstance().partyLog.items;
					
					for(int i = 0; i < partyUsers.size(); ++i){
						Profile currentPartyUser = partyUsers.get(i);
						// The match is a case-insensitive substring test that uses German locale
						// rules on both sides.
						if(currentPartyUser.name.length() >= search.length() && 
								currentPartyUser.name.toLowerCase(Locale.GERMANY)
								.indexOf(search) >= 0){
							foundMatchingPartyUsers.add(currentPartyUser.name);
							new StringBuilder("found matching party user: ")
									.append(currentPartyUser.name).append(" for search string: ").append(search);
						}							
					}
						
					if(foundMatchingPartyUsers.size() > 0){
						// Buttons are filled only when there are fewer matches than buttons, that
						// is, one to four. Five or more matches hide every button instead of
						// showing a partial list.
						if(foundMatchingPartyUsers.size() < pseudoButtons.size()){
							for(int i = 0; i < pseudoButtons.size(); ++i){
								Button currentPseudoButton = pseudoButtons.get(i);
								
								if(i < foundMatchingPartyUsers.size()){						
									currentPseudoButton.setText(foundMatchingPartyUsers.get(i));
									currentPseudoButton.setVisibility(View.VISIBLE);
								}
								else
									currentPseudoButton.setVisibility(View.GONE);
							}
						}
						else{
							hidePseudoButtons();
						}
					}	
					else{
						hidePseudoButtons();
					}
				}
				else{
					hidePseudoButtons();
				}								
			}
		});
		
		messageEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				setInputFocus(true);				
			}
		});
		
		smileyButton = (ImageButton) rootView
				.findViewById(R.id.party_smiley_button);
		smileyButton.setOnClickListener(this);

		smileyViews.clear();
		// Builds one grid cell per emoticon. Column 2 holds a file name whose part before the
		// first dot is looked up as a drawable in the app package, and column 0, the smiley code,
		// is stored as the tag.
		for (int i = 0; i < ChatResources.emoticonImages.length; i++) {
			ImageView currentSmiley = new ImageView(drawerActivity);
			String fileName = ChatResources.emoticonImages[i][2].substring(0,
					ChatResources.emoticonImages[i][2].indexOf("."));
			int currentSmileyResource = drawerActivity.getResources()
					.getIdentifier(fileName, "drawable",
							drawerActivity.getPackageName());

			currentSmiley.setImageResource(currentSmileyResource);
			currentSmiley.setTag(ChatResources.emoticonImages[i][0]);
			currentSmiley.setLayoutParams(new GridView.LayoutParams(100, 100));
			currentSmiley.setScaleType(ImageView.ScaleType.CENTER);
			currentSmiley.setPadding(0, 0, 0, 0);
			smileyViews.add(currentSmiley);
		}

		smileyGrid = (GridView) rootView.findViewById(R.id.party_smiley_view);
		smileyAdapter = new ImageListAdapter(drawerActivity, smileyViews);
		smileyGrid.setAdapter(smileyAdapter);
		smileyGrid.setVisibility(View.GONE);
		smileyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When neither isHidden() nor isFreeUser() is true, the smiley is not inserted;
				// the grid closes and ChatManager shows its advantages screen for party messages
				// instead.
				if (!(ChatManager.getInstance().isHidden() ||
						ChatManager.getInstance().isFreeUser())) {
					setInputFocus(false);
					smileyGrid.setVisibility(View.GONE);
					messageEditLayout.setVisibility(View.VISIBLE);
					ChatManager.getInstance().showAdvantages(
							R.string.Advantage_PartyMessages, getActivity());
				} else {
					if((messageEdit.getText().toString() + " :" +
							ChatResources.emoticonImages[position][0] + ": ").
							length() < MAX_MESSAGE_LENGTH){
						// Selection ends are -1 when the field has no cursor, so they are clamped
						// to 0, and min/max also handle a selection made backwards. The selected
						// text is replaced by " :code: ".
						int start = Math.max(messageEdit.getSelectionStart(), 0);
						int end = Math.max(messageEdit.getSelectionEnd(), 0);
						String smiley = " :" + 
								ChatResources.emoticonImages[position][0] + ": ";
						messageEdit.getText().replace(
								Math.min(start, end), Math.max(start, end), 
								smiley, 0, smiley.length());
						// Computes the cursor position just after the inserted smiley, before
						// setText replaces the content.
						end = Math.min(start, end) + smiley.length();
						// toString() drops the existing image spans, so toSmileyText rebuilds them
						// for every :code: sequence in the text before the text is set back.
						Spanned smileyText = toSmileyText(
								messageEdit.getText().toString());
						messageEdit.setText(smileyText);
						messageEdit.setSelection(end);
						setInputFocus(true);
					}					
				}
			}
		});

		sideMenuButton = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView
				.findViewById(R.id.side_menu_counter_text);
		chatView = (WebView) rootView.findViewById(R.id.party_webview1);
		chatView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// An alpha of 1 out of 255 leaves the WebView background almost fully transparent.
		chatView.setBackgroundColor(Color.argb(1, 0x65, 0x9F, 0xEC)); // 659FEC
		chatView.setVisibility(View.VISIBLE);
		chatView.setWebViewClient(new WebViewClient(){		    	
	    	@Override
			public final void onPageFinished(WebView view, String url){
	    		// Each finished page load scrolls the outer ScrollView to the bottom, where the
	    		// newest messages are, without moving focus.
	    		scrollToEnd(false);

			    super.onPageFinished(view, url);
	    	}
	    });    	    
		
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);

		macroButton = (Button) rootView.findViewById(R.id.party_macro_button);
		macroButton.setOnClickListener(this);
		macroList = (ListView) rootView.findViewById(R.id.macroView);
		macroList.setVisibility(View.GONE);
		// Column 0 of each action message is the label shown in the list. Column 1 is the text
		// inserted on selection, and sendMessage later matches against it.
		ArrayList<String> macroTextList = new ArrayList<String>(
				ChatResources.actionMessages.length);
		for (int i = 0; i < ChatResources.actionMessages.length; i++)
			macroTextList.add(ChatResources.actionMessages[i][0]);
		macroAdapter = new MacroAdapter(drawerActivity, macroTextList);
		macroList.setAdapter(macroAdapter);
		macroList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!(ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser())) {
					setInputFocus(false);
					macroList.setVisibility(View.GONE);
					messageEditLayout.setVisibility(View.VISIBLE);					
					ChatManager.getInstance().showAdvantages(
							R.string.Advantage_PartyMessages, getActivity());
				} else {
					// Picking a macro replaces the whole input with its trigger text plus a space,
					// so a name can be typed after it.
					messageEdit.setText("");
					messageEdit.append(ChatResources.actionMessages[position][1]
							+ " ");
					setInputFocus(true);
				}
			}
		});

		// The buttons start hidden and all share onClick, which tells them apart by identity.
		pseudoButtons.clear();
		pseudoButtons.add((Button)rootView.findViewById(R.id.party_pseudo_button0));
		pseudoButtons.add((Button)rootView.findViewById(R.id.party_pseudo_button1));
		pseudoButtons.add((Button)rootView.findViewById(R.id.party_pseudo_button2));
		pseudoButtons.add((Button)rootView.findViewById(R.id.party_pseudo_button3));
		pseudoButtons.add((Button)rootView.findViewById(R.id.party_pseudo_button4));
		
		hidePseudoButtons();

		for(Button currentButton : pseudoButtons){
			currentButton.setOnClickListener(this);
		}

		userButton = (ImageView) rootView.findViewById(R.id.party_user_button);
		userButton.setOnClickListener(this);

		DisplayMetrics metrics = new DisplayMetrics();
		drawerActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// Converts the dimension from pixels by dividing by scaledDensity, then truncates. For
		// example, 24 px at scaledDensity 2.0 gives "Normal 12pt Verdana".
		fontNormal = "Normal "
				+ (int) (getResources().getDimension(R.dimen.party_font_height) / metrics.scaledDensity)
				+ "pt Verdana";
		fontTime = "Normal "
				+ (int) (getResources().getDimension(R.dimen.party_time_font_height) / metrics.scaledDensity)
				+ "pt Verdana";

		return rootView;
	}

	/**
	 * Sends the composed text by one of two routes. When neither isHidden() nor isFreeUser() is
	 * true, sends are limited to one per 30 seconds and smileys are stripped before sending with
	 * type 3. Otherwise, text that starts with a macro trigger is expanded into a random action
	 * variant and sent with type 4, and any other text is sent unchanged with type 2. In every
	 * case the pickers close afterwards.
	 */
	private void sendMessage(TextView v, String text) {
		if (!(ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser())) {
			long currentTime = System.currentTimeMillis();
			// For example, a send 12 s after the previous one gives seconds = 12 and a toast
			// showing 18 seconds left; the text stays in the field.
			int seconds = (int) ((currentTime - lastMessageTime) / 1000);
			if (seconds < 30)
				Toast.makeText(
						drawerActivity,
						drawerActivity.getString(
								R.string.party_message_send_timer, 30 - seconds),
						Toast.LENGTH_SHORT).show();
			else {
				text = ChatManager.getInstance().stripSmileys(text);

				// If only smileys were typed, the stripped text is empty: nothing is sent and the
				// throttle timer is not restarted.
				if (text.length() > 0) {
					ConnectionService
							.getInstance()
							.keepAliveSender
							.sendPartyMessage(text, 3);

					lastMessageTime = currentTime;
					v.setText("");
				}
			}
		} else {
			boolean handled = false;
			if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser()) {
				for (int i = 0; i < ChatResources.actionMessages.length; ++i) {
					// Only the typed text is lower-cased, so a trigger can match only where it is
					// stored in lower case and begins the text. The first matching macro in table
					// order wins.
					final String actionMessage[] = ChatResources.actionMessages[i];
					// user wrote a macro message
					if (text.toLowerCase().indexOf(actionMessage[1]) == 0) {
						// check whether the macro is followed by the name of
						// a party user
						String secondPlayer = "";
						boolean pvu = true;
						// Whatever follows the trigger, trimmed, is taken as a name. pvu stays
						// true unless that name equals a party user's name, ignoring case, so an
						// unknown name selects the single-person variants.
						if (text.trim().length() > actionMessage[1].length()) {
							secondPlayer = text.substring(actionMessage[1]
									.length(),
									text.length()).trim();
							// cycle through party log, check whether an inhabitant
							// with the name we wrote exists
							for (int j = 0; j < ChatManager.getInstance().partyLog.items
									.size(); ++j) {
								if (ChatManager.getInstance().partyLog.items
										.elementAt(j).name
										.equalsIgnoreCase(secondPlayer)) {
									pvu = false;
									// the player actually exists inside party
									break;
								}
							}
						}
						// pick a random message variant depending on whether a
						// second player was named
						int messageId;
						// Variants start at index 2, and messageEdnd ends on the last index before
						// the first variant that contains %2. For example, with six entries and %2
						// first at index 4, it becomes 3 and messageId is drawn from 2 to 3.
						int messageEdnd = 2;
						if (pvu) {
							// no second player: choose among the variants
							// before the first one using %2
							for (int j = 3; j < actionMessage.length; ++j) {
								if (actionMessage[j].indexOf("%2") != -1) {
									break;
								}
								++messageEdnd;
							}
							messageId = Math.abs(random.nextInt())
									% (messageEdnd - 2 + 1) + 2;
						} else {
							// second player found: choose from the first variant
							// using %2 up to the last one
							messageEdnd = actionMessage.length - 1;
							// The range starts at the first variant that contains %2 and runs to
							// the last index. For example, six entries with %2 first at index 4
							// give 4 or 5. With no %2 variant, the draw falls back to the range 2
							// to 5.
							messageId = 3;
							for (int j = messageId; j < actionMessage.length; ++j) {
								if (actionMessage[j].indexOf("%2") != -1) {
									break;
								}
								++messageId;
							}
							if (messageId >= actionMessage.length)
								messageId = 2;
							messageId = Math.abs(random.nextInt())
									% (messageEdnd - messageId + 1) + messageId;
						}
						// %1 becomes the sender's own nickname, and %2 to %4 all become the named
						// player, which is empty when no name followed the trigger.
						String mcms[] = { ChatManager.getInstance().myNickname,
								secondPlayer, secondPlayer, secondPlayer };
						String finalMessage = fillPlaceholders(
								actionMessage[messageId], mcms);
						ConnectionService
								.getInstance()
								.keepAliveSender
								.sendPartyMessage(finalMessage, 4);
						handled = true;
						break;
					}
				}
			}

			if (handled) {
				v.setText("");
			} else {
				// Empty text that matched no macro is not sent and leaves the field unchanged.
				if (text.length() > 0){
					ConnectionService
							.getInstance()
							.keepAliveSender
							.sendPartyMessage(text, 2);
					v.setText("");
				}					
			}
		}

		// Runs even when nothing was sent, so pressing send always closes both pickers and shows
		// the input bar.
		macroList.setVisibility(View.GONE);
		smileyGrid.setVisibility(View.GONE);
		messageEditLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void refreshContent() {
		// Refreshes the unread-message bullet on the side menu button.
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter,
				sideMenuCounterText);
	}

	@Override
	public void onResume() {
		// Recorded first so it is current for every ChatManager call below.
		ChatManager.getInstance().currentActivity = getActivity();
		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else {
			if (ChatManager.getInstance().isSpecialHidden())
				ChatManager.getInstance().showPaymentActivity(getActivity());
			else {
				// The page is rendered from the existing log before this fragment is added as an
				// observer; then the log's filters are emptied and a party refresh is requested.
				this.update();
				if (!ChatManager.getInstance().loginPending)
					if (ChatManager.getInstance().partyLog != null) {
						ChatManager.getInstance().partyLog.addObserver(this);
						ChatManager.getInstance().partyLog.filters.clear();
						ConnectionService.getInstance().keepAliveSender
								.sendPartyRefresh();
					}
			}
		}

		// Picks the header and page colour from ChatManager.currentHour, with bands before 6,
		// before 12, before 18 and the rest of the day. For example, hour 14 gives #2168C0. In the
		// last band ci keeps its initial value, which equals c.
		String c = "";
		Integer h = ChatManager.getInstance().currentHour;
		Integer ci = android.graphics.Color.rgb(22,66,130); // 164282

		if (h < 6) {
			ci = android.graphics.Color.rgb(18, 25, 57); // 121939
			c = "#121939";
		} else if (h < 12) {
			ci = android.graphics.Color.rgb(23, 67, 131); // 174383
			c = "#174383";
		} else if (h < 18) {
			ci = android.graphics.Color.rgb(33, 104, 192); // 2168C0
			c = "#2168C0";
		} else {
			c = "#164282";
		}
		LinearLayout menu = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		menu.setBackgroundColor(ci);
		new StringBuilder("party color is ").append(c).append(", hour is ").append(h);
		// Stored before the update() below, so the rebuilt page uses this hour's colour; the
		// earlier update() in this method still used the previous one.
		this.partyColor  = c;
		
		refreshContent();
		update();

		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		
		super.onResume();
	}

	@Override
	public final void update() {
		// Reloads the WebView only when the built page differs from lastChatHtml. The asset base
		// URL lets relative image paths such as icon_user_offline.gif load from the app's assets.
		if (!buildChatHtml().equals(lastChatHtml)) {
			chatView.loadDataWithBaseURL("file:///android_asset/",  buildChatHtml(), "text/html", "UTF8", null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == sideMenuButton)
			drawerActivity.openDrawer();
		else if(v == userButton){
				// Opening the user list also resets the bottom bar to the text field, with both
				// pickers closed.
				Intent intent = new Intent(drawerActivity, PartyUserActivity.class);
				startActivity(intent);
				messageEditLayout.setVisibility(View.VISIBLE);	
				smileyGrid.setVisibility(View.GONE);	
				macroList.setVisibility(View.GONE);			
		}
		else if (v == smileyButton) {
			// The smiley and macro pickers are exclusive toggles: opening one closes the other,
			// and closing one returns focus to the text field.
			if (smileyGrid.getVisibility() == View.VISIBLE) {
				smileyGrid.setVisibility(View.GONE);
				messageEdit.requestFocus();
			} else
				smileyGrid.setVisibility(View.VISIBLE);

			macroList.setVisibility(View.GONE);
		} else if (v == macroButton) {
			if (macroList.getVisibility() == View.VISIBLE) {
				macroList.setVisibility(View.GONE);
				messageEdit.requestFocus();
			} else
				macroList.setVisibility(View.VISIBLE);

			smileyGrid.setVisibility(View.GONE);
		} else {
			for(Button currentButton : pseudoButtons){
				if(v == currentButton){
					// Replaces the last word with the chosen name. For example, "hi An" becomes
					// "hi Anna ", and text with no inner space becomes just the name and a space.
					// Nothing changes if the result would reach MAX_MESSAGE_LENGTH, but the
					// buttons are hidden either way.
					String text = messageEdit.getText().toString();
					
					if(text.trim().lastIndexOf(" ") > 0){
						String pseudoStringToInsert = text.substring(0, 
								text.trim().lastIndexOf(" ")) + 
								" " + currentButton.getText().toString() + " ";
						
						if(pseudoStringToInsert.length() < MAX_MESSAGE_LENGTH){
							messageEdit.setText("");
							messageEdit.append(pseudoStringToInsert);
							setInputFocus(true);
						}					
					}
					else{
						String pseudoStringToInsert = currentButton.getText().toString() + " ";
						
						if(pseudoStringToInsert.length() < MAX_MESSAGE_LENGTH){
							messageEdit.setText("");
							messageEdit.append(pseudoStringToInsert);
							setInputFocus(true);
						}	
					}
					
					hidePseudoButtons();
					break;
				}
			}
		}
	}

	@Override
	public void onStart() {
		((MainApplication) getActivity().getApplication())
				.sendScreenView("PartyFragment");
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Renders the party log as one HTML page: CSS built from fontNormal, fontTime and partyColor,
	 * followed by one block per displayable slot.
	 */
	private String buildChatHtml() {
		String html = "";
		Notifier notifier = ChatManager.getInstance().partyLog;
		new StringBuilder("creating chat with ").append(notifier.filters.size())
				.append(" messages");
		int maxSize = 0;
		// Only the newest 100 entries are rendered; for example, with 130 filters the loop starts
		// at index 30.
		if (notifier.filters.size() > 100)
			maxSize = notifier.filters.size() - 100;
		for (int i = maxSize; i < notifier.filters.size(); ++i) {
			Slot slot = notifier.filters.get(i);
			// Statuses 1 to 3 are chat messages with a header line, 4 is a macro line and 100 is
			// an enter or leave notice. Any other status is left out.
			if ((slot.status == 1)
					|| (slot.status == 2)
					|| (slot.status == 3)) {
				String cssClass = " class=\"guest\"";

				// With an owner, the class comes from owner.state 0, 2, 3 or 4, and any other
				// state stays guest. Without an owner, status 2 maps to inhabitant and status 1 to
				// crew.
				if (slot.owner != null) {
					if (slot.owner.state == 0)
						cssClass = " class=\"inhabitant\"";
					else if (slot.owner.state == 2)
						cssClass = " class=\"crew\"";
					else if (slot.owner.state == 3)
						cssClass = " class=\"favorite\"";
					else if (slot.owner.state == 4)
						cssClass = " class=\"friend\"";
				} else if (slot.status == 2)
					cssClass = " class=\"inhabitant\"";
				else if (slot.status == 1)
					cssClass = " class=\"crew\"";

				String userOnline = "";
				// An offline icon follows the label when there is no owner or the owner has no
				// balance.
				if (slot.owner == null || slot.owner.hasNoBalance())
					userOnline = "<img src=\"icon_user_offline.gif\">";

				String time = "";
				// The timestamp and the highlighting of the own nickname appear only when
				// isHidden() or isFreeUser() is true; otherwise the time span is empty.
				if (ChatManager.getInstance().isHidden() ||
						ChatManager.getInstance().isFreeUser()) {
					time = "[" + slot.hint + "]";
				}

				String msg = slot.caption;
				if (ChatManager.getInstance().isHidden() ||
						ChatManager.getInstance().isFreeUser()) {
					msg = msg.replace(ChatManager.getInstance().myNickname, 
							"<span class=\"myname\">" +
									ChatManager.getInstance().myNickname + "</span>");
				}

				html += "<h4 class=\"header\"><span class=\"time\">" + time + "</span>"
						+ "&nbsp;&nbsp;<span" + cssClass + ">" + slot.label
						+ userOnline + "</span></h4>" + "<div class=\"messagetext\">" + msg
						+ "</div>";
			} else if ((slot.status == 4))
				html += "<h5>" + "<span class=\"macro\">" + slot.caption
						+ "</span></h5>";
			else if ((slot.status == 100))
				html += "<h5 class=\"enter_leave_party\">" + slot.caption
						+ "</h5>";
		}
		
		String css = "<!DOCTYPE html><html><head><style>" + "body { font: "
				+ fontNormal + "; background-color:" + this.partyColor + "; } "
				+ "span.own { color: green; } "
				+ "span.inhabitant { color: #fff; color: rgb(0,0,0); color: white } "
				+ "span.crew { color: #f7f738 } " + "span.guest { color: black } "
				+ "span.favorite { color: #0cf6eb } "
				+ "span.friend { color: #85f785 } "
				+ "span.macro { color: #EBBD7B } "
				+ "h5.enter_leave_party { text-align: right; margin-right: 10px; " 
					+ "color: #D6D6D6; } "
				+ "span.time { color: #ffffff; font:" + fontTime +";} "
				+ "span.myname { color: red } "
				+ "div.messagetext { "
					+ "overflow:hidden;"
					+ " border-radius: 10px 10px 10px 10px;"
  					+ " -webkit-border-radius: 10px 10px 10px 10px; "
					+ "background-color: color: transparent; "
					+ "padding: 0px; margin-left: 20px; margin-bottom: 10px; "
					+ "color: #91C6FF; } "
				+ "h4.header { padding: 0px; margin: 0px; } "
				+ "h5 { margin: 10px; } " + "</style> </head>";

		// the shortened text is not used
		if (html.length() > 1000)
			html.substring(html.length() - 1000);
		return css + "<body>" + html + "</body></html>";
	}

	/**
	 * Expands %n with replacements[n-1] and %% to a single %. For example, "%1 hugs %2" with
	 * {"Ann","Bob",...} gives "Ann hugs Bob". A % followed by no digits, or by a number outside
	 * the array, drops only the % and its digits. Null input returns an empty string.
	 */
	private static String fillPlaceholders(String s, String replacements[]) {
		String result = "";
		if (s != null) {
			int position = 0;
			int lastStartPos = 0;
			while (-1 != position) {
				position = s.indexOf("%", position);
				if ((-1 == position) || (position >= s.length()))
					result += s.substring(lastStartPos);
				else {
					position++;
					// For %%, copies the text up to and including the first % and resumes after
					// the second.
					if (s.charAt(position) == '%') {
						result += s.substring(lastStartPos, position);
						if (position < s.length())
							++position;
						lastStartPos = position;
					} else {
						// Copies the text before the %, then reads the run of digits that follows
						// it as a 1-based index.
						result += s.substring(lastStartPos, position - 1);
						lastStartPos = position;
						// skip digits
						while (position < s.length()
								&& Character.isDigit(s.charAt(position)))
							++position;
						int index = -1;
						try {
							index = Integer.parseInt(
									s.substring(lastStartPos, position), 10) - 1;
						} catch (Exception e) {
						}
						if ((index >= 0) && (index < replacements.length))
							result += replacements[index];
						lastStartPos = position;
					}
				}
			}
		}
		return result;
	}

	private void hidePseudoButtons() {
		for(Button currentButton : pseudoButtons){
			currentButton.setVisibility(View.GONE);
		}
	}

	/**
	 * true forces the soft keyboard up, then scrolls to the end and refocuses the field; false
	 * hides the keyboard using the field's window token.
	 */
	private void setInputFocus(boolean isFocused) {
		if (isFocused){
			InputMethodManager imm = (InputMethodManager) 
					drawerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(messageEdit, InputMethodManager.SHOW_FORCED);
			scrollToEnd(true);
		}
		else {
			InputMethodManager imm = (InputMethodManager) 
					drawerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Scrolls the chat 500 ms later on the UI thread; with withFocus, the field requests focus a
	 * further 50 ms after the scroll.
	 */
	private void scrollToEnd(final boolean withFocus) {
		scrollView.postDelayed(new Runnable() {			
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				if(withFocus){
					messageEdit.postDelayed(new Runnable() {						
						@Override
						public void run() {
							messageEdit.requestFocus();							
						}
					}, 50);
				}
			}
		}, 500);		
	}

	/**
	 * Returns the same text with each :code: run covered by a 40x40 ImageSpan of its emoticon
	 * drawable. The characters are unchanged, so toString() still yields the codes. Scanning runs
	 * left to right, the first emoticon in table order that matches at a position wins, and
	 * matches never overlap.
	 */
	public final Spanned toSmileyText(String text) {		
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);

		for (int i = 0; i < ssb.length(); ++i) {
			new StringBuilder("starting iteration with index: ").append(i).append(", lenght: ")
					.append(ssb.length()).append(", text: ").append(text);

			for (int smileyIndex = 0; smileyIndex < ChatResources.emoticonImages.length; ++smileyIndex) {
				String smiley = ":"
						+ ChatResources.emoticonImages[smileyIndex][0] + ":";
				String fileName = ChatResources.emoticonImages[smileyIndex][2]
						.substring(0,
								ChatResources.emoticonImages[smileyIndex][2]
										.indexOf("."));
				int res = getResources().getIdentifier(fileName, "drawable",
						drawerActivity.getPackageName());
				Drawable d = getResources().getDrawable(res);
				d.setBounds(0, 0, 40, 40);

				// стыдно holds the length of the candidate sequence, and the bounds check keeps
				// subSequence inside the text.
				int стыдно = smiley.length();
				if (i + стыдно <= ssb.length()  && ssb.subSequence(
						i, i + стыдно).toString().equals(smiley)) {
					new StringBuilder("replacing ").append(smiley).append(", index is ").append(i);
					ssb.setSpan(new ImageSpan(d), i, i + стыдно,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Jumps to the last matched character, so the loop's ++i moves past the match.
					i += стыдно - 1;
					break;
				}
			}
		}

		new StringBuilder("getSmiledText finished with text: ").append(ssb.toString());

		return ssb;
	}	
}

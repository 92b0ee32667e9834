/*
 * Shows the chat's user lists in six segments, each backed by its own VisitorListAdapter over a
 * list held by ChatManager, and swaps which adapter the ListView shows when a segment button is
 * tapped. Per-segment scroll positions and top-row profiles sit in static arrays, so they outlive
 * this fragment instance and are reused when the view is rebuilt. The dispatcher calls
 * onUsersChanged after the fragment registers in onStart; that method refreshes the adapters and
 * then onRestoreScrollPosition scrolls back to the anchored profile. While the list scrolls, the
 * fragment holds back adapter image loading, and on a non-member screen it shows one banner from
 * the configured ad providers.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * Acts as the click handler for the segment, search and side-menu buttons, as the list's scroll
 * listener, as the dispatcher's user-list listener and as the image-load gate handed to each
 * adapter.
 */
public class UserListFragment extends ListFragment implements View.OnClickListener, AbsListView.OnScrollListener, MainDrawerActivity.RefreshableFragment, Dispatcher.UserListListener, VisitorListAdapter.ImageLoadGate {

    /**
     * Profile that onRestoreScrollPosition tries to keep at the top. It is set on pause, after a
     * search hit and when scrolling stops; it is cleared when scrolling starts, on a segment
     * switch, and when a restore cannot find it.
     */
    private static Profile lastSelectedUser;

    /**
     * Pixel offset of the top row's upper edge, captured when scrolling stops and passed to
     * setSelectionFromTop on restore; a segment switch resets it to 0.
     */
    private static int savedTopOffset;

    private static final String TAG = UserListFragment.class.getName();

    /**
     * Saves the visitors' scroll positions:
     */
    private static int[] scrollPositions = new int[]{0, 0, 0, 0, 0, 0};

    /**
     * Remembers the top visible profile per segment so we can try to keep it at the scroll position
     */
    private static Profile[] selectedUsers = new Profile[]{null, null, null, null, null, null};

    /**
     * Remembers the currently displayed visitor segment list: 3 = distance, 4 = favorites,
     * 5 = country segment
     */
    private static int segmentIndex = 0;

    /**
     * Determines whether we already did the warning for guests (only once per application session)
     */
    private static boolean guestDialogShown = false;

    /**
     * Buttons for selecting a user list segment
     */
    private ImageButton segmentButton0, segmentButton1, segmentButton2, segmentButton3, segmentButton4, segmentButton5;

    /**
     * Button for starting the search
     */
    private ImageButton searchButton;

    /**
     * Side menu button and its message counter
     */
    private RelativeLayout sideMenuButton, sideMenuCounterLayout;

    /**
     * Shows the count of new messages
     */
    private TextView sideMenuCounterText;

    /**
     * Is set to true when the list is scrolling, causing some images not to be painted again until
     * scrolling ends
     */
    private boolean scrolling;

    /**
     * Our parent activity
     */
    private MainDrawerActivity drawerActivity;

    /**
     * The AdMob ad view
     */
    private AdView adView;

    /**
     * The StartApp banner view
     */
    private BannerStandard bannerView;

    /**
     * Adapters for the user list segments
     */
    private ArrayAdapter<Profile> segmentAdapter0, segmentAdapter1, segmentAdapter2, segmentAdapter3, segmentAdapter4, segmentAdapter5;

    /**
     * Various headers
     */
    private TextView header1, header2, noLocationText;

    /**
     * The search panel
     */
    private LinearLayout searchLayout;

    /**
     * The search text field
     */
    private EditText searchEdit;

    /**
     * Position of the last search match, so repeated searches continue with the next match
     */
    private int searchMatchIndex;

    /**
     * Saves the last search string, so the search match index can be reset
     */
    private String lastSearchText = "";

    /**
     * The host must be a MainDrawerActivity, because drawerActivity is later used to open and
     * close the drawer and to supply the package name for flag lookups; a failed cast is rethrown
     * with a message naming the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            drawerActivity = (MainDrawerActivity) activity;

            // Make sure the side menu is closed:
            drawerActivity.closeDrawer();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must be a MainDrawerActivity");
        }
    }

    /**
     * Checks run in priority order: a forced logon wins, then the payment screen, and only
     * otherwise the one-time guest notice.
     */
    @Override
    public void onResume() {
        ChatManager.getInstance().currentActivity = getActivity();

        if (ConnectionService.getInstance().shouldForceLogon()) {
            ChatManager.getInstance().openLogon();
        } else if (ChatManager.getInstance().isSpecialHidden()) {
            ChatManager.getInstance().showPaymentActivity(getActivity());
        } else if (ChatManager.getInstance().isCardGame() && !ChatManager.getInstance().isHidden() && !guestDialogShown) {
            // The notice needs the lowest bit of accountFlags to be set. guestDialogShown is
            // static and is set before the dialog is shown, so the notice appears at most once
            // while the process lives.
            if ((ChatManager.getInstance().accountFlags & 1) > 0) {
                guestDialogShown = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.game_portal_guest_message);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        // selectSegment hides the list for segment 3 when both coordinates are 0. If any
        // coordinate has since become nonzero, the list is shown again. An exact 0/0 position is
        // always treated as no location.
        if (segmentIndex == 3 && (ChatManager.getInstance().latitude != 0 || ChatManager.getInstance().longitude != 0)) {
            noLocationText.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }

        // Hide the soft keyboard so we can see the visitor list
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden now, and the window mode keeps it hidden when focus later lands
        // on the search field.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // onStart leaves the search field INVISIBLE, and it becomes visible again only here.
        searchEdit.setVisibility(View.VISIBLE);

        ((LinearLayout) getView().findViewById(R.id.userlist_mainLayout)).setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

        // Updates the drawer button's message counter.
        refreshContent();

        // Ensure keyboard gets closed after a while, in case invoked asynchronously later:
        getListView().post(new Runnable() {
            @Override
            public void run() {
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        });

        if (drawerActivity != null) {
            drawerActivity.closeDrawer();
        }

        updateCountryFlag();

        // Ads (only for guests)
        if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser()) {
            // Hidden and free users see no ads. hideBanner runs only when the StartApp view was
            // not already GONE.
            if (adView.getVisibility() != View.GONE)
                adView.setVisibility(View.GONE);

            if (bannerView.getVisibility() != View.GONE) {
                bannerView.setVisibility(View.GONE);
                bannerView.hideBanner();
            }
        } else {
            // Other users get ads here only while hasPendingRefresh is set.
            if (ChatManager.getInstance().hasPendingRefresh)
                setupAds();
        }

        super.onResume();
    }

    /**
     * Shows segment 5 as a flag button only when there are at least two team users, country
     * matching is on and the country code is non-empty and not "DE". For code "AT" the drawable
     * looked up is named "country_AT".
     */
    private void updateCountryFlag() {
        // show a country flag in the last segment button for non-German users:
        if (ChatManager.getInstance().teamUsers.size() > 1 && ChatManager.getInstance().countryMatchEnabled && ChatManager.getInstance().countryCode != null && ChatManager.getInstance().countryCode.length() > 0
                && !ChatManager.getInstance().countryCode.equalsIgnoreCase("DE")) {
            segmentButton5.setImageResource(getResources().getIdentifier("country_" + ChatManager.getInstance().countryCode, "drawable", drawerActivity.getPackageName()));
            segmentButton5.setVisibility(View.VISIBLE);
        } else {
            segmentButton5.setVisibility(View.GONE);
            // If segment 5 disappears while it is selected, the view moves to segment 0 so the
            // list never shows a segment without a visible button.
            if (segmentIndex == 5) {
                selectSegment(0);
            }
        }

        // Button 4 uses the center shape when button 5 follows it and the right-end shape when it
        // is last, each in its pressed form if segment 4 is active. For example, with button 5
        // hidden and segmentIndex 4 it gets buttonright_pressed.
        segmentButton4.setBackgroundResource(segmentButton5.getVisibility() == View.VISIBLE ? segmentIndex == 4 ? R.drawable.app_table_row05_buttoncenter_pressed : R.drawable.app_table_row05_buttoncenter : segmentIndex == 4 ? R.drawable.app_table_row05_buttonright_pressed : R.drawable.app_table_row05_buttonright);
        segmentButton5.setBackgroundResource(segmentIndex == 5 ? R.drawable.app_table_row05_buttonright_pressed : R.drawable.app_table_row05_buttonright);
    }

    /**
     * Saves the first visible row and its profile for the current segment. The count check keeps
     * getItem inside the adapter's range. savedTopOffset is not touched here, so a later restore
     * uses the offset from the last scroll stop.
     */
    @Override
    public void onPause() {
        scrollPositions[segmentIndex] = getListView().getFirstVisiblePosition();
        if (getListAdapter() != null && getListAdapter().getCount() > scrollPositions[segmentIndex]) {
            selectedUsers[segmentIndex] = (Profile) getListAdapter().getItem(getListView().getFirstVisiblePosition());
            lastSelectedUser = selectedUsers[segmentIndex];
        }
        super.onPause();
    }

    /**
     * Binds all views and registers this fragment as click listener. The six adapters are rebuilt
     * on every view creation, each over one ChatManager list with this fragment as image gate;
     * only the segment 3 adapter passes true as its fifth argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.userlist, null);

        adView = (AdView) view.findViewById(R.id.userlist_adView);
        bannerView = (BannerStandard) view.findViewById(R.id.startAppStandardBanner);

        header1 = (TextView) view.findViewById(R.id.userlist_header1);
        header2 = (TextView) view.findViewById(R.id.userlist_header2);
        noLocationText = (TextView) view.findViewById(R.id.userlist_no_location);
        searchLayout = (LinearLayout) view.findViewById(R.id.userlist_searchLayout);
        searchLayout.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
        searchEdit = (EditText) view.findViewById(R.id.userlist_searchEdit);

        segmentButton0 = (ImageButton) view.findViewById(R.id.userlist_select0);
        segmentButton0.setOnClickListener(this);
        segmentButton1 = (ImageButton) view.findViewById(R.id.userlist_select1);
        segmentButton1.setOnClickListener(this);
        segmentButton2 = (ImageButton) view.findViewById(R.id.userlist_select2);
        segmentButton2.setOnClickListener(this);
        segmentButton3 = (ImageButton) view.findViewById(R.id.userlist_select3);
        segmentButton3.setOnClickListener(this);
        segmentButton4 = (ImageButton) view.findViewById(R.id.userlist_select4);
        segmentButton4.setOnClickListener(this);
        segmentButton5 = (ImageButton) view.findViewById(R.id.userlist_select5);
        segmentButton5.setOnClickListener(this);

        searchButton = (ImageButton) view.findViewById(R.id.userlist_searchButton);
        searchButton.setOnClickListener(this);

        sideMenuButton = (RelativeLayout) view.findViewById(R.id.side_menu_button);
        sideMenuButton.setOnClickListener(this);
        sideMenuCounterLayout = (RelativeLayout) view.findViewById(R.id.side_menu_counter);
        sideMenuCounterText = (TextView) view.findViewById(R.id.side_menu_counter_text);

        segmentAdapter0 = new VisitorListAdapter(getActivity(), R.layout.userlist_entry, ChatManager.getInstance().allUsers, false, false, this);
        segmentAdapter1 = new VisitorListAdapter(getActivity(), R.layout.userlist_entry, ChatManager.getInstance().nearbyUsers, false, false, this);
        segmentAdapter2 = new VisitorListAdapter(getActivity(), R.layout.userlist_entry, ChatManager.getInstance().cardUsers, false, false, this);
        segmentAdapter3 = new VisitorListAdapter(getActivity(), R.layout.userlist_entry, ChatManager.getInstance().distanceUsers, false, true, this);
        segmentAdapter4 = new VisitorListAdapter(getActivity(), R.layout.userlist_entry, ChatManager.getInstance().friendUsers, false, false, this);
        segmentAdapter5 = new VisitorListAdapter(getActivity(), R.layout.userlist_entry, ChatManager.getInstance().teamUsers, false, false, this);

        return view;
    }

    /**
     * Hides the StartApp banner and requests an AdMob ad. When a load fails and fallback is true,
     * it switches once to StartApp with fallback false, so the two providers cannot hand off to
     * each other endlessly.
     */
    private void showAdMobBanner(final boolean fallback) {
        bannerView.setVisibility(View.GONE);
        bannerView.hideBanner();

        adView.setVisibility(View.VISIBLE);
        adView.loadAd(ChatManager.getInstance().buildAdRequest());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Did AdMob fail to deliver an ad? Then fall back to StartApp:
                if (fallback)
                    showStartAppBanner(false);
            }
        });
    }

    /**
     * Mirror of showAdMobBanner: it shows the StartApp banner and hides AdMob. A failure with
     * fallback true tries AdMob once, without a further fallback.
     */
    private void showStartAppBanner(final boolean fallback) {
        bannerView.setBannerListener(new BannerListener() {

            @Override
            public void onReceiveAd(View banner) {
                // Do nothing
            }

            @Override
            public void onFailedToReceiveAd(View banner) {
                // Did StartApp fail to deliver an ad? Then fall back to AdMob:
                if (fallback)
                    showAdMobBanner(false);
            }

            @Override
            public void onClick(View banner) {
                // Do nothing
            }
        });

        // show the banner:
        bannerView.setVisibility(View.VISIBLE);
        bannerView.showBanner();

        // hide the AdMob banner:
        adView.setVisibility(View.GONE);
    }

    /**
     * Registers the scroll listener that drives the image gate, then resets the visibility of the
     * location text, search bar and list before selectSegment adjusts them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getListView().setItemsCanFocus(true);
        getListView().setOnScrollListener(this);

        noLocationText.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.VISIBLE);

        // Make sure the soft keyboard gets closed on start up:
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        // Load latest tab selection
        selectSegment(segmentIndex);

        // Ads (only for guests)
        if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser() || !ChatManager.getInstance().hasPendingRefresh) {
            adView.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
            bannerView.hideBanner();
        } else {
            setupAds();
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Records a screen view, syncs the adapters once with the current lists, and only then
     * registers for user-list events so later changes arrive through onUsersChanged.
     */
    @Override
    public void onStart() {
        MainApplication mainApplication = (MainApplication) getActivity().getApplication();
        mainApplication.sendScreenView("UserListActivity");

        onUsersChanged();

        ChatManager.getInstance().eventBus.addUserListListener(this);

        // Make sure the soft keyboard does not hide the search input field:
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // The field stays INVISIBLE until onResume makes it visible again.
        searchEdit.setVisibility(View.INVISIBLE);

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes the listener that onStart added, so the dispatcher stops calling into a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        ChatManager.getInstance().eventBus.userListListeners.remove(this);
        super.onDestroy();
    }

    /**
     * Finds lastSelectedUser in the current adapter by object identity (==), not equals, and
     * scrolls it back to savedTopOffset. For example, if the anchor is now at index 7 and the
     * offset is -20, row 7 is placed with 20 pixels above the top edge, as it was before the
     * refresh. Any exception is swallowed.
     */
    @Override
    public final void onRestoreScrollPosition() {
        try {
            ArrayList<Profile> list = null;

            // Find out which list adapter it is:
            int segmentIndex = 0;
            // The local segmentIndex shadows the static field and is derived from whichever
            // adapter is attached. list only marks that one of the six adapters matched.
            if (getListAdapter() == segmentAdapter0) {
                list = ChatManager.getInstance().allUsers;
                segmentIndex = 0;
            } else if (getListAdapter() == segmentAdapter1) {
                list = ChatManager.getInstance().nearbyUsers;
                segmentIndex = 1;
            } else if (getListAdapter() == segmentAdapter2) {
                list = ChatManager.getInstance().cardUsers;
                segmentIndex = 2;
            } else if (getListAdapter() == segmentAdapter3) {
                list = ChatManager.getInstance().distanceUsers;
                segmentIndex = 3;
            } else if (getListAdapter() == segmentAdapter4) {
                list = ChatManager.getInstance().friendUsers;
                segmentIndex = 4;
            } else if (getListAdapter() == segmentAdapter5) {
                list = ChatManager.getInstance().teamUsers;
                segmentIndex = 5;
            }

            // Scroll back to the last top profile, unless the user is scrolling:
            if (list != null && lastSelectedUser != null && !scrolling) {

                boolean success = false;
                for (int i = 0; i < getListAdapter().getCount(); i++) {
                    Profile p = (Profile) getListAdapter().getItem(i);
                    if (p == lastSelectedUser) {
                        scrollPositions[segmentIndex] = i;
                        if (isAdded()) {
                            // And synchronize the exact scroll position to the current profile:
                            getListView().setSelectionFromTop(scrollPositions[segmentIndex], savedTopOffset);
                        }
                        success = true;
                        break;
                    }
                }

                // An anchor that is no longer in the list is dropped, so later refreshes do not
                // search for it again.
                if (!success) {
                    lastSelectedUser = null;
                }
            }
        } catch (Exception e) {
            // Scrolling is best effort
        }
    }

    /**
     * Called by the dispatcher whenever the user lists change, and once from onStart.
     */
    @Override
    public final void onUsersChanged() {
        // Resets the first five stored positions that lie beyond the list's new length. With 50
        // stored and a list of 10 users, 11 < 50 resets it to 0. With 11 stored and 10 users, 11 <
        // 11 is false, so it is kept.
        if (ChatManager.getInstance().allUsers.size() + 1 < scrollPositions[0])
            scrollPositions[0] = 0;
        if (ChatManager.getInstance().nearbyUsers.size() + 1 < scrollPositions[1])
            scrollPositions[1] = 0;
        if (ChatManager.getInstance().cardUsers.size() + 1 < scrollPositions[2])
            scrollPositions[2] = 0;
        if (ChatManager.getInstance().distanceUsers.size() + 1 < scrollPositions[3])
            scrollPositions[3] = 0;
        if (ChatManager.getInstance().friendUsers.size() + 1 < scrollPositions[4])
            scrollPositions[4] = 0;

        segmentAdapter0.notifyDataSetChanged();
        segmentAdapter1.notifyDataSetChanged();
        segmentAdapter2.notifyDataSetChanged();
        segmentAdapter4.notifyDataSetChanged();
        segmentAdapter3.notifyDataSetChanged();
        segmentAdapter5.notifyDataSetChanged();
        try {
            if (isAdded()) {
                ListView lv = getListView();
                if (lv != null)
                    lv.forceLayout();
            }
        } catch (Exception e) {
            // Relayout is best effort
        }

        // The guest header is used when the user is neither hidden nor free; otherwise the
        // inhabitant header is used. Both are formatted with myNickname.
        header1.setText(ChatManager.getInstance().getContext().getString((!ChatManager.getInstance().isHidden() && !ChatManager.getInstance().isFreeUser()) ? R.string.guest_header : R.string.inhabitant_header, ChatManager.getInstance().myNickname));
        // The count shown always comes from segment 0's adapter, whatever segment is on screen.
        header2.setText(ChatManager.getInstance().getContext().getString(R.string.usercount_header, segmentAdapter0.getCount()));
        // ChatManager's keepKeyboard flag suppresses hiding the keyboard on this refresh.
        if (!ChatManager.getInstance().keepKeyboard) {
            InputMethodManager inputMethodManager = (InputMethodManager) ChatManager.getInstance().getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

        // The restore runs after the adapters were notified, so the anchor is searched in the
        // updated data.
        onRestoreScrollPosition();
    }

    /**
     * A freshly loaded list invalidates the remembered positions and anchors for segments 0 to 4.
     * Re-evaluating the flag button may also move the view off segment 5.
     */
    @Override
    public final void onUserListLoaded() {
        for (int i = 0; i < 5; i++) {
            scrollPositions[i] = 0;
            selectedUsers[i] = null;
        }

        updateCountryFlag();
    }

    public void onClick(View v) {
        // One of the tabs?
        if (v == segmentButton0) {
            selectSegment(0);
        } else if (v == segmentButton1) {
            selectSegment(1);
        } else if (v == segmentButton2) {
            selectSegment(2);
        } else if (v == segmentButton3) {
            selectSegment(3);
        } else if (v == segmentButton4) {
            selectSegment(4);
        } else if (v == segmentButton5) {
            selectSegment(5);
        } else if (v == searchButton) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            // The text is lowercased with the German locale and trimmed, then matched as a
            // substring of each profile's lowerName in the current segment.
            String searchString = searchEdit.getText().toString().toLowerCase(Locale.GERMANY).trim();

            if (searchString.length() > 0) {

                // Reset match cursor if search text changed:
                if (!searchString.equalsIgnoreCase(lastSearchText)) {
                    searchMatchIndex = 0;
                    lastSearchText = searchString;
                }

                ArrayAdapter<Profile> list = (ArrayAdapter<Profile>) getListAdapter();

                // Find match in the current list adapter view, then scroll to that result:
                int firstMatch = -1;
                int matchIndex = -1;
                for (int i = 0; i < list.getCount(); i++) {
                    if (i != searchMatchIndex) {
                        if (((Profile) list.getItem(i)).lowerName.indexOf(searchString) >= 0) {
                            if (firstMatch < 0) {
                                firstMatch = i;
                            }
                            if (i > searchMatchIndex) {
                                matchIndex = i;
                                break;
                            }
                        }
                    }
                }

                if (matchIndex < 0) {
                    // no further match below the last one, so start again from the first match:
                    matchIndex = firstMatch;
                }

                // Found name? Scroll to there in the list view:
                if (matchIndex >= 0) {
                    // The hit becomes the segment's remembered top profile and the restore anchor,
                    // so a list refresh keeps it in view.
                    getListView().setSelection(matchIndex);
                    selectedUsers[segmentIndex] = (Profile) list.getItem(matchIndex);
                    lastSelectedUser = selectedUsers[segmentIndex];

                    // Now remember found position:
                    searchMatchIndex = matchIndex;
                }
            } else {
                // An empty search clears the cycle state without scrolling.
                searchMatchIndex = 0;
                lastSearchText = "";
            }
        } else if (v == sideMenuButton) {
            drawerActivity.openDrawer();
        }
    }

    /**
     * Resets every button to its unpressed shape, hides the location text and search bar, and then
     * enables only what the chosen segment needs. Only segment 0 shows the search bar.
     */
    private void selectSegment(int index) {
        segmentButton0.setBackgroundResource(R.drawable.app_table_row05_buttonleft);
        segmentButton1.setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
        segmentButton2.setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
        segmentButton3.setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
        segmentButton4.setBackgroundResource(segmentButton5.getVisibility() == View.VISIBLE ? R.drawable.app_table_row05_buttoncenter : R.drawable.app_table_row05_buttonright);
        segmentButton5.setBackgroundResource(R.drawable.app_table_row05_buttonright);
        noLocationText.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        // remember current segment scroll position:
        scrollPositions[segmentIndex] = getListView().getFirstVisiblePosition();
        if (getListAdapter() != null && getListAdapter().getCount() > scrollPositions[segmentIndex]) {
            selectedUsers[segmentIndex] = (Profile) getListAdapter().getItem(getListView().getFirstVisiblePosition());
        }

        switch (index) {
            case 0:
                segmentButton0.setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
                super.setListAdapter(segmentAdapter0);
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                segmentButton1.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
                super.setListAdapter(segmentAdapter1);
                searchMatchIndex = 0;
                break;
            case 2:
                segmentButton2.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
                super.setListAdapter(segmentAdapter2);
                searchMatchIndex = 0;
                break;
            case 3:
                segmentButton3.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
                searchMatchIndex = 0;
                // Segments 3 and 4 are only for hidden users. Others are sent back to segment 0
                // through a recursive call, which redraws the buttons and saves positions again,
                // and are shown the matching advantages screen. The early return leaves
                // segmentIndex to that recursive call.
                if (ChatManager.getInstance().isHidden()) {
                    super.setListAdapter(segmentAdapter3);
                    // Both coordinates being 0 counts as no location, so the explanatory text
                    // replaces the list.
                    if (ChatManager.getInstance().latitude == 0 && ChatManager.getInstance().longitude == 0) {
                        noLocationText.setVisibility(View.VISIBLE);
                        getListView().setVisibility(View.GONE);
                    }
                } else {
                    selectSegment(0);
                    ChatManager.getInstance().showAdvantages(R.string.Advantage_RadiusSearch, getActivity());
                    return;
                }
                break;
            case 4:
                segmentButton4.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
                searchMatchIndex = 0;
                if (ChatManager.getInstance().isHidden()) {
                    super.setListAdapter(segmentAdapter4);
                } else {
                    selectSegment(0);
                    ChatManager.getInstance().showAdvantages(R.string.Advantage_Favorites, getActivity());
                    return;
                }
                break;
            case 5:
                segmentButton5.setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
                super.setListAdapter(segmentAdapter5);
                searchMatchIndex = 0;
                break;
        }

        // Set only after the adapter swap, because the position saving above must still use the
        // previous segment.
        segmentIndex = index;

        // Clears the cross-refresh anchor so onRestoreScrollPosition does not pull the new segment toward a
        // profile from the old one.
        lastSelectedUser = null;
        savedTopOffset = 0;

        // Now scroll to the correct index for the segment:
        try {
            // Tries the remembered top profile first, matched by identity. With a null anchor no
            // non-null item matches, so it falls back to the stored index. The offset is 0 because
            // savedTopOffset belongs to the previous segment and was just cleared.
            if (selectedUsers[segmentIndex] != null || getListAdapter().getCount() > scrollPositions[segmentIndex]) {
                // Find the remembered top profile and scroll there:
                boolean success = false;
                for (int i = 0; i < getListAdapter().getCount(); i++) {
                    Profile p = (Profile) getListAdapter().getItem(i);
                    if (p == selectedUsers[segmentIndex]) {
                        scrollPositions[segmentIndex] = i;
                        getListView().setSelectionFromTop(scrollPositions[segmentIndex], 0);
                        success = true;
                        break;
                    }
                }
                if (!success) {
                    // If not, then scroll where it was before:
                    selectedUsers[segmentIndex] = null;
                    getListView().setSelectionFromTop(scrollPositions[segmentIndex], 0);
                }
            }
        } catch (Exception e) {
            // Scrolling is best effort
        }
    }

    /**
     * Only scroll state changes are used; the per-frame callback does nothing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any touch scroll or fling closes the image gate and drops the restore anchor, so a
        // refresh in the middle of a scroll does not pull the list back.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolling = true;
            lastSelectedUser = null;
        } else {
            // user's finger is no longer on the screen and the list has stopped scrolling
            // (so view.getFirstVisiblePosition() is updated now!)
            if (scrolling && isAdded() && isVisible() && getListAdapter().getCount() > getListView().getFirstVisiblePosition()) {
                selectedUsers[segmentIndex] = (Profile) getListAdapter().getItem(getListView().getFirstVisiblePosition());
                lastSelectedUser = selectedUsers[segmentIndex];

                // The first child's top is negative when that row is partly scrolled off. It is
                // saved for setSelectionFromTop in onRestoreScrollPosition.
                savedTopOffset = (getListView() != null && getListView().getChildAt(0) != null) ? getListView().getChildAt(0).getTop() : 0;

                // Force observers reload images:
                segmentAdapter0.notifyDataSetChanged();
                segmentAdapter1.notifyDataSetChanged();
                segmentAdapter2.notifyDataSetChanged();
                segmentAdapter4.notifyDataSetChanged();
                segmentAdapter3.notifyDataSetChanged();
                segmentAdapter5.notifyDataSetChanged();
            }
            scrolling = false;
        }
    }

    //
    // implementation of VisitorListAdapter.ImageLoadGate
    //

    @Override
    public final boolean isImageLoadHeldBack() {
        return scrolling;
    }

    @Override
    public final void refreshContent() {
        ChatManager.getInstance().updateMessageBullet(sideMenuCounterLayout, sideMenuCounterText);
    }

    /**
     * Walks the provider list in order and starts the first name that is "admob" or "startapp",
     * ignoring case, with fallback to the other provider enabled. Unknown names are skipped. For
     * ["x", "StartApp", "admob"] StartApp is shown, with AdMob as its fallback. An empty or
     * unknown-only list leaves both banner views unchanged.
     */
    private void setupAds() {
        // Use the first supported ad provider from the list:
        final Vector<String> adProviders = ChatManager.getInstance().adProviders;
        for (int adProviderIndex = 0; adProviderIndex < adProviders.size(); adProviderIndex++) {
            String adNetworkName = adProviders.elementAt(adProviderIndex);
            if (adNetworkName.equalsIgnoreCase("admob")) {
                showAdMobBanner(true);
                break;
            } else if (adNetworkName.equalsIgnoreCase("startapp")) {
                showStartAppBanner(true);
                break;
            }
        }
    }
}

/*
 * Builds the app's main screen: a navigation drawer whose entries are mapped either to a content
 * fragment or to an action such as sign-out, sending an invite, opening a store page or showing
 * more game entries. onCreate creates every fragment once and indexes the entries by their display
 * string. It then orders them by the side_menu_entries array and shows the start fragment chosen
 * by the app_typ resource. Clicks go through onItemClick into selectItem, which either swaps the
 * fragment in the content frame or runs the entry's action. selectItem, refresh and onBackPressed
 * share currentFragment, and a position written into pendingPosition is applied on the next
 * onResume.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.startapp.android.publish.StartAppAd;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.ChatResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Handles clicks on its own drawer list and, in onCreate, registers itself on the ChatManager
 * singleton so other code can reach it.
 */
public class MainDrawerActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = MainDrawerActivity.class.getName();
    private android.support.v4.app.FragmentManager fragmentManager;
    private DrawerItemAdapter menuAdapter;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Drawer entries in display order; the adapter shows this same list, and the more-games toggle
     * inserts and removes entries in it, so positions after the toggle entry shift.
     */
    private ArrayList<DrawerItem> drawerItems;
    /**
     * Contract every fragment placed in the drawer must meet: selectItem casts the chosen fragment
     * to this type, so a fragment that does not implement it throws ClassCastException when
     * selected. isAdded has the same signature as Fragment.isAdded, so a support Fragment already
     * provides it.
     */
    public interface RefreshableFragment
    {
        /**
         * Called by refresh only while the fragment is attached.
         */
        public void refreshContent();
        public boolean isAdded();
    }
    /**
     * This is one entry in the drawer, i.e. Messages,Users
     *
     */
    public final class DrawerItem
    {
        /**
         * Set only by the four-argument constructor, with values 0 to 3 in onCreate; nothing in
         * this class reads it, it travels with the item to the adapter.
         */
        public int rank = 0;
        /**
         * Slot 0 holds the primary title, fragment and icon, slot 1 the alternative; slot 1 stays
         * 0 or null when the entry has only one.
         */
        public int[] titleIds = new int[2];
        public Fragment[] fragments = new Fragment[2];
        public int[] iconIds = new int[2];
        /**
         * 0:normal; 1: separator; 2: logout 3: invite 4. advise 5: more games
         */
        public int kind;
        /**
         * Action entry: kind is chosen by matching the title id against four sidebar strings; any
         * other title keeps kind 0 with no fragment, so selecting it does nothing but check its
         * row.
         */
        public DrawerItem(int titleId, int iconId)
        {
            if (titleId == R.string.sidebar_tell_a_friend)
            {
                kind = 3;
            }
            else if (titleId == R.string.sidebar_sign_out)
            {
                kind = 2;
            }
            else if (titleId == R.string.sidebar_advise_jaltavik)
            {
                kind = 4;
            }
            else if (titleId == R.string.sidebar_more_games)
            {
                kind = 5;
            }
            this.titleIds[0] = titleId;
            this.fragments[0] = null;
            this.iconIds[0] = iconId;
            this.titleIds[1] = 0;
            this.fragments[1] = null;
            this.iconIds[1] = 0;
            this.rank = 0;
        }
        /**
         * Separator: kind 1 with no title, icon or fragment, so selectItem neither acts on it nor
         * checks its row.
         */
        public DrawerItem() 
        {
            this.kind = 1;
            this.titleIds[0] = 0;
            this.fragments[0] = null;
            this.iconIds[0] = 0;
            this.titleIds[1] = 0;
            this.fragments[1] = null;
            this.iconIds[1] = 0;
            this.rank = 0;
        }
        /**
         * Single-fragment entry; kind 0 with fragments[1] null makes selectItem always show
         * fragments[0].
         */
        public DrawerItem(int titleId, Fragment fragment, int iconId, int rank)
        {
            this.kind = 0;
            this.titleIds[0] = titleId;
            this.fragments[0] = fragment;
            this.iconIds[0] = iconId;
            this.titleIds[1] = 0;
            this.fragments[1] = null;
            this.iconIds[1] = 0;
            this.rank = rank;
        }
        /**
         * Entry with two alternative fragments; selectItem picks one by ChatManager's hidden
         * state.
         */
        public DrawerItem(int titleId0, Fragment fragment0, int iconId0, int titleId1, Fragment fragment1, int iconId1)
        {
            this.kind = 0;
            this.titleIds[0] = titleId0;
            this.fragments[0] = fragment0;
            this.iconIds[0] = iconId0;
            this.titleIds[1] = titleId1;
            this.fragments[1] = fragment1;
            this.iconIds[1] = iconId1;
            this.rank = 0;
        }
        /**
         * Set to true when the more-games toggle inserts this entry into the drawer list.
         */
        public boolean expanded = false;
    }
    /**
     * Each fragment is created once in onCreate and reused, so selectItem and onBackPressed
     * compare against these references by identity.
     */
    private UserListFragment userListFragment;
    private MessageListFragment messagesFragment;
    private ModifyCardFragment visitingCardFragment;
    private DatingFragment datingFragment;
    private SettingsFragment settingsFragment;
    private InfoFragment helpFragment;
    private PartyFragment partyFragment;
    private PaymentProviderFragment accountManagementFragment;
    private VisitorListFragment lastVisitorFragment;
    private de.jaltavik.mobile.android.base.newspaper.RubricListFragment newsFragment;
    private de.jaltavik.mobile.android.base.skat.TableListFragment skatFragment;
    private de.jaltavik.mobile.android.base.phoenix.knobel.KnobelTableListFragment knobelFragment;
    private de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonTableListFragment backgammonFragment;
    private de.jaltavik.mobile.android.base.phoenix.maumau.MauMauTableListFragment mauMauFragment;
    private de.jaltavik.mobile.android.base.canasta.CanastaTableListFragment canastaFragment;
    private BecomeInhabitantPaymentFragment townHallFragment;

    /**
     * The fragment last placed in the content frame; it stays null if app_typ matches none of the
     * known types and no entry has been selected yet.
     */
    private RefreshableFragment currentFragment;
    private long lastSplashTime = 0;
    private final long startTime;
    {
        startTime = 0L;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);

        // Publishes this activity on the ChatManager singleton as both context and drawer host; a
        // later instance overwrites these fields.
        ChatManager.getInstance().appContext = this;
        ChatManager.getInstance().mainDrawer = this;

        fragmentManager = getSupportFragmentManager();

        // create fragments
        HashMap<String, DrawerItem> drawerItemMap = new HashMap<String, DrawerItem>();

        // Entries are keyed by their translated display string so they can be matched to the
        // side_menu_entries array later. The sidebar_userlist and sidebar_jaltavik entries share
        // one UserListFragment, and two titles that translate to the same text would overwrite
        // each other's entry.
        userListFragment = new UserListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_userlist), new DrawerItem(R.string.sidebar_userlist, this.userListFragment, R.drawable.app_icon_tabbar_members, 0));
        drawerItemMap.put(getResources().getString(R.string.sidebar_jaltavik), new DrawerItem(R.string.sidebar_jaltavik, this.userListFragment, R.drawable.app_icon_tabbar_members, 0));
        messagesFragment = new MessageListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_messages), new DrawerItem(R.string.sidebar_messages, this.messagesFragment, R.drawable.app_icon_tabbar_inbox, 1));
        visitingCardFragment = new ModifyCardFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_visiting_card), new DrawerItem(R.string.sidebar_visiting_card, this.visitingCardFragment, R.drawable.app_icon_tabbar_businesscard, 0));
        datingFragment = new DatingFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_dating), new DrawerItem(R.string.sidebar_dating, this.datingFragment, R.drawable.app_icon_tabbar_dating, 3));
        skatFragment = new de.jaltavik.mobile.android.base.skat.TableListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_skat), new DrawerItem(R.string.sidebar_skat, this.skatFragment, R.drawable.app_icon_tabbar_skat, 0));
        knobelFragment = new de.jaltavik.mobile.android.base.phoenix.knobel.KnobelTableListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_knobel), new DrawerItem(R.string.sidebar_knobel, this.knobelFragment, R.drawable.app_icon_tabbar_knobel, 0));
        backgammonFragment = new de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonTableListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_backgammon), new DrawerItem(R.string.sidebar_backgammon, this.backgammonFragment, R.drawable.app_icon_tabbar_backgammon, 0));
        mauMauFragment = new de.jaltavik.mobile.android.base.phoenix.maumau.MauMauTableListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_maumau), new DrawerItem(R.string.sidebar_maumau, this.mauMauFragment, R.drawable.app_icon_tabbar_maumau, 0));
        canastaFragment = new de.jaltavik.mobile.android.base.canasta.CanastaTableListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_canasta), new DrawerItem(R.string.sidebar_canasta, this.canastaFragment, R.drawable.app_icon_tabbar_canasta, 0));
        settingsFragment = new SettingsFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_settings), new DrawerItem(R.string.sidebar_settings, this.settingsFragment, R.drawable.app_icon_tabbar_settings, 0));
        // This fragment gets no key of its own; it is reachable only as the alternative slot of
        // the account-management entry.
        townHallFragment = new BecomeInhabitantPaymentFragment();

        accountManagementFragment = new PaymentProviderFragment();
        // Two-fragment entry: while ChatManager reports hidden, selectItem shows
        // accountManagementFragment, otherwise townHallFragment.
        drawerItemMap.put(getResources().getString(R.string.sidebar_account_management), new DrawerItem(R.string.sidebar_account_management, this.accountManagementFragment, R.drawable.app_icon_tabbar_bank, R.string.become_inhabitant, townHallFragment, R.drawable.app_icon_tabbar_townhall));
        helpFragment = new InfoFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_help), new DrawerItem(R.string.sidebar_help, this.helpFragment, R.drawable.app_icon_tabbar_help, 0));
        partyFragment = new PartyFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_party), new DrawerItem(R.string.sidebar_party, this.partyFragment, R.drawable.app_icon_tabbar_party, 0));
        lastVisitorFragment = new VisitorListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_last_visitor), new DrawerItem(R.string.sidebar_last_visitor, this.lastVisitorFragment,  R.drawable.app_icon_vkvisitors, 2));
        newsFragment = new de.jaltavik.mobile.android.base.newspaper.RubricListFragment();
        drawerItemMap.put(getResources().getString(R.string.sidebar_news), new DrawerItem(R.string.sidebar_news, this.newsFragment, R.drawable.icon_zeitung, 0));
        // The invite icon starts as the generic one and is replaced when app_typ names one of the
        // five game types, compared without regard to case.
        int iconId = R.drawable.icon_invite_jaltavik;
        // pick the specific icon
        if (getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
            iconId = R.drawable.icon_invite_knobel;
        } else if (getString(R.string.app_typ).equalsIgnoreCase("skat")) {
            iconId = R.drawable.icon_invite_skat;
        } else if (getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
            iconId = R.drawable.icon_invite_canasta;
        } else if (getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
            iconId = R.drawable.icon_invite_backgammon;
        } else if (getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
            iconId = R.drawable.maumau_icon_invite_maumau;
        }
        // These four entries carry no fragment; the two-argument constructor derives their kind
        // from the title id.
        drawerItemMap.put(this.getString(R.string.sidebar_tell_a_friend), new DrawerItem(R.string.sidebar_tell_a_friend, iconId));
        drawerItemMap.put(this.getString(R.string.sidebar_sign_out), new DrawerItem(R.string.sidebar_sign_out, R.drawable.app_icon_tabbar_logout));
        drawerItemMap.put(this.getString(R.string.sidebar_advise_jaltavik), new DrawerItem(R.string.sidebar_advise_jaltavik, R.drawable.icon_invite_jaltavik));
        drawerItemMap.put(this.getString(R.string.sidebar_more_games), new DrawerItem(R.string.sidebar_more_games, R.drawable.icon_weiterespiele));

        // Picks the start fragment and, for each game build, queues the other four games' entries
        // for the more-games toggle. The eden build queues none, and an app_typ matching none of
        // the six leaves the content frame empty and currentFragment null.
        if (getString(R.string.app_typ).equalsIgnoreCase("eden")) {
            currentFragment = userListFragment;
            fragmentManager.beginTransaction().replace(R.id.content_frame, this.userListFragment).commit();
        } else if (getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
            currentFragment = knobelFragment;
            fragmentManager.beginTransaction().replace(R.id.content_frame, this.knobelFragment).commit();
            // expandableItems is declared further down, but field initializers run at
            // construction, so it is already an empty Vector here.
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_skat)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_canasta)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_backgammon)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_maumau)));
        } else if (getString(R.string.app_typ).equalsIgnoreCase("skat")) {
            currentFragment = skatFragment;
            fragmentManager.beginTransaction().replace(R.id.content_frame, this.skatFragment).commit();
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_knobel)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_canasta)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_backgammon)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_maumau)));
        } else if (getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
            currentFragment = canastaFragment;
            fragmentManager.beginTransaction().replace(R.id.content_frame, this.canastaFragment).commit();
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_skat)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_knobel)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_backgammon)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_maumau)));
        } else if (getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
            currentFragment = backgammonFragment;
            fragmentManager.beginTransaction().replace(R.id.content_frame, this.backgammonFragment).commit();
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_skat)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_knobel)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_canasta)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_maumau)));
        } else if (getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
            currentFragment = mauMauFragment;
            fragmentManager.beginTransaction().replace(R.id.content_frame, this.mauMauFragment).commit();
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_skat)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_knobel)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_canasta)));
            expandableItems.add(drawerItemMap.get(this.getString(R.string.sidebar_backgammon)));
        }

        // Both start equal, so the first onResume does not reselect anything.
        currentPosition = 0;
        pendingPosition = 0;
        drawerList = (ListView)findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // The array's order decides the drawer's order, and a string with no map entry becomes a
        // separator. For example, an array holding the messages title, an unknown string and the
        // settings title yields entries of kind 0, 1 and 0.
        String[] menuItems = getResources().getStringArray(R.array.side_menu_entries);
        drawerItems = new ArrayList<DrawerItem>(menuItems.length);
        for (int i = 0; i < menuItems.length; ++i)
        {
            DrawerItem drawerItem = drawerItemMap.get(menuItems[i]);
            if (drawerItem == null)
            {
                // recognize "separator" as "no fragment"
                // these items should not be clickable
                drawerItem = new DrawerItem();
            }
            drawerItems.add(drawerItem);
        }

        // The adapter gets the same list object, so later changes to drawerItems show after
        // notifyDataSetChanged.
        this.menuAdapter = new DrawerItemAdapter(this,  R.layout.main_drawer_list_item, drawerItems, this);
        drawerList.setAdapter(menuAdapter);
        this.drawerList.setOnItemClickListener(this);

        ChatManager.getInstance();
        ChatManager.getAdManager((Activity) this);
        long curTime = System.currentTimeMillis();
        new StringBuilder("showing SplashScreen: ").append(ChatManager.getInstance().showSplashAd).append(", ").append(ChatManager.getInstance().splashAllowed).append(", ").append((curTime - lastSplashTime) > 0);
        // The splash ad is shown only when ChatManager has both showSplashAd and splashAllowed
        // set; lastSplashTime then records the time of that showing.
        if (ChatManager.getInstance().showSplashAd && ChatManager.getInstance().splashAllowed && ((curTime - lastSplashTime) > 0))
        {
            lastSplashTime = curTime;
            StartAppAd.showSplash(this, savedInstanceState);
        }
    }
    /**
     * Redraws the drawer rows and asks the shown fragment to reload; the isAdded check skips the
     * reload while that fragment is detached.
     */
    public final void refresh()
    {
        this.menuAdapter.notifyDataSetChanged();
        if ((currentFragment != null) && currentFragment.isAdded())
        {
            currentFragment.refreshContent();
        }
    }
    @Override
    protected void onResume()
    {
        // A position stored in pendingPosition differing from the shown one is selected here,
        // before the superclass resumes; when both match, nothing is reselected.
        if (currentPosition != pendingPosition)
        {
            currentPosition = pendingPosition;
            selectCurrentPosition();
        }
        super.onResume();
    }
    /**
     * This is the fragment currently shown
     */
    int currentPosition;
    /**
     * This is the fragment which shall be shown, but the fragment is not yet visible.
     */
    public int pendingPosition;

    /**
     * Re-runs selectItem for currentPosition, which must still be a valid index into drawerItems.
     */
    public final void selectCurrentPosition()
    {
        selectItem(this.currentPosition);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        String[] menuItems = getResources().getStringArray(R.array.side_menu_entries);
        ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>(menuItems.length);
        // Selection runs first, then both positions are set to the clicked index so the next
        // onResume does not repeat it.
        selectItem(position);
        this.currentPosition = position;
        this.pendingPosition = position;
    }

    private Vector<String> titles = new Vector<String>();
    private Vector<DrawerItem> expandableItems = new Vector<DrawerItem>();
    /**
     * Resolves an entry to a fragment or, for action entries, to its action. A fragment that is
     * neither current nor attached replaces the content frame. If it is already current or already
     * attached, only the drawer is closed. position must lie within drawerItems, otherwise get
     * throws IndexOutOfBoundsException.
     */
    private void selectItem(int position)
    {
        DrawerItem drawerItem = drawerItems.get(position);
        Fragment fragment = null;
        if (drawerItem.kind != 1) // separator
        {
            if (drawerItem.fragments[1] == null)
            {
                fragment = drawerItem.fragments[0];
            }
            else if (ChatManager.getInstance().isHidden())
            {
                fragment = drawerItem.fragments[0];
            }
            else
            {
                fragment = drawerItem.fragments[1];
            }
        }
        // Action entries carry no fragment and so fall through to the kind checks below; a kind 0
        // entry without a fragment matches none of them.
        if (fragment != null)
        {
            // update the main content by replacing fragments
            if (this.currentFragment != fragment)
            {
                if (!(fragment.isAdded()))
                {
                    // Insert the fragment by replacing any existing fragment
                    new StringBuilder("selectItem(").append(position).append("): success");
                    // currentFragment changes only here, just before the transaction is committed.
                    this.currentFragment = (RefreshableFragment)fragment;
                    android.support.v4.app.FragmentManager fragmentManager = this.fragmentManager;
                    android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    // No back-stack entry is kept, so Back never pops this swap; onBackPressed
                    // handles going back instead.
                    transaction.disallowAddToBackStack();
                    transaction.commit();
                }
                else
                {
                    new StringBuilder("selectItem(").append(position).append(") fragment is already added.");
                    closeDrawer();
                }
            }
            else
            {
                new StringBuilder("selectItem(").append(position).append(") currentFragment == fragment");
                closeDrawer();
            }
        }
        else if (drawerItem.kind == 2) // logout
        {
            // trigger logout in host activity
          	logout();
        }
        else if (drawerItem.kind == 3) // invite a friend
        {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friend_header));
            String text = getString(R.string.invite_friend_text);
            // ChatResources.index 1 or 2 picks an alternative invite text; any other value keeps
            // the default one.
            if (ChatResources.index == 1)
            {
                text = getString(R.string.invite_friend_text_samsung);
            }
            else if (ChatResources.index == 2)
            {
                text = getString(R.string.invite_friend_text_amazon);
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_friend_header)));
            closeDrawer();
        }
        else if (drawerItem.kind == 4) // advise app
        {
            // Index 1 and 2 open their own store URI and ignore any failure, for example when no
            // app handles it. Other values try the market URI first and fall back to an http store
            // page, also ignoring a failure there; this branch leaves the drawer open.
            if (ChatResources.index == 1)
            {
                try
                {
                    Uri uri = Uri.parse("http://apps.samsung.com/earth/topApps/topAppsDetail.as?productId=000000800673");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ex){}
            }
            else if (ChatResources.index == 2)
            {
                try
                {
                    Uri uri = Uri.parse("amzn://apps/android?asin=B00975HVV0");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ex){}
            }
            else
            {
                Uri uri = Uri.parse("market://details?id=de.jaltavik.mobile.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(intent);
                }
                catch (Exception ex)
                {
                    try
                    {
                        Uri uriUrl = Uri.parse("http://play.google.com/store/apps/details?id=de.jaltavik.mobile.android");
                        startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
                    } catch (Exception ex2){}
                }
            }
        }
        else if (drawerItem.kind == 5) // toggle the other games below this entry
        {
            // Toggles each queued game entry: absent ones are inserted right after the toggle
            // entry in queue order, present ones are removed. Example: a toggle at position 6 with
            // four queued entries inserts them at 7, 8, 9 and 10, and the next click removes all
            // four. contains and remove compare by identity because DrawerItem does not override
            // equals, and an empty queue changes nothing.
            for (int i = 0; i < expandableItems.size(); i++) {
                DrawerItem item = expandableItems.elementAt(i);
                if(drawerItems.contains(item)) {
                    drawerItems.remove(item);
                } else {
                    item.expanded = true;
                    drawerItems.add(position + i + 1, item);
                }
            }
            // Must follow the list changes so the ListView rebuilds its rows from the updated
            // list.
            this.menuAdapter.notifyDataSetChanged();
        }
        // Separators are never checked; every other kind, actions included, marks its row.
        if (drawerItem.kind != 1)
        {
            drawerList.setItemChecked(position, true);
        }
    }
    /**
     * Does nothing while the drawer views are unset and swallows any exception thrown by
     * DrawerLayout.
     */
    public final void closeDrawer()
    {
        try
        {
            if (drawerLayout != null && drawerList != null)
            {
                drawerLayout.closeDrawer(drawerList);
            }
        } catch (Exception ex){}
    }

    /**
     * Same null guard and exception handling as closeDrawer.
     */
    public final void openDrawer()
    {
        try
        {
            if (drawerLayout != null && drawerList != null)
            {
                drawerLayout.openDrawer(drawerList);
            }
        } catch (Exception ex){}

    }

    /**
     * Closes the drawer before handing the logout to ChatManager with this activity.
     */
    public void logout()
    {
    		closeDrawer();
    		ChatManager.getInstance().logout(this);
    }

    /**
     * If the shown fragment is not the start fragment for app_typ, Back selects drawer position 0,
     * whatever entry the array puts there. Otherwise, or when app_typ matches none of the six
     * types, the task moves to the background and the activity is not finished.
     */
    @Override
    public void onBackPressed()
    {
        if (getString(R.string.app_typ).equalsIgnoreCase("eden"))
        {
            if (this.currentFragment != this.userListFragment)
            {
                selectItem(0);
                return;
            }
        }
        else if (getString(R.string.app_typ).equalsIgnoreCase("knobel"))
        {
            if (this.currentFragment != this.knobelFragment)
            {
                selectItem(0);
                return;
            }
        }
        else if (getString(R.string.app_typ).equalsIgnoreCase("skat"))
        {
            if (this.currentFragment != this.skatFragment)
            {
                selectItem(0);
                return;
            }
        }
        else if (getString(R.string.app_typ).equalsIgnoreCase("canasta"))
        {
            if (this.currentFragment != this.canastaFragment)
            {
                selectItem(0);
                return;
            }
        }
        else if (getString(R.string.app_typ).equalsIgnoreCase("backgammon"))
        {
            if (this.currentFragment != this.backgammonFragment)
            {
                selectItem(0);
                return;
            }
        }
        else if (getString(R.string.app_typ).equalsIgnoreCase("maumau"))
        {
            if (this.currentFragment != this.mauMauFragment)
            {
                selectItem(0);
                return;
            }
        }

        this.moveTaskToBack(true);
    }
}

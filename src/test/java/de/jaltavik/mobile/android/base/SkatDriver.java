/*
 * Gathers the steps the Skat tests take as the user would: logging on and picking the Skat drawer
 * row, waiting for a screen the app started, finding a view by its text, dragging by touch events,
 * reading the hand, playing tricks, and finding a table row by player name. Screens are built with
 * Robolectric from the intents the shadows record, so a test gets its next activity only through
 * awaitScreen or AppDriver.follow. The class keeps no state except the OWN_CARDS ids.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The user's way to the Skat screens. The Skat client lives as long as the process and logs on to
 * its service once per chat session, so each Skat test class holds one server-driven flow.
 */
final class SkatDriver {

    /** Logs the user on and picks the drawer's Skat row, as the user does. */
    static MainDrawerActivity openSkat(String name, String password) throws Exception {
        ActivityController<MainDrawerActivity> main = AppDriver.logOn(name, password);
        assertNotNull(main);
        MainDrawerActivity drawer = main.get();
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        // The Skat row's position is the index of its title in side_menu_entries, as in the
        // drawer's own list.
        int position = Arrays.asList(drawer.getResources().getStringArray(R.array.side_menu_entries))
                .indexOf(drawer.getString(R.string.sidebar_skat));
        rows.performItemClick(null, position, position);
        return drawer;
    }

    /** Waits for the app to start a screen of that type (a server message may start it) and starts it as the system would. */
    static <T extends Activity> T awaitScreen(Activity from, Class<T> type) throws InterruptedException {
        // A single-slot array lets the lambda keep the intent it found.
        final Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            Intent next;
            // Each poll drains every started intent and keeps the last one of the wanted type;
            // intents of other types are consumed here and cannot be followed later.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        // The result of waitFor is not asserted; a timeout shows up here instead, as the type's
        // name and " not started".
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Drags the view by its visible part (low in its left quarter, clear of the card laid over it) onto the target, by touch. */
    static void drag(Activity activity, View from, View to) {
        // a and b receive the x and y of each view within the window.
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        // The touch starts a quarter of the way in and nine tenths of the way down: for a 100 by
        // 160 card at (20, 300) that is (45, 444).
        float x = a[0] + from.getWidth() / 4f, y = a[1] + from.getHeight() * 0.9f;
        // The drop point is the centre of the target.
        float tx = b[0] + to.getWidth() / 2f, ty = b[1] + to.getHeight() / 2f;
        // All three events share the down time t; the move and the up follow at 50 and 100 ms, so
        // they read as one gesture.
        long t = SystemClock.uptimeMillis();
        // The events go to the activity's onTouchEvent, not to a view, so the game screen's own
        // touch handling decides what is dragged.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, tx, ty, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, tx, ty, 0));
    }

    /** The shown view with that text under the root, as the user finds it; null if none. */
    static View withText(View root, String text) {
        // A view that is not shown, alone or through a hidden parent, is skipped with everything
        // under it, so only what the user could see is found.
        if (!root.isShown()) return null;
        // The whole text must be equal; a view whose text only contains it is not a match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            // The search is depth first in child order, and the first match is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user's hand as the game screen shows it. */
    static List<View> visibleCards(Activity game) {
        List<View> cards = new ArrayList<View>();
        // Each of the twelve slots must exist on the screen; hidden slots are left out, so the
        // list holds only the cards in hand.
        for (int id : OWN_CARDS) {
            View card = game.findViewById(id);
            if (card.getVisibility() == View.VISIBLE) cards.add(card);
        }
        return cards;
    }

    /**
     * Twelve slots: ten cards in hand plus the two of the skat while it is being taken up.
     */
    private static final int[] OWN_CARDS = {R.id.skatgame_owncard0, R.id.skatgame_owncard1, R.id.skatgame_owncard2,
            R.id.skatgame_owncard3, R.id.skatgame_owncard4, R.id.skatgame_owncard5, R.id.skatgame_owncard6,
            R.id.skatgame_owncard7, R.id.skatgame_owncard8, R.id.skatgame_owncard9, R.id.skatgame_owncard10,
            R.id.skatgame_owncard11};

    /** Plays the hand out: each time the game asks for a card, drags cards to the trick until one is taken. */
    static void playTricks(Activity game) throws InterruptedException {
        View place = game.findViewById(R.id.skatgame_currentstich_placeholder);
        while (!visibleCards(game).isEmpty()) {
            // The count before the round is the baseline for the check that exactly one card left
            // the hand.
            int before = visibleCards(game).size();
            assertTrue(AppDriver.waitFor(() -> place.getVisibility() == View.VISIBLE));
            // Cards are tried in order while the trick place is visible; one that is refused
            // leaves the place up and the next is dragged.
            for (View card : visibleCards(game)) {
                if (place.getVisibility() == View.VISIBLE) drag(game, card, place);
            }
            // Exactly one card must have gone per round: for example, 10 before gives 9 after.
            assertEquals(before - 1, visibleCards(game).size());
        }
    }

    /** The row of the table list that shows the named player, as the list draws it; null if none. */
    static View tableRow(MainDrawerActivity drawer, String player) {
        ListView list = (ListView) drawer.findViewById(R.id.skat_tablelist_view);
        // getView with no convertView inflates a new row for each position, so rows off the screen
        // are searched too, and the row returned is not the one inside the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(player)) return row;
        }
        return null;
    }
}

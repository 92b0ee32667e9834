/*
 * Helpers that the game tests use step by step. open logs on and opens a game's drawer row; row,
 * tournamentRow, dialogWith, byText and the shown checks look into what a screen shows; await
 * picks up the next screen the app starts. sounds must run before a game screen loads its sounds,
 * and open calls it first. The list helpers draw rows through the adapter instead of reading the
 * list's children, so rows that are off screen are found too.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

/**
 * The user's way to the Knobel, Backgammon and MauMau screens. Each game's client lives as long as
 * the process and logs on to its service once per chat session, so each test class holds one
 * server-driven flow.
 */
final class PhoenixDriver {

    /** Lets the game sounds load (MediaPlayer.create answers null for sounds the player knows nothing of). */
    static void sounds() {
        // Gives every sound source a 200 ms duration and no preparation delay, so creating a
        // player returns a player instead of null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Logs anna on and picks the drawer's row of the game (its title's string id), as the user does. */
    static MainDrawerActivity open(int title) throws Exception {
        sounds();
        ActivityController<MainDrawerActivity> main = AppDriver.logOn("anna", "anna123");
        assertNotNull(main);
        MainDrawerActivity drawer = main.get();
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        // The row position is the index of the game's title in the drawer's menu entries, and the
        // same number is passed as the item id; a title missing from the array gives -1.
        int position = Arrays.asList(drawer.getResources().getStringArray(R.array.side_menu_entries)).indexOf(drawer.getString(title));
        rows.performItemClick(null, position, position);
        return drawer;
    }

    /** The row of the list that shows the text, as the list draws it; null if none. */
    static View row(View root, int list, String text) {
        ListView view = (ListView) root.findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh, unattached row for every position,
            // including positions off screen; the returned row is not the one the list shows.
            View row = view.getAdapter().getView(i, null, view);
            if (AppDriver.texts(row).contains(text)) return row;
        }
        return null;
    }

    /** The row of a tournament in the table list, as the list draws it; null if none. */
    static View tournamentRow(View root, int list) {
        ListView view = (ListView) root.findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Every adapter item must be a PhoenixTable, or the cast throws.
            if (((PhoenixTable) view.getAdapter().getItem(i)).isTournamentRound) return view.getAdapter().getView(i, null, view);
        }
        return null;
    }

    /** The dialog showing now whose texts contain the text; null if none. */
    static Dialog dialogWith(String text) {
        // Only the latest dialog is looked at; an older dialog still showing behind it is not
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return AppDriver.texts(dialog.getWindow().getDecorView()).contains(text) ? dialog : null;
    }

    static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** Whether the row shows the view: it and each of its parents up to the row are visible. */
    static boolean shownIn(View row, int id) {
        // The walk goes from the view up through its parents until it reaches the row, so the id
        // must lie inside the row; the row's own visibility is not checked.
        for (View view = row.findViewById(id); view != row; view = (View) view.getParent()) if (view.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** The visible view showing exactly the text; null if none. */
    static View byText(View view, String text) {
        // isShown also checks the parents, so a hidden subtree is skipped as a whole; the search
        // is depth-first and returns the first match in child order.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the app starts a screen of that type (from any of its screens or the application) and starts it. */
    static <T extends Activity> T await(Activity from, Class<T> type) throws InterruptedException {
        final Intent[] found = new Intent[1];
        // Each check drains the started-activity queue until the wanted type turns up; intents of
        // other types taken off the queue on the way are dropped and unseen by later calls.
        AppDriver.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        // The result of waitFor is not used; this assert on the found intent reports the timeout
        // instead.
        assertNotNull("no " + type.getSimpleName() + " started", found[0]);
        // The screen is built from the intent the app sent, so its extras reach it, and setup
        // takes it through creation to the resumed, visible state.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}

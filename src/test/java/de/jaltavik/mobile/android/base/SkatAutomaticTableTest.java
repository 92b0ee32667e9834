/*
 * Follows a full-account user from the Skat list to an automatic table. The automatic-game control
 * shows, a row appears once the server reports a player waiting, the detail screen names her as
 * player one, and joining starts the game screen. Table chat is then typed and shown in the user's
 * own bubble. Afterwards the list hides openTable and offers to show the running game. SkatDriver
 * supplies the logon, the row lookup and the waits for screens.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.skat.SkatDetailAutomaticTableActivity;
import de.jaltavik.mobile.android.base.skat.SkatGameActivity;
import standin.StandInServers;

/** Skat: the automatic table, listed while a player waits there, seats the user with her and the game starts (offered to full accounts only: bernd); chat at the table. */
@RunWith(RobolectricTestRunner.class)
public class SkatAutomaticTableTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void automaticGameSeatsAFullAccountAndStartsTheGame() throws Exception {
        MainDrawerActivity drawer = SkatDriver.openSkat("bernd", "bernd123");
        // The null check keeps the wait polling, instead of throwing, until the Skat list is in
        // the drawer.
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.skat_tablelist_automatic_game) != null
                && drawer.findViewById(R.id.skat_tablelist_automatic_game).isShown()));
        // the row of the automatic table shows once the server reports carla waiting there; its details seat the user with her
        assertTrue(AppDriver.waitFor(() -> SkatDriver.tableRow(drawer, "carla") != null));
        // tableRow builds a new row view from the adapter each time it is called, so the row is
        // fetched once more here to be used.
        View carla = SkatDriver.tableRow(drawer, "carla");
        assertTrue(AppDriver.drawn(carla, R.id.skattable_automatic_symbol)); // the automatic table's symbol
        assertTrue(AppDriver.drawn(carla, R.id.skattable_mobile1)); // carla is online
        carla.performClick();
        SkatDetailAutomaticTableActivity detail = AppDriver.follow(drawer, SkatDetailAutomaticTableActivity.class).get();
        assertEquals("carla", ((TextView) detail.findViewById(R.id.skat_detail_automatic_table_player1)).getText().toString());
        detail.findViewById(R.id.skat_detail_automatic_table_button_join).performClick();
        // awaitScreen is used instead of follow, since the game screen may be started by a server
        // message after the join.
        SkatGameActivity game = SkatDriver.awaitScreen(detail, SkatGameActivity.class);
        assertTrue(AppDriver.texts(game.getWindow().getDecorView()).contains("carla"));
        // The game has begun once skatgame_reiz_layout is shown.
        assertTrue(AppDriver.waitFor(() -> game.findViewById(R.id.skatgame_reiz_layout).isShown()));
        // a word at the table shows in the user's own bubble
        SkatDriver.withText(game.getWindow().getDecorView(), "Chat").performClick();
        // AppDriver.type enters the text as typing would, into the field the Chat button opened.
        AppDriver.type((TextView) game.findViewById(R.id.skatgame_message_edit), "good luck");
        SkatDriver.withText(game.getWindow().getDecorView(), "Send message").performClick();
        TextView bubble = (TextView) game.findViewById(R.id.skatgame_centerplayer_chattext);
        assertTrue(bubble.isShown());
        assertEquals("good luck", bubble.getText().toString());

        // back on the list, the user is at a table: no second table can be opened, the game can be shown again
        assertFalse(drawer.findViewById(R.id.skat_tablelist_openTable).getVisibility() == View.VISIBLE);
        // This button brings back the running game, which awaitScreen then waits for.
        drawer.findViewById(R.id.skat_tablelist_show_game_table).performClick();
        SkatDriver.awaitScreen(drawer, SkatGameActivity.class);
    }
}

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

import de.jaltavik.mobile.android.base.skat.SkatGameActivity;
import standin.StandInServers;

/** Skat: the automatic table seats the user with others and the game starts (offered to full accounts only: bernd); chat at the table. */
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
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.skat_tablelist_automatic_game) != null
                && drawer.findViewById(R.id.skat_tablelist_automatic_game).isShown()));
        drawer.findViewById(R.id.skat_tablelist_automatic_game).performClick();
        SkatGameActivity game = SkatDriver.awaitScreen(drawer, SkatGameActivity.class);
        assertTrue(AppDriver.waitFor(() -> game.findViewById(R.id.skatgame_reiz_layout).isShown()));
        // a word at the table shows in the user's own bubble
        SkatDriver.withText(game.getWindow().getDecorView(), "Chat pressed").performClick();
        AppDriver.type((TextView) game.findViewById(R.id.skatgame_message_edit), "good luck");
        SkatDriver.withText(game.getWindow().getDecorView(), "Send message").performClick();
        TextView bubble = (TextView) game.findViewById(R.id.skatgame_centerplayer_chattext);
        assertTrue(bubble.isShown());
        assertEquals("good luck", bubble.getText().toString());

        // back on the list, the user is at a table: no second table can be opened, the game can be shown again
        assertFalse(drawer.findViewById(R.id.skat_tablelist_openTable).getVisibility() == View.VISIBLE);
        drawer.findViewById(R.id.skat_tablelist_show_game_table).performClick();
        SkatDriver.awaitScreen(drawer, SkatGameActivity.class);
    }
}

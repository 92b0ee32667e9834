package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.jaltavik.mobile.android.base.canasta.CanastaOpenTableActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/** Canasta: open an own table, answer the knock of another player, and the game starts. */
@RunWith(RobolectricTestRunner.class)
public class CanastaOpenTableTest {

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
    public void anOpenedTableIsKnockedOnAndTheAcceptedKnockStartsTheGame() throws Exception {
        MainDrawerActivity drawer = CanastaDriver.openCanasta();
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.button(drawer, "Tablelist open") != null));
        CanastaDriver.button(drawer, "Tablelist open").performClick();
        CanastaOpenTableActivity open = AppDriver.follow(drawer, CanastaOpenTableActivity.class).get();
        open.findViewById(R.id.canasta_open_table_select_playerNumber0).performClick(); // two players
        CanastaDriver.button(open, "Open").performClick();
        assertTrue(AppDriver.waitFor(open::isFinishing));

        // another player knocks: the knock is accepted in the dialog
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().knocker != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        String knocker = CanastaDriver.client().knocker.name;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().game != null && CanastaDriver.client().game.topPlayer != null));
        assertNotNull(AppDriver.follow(drawer, CanastaGameActivity.class));
        assertEquals(knocker, CanastaDriver.client().game.topPlayer.name);
    }
}

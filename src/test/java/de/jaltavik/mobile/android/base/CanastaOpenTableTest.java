package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.jaltavik.mobile.android.base.canasta.CanastaOpenTableActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/** Canasta: open an own table for three, answer the knocks of two other players, and the game starts. */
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
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.button(drawer, "Open a table") != null));
        CanastaDriver.button(drawer, "Open a table").performClick();
        CanastaOpenTableActivity open = AppDriver.follow(drawer, CanastaOpenTableActivity.class).get();
        open.findViewById(R.id.canasta_open_table_select_playerNumber1).performClick(); // three players
        CanastaDriver.button(open, "Open").performClick();
        assertTrue(AppDriver.waitFor(open::isFinishing));

        // two other players knock, one after the other: each knock is accepted in the dialog
        List<String> knockers = new ArrayList<String>();
        for (int seat = 1; seat <= 2; seat++) {
            assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().knocker != null && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()));
            knockers.add(CanastaDriver.client().knocker.name);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().game != null && CanastaDriver.client().game.leftPlayer != null));
        assertNotNull(AppDriver.follow(drawer, CanastaGameActivity.class));
        assertEquals(knockers, Arrays.asList(CanastaDriver.client().game.leftPlayer.name, CanastaDriver.client().game.topPlayer.name));
    }
}

/*
 * Logs carla, a free account, on and opens the Skat list. Once openTable is shown the list has
 * been set up for her account, and the automatic-game control must then be GONE, not just
 * INVISIBLE.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** The account type of the users file (0: a free account, carla) limits the account: the Skat list offers her no automatic game. */
@RunWith(RobolectricTestRunner.class)
public class SkatFreeAccountTest {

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
    public void aFreeAccountIsOfferedNoAutomaticGame() throws Exception {
        MainDrawerActivity drawer = SkatDriver.openSkat("carla", "");
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.skat_tablelist_openTable) != null
                && drawer.findViewById(R.id.skat_tablelist_openTable).isShown()));
        assertEquals(View.GONE, drawer.findViewById(R.id.skat_tablelist_automatic_game).getVisibility());
    }
}

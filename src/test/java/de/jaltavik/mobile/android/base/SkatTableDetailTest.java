/*
 * Covers two paths from the Skat table list. Opening another player's table shows its seated
 * players, and tapping one starts that player's card with the name in the intent. Opening a table
 * of the user's own shows a close button that removes the table from the list. The second half
 * runs after the first detail screen is finished, back on the same drawer.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.skat.SkatDetailTableActivity;
import de.jaltavik.mobile.android.base.skat.SkatOpenTableActivity;
import standin.StandInServers;

/** Skat table details: a player's card from another table, and closing the user's own table. */
@RunWith(RobolectricTestRunner.class)
public class SkatTableDetailTest {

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
    public void aPlayersCardOpensFromTheDetailsAndTheOwnTableCanBeClosed() throws Exception {
        MainDrawerActivity drawer = SkatDriver.openSkat("anna", "anna123");
        assertTrue(AppDriver.waitFor(() -> SkatDriver.tableRow(drawer, "bernd") != null));
        SkatDriver.tableRow(drawer, "bernd").performClick();
        SkatDetailTableActivity other = AppDriver.follow(drawer, SkatDetailTableActivity.class).get();
        other.findViewById(R.id.skat_detail_table_player1).performClick();
        // The click only records the intent, and no activity starts, so the intent is read from
        // the shadow and checked directly.
        Intent card = shadowOf(other).getNextStartedActivity();
        assertEquals(ReadCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("bernd", card.getStringExtra("username"));
        // The card screen is built from the recorded intent to show that it loads the named
        // player.
        ReadCardActivity read = Robolectric.buildActivity(ReadCardActivity.class, card).setup().get();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(read.getWindow().getDecorView()).contains("bernd")));
        // The other table's screen is finished so the drawer is the screen in front again.
        other.finish();

        drawer.findViewById(R.id.skat_tablelist_openTable).performClick();
        SkatOpenTableActivity form = AppDriver.follow(drawer, SkatOpenTableActivity.class).get();
        // The table is opened with the form's default choices, since only its existence matters
        // here.
        SkatDriver.withText(form.getWindow().getDecorView(), "Open").performClick();
        assertTrue(AppDriver.waitFor(() -> SkatDriver.tableRow(drawer, "anna") != null));
        SkatDriver.tableRow(drawer, "anna").performClick();
        SkatDetailTableActivity own = AppDriver.follow(drawer, SkatDetailTableActivity.class).get();
        View close = own.findViewById(R.id.skat_detail_table_close);
        assertTrue(close.isShown());
        close.performClick();
        assertTrue(AppDriver.waitFor(own::isFinishing));
        // Both are required, the own row gone and the open-table button back, because with a table
        // open the button may stay hidden.
        assertTrue(AppDriver.waitFor(() -> SkatDriver.tableRow(drawer, "anna") == null
                && drawer.findViewById(R.id.skat_tablelist_openTable).isShown()));
    }
}

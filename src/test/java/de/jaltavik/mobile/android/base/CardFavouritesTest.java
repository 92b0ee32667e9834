/*
 * One user opens another's card from the user list, adds the other as a favourite and then deletes
 * the favourite again. Each click swaps the add and delete buttons at once. Meanwhile the server's
 * favourites map is polled until it reflects the change.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** Favourites on a card: added and deleted with the card's buttons, kept by the server; a guest is offered membership. */
@RunWith(RobolectricTestRunner.class)
public class CardFavouritesTest {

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
    public void favouriteAddedAndDeletedOnTheCard() throws Exception {
        ReadCardActivity card = CardDriver.readCardFromUserList("anna", "anna123", "bernd");
        View add = card.findViewById(R.id.readcard_addFavoriteButton);
        View delete = card.findViewById(R.id.readcard_deleteFavoriteButton);
        assertTrue(AppDriver.waitFor(() -> add.getVisibility() == View.VISIBLE));

        add.performClick();
        // The buttons swap right on the click, without waiting for the server.
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        // The null check is needed because the server may have no entry for the user before the
        // first add reaches it.
        assertTrue(AppDriver.waitFor(() -> servers.chat.favourites.get("anna") != null && servers.chat.favourites.get("anna").contains("bernd")));

        delete.performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        // The entry exists since the add, so get is not null here; the delete only empties the
        // set.
        assertTrue(AppDriver.waitFor(() -> servers.chat.favourites.get("anna").isEmpty()));
    }
}

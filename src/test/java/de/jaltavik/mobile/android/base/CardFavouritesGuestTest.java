/*
 * A guest opens a member's card from the user list and taps the favourite button. This leads to
 * AdvantagesActivity, while the button stays visible and the server records no favourite.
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

/** Favourites for a guest: the card's favourite button offers membership and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class CardFavouritesGuestTest {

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
    public void guestAddingAFavouriteIsOfferedMembership() throws Exception {
        ReadCardActivity card = CardDriver.readCardFromUserList("bernd", "bernd123", "anna");
        View add = card.findViewById(R.id.readcard_addFavoriteButton);
        // The add button becomes visible only after the card's data has loaded.
        assertTrue(AppDriver.waitFor(() -> add.getVisibility() == View.VISIBLE));

        add.performClick();
        assertNotNull(AppDriver.follow(card, AdvantagesActivity.class));
        // The button staying visible shows that the click changed no favourite state on the card.
        assertEquals(View.VISIBLE, add.getVisibility());
        // getOrDefault with an empty set also covers the server having no entry at all for the
        // guest, which is the expected outcome.
        assertTrue(servers.chat.favourites.getOrDefault("bernd", java.util.Collections.emptySet()).isEmpty());
    }
}

/*
 * Opens carla's card from anna's user list and checks that the values the server keeps for her
 * show: her gender, her name, the text for no images, no offline mark and her country flag.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** Reading another user's card from the user list: the values the server keeps for it. */
@RunWith(RobolectricTestRunner.class)
public class CardReadTest {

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
    public void cardOfAnotherUserShowsItsValues() throws Exception {
        ReadCardActivity card = CardDriver.readCardFromUserList("anna", "anna123", "carla");
        View root = card.getWindow().getDecorView();
        // The gender text is waited for because the card fills only after its load; the later
        // checks read the view without waiting.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Female")));
        assertTrue(AppDriver.texts(root).contains("carla"));
        assertTrue(AppDriver.texts(root).contains("No images"));
        // carla is online, so the offline mark is gone.
        assertEquals(View.GONE, card.findViewById(R.id.readcard_offline).getVisibility());
        ImageView flag = (ImageView) card.findViewById(R.id.userlist_entry_country); // carla is from Austria
        assertEquals(View.VISIBLE, flag.getVisibility());
        // The drawable's shadow tells which resource it was made from, so the flag is checked to
        // be the drawable of R.drawable.country_at.
        assertEquals(R.drawable.country_at, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }
}

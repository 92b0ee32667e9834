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
        ReadCardActivity card = CardDriver.readCardFromUserList("anna", "anna123", "bernd");
        View root = card.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Male")));
        assertTrue(AppDriver.texts(root).contains("bernd"));
        assertTrue(AppDriver.texts(root).contains("No images"));
        assertEquals(View.GONE, card.findViewById(R.id.readcard_offline).getVisibility());
    }
}

package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/**
 * Invite from a chat: an invitation costs at least the day price (1,50), so without credit the
 * payment choice opens for that sum instead of the invitation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SendInvitationTest {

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
    public void withoutCreditInviteOpensThePaymentChoice() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        ChatDialogTest.row((ListView) drawer.findViewById(android.R.id.list), "bernd").performClick();
        DialogActivity dialog = AppDriver.follow(drawer, DialogActivity.class).get();
        InvitationTest.withText(dialog.getWindow().getDecorView(), "Invite").performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SelectPaymentProviderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("150", next.getStringExtra("value"));
    }
}

/*
 * Logs anna on and taps the two drawer rows that open no screen of their own. Each tap is checked
 * through the next intent it starts, and the user list must still be showing afterwards.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** The drawer rows without a screen: tell a friend shares the invitation text, recommend opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActionRowsTest {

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
    public void tellAFriendAndRecommend() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // After logon, the drawer starts on the user list.
        assertTrue(ChatDialogTest.shown(drawer) instanceof UserListFragment);

        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_tell_a_friend);
        // Each getNextStartedActivity call takes the next started intent off the queue, so the
        // second call below sees only the store intent.
        Intent chooser = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(drawer.getString(R.string.invite_friend_text), share.getStringExtra(Intent.EXTRA_TEXT));

        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_advise_jaltavik);
        Intent store = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market details URI carrying the package name.
        assertEquals("market://details?id=de.jaltavik.mobile.android", store.getDataString());
        assertTrue(ChatDialogTest.shown(drawer) instanceof UserListFragment); // neither row leaves the list
    }
}

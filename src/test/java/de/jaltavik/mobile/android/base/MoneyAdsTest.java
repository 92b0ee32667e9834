/*
 * Logs a guest on and checks the user list's two banner views, then goes through the drawer's
 * account row to the free credits screen and taps its apps button. The first banner's visibility
 * is polled because it may become visible later. The effect of the button is read from its
 * changing label.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The ads a guest's screens show: the server's ad network order puts the AdMob banner on the user list, and the free credits screen's offer wall opens and closes through the ad manager. */
@RunWith(RobolectricTestRunner.class)
public class MoneyAdsTest {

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
    public void guestSeesTheBannerAndTheOfferWall() throws Exception {
        ActivityController<MainDrawerActivity> main = AppDriver.logOn("bernd", "bernd123");
        assertNotNull(main);
        MainDrawerActivity drawer = main.get();
        View adView = drawer.findViewById(R.id.userlist_adView);
        assertTrue(AppDriver.waitFor(() -> adView.getVisibility() == View.VISIBLE));
        // Checked only after the wait, so it tests the state in which the first banner has been
        // made visible: one banner at a time.
        assertEquals(View.GONE, drawer.findViewById(R.id.startAppStandardBanner).getVisibility());

        MoneyDriver.pick(drawer, R.string.sidebar_account_management);
        drawer.findViewById(R.id.payment_supersonic_button).performClick();
        SuperSonicFreeCreditsActivity credits = AppDriver.follow(drawer, SuperSonicFreeCreditsActivity.class).get();
        TextView apps = (TextView) credits.findViewById(R.id.supersonic_free_credits_appsButton);
        // The ad manager is fetched for the credits screen itself, and its supersonic field must
        // be set before the button is tapped.
        assertNotNull(ChatManager.getAdManager(credits).supersonic);
        apps.performClick();
        // The label is polled until it reads the load-apps string, so the click's effect is
        // observed rather than assumed.
        assertTrue(AppDriver.waitFor(() -> credits.getString(R.string.supersonic_load_apps).equals(apps.getText().toString())));
    }
}

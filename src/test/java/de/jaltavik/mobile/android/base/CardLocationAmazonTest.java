/*
 * Registers a package with the maps engine's package name in Robolectric's package manager and
 * stores a town for the other user on the chat server. The test then opens that user's card and
 * taps its location. It follows to LocationMapAmazonActivity, which must still be running once the
 * main looper is idle.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** A card's location on a phone with the Amazon maps engine and without Google Maps opens the Amazon map screen. */
@RunWith(RobolectricTestRunner.class)
public class CardLocationAmazonTest {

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
    public void locationOfACardOpensTheAmazonMap() throws Exception {
        PackageInfo engine = new PackageInfo(); // the Amazon maps engine is installed on this phone
        engine.packageName = com.amazon.geo.mapsv2.availability.ServiceAvailability.ENGINE_PACKAGE;
        // The package is given an ApplicationInfo with the same package name before it is
        // installed.
        engine.applicationInfo = new ApplicationInfo();
        engine.applicationInfo.packageName = engine.packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
        servers.chat.saveLocation("bernd", "Munich"); // bernd's card names his town

        ReadCardActivity card = CardDriver.readCardFromUserList("anna", "anna123", "bernd");
        // The town appearing anywhere on the card shows the location has loaded, so the layout can
        // be tapped.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card.getWindow().getDecorView()).contains("Munich")));
        card.findViewById(R.id.readcard_locationLayout).performClick();
        ActivityController<LocationMapAmazonActivity> map = AppDriver.follow(card, LocationMapAmazonActivity.class);
        assertNotNull(map);
        // Idling runs the map screen's posted start-up work; if that work finished the screen,
        // isFinishing would turn true.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.get().isFinishing());
    }
}

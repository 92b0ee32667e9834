/*
 * Drives the location flow end to end under Robolectric, with the servers AppDriver starts around
 * each test. Anna opens her card, a simulated network fix reaches the location screen, and the
 * nested geocoder shadow turns that fix into a place name. Leaving that screen is what stores the
 * place, so the card read afterwards must show it. The test then installs a maps package, taps the
 * card's location to open the map screen, and checks that screen is still open after the main
 * looper has run.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import de.jaltavik.mobile.android.base.modifycard.EnterLocationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServers;

/** The own location: found by the phone, named by its geocoder, saved on the card, shown on the card's map. */
@RunWith(RobolectricTestRunner.class)
public class CardLocationTest {

    /**
     * Fresh for every test: started in the before step and stopped in the after step, so nothing
     * on them carries over from one test to the next.
     */
    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** The geocoder of the phone: Berlin for the coordinates of Berlin. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<Address>();
            // Math.round rounds to the nearest whole degree, so 52.52 becomes 53 and 13.40 becomes
            // 13 and the simulated fix matches, while a point one degree away does not.
            if (Math.round(latitude) == 53 && Math.round(longitude) == 13) {
                Address address = new Address(Locale.GERMANY);
                address.setLocality("Berlin");
                address.setCountryCode("DE");
                found.add(address);
            }
            return found;
        }
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void locationFoundByThePhoneShowsOnTheCardAndItsMap() throws Exception {
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_visiting_card);
        View root = drawer.getWindow().getDecorView();
        // The gender text comes from the server, so seeing it means anna's card has loaded before
        // any of its rows are tapped.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Female")));

        drawer.findViewById(R.id.modify_card_locationLayout).performClick();
        ActivityController<EnterLocationActivity> enter = AppDriver.follow(drawer, EnterLocationActivity.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        // simulateLocation hands the fix to the listeners registered on the screen's
        // LocationManager, and idling the main looper runs the work they post, so the place name
        // is on screen before the assertion.
        shadowOf((LocationManager) enter.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.texts(enter.get().getWindow().getDecorView()).contains("Berlin"));
        enter.pause().stop().destroy(); // leaving the screen saves the location

        PackageInfo maps = new PackageInfo(); // Google Maps is installed on this phone
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(drawer.getPackageManager()).installPackage(maps);
        drawer.findViewById(R.id.modify_card_vkbutton).performClick();
        ActivityController<ReadCardActivity> card = AppDriver.follow(drawer, ReadCardActivity.class);
        // This card is loaded again from the server, so the place name here shows that the
        // location was saved and not only kept in the edit screen.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card.get().getWindow().getDecorView()).contains("Berlin")));

        card.get().findViewById(R.id.readcard_locationLayout).performClick();
        ActivityController<LocationMapActivity> map = AppDriver.follow(card.get(), LocationMapActivity.class);
        assertNotNull(map);
        shadowOf(Looper.getMainLooper()).idle(); // the map reports itself loaded; the marker is set
        // The test passes only if the map screen is not finishing after the main looper has run.
        assertFalse(map.get().isFinishing());
    }
}

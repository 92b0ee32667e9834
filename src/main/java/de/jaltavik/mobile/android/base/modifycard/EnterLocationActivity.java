/*
 * Finds the device's place by network location, shows its locality, and lets the user choose with
 * a checkbox whether the profile shows that place or hides it. onStart seeds the screen from the
 * last known fix and starts updates. Each update goes through updateLocation, which geocodes the
 * fix into the profile's display name and country code. onPause stops the updates and, by the
 * checkbox, either publishes the newest fix or marks the location hidden, then saves the visiting
 * card and refreshes distances. forceUpdate, set by show, makes a publish happen even when the
 * place name did not change.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.List;
import java.util.Locale;

public class EnterLocationActivity extends Activity {

    static final String TAG = EnterLocationActivity.class.getName();
    ProgressBar progressBar;
    /**
     * Newest fix that geocoded to an address. It stays null until one does, and onPause publishes
     * nothing without it.
     */
    private Location lastLocation;
    /**
     * Place name at onStart, compared in onPause to tell whether the geocoded name changed.
     */
    private String lastLocationName;
    private TextView locationText;
    private CheckBox checkBox;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Copied from the checkbox by show, so that onPause publishes even when the name is unchanged.
     */
    private boolean forceUpdate;
    private Profile profile;

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.enter_location);

	profile = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
	if (profile == null) {
	    finish();
	    return;
	}

	progressBar = (android.widget.ProgressBar) findViewById(R.id.enter_location_progressBar);
	locationText = (TextView) findViewById(R.id.enter_location_text);
	checkBox = (CheckBox) findViewById(R.id.enter_location_checkBox);
	forceUpdate = false;

    }

    @Override
    protected void onResume() {
	ChatManager.getInstance().currentActivity = this;
	if (ConnectionService.getInstance().shouldForceLogon() == true)
	    ChatManager.getInstance().openLogon();
	else {
	    if (ChatManager.getInstance().isSpecialHidden()) {
		ChatManager.getInstance().showPaymentActivity(this);
	    }
	}

	LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
	layout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
	// A location mode of 2 marks the location as published, so the box starts ticked only in that state.
	checkBox.setChecked(profile.locationMode == 2);
	super.onResume();
    }

    @Override
    protected void onStart() {
	((MainApplication) getApplication()).sendScreenView("EnterLocationActivity");
	lastLocationName = profile.getDisplayName();
	locationText.setText(profile.getDisplayName());
	// The manager and listener are made once and kept across stop and start, so onPause removes
	// the same listener that was registered.
	if (locationManager == null) {
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	    // Define a listener that responds to location updates
	    locationListener = new LocationListener() {
		public final void onLocationChanged(Location location) {
		    // Called when a new location is found by the network location provider.
		    updateLocation(location);
		}

		public final void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public final void onProviderEnabled(String provider) {
		    progressBar.setVisibility(View.INVISIBLE);
		}

		public final void onProviderDisabled(String provider) {
		    progressBar.setVisibility(View.INVISIBLE);
		    Toast.makeText(EnterLocationActivity.this, R.string.no_location_service_enabled, Toast.LENGTH_LONG).show();
		}
	    };
	}

	// The last known network fix fills the screen at once instead of waiting for a fresh update.
	Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	if (location != null) {
	    updateLocation(location);
	    ChatManager.getInstance().lastLocation = location;
	}

	progressBar.setVisibility(View.VISIBLE);
	// Asks for network updates at least 1 ms and 1 m apart. The spinner stays until a fix geocodes
	// or the provider is enabled or disabled.
	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, locationListener);

	super.onStart();
    }

    @Override
    protected void onPause() {
	// Updates stop here and are requested again in the next onStart.
	locationManager.removeUpdates(locationListener);
	if (checkBox.isChecked()) {
	    // Publishing happens only when the geocoded name differs from the one at onStart, ignoring
	    // case, or when the user forced it through show.
	    if (!lastLocationName.equalsIgnoreCase(profile.getDisplayName()) || forceUpdate) {
		if (lastLocation != null && profile.getDisplayName() != null && profile.getDisplayName().length() > 0) {
		    profile.locationMode = 2;
		    double lat = lastLocation.getLatitude();
		    double lng = lastLocation.getLongitude();
		    // ChatManager keeps the coordinates in radians, so 90 degrees becomes about 1.5708,
		    // while setMobileLocation below gets the degrees.
		    ChatManager.getInstance().latitude = lat * Math.PI / 180.0f;
		    ChatManager.getInstance().longitude = lng * Math.PI / 180.0f;
		    ConnectionService.getInstance().keepAliveSender.setMobileLocation(true, lat, lng, profile.countryCode, profile.getDisplayName());
		    ChatManager.getInstance().saveVisitingCard(profile);
		    ChatManager.getInstance().refreshDistances();
		}
	    }
	} else {
	    // Location mode 3 marks the location as hidden; sending is skipped when it is already hidden.
	    if (profile.locationMode != 3) {
		profile.locationMode = 3;
		// Without a fix, the hidden state is still sent, with both coordinates 0.
		double lat = 0.0f;
		if (lastLocation != null)
		    lat = lastLocation.getLatitude();
		double lng = 0.0f;
		if (lastLocation != null)
		    lng = lastLocation.getLongitude();

		ChatManager.getInstance().latitude = lastLocation != null ? lat * Math.PI / 180.0f : 0.0f;
		ChatManager.getInstance().longitude = lastLocation != null ? lng * Math.PI / 180.0f : 0.0f;
		ConnectionService.getInstance().keepAliveSender.setMobileLocation(false, lat, lng, profile.countryCode, profile.getDisplayName());
		ChatManager.getInstance().saveVisitingCard(profile);
		ChatManager.getInstance().refreshDistances();
	    }
	}
	super.onPause();
    }

    // Resolves the location to a place name and shows it.
    public final void updateLocation(Location location) {
	// Any geocoder exception is swallowed, which leaves the screen and profile unchanged.
	try {
	    Geocoder gcd = new Geocoder(this, Locale.getDefault());
	    // Asks for at most one address. When none comes back, the profile and screen stay as they
	    // were.
	    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
	    if (addresses.size() > 0) {
		String countryCode = addresses.get(0).getCountryCode();
		String locality = addresses.get(0).getLocality();
		lastLocation = location;
		profile.setDisplayName(locality);
		profile.setCountryCode(countryCode);
		locationText.setText(profile.getDisplayName());
		progressBar.setVisibility(View.INVISIBLE);
		// A location mode of 0 means no choice was made yet, so the first resolved place ticks the box.
		if (profile.locationMode == 0)
		    checkBox.setChecked(true);
	    }
	    // ChatManager gets the fix even when no address was found.
	    ChatManager.getInstance().lastLocation = location;
	} catch (Exception e) {
	}
    }

    public void show(View v) {
	// show only records the checkbox state; the send itself waits for onPause.
	if (checkBox.isChecked()) {
	    forceUpdate = true;
	} else {
	    forceUpdate = false;
	}
    }
}

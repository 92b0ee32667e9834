/*
 * Shows a chat user's position on a Google map. The user named by the intent's "username" extra is
 * looked up in ChatManager. Once the map has loaded, a marker titled with the user's name is set
 * at the stored coordinates, and the camera pans there and then zooms in one step. The activity
 * closes itself if the user or the map cannot be obtained.
 */
package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;

public class LocationMapActivity extends FragmentActivity {

    private static final String TAG = LocationMapActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map);
		
		final String username = getIntent().getStringExtra("username");
		final Profile profile = ChatManager.getInstance().findUserByName(username);
		// With no matching profile there is nothing to show, so the activity closes before any map
		// work.
		if( profile == null ) {
			finish();
		}
		else {
			
			try {
				// Try to obtain the map from the SupportMapFragment.
	            SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	            map = smf.getMap();

	            if (map != null) {
	
					// Marker and camera work wait for this callback so they run on a loaded map;
					// the callback reads the map field assigned just above.
					map.setOnMapLoadedCallback(new com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback() {
		
						@Override
						public void onMapLoaded() {
				            // Show this profile on a map
							LatLng position = new LatLng(profile.latitude,profile.longitude);
		
				            MarkerOptions options = new MarkerOptions();
				            options.position(position);
				            options.title(profile.name);
				            map.addMarker(options);
				            
				            com.google.android.gms.maps.CameraUpdate pUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(position);
				            map.animateCamera(pUpdate, new com.google.android.gms.maps.GoogleMap.CancelableCallback() {

								@Override
								public void onFinish() {
									
									// The zoom is chained to the end of the pan so the second
									// animation does not cut off the first.
									map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomIn());
								}
							
							});

					}
					
				});
			}
			else {
				finish();
			}
			}
			catch( Exception e) {
				// Any failure while getting the fragment or map, such as a missing fragment,
				// closes the activity instead of leaving an empty screen.
				finish();
			}
		}
		
	}

    /*
     * Member fields
     */
    private com.google.android.gms.maps.GoogleMap map;

}

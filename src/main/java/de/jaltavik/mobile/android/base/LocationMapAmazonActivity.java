/*
 * Shows a chat user's position on an Amazon map. The user named by the intent's "username" extra
 * is looked up in ChatManager. After the map has loaded, a marker titled with the user's name is
 * placed at the stored coordinates and the camera pans there, with no extra zoom step. A missing
 * user or map closes the activity.
 */
package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.SupportMapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;

public class LocationMapAmazonActivity extends FragmentActivity {

    private static final String TAG = LocationMapAmazonActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map_amazon);
		
		final String username = getIntent().getStringExtra("username");
		final Profile profile = ChatManager.getInstance().findUserByName(username);
		// No matching profile means there is nothing to show, so the activity closes.
		if( profile == null ) {
			finish();
		}
		else {
			
			try {
				// Try to obtain the map from the SupportMapFragment.
	            SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	            map = smf.getMap();

	            if (map != null) {
	            	
	            	// Marker and camera updates wait until the map has loaded; the callback uses
	            	// the map field assigned above.
	            	map.setOnMapLoadedCallback(new AmazonMap.OnMapLoadedCallback() {
						
						@Override
						public void onMapLoaded() {
				            // Show this profile on a map
							LatLng position = new LatLng(profile.latitude,profile.longitude);
		
				            map.addMarker(new MarkerOptions().position(position).title(profile.name));
				            
				            CameraUpdate pUpdate = CameraUpdateFactory.newLatLng(position);
				            map.animateCamera(pUpdate);
						}
						
					});
			}
			else {
				finish();
			}
			}
			catch( Exception e) {
				// A missing fragment or any error while getting the map ends the activity.
				finish();
			}
		}
		
	}

    /*
     * Member fields
     */
    private AmazonMap map;

}

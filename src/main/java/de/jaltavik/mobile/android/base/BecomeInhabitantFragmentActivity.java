/*
 * Activity that shows BecomeInhabitantPaymentFragment in the single-fragment container layout.
 */
package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts BecomeInhabitantPaymentFragment in a single container, for the screens outside the drawer
 * that offer becoming an inhabitant.
 */
public class BecomeInhabitantFragmentActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_container);

		// Adds the fragment only on a fresh start, because after a restore the fragment manager
		// brings the fragment back and a second add would stack a copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new BecomeInhabitantPaymentFragment())
				.commit();
		}
	}
}

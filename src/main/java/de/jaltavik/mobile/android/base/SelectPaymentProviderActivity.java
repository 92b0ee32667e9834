/*
 * Hosts PaymentProviderFragment in a single container and ignores the back key while goldCount is
 * above zero.
 */
package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.jaltavik.mobile.android.base.application.ChatManager;

public class SelectPaymentProviderActivity extends FragmentActivity {

	String needed;
	private static final String TAG = SelectPaymentProviderActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_container);

		needed = getIntent().getStringExtra("needed");

		// After recreation the fragment manager restores the fragment itself, so it is added only
		// on a fresh start to avoid a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new PaymentProviderFragment())
				.commit();
		}
	}

	@Override
	public void onBackPressed() {
		if (ChatManager.getInstance().goldCount <= 0) super.onBackPressed();
	}
}

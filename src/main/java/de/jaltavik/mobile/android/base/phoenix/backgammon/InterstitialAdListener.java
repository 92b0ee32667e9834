/*
 * Listens for the fragment's interstitial ad and shows it once it has loaded; a failed load is
 * ignored.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

final class InterstitialAdListener extends com.google.android.gms.ads.AdListener {
	final BackgammonTableListFragment fragment;

	InterstitialAdListener(BackgammonTableListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	// shows the interstitial once it is ready
	@Override
	public final void onAdLoaded() {
		if (fragment.interstitialAd.isLoaded()) {
			fragment.interstitialAd.show();
		}
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
	}
}

/*
 * Shows the fragment's interstitial ad once it has finished loading, reading it through the
 * package-visible adView field; load failures are ignored.
 */
package de.jaltavik.mobile.android.base.skat;

import com.google.android.gms.ads.AdListener;

final class TableListAdListener extends AdListener
{
	final TableListFragment outer; 
	
	TableListAdListener(final TableListFragment outer) {
		super();
		this.outer = outer;
	}

	@Override
	public final void onAdLoaded() {
		if (outer.adView.isLoaded()) {
			outer.adView.show();
		}
	}
	
    @Override
    public final void onAdFailedToLoad(int errorCode) {
    }
}

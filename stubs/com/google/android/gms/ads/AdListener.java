// Stand-in for the ad service's SDK: the ad service is not rebuilt here.
package com.google.android.gms.ads;

public class AdListener {

	/** The ad has loaded. */
	public void onAdLoaded() {
	}

	/** The ad failed to load. */
	public void onAdFailedToLoad(int errorCode) {
	}
}

// Stand-in for the ad service's SDK: the ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Unlike the Google Mobile Ads SDK, initialize starts nothing here.
 */
public class MobileAds {

	/** One-time set-up; a stand-in has nothing to set up. */
	public static void initialize(Context context) {
	}
}

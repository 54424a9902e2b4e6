// Stand-in for the ad service's SDK: the ad service is not rebuilt here.
package com.google.android.gms.ads;

/** A banner size in dp. */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

// Stand-in for the ad service's SDK: the ad service is not rebuilt here.
package com.google.android.gms.ads;

/** A banner size in dp; a width of -1 is the full width. */
public class AdSize {
	public static final AdSize i = new AdSize(320, 50);
	public static final AdSize j = new AdSize(468, 60);
	public static final AdSize k = new AdSize(320, 100);
	public static final AdSize l = new AdSize(-1, 90);
	public static final AdSize m = new AdSize(300, 250);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

/*
 * Shows one banner ad inside a caller-supplied LinearLayout box. loadAd gives the box a shared
 * nine-patch background, then builds an AdView whose size depends on the display type and the
 * screen size class, attaches it to the box and starts a request. Optional callbacks report
 * whether the ad loaded or failed. Mobile Ads initialization and the decoded background are static
 * and happen once per process. Each instance owns at most one AdView, which destroyAd detaches and
 * releases.
 */
package my.evmebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class BannerAdLoader {

	/**
	 * Decoded once and reused by every loader, because its padding has to be parsed out of the
	 * bitmap's nine-patch chunk.
	 */
	static Drawable background;

	AdView adView;
	/**
	 * Process-wide flag, so MobileAds.initialize runs only on the first setupAd call.
	 */
	static boolean adsInitialized = false;

	/**
	 * Empties the AdView's parent box, releases the view and clears the field; a second call does
	 * nothing because the field is then null.
	 */
	public void destroyAd() {
		if (adView != null) {
			((LinearLayout) adView.getParent()).removeAllViews();
			adView.destroy();
			adView = null;
		}
	}

	public void loadAd(Activity ctx, LinearLayout adBox, int displayType, final Runnable onAdLoaded, final Runnable onAdFailed) {
		adBox.setVisibility(View.VISIBLE);

		if (background == null) {
			Bitmap src = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.banner);
			byte[] chunk = src.getNinePatchChunk();
			// The padding given to NinePatchDrawable is read from the same chunk, so the ad sits
			// inside the image's padding area.
			background = new NinePatchDrawable(ctx.getResources(), src, chunk, NinePatchChunk.decode(chunk).padding, null);
		}
		adBox.setBackground(background);
		setupAd(ctx, adBox, displayType, onAdLoaded, onAdFailed);
	}

	@SuppressLint("MissingPermission")
	private void setupAd(Activity ctx, LinearLayout adBox, int displayType, final Runnable onAdLoaded, final Runnable onAdFailed) {
		if (!adsInitialized) {
			adsInitialized = true;
			MobileAds.initialize(ctx);
		}
		// determine screen size class
		if (PoliceLightActivity.screenSize == 0) {
			// The size class is cached in PoliceLightActivity, which computes it the same way; the
			// larger of the resource value and the measured display wins.
			PoliceLightActivity.screenSize = Math.max(ctx.getResources().getInteger(R.integer.sSize),
					DisplayUtils.getScreenSize(ctx.getWindowManager().getDefaultDisplay()));
		}
		adView = new AdView(ctx);
		// Example: with size class 7 and displayType 1 the first size-class branch is skipped, the
		// >= 6 branch matches, and the box becomes full width and 90 dp high around a leaderboard;
		// displayType 0 on the same screen gets a standard banner and leaves the box size
		// untouched.
		if (displayType == 2) {
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		} else if (displayType == 3) {
			adView.setAdSize(AdSize.LARGE_BANNER);
		} else {
			if (PoliceLightActivity.screenSize >= 9) {
				// large screens
				if (displayType == 1) {
					setLayoutSize(adBox, (ViewGroup) adBox.getParent(), ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(ctx, 90));
					adView.setAdSize(AdSize.LEADERBOARD);
				} else {
					setLayoutSize(adBox, (ViewGroup) adBox.getParent(), DisplayUtils.toPx(ctx, 468), DisplayUtils.toPx(ctx, 60));
					adView.setAdSize(AdSize.FULL_BANNER);
				}
			} else if (PoliceLightActivity.screenSize >= 6 && displayType == 1) {
				setLayoutSize(adBox, (ViewGroup) adBox.getParent(), ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(ctx, 90));
				adView.setAdSize(AdSize.LEADERBOARD);
			} else {
				adView.setAdSize(AdSize.BANNER);
			}
		}
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Either callback may be null; only the ones provided are run.
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				if (onAdLoaded != null)
					onAdLoaded.run();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (onAdFailed != null)
					onAdFailed.run();
			}
		});
		// destroyAd later finds the box through this parent link.
		adBox.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Gives view a fixed width and height and centers it in parent, reusing the existing params
	 * when there are any. parent must be a RelativeLayout or a LinearLayout, since every other
	 * case is cast to LinearLayout. Reused params under a RelativeLayout must already be
	 * RelativeLayout.LayoutParams.
	 */
	private void setLayoutSize(View view, ViewGroup parent, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			if (!(parent instanceof RelativeLayout)) {
				((LinearLayout) parent).setGravity(Gravity.CENTER);
			} else {
				((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				((RelativeLayout) parent).setGravity(Gravity.CENTER);
			}
		} else {
			if (!(parent instanceof RelativeLayout)) {
				params = new LinearLayout.LayoutParams(width, height);
				((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
				((LinearLayout) parent).setGravity(Gravity.CENTER);
			} else {
				params = new RelativeLayout.LayoutParams(width, height);
				((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				((RelativeLayout) parent).setGravity(Gravity.CENTER);
			}
		}
		view.setLayoutParams(params);
	}
}

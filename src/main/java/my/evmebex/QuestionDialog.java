/*
 * Shows a quit confirmation dialog with an ad sized to the free screen room. While the ad loads, a
 * background thread posts a growing row of stars to the yes label every 300 ms for up to 5
 * seconds. A loaded ad or the timeout turns the label into a close text and makes the close area
 * clickable, while a failed load closes the dialog as accepted. Dismissal calls onClosed only when
 * accepted, and subclasses override onClosed.
 */
package my.evmebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuestionDialog extends Dialog {
	/**
	 * The dismiss listener checks accepted to decide whether onClosed runs.
	 */
	boolean accepted, confirmed;
	TextView yesButton;
	String starText;
	Runnable starUpdater;
	View closeArea;
	BannerAdLoader adLoader;

	public QuestionDialog(final Activity ctx) {
		super(ctx, true, (DialogInterface.OnCancelListener) null);
		starText = "*";
		setContentView(R.layout.questionactivity6);
		findViewById(android.R.id.title).setVisibility(View.GONE);
		closeArea = findViewById(R.id.bg3);
		yesButton = (TextView) findViewById(R.id.yes);
		yesButton.setText(starText);
		starUpdater = new Runnable() {

			@Override
			public void run() {
				if (starText == null) {
					return;
				}
				// Adds " *" until the text reaches 9 characters ("* * * * *"), then wraps back to
				// "*".
				if (starText.length() < 9) {
					starText += " *";
				} else {
					starText = "*";
				}
				yesButton.setText(starText);
			}
		};

		LinearLayout adBox = (LinearLayout) findViewById(R.id.adbox);
		adBox.setVisibility(View.VISIBLE);

		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

		int adType = 3;
		// Sizes are converted to dp. More than 330 dp on the shorter side picks a medium rectangle
		// (type 2); otherwise a large banner (type 3) is used and the bg view is set to 322 by 164
		// dp.
		boolean enoughRoom = Math.min(dm.heightPixels / dm.density, dm.widthPixels / dm.density) > 330;
		if (enoughRoom) {
			adType = 2;
		} else {
			// not enough height, adjust the layout to make more room for ad
			View view = findViewById(R.id.bg);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = DisplayUtils.toPx(ctx, 164);
			layoutParams.width = DisplayUtils.toPx(ctx, 322);
			view.setLayoutParams(layoutParams);
		}
		adLoader = new BannerAdLoader();
		adLoader.loadAd(ctx, adBox, adType, new Runnable() {

			@Override
			public void run() {
				// Clearing starText stops the star updates and the polling thread, and it skips
				// the close button the timeout would otherwise show.
				starText = null;
				showCloseButton();
			}
		}, new Runnable() {

			@Override
			public void run() {
				// A failed ad counts as accepted, so the dismissal goes on to onClosed.
				confirmed = true;
				accepted = true;
				dismiss();
			}
		});

		setCancelable(true);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Back and outside taps also dismiss; without acceptance this calls the empty
				// cancel override below, and onClosed does not run.
				if (accepted) {
					onClosed();
				} else {
					cancel();
				}
			}
		});
	}

	void showCloseButton() {
		yesButton.setText(R.string.yes_close);
		closeArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmed = true;
				accepted = true;
				dismiss();
			}
		});
	}

	public void onClosed() {
		throw null;
	}

	@Override
	public void cancel() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void show() {
		// The listener is set on each show, so every showing starts a new star thread.
		setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final long start = SystemClock.uptimeMillis();
						Handler handler = new Handler(Looper.getMainLooper());
						// Loops until starText is cleared by a loaded ad or 5000 ms pass, which is
						// about 16 updates.
						while (starText != null && SystemClock.uptimeMillis() - start < 5000) {
							handler.post(starUpdater);
							try {
								Thread.sleep(300);
							} catch (Exception e) {
							}
						}
						// After the timeout the close button is offered even though no ad has
						// loaded.
						if (starText != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showCloseButton();
								}
							});
						}
					}
				}).start();

			}
		});
		super.show();
	}
}

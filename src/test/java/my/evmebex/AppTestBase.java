package my.evmebex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** Launches PoliceLightActivity as the launcher does and works its controls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	ActivityController<PoliceLightActivity> controller;

	PoliceLightActivity launch() {
		// screenSize is static and outlives the activity, so it is zeroed to keep one test's value
		// from reaching the next.
		PoliceLightActivity.screenSize = 0;
		controller = Robolectric.buildActivity(PoliceLightActivity.class).setup();
		return controller.get();
	}

	/** A launch after the first, so the help image stays closed. */
	PoliceLightActivity launchAgain() {
		// hide(null) closes the help image that shows on launch.
		launch().hide(null);
		return controller.get();
	}

	static void idle() {
		// Runs what has been posted to the main looper, so clicks and keys take effect before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(android.view.Window root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static View menuButton(PoliceLightActivity a) {
		ViewGroup bar = (ViewGroup) a.menuBox.getParent();
		// The menu button is taken as the last child of the bar holding menuBox, so a reordered
		// layout breaks this.
		return bar.getChildAt(bar.getChildCount() - 1);
	}

	static void key(android.view.Window.Callback target, int code) {
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	static void touch(View v, float x1, float y1, float x2, float y2) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/** Two taps, long after any earlier one. */
	static void doubleTap(MyPoliceAdv v, float x, float y) {
		// With no earlier tap, the first touch cannot pair with a tap from another test step.
		v.lastTapTime = 0;
		touch(v, x, y, x, y);
		touch(v, x, y, x, y);
	}

	/** The colour in the middle of a placeholder image. */
	static int color(Drawable d) {
		// Throws ClassCastException if the drawable is not a bitmap.
		return ((BitmapDrawable) d).getBitmap().getPixel(16, 16);
	}

	/** Reports the siren's sample as loaded, as the phone does, and tells whether it plays. */
	static boolean sirenPlays(PoliceLightActivity a, int res) {
		// A sample that is not in loadingSounds was never requested, so it cannot be playing.
		if (!a.loadingSounds.containsKey(res))
			return false;
		shadowOf(a.soundPool).notifyResourceLoaded(res, true);
		return shadowOf(a.soundPool).wasResourcePlayed(res);
	}

	/** A sound pool whose stream ids differ from its sample ids, and which keeps what stop was given. */
	@Implements(SoundPool.class)
	public static class StreamIdsShadow extends ShadowSoundPool {
		final List<Integer> stopped = new ArrayList<>();

		@Implementation
		@Override
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			super._play(soundId, left, right, priority, loop, rate);
			// Stream ids are offset from sample ids, so a stop given the sample id shows up in the
			// stopped list.
			return 100 + soundId;
		}

		@Implementation
		protected void stop(int streamId) {
			// Records the id instead of stopping anything, for the test to compare.
			stopped.add(streamId);
		}
	}
}

package my.evmebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: does the phone's part for PoliceLightActivity under Robolectric. It reads
 * one gesture a line from standard input (tap X Y, doubletap X Y, swipe X1 Y1 X2 Y2, key back,
 * key menu, wait MS, home, open), hands it to the front window, prints what a person would notice
 * and writes the front window's pixels to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
	ActivityController<PoliceLightActivity> lights;
	ActivityController<PrefActivity> prefs;
	/** Sample ids whose loading was reported to the app's sound pool. */
	final Set<Integer> loaded = new HashSet<>();
	Toast lastToast;
	boolean inBackground;

	@Test
	public void run() throws Exception {
		launch();
		settle();
		report("start");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Reads until standard input ends.
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				perform(w);
			} catch (RuntimeException e) {
				System.out.println("! " + line + ": " + e);
				// A bad line is printed and skips settle and report, so the screen is not redrawn
				// for it.
				continue;
			}
			settle();
			report(line.trim());
		}
	}

	void launch() {
		lights = Robolectric.buildActivity(PoliceLightActivity.class).setup();
		loaded.clear();
	}

	Activity front() {
		// The settings screen is in front whenever it is open.
		return prefs != null ? prefs.get() : lights.get();
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog stays known after it is dismissed, so only a showing one counts.
		return d != null && d.isShowing() ? d : null;
	}

	/** Whatever is in front takes the gestures: the dialog when it shows, else the activity. */
	Window.Callback target() {
		Dialog d = dialog();
		return d != null ? d : front();
	}

	void perform(String[] w) throws InterruptedException {
		int[] n = new int[w.length];
		// Words that are not numbers leave 0; a missing argument throws and is printed as a bad
		// line.
		for (int i = 1; i < w.length; i++)
			if (w[i].matches("-?\\d+"))
				n[i] = Integer.parseInt(w[i]);
		switch (w[0]) {
		case "tap":
			touch(n[1], n[2], n[1], n[2]);
			break;
		case "doubletap":
			touch(n[1], n[2], n[1], n[2]);
			touch(n[1], n[2], n[1], n[2]);
			break;
		case "swipe":
			touch(n[1], n[2], n[3], n[4]);
			break;
		case "key":
			// Any key word other than back is taken as MENU.
			int code = w[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
			Window.Callback target = target();
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "wait":
			pass(n[1]);
			break;
		case "home":
			(prefs != null ? prefs : lights).pause().stop();
			inBackground = true;
			break;
		case "open":
			// open relaunches an app that was closed, brings back one sent home, and otherwise
			// does nothing.
			if (lights.get().isDestroyed())
				launch();
			else if (inBackground)
				(prefs != null ? prefs : lights).restart().resume();
			inBackground = false;
			break;
		default:
			throw new IllegalArgumentException("unknown gesture");
		}
	}

	/** A touch from (x1, y1) to (x2, y2) in screen pixels, to the dialog when it shows. */
	void touch(int x1, int y1, int x2, int y2) {
		int[] at = new int[2];
		Dialog d = dialog();
		if (d != null)
			at = dialogOrigin(d);
		// All three events share one time; the MOVE gives a swipe its path to the end point.
		long t = SystemClock.uptimeMillis();
		MotionEvent[] events = { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 - at[0], y1 - at[1], 0),
				MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2 - at[0], y2 - at[1], 0),
				MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2 - at[0], y2 - at[1], 0) };
		Window.Callback target = target();
		for (MotionEvent e : events)
			target.dispatchTouchEvent(e);
	}

	/** The dialog's window sits in the middle of the screen. */
	int[] dialogOrigin(Dialog d) {
		View screen = lights.get().getWindow().getDecorView(), box = d.getWindow().getDecorView();
		// Centred: a 900 px wide box on a 1080 px screen starts at x 90.
		return new int[] { (screen.getWidth() - box.getWidth()) / 2, (screen.getHeight() - box.getHeight()) / 2 };
	}

	/** Lets real time (the lights' timer) and the looper clock pass together. */
	void pass(long ms) throws InterruptedException {
		for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
			// Sleeps in real time because the lights' timer runs on it, while idleFor moves the
			// looper clock by the same step.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			serveSounds();
		}
	}

	/**
	 * What the phone does on its own: starts and ends activities, finishes loading sounds. A
	 * gesture takes 300 ms, so two lines are never one double tap.
	 */
	void settle() throws InterruptedException {
		pass(300);
		for (Intent started; (started = shadowOf(front()).getNextStartedActivity()) != null;) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(PrefActivity.class.getName())) {
				// The lights are paused and stopped before settings start, in that order, as on
				// the phone.
				lights.pause().stop();
				prefs = Robolectric.buildActivity(PrefActivity.class, started).setup();
			} else {
				System.out.println("sent to another app: " + started.getAction() + " " + started.getData());
			}
		}
		// When settings finish, the lights come back through restart and resume, which re-reads
		// the settings.
		if (prefs != null && prefs.get().isFinishing()) {
			prefs.pause().stop().destroy();
			prefs = null;
			lights.restart().resume();
		}
		// A finishing app is taken down once; later reports then print "app closed".
		if (lights.get().isFinishing() && !lights.get().isDestroyed())
			lights.pause().stop().destroy();
		serveSounds();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void serveSounds() {
		PoliceLightActivity a = lights.get();
		if (a.isDestroyed())
			return;
		for (Integer res : a.loadingSounds.keySet()) {
			Integer id = a.loadingSounds.get(res);
			// add is false for an id already reported, so each sample is reported loaded only
			// once.
			if (id != null && loaded.add(id))
				shadowOf(a.soundPool).notifyResourceLoaded(res, true);
		}
	}

	void report(String gesture) throws Exception {
		PoliceLightActivity a = lights.get();
		StringBuilder line = new StringBuilder("> " + gesture + " | ");
		if (a.isDestroyed()) {
			System.out.println(line + "app closed");
			return;
		}
		line.append(inBackground ? "background" : prefs != null ? "settings" : "lights");
		if (prefs == null) {
			line.append(" vehicle=").append(MyPoliceAdv.vehicleType).append(" pattern=").append(MyPoliceAdv.pattern)
					.append(" speed=").append(MyPoliceAdv.speed).append(" frame=").append(a.lightView.frame)
					.append(" brightness=").append(a.getWindow().getAttributes().screenBrightness);
			if (a.menuBox.getVisibility() == View.VISIBLE)
				line.append(" menu");
			if (a.helpView.getVisibility() == View.VISIBLE)
				line.append(" help");
		} else {
			line.append(" fullLight=").append(PoliceLightActivity.fullLight).append(" policeType=").append(PoliceLightActivity.policeType);
		}
		Dialog d = dialog();
		if (d instanceof QuestionDialog)
			line.append(" dialog[").append(((QuestionDialog) d).yesButton.getText()).append("]");
		else if (d != null)
			line.append(" dialog");
		Toast toast = ShadowToast.getLatestToast();
		// A toast is printed only the first time it is seen.
		if (toast != null && toast != lastToast)
			line.append(" toast=\"").append(ShadowToast.getTextOfLatestToast()).append('"');
		lastToast = toast;
		line.append(" sirens=[");
		for (Integer res : a.loadingSounds.keySet())
			if (loaded.contains(a.loadingSounds.get(res)))
				line.append(a.getResources().getResourceEntryName(res)).append(' ');
		System.out.println(line.toString().trim() + "]");
		screenshot(d);
	}

	void screenshot(Dialog d) throws Exception {
		View screen = front().getWindow().getDecorView();
		// Bitmap.createBitmap throws on a zero size, which a window has before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (d != null) {
			int[] at = dialogOrigin(d);
			// The dialog is drawn over the screen at its centred origin.
			canvas.translate(at[0], at[1]);
			d.getWindow().getDecorView().draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

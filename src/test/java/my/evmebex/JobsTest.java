/*
 * Drives PoliceLightActivity through AppTestBase's helpers, one user-visible job per test, and
 * checks each result through the activity's fields, the window attributes, Robolectric's toast and
 * dialog records and the sound pool shadow. Tests that call launch see the help image open, while
 * launchAgain closes it first. Several checks read static fields of PoliceLightActivity and
 * MyPoliceAdv, such as vehicleType, pattern and speed. settingsAreKeptAcrossLaunches overwrites
 * those statics before its second launch, so its checks only pass if the activity restores the
 * values itself.
 */
package my.evmebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One short test for each job of shared/JOBS.md. */
public class JobsTest extends AppTestBase {

	@Test
	public void startFlashesLampsWithSirenAndToast() throws Exception {
		PoliceLightActivity a = launch();
		assertEquals("Police", ShadowToast.getTextOfLatestToast());
		WindowManager.LayoutParams window = a.getWindow().getAttributes();
		assertNotEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A screenBrightness of 1 is full brightness; the settings test later expects it to change
		// once fullLight is off.
		assertEquals(1f, window.screenBrightness, 0);
		assertTrue(sirenPlays(a, R.raw.police2));
		assertTrue(PoliceLightActivity.screenSize < 6);
		// The lamps flash on a timer, so the loop gives it up to 150 rounds of a 20 ms sleep plus
		// a looper idle, about three seconds, to move frame off 0.
		for (int i = 0; i < 150 && a.lightView.frame == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotEquals("the timer flashes the lamps", 0, a.lightView.frame);

		MyPoliceAdv v = a.lightView;
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// The probe sits 15% across and a quarter down, inside the first lamp; on a 480 by 800
		// view that is x = 72, y = 200.
		int x = v.getWidth() * 15 / 100, y = v.getHeight() / 4;
		// Setting frame by hand and drawing into a bitmap reads both lamp states without waiting
		// for the timer.
		v.frame = 0;
		v.draw(new Canvas(shot));
		int lit = Color.red(shot.getPixel(x, y));
		v.frame = 1;
		v.draw(new Canvas(shot));
		// Red above 200 in frame 0 and below 100 in frame 1 means the lamp is drawn lit, then dim.
		assertTrue("first lamp lit, then dim", lit > 200 && Color.red(shot.getPixel(x, y)) < 100);
		v.layout(0, 0, 0, v.getHeight()); // a zero width is skipped, not a crash
	}

	@Test
	public void helpShowsOnFirstLaunchAndCloses() {
		// launch rather than launchAgain, so the help image from the first run is still open.
		PoliceLightActivity a = launch();
		assertEquals(View.VISIBLE, a.helpView.getVisibility());
		// The help image closes on its own click; the helpmenu button reopens it and BACK closes
		// it again.
		a.helpView.performClick();
		assertEquals(View.GONE, a.helpView.getVisibility());
		click(a.getWindow(), R.id.helpmenu);
		assertEquals(View.VISIBLE, a.helpView.getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, a.helpView.getVisibility());
	}

	@Test
	public void menuBarOpensWithBannerAndHidesOnTouch() {
		PoliceLightActivity a = launchAgain();
		menuButton(a).performClick();
		assertEquals(View.VISIBLE, a.menuBox.getVisibility());
		assertTrue(a.adBox.getChildAt(0) instanceof AdView);
		// Vehicle 0, the police car, colours the vehicle button red (0xffef5350), as
		// buttonColorsFollowTheVehicle also expects.
		assertEquals(0xffef5350, color(a.typeButton.getBackground()));
		// A single tap on the light view closes both the menu bar and the banner box.
		touch(a.lightView, 10, 10, 10, 10);
		assertEquals(View.GONE, a.menuBox.getVisibility());
		assertEquals(View.GONE, a.adBox.getVisibility());
	}

	@Test
	public void patternButtonAndDoubleTapInTheMiddle() {
		PoliceLightActivity a = launchAgain();
		// From pattern 0, one press of mod gives 1.
		click(a.getWindow(), R.id.mod);
		assertEquals(1, MyPoliceAdv.pattern);
		// A double tap in the middle third of the width and the lower half steps the pattern
		// forward, 1 to 2; the top half steps it back.
		doubleTap(a.lightView, a.lightView.width / 2, a.lightView.height * 3 / 4);
		assertEquals(2, MyPoliceAdv.pattern);
	}

	@Test
	@Config(shadows = StreamIdsShadow.class)
	public void vehicleButtonSwitchesSirenToastAndColors() {
		PoliceLightActivity a = launchAgain();
		int police = a.loadingSounds.get(R.raw.police2);
		assertTrue(sirenPlays(a, R.raw.police2));
		click(a.getWindow(), R.id.type);
		assertEquals("the police siren's stream stops", Arrays.asList(100 + police), ((StreamIdsShadow) Shadow.extract(a.soundPool)).stopped);
		assertEquals(1, MyPoliceAdv.vehicleType);
		assertEquals("Ambulance", ShadowToast.getTextOfLatestToast());
		assertTrue(sirenPlays(a, R.raw.ambul));
		// The old siren's entry leaves loadingSounds on the vehicle change, so only the ambulance
		// sample remains.
		assertFalse(a.loadingSounds.containsKey(R.raw.police2));
		assertEquals(0xff66bb6a, color(a.typeButton.getBackground()));
	}

	@Test
	public void speedButtonAndSwipeUp() {
		PoliceLightActivity a = launchAgain();
		click(a.getWindow(), R.id.speedu);
		// Speed moves in steps of 50, and a lower value is a faster flash: from 150, speedu gives
		// 100, and the toast counts steps from 150, (150 - 100) / 50 = +1.
		assertEquals(100, MyPoliceAdv.speed);
		assertEquals("Speed:+1", ShadowToast.getTextOfLatestToast());
		// A swipe up from y 300 to y 100 also lowers the speed by 50, to 50.
		touch(a.lightView, 100, 300, 100, 100);
		assertEquals(50, MyPoliceAdv.speed);
	}

	@Test
	public void soundButtonStopsAndStartsTheSiren() {
		PoliceLightActivity a = launchAgain();
		// Sound off empties loadingSounds and turns the button image red (0xffe53935); sound on
		// loads police2 again and turns the image green (0xff43a047).
		click(a.getWindow(), R.id.soundb);
		assertFalse(PoliceLightActivity.soundOn);
		assertTrue(a.loadingSounds.isEmpty());
		assertEquals(0xffe53935, color(a.soundButton.getDrawable()));
		click(a.getWindow(), R.id.soundb);
		assertTrue(sirenPlays(a, R.raw.police2));
		assertEquals(0xff43a047, color(a.soundButton.getDrawable()));
	}

	@Test
	public void settingsScreenChangesTheLightsOnResume() {
		PoliceLightActivity a = launchAgain();
		click(a.getWindow(), R.id.setmenu);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), started.getComponent().getClassName());
		// The lights activity is paused before PrefActivity is built, as on a phone, and resumed
		// afterwards so the changed setting takes effect.
		controller.pause();
		PrefActivity p = Robolectric.buildActivity(PrefActivity.class, started).setup().get();
		assertEquals("Settings v1.0", ((PreferenceCategory) p.findPreference("myPreferencesTitle")).getTitle());
		assertTrue(p.findViewById(R.id.adbox).getBackground() instanceof NinePatchDrawable);
		// Clicking list item 1 turns fullLight off.
		p.getListView().performItemClick(null, 1, 0);
		assertFalse(PoliceLightActivity.fullLight);
		controller.resume();
		// Without full light, resume no longer sets the window brightness to 1.
		assertNotEquals(1f, a.getWindow().getAttributes().screenBrightness, 0);

		((ViewGroup) p.findViewById(R.id.adbox).getParent()).getChildAt(1).performClick();
		// The view beside the settings banner opens the store page with the market URI that
		// DisplayUtils.openPlayStore builds from the package name.
		Intent store = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=my.evmebex", store.getDataString());
	}

	@Test
	public void backAsksToQuitAndCloseEndsTheApp() {
		PoliceLightActivity a = launchAgain();
		key(a, KeyEvent.KEYCODE_BACK);
		// The quit question is a QuestionDialog with its own nine-patch banner frame and a yes
		// button reading Close.
		QuestionDialog d = (QuestionDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(d.findViewById(R.id.adbox).getBackground() instanceof NinePatchDrawable);
		assertEquals("Close", ((TextView) d.findViewById(R.id.yes)).getText().toString());
		// Clicking bg3 while the yes button reads Close finishes the activity.
		click(d.getWindow(), R.id.bg3);
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsAreKeptAcrossLaunches() {
		PoliceLightActivity a = launch();
		click(a.getWindow(), R.id.type);
		click(a.getWindow(), R.id.speedd);
		click(a.getWindow(), R.id.mod);
		click(a.getWindow(), R.id.soundb);
		// fullLight and policeType have no button on this screen, so they are set directly before
		// the activity is destroyed.
		PoliceLightActivity.fullLight = false;
		PoliceLightActivity.policeType = 0;
		controller.pause().stop().destroy();

		// Each static is set to something other than what was chosen, so the assertions after the
		// second launch only hold if the activity restores the kept values.
		MyPoliceAdv.vehicleType = MyPoliceAdv.pattern = PoliceLightActivity.runCount = 0;
		MyPoliceAdv.speed = 150;
		PoliceLightActivity.soundOn = PoliceLightActivity.fullLight = true;
		PoliceLightActivity.policeType = 1;
		PoliceLightActivity b = launch();
		assertEquals(1, MyPoliceAdv.vehicleType);
		assertEquals(200, MyPoliceAdv.speed);
		assertEquals(1, MyPoliceAdv.pattern);
		assertFalse(PoliceLightActivity.soundOn);
		assertFalse(PoliceLightActivity.fullLight);
		assertEquals(0, PoliceLightActivity.policeType);
		assertEquals(3, PoliceLightActivity.runCount);
		assertEquals("help on the first launch only", View.GONE, b.helpView.getVisibility());
	}

	@Test
	public void pauseRestoresBrightnessAndStopsLightsAndSiren() {
		PoliceLightActivity a = launchAgain();
		controller.pause();
		// savedBrightness is on a 0 to 255 scale and the window takes 0 to 1, so pause writes
		// savedBrightness / 255; 128 becomes about 0.502.
		assertEquals(a.savedBrightness / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertTrue(a.lightView.paused);
		// Pause releases the siren as well as stopping the lights; resume brings back full
		// brightness and the police2 siren.
		assertTrue(a.loadingSounds.isEmpty());
		controller.resume();
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0);
		assertFalse(a.lightView.paused);
		assertTrue(sirenPlays(a, R.raw.police2));
	}

	@Test
	public void bannerSitsInTheNinePatchFrame() {
		PoliceLightActivity a = launchAgain();
		// MENU opens the menu bar and its banner, since launchAgain has already closed the help
		// image.
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(a.adBox.getBackground() instanceof NinePatchDrawable);
		Rect padding = new Rect(a.adBox.getPaddingLeft(), a.adBox.getPaddingTop(), a.adBox.getPaddingRight(), a.adBox.getPaddingBottom());
		// The frame's padding of 4 px on each side comes from the nine-patch chunk, and exactly
		// one AdView sits inside it.
		assertEquals(new Rect(4, 4, 4, 4), padding);
		assertEquals(1, a.adBox.getChildCount());
	}
}

/*
 * Pins down the edge rules of the lights and their controls: cycles that wrap both ways, speed
 * bounds, touch zones, the order in which BACK and MENU act, the siren for each vehicle and the
 * button colours. Tests set static fields of MyPoliceAdv and PoliceLightActivity directly to reach
 * each edge. They then work the real buttons, keys and touches through AppTestBase and read back
 * the statics.
 */
package my.evmebex;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules MyPoliceAdv and PoliceLightActivity apply to the lights, their controls and sirens. */
public class LightsRulesTest extends AppTestBase {

	@Test
	public void vehicleAndPatternCyclesWrapBothWays() {
		PoliceLightActivity a = launchAgain();
		MyPoliceAdv v = a.lightView;
		// A double tap in the top-left third steps the vehicle back, so 0 wraps to 4, the last of
		// five types; the type button steps 4 forward to 0.
		doubleTap(v, 10, 10);
		assertEquals(4, MyPoliceAdv.vehicleType);
		click(a.getWindow(), R.id.type);
		assertEquals(0, MyPoliceAdv.vehicleType);
		// The top of the middle third steps the pattern back, 0 to 7, and mod wraps 7 to 0.
		doubleTap(v, v.width / 2, 10);
		assertEquals(7, MyPoliceAdv.pattern);
		click(a.getWindow(), R.id.mod);
		assertEquals(0, MyPoliceAdv.pattern);
	}

	@Test
	public void timerRestartsOnlyWhenEnteringOrLeavingPattern7() {
		PoliceLightActivity a = launchAgain();
		// The private scheduler is read by reflection to see whether the timer object is replaced:
		// 0 to 1 keeps it, while 6 to 7 and 7 to 0 each swap it.
		Object timer = ReflectionHelpers.getField(a.lightView, "scheduler");
		click(a.getWindow(), R.id.mod);
		assertSame(timer, ReflectionHelpers.getField(a.lightView, "scheduler"));
		MyPoliceAdv.pattern = 6;
		click(a.getWindow(), R.id.mod);
		Object sweep = ReflectionHelpers.getField(a.lightView, "scheduler");
		assertNotSame(timer, sweep);
		click(a.getWindow(), R.id.mod);
		assertNotSame(sweep, ReflectionHelpers.getField(a.lightView, "scheduler"));
	}

	@Test
	public void speedStaysWithinBoundsAndToastsItsStep() {
		PoliceLightActivity a = launchAgain();
		// At 0, the fastest bound, speedu leaves the speed unchanged and the toast shows +3, three
		// steps of 50 below 150; at 300 speedd stops and shows -3.
		MyPoliceAdv.speed = 0;
		click(a.getWindow(), R.id.speedu);
		assertEquals(0, MyPoliceAdv.speed);
		assertEquals("Speed:+3", ShadowToast.getTextOfLatestToast());
		MyPoliceAdv.speed = 300;
		click(a.getWindow(), R.id.speedd);
		assertEquals(300, MyPoliceAdv.speed);
		assertEquals("Speed:-3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void touchesByThirdsHalvesAndDirection() {
		PoliceLightActivity a = launchAgain();
		MyPoliceAdv v = a.lightView;
		touch(v, 10, 10, 10, 10);
		assertEquals("a single tap changes nothing", 0, MyPoliceAdv.vehicleType);
		// A swipe down from y 100 to y 300 raises the speed from 150 to 200.
		touch(v, 100, 100, 100, 300);
		assertEquals("swipe down is slower", 200, MyPoliceAdv.speed);
		// This swipe moves 290 px across but only 20 px down, so it counts as sideways.
		touch(v, 10, 100, 300, 120);
		assertEquals("a sideways swipe keeps the speed", 200, MyPoliceAdv.speed);
		// A double tap in the top-right third steps the vehicle forward, 0 to 1, and leaves the
		// pattern alone.
		doubleTap(v, v.width - 10, 10);
		assertEquals(1, MyPoliceAdv.vehicleType);
		assertEquals(0, MyPoliceAdv.pattern);
	}

	@Test
	public void backClosesHelpThenMenuThenAsksToQuit() {
		// launch leaves the help image open, so BACK closes the help first, then the menu, and
		// asks to quit only when both are closed.
		PoliceLightActivity a = launch();
		menuButton(a).performClick();
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, a.helpView.getVisibility());
		assertEquals(View.VISIBLE, a.menuBox.getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, a.menuBox.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menuKeyOpensTheMenuOnlyWhenNothingIsOpen() {
		PoliceLightActivity a = launch();
		// MENU is ignored while the help image is open, and a second MENU does not toggle the menu
		// bar shut.
		key(a, KeyEvent.KEYCODE_MENU);
		assertEquals("help is open", View.GONE, a.menuBox.getVisibility());
		a.hide(null);
		key(a, KeyEvent.KEYCODE_MENU);
		key(a, KeyEvent.KEYCODE_MENU);
		assertEquals("a second MENU keeps it open", View.VISIBLE, a.menuBox.getVisibility());
	}

	@Test
	public void sirenFollowsVehicleAndPoliceTypeAndReloadsOnlyOnChange() {
		PoliceLightActivity a = launchAgain();
		// The siren for each vehicle is sirens[vehicleType], checked here with the policeType that
		// launchAgain leaves.
		int[] sirens = { R.raw.police2, R.raw.ambul, R.raw.emergency, R.raw.fire, R.raw.fire2 };
		for (int type = 0; type < 5; type++) {
			MyPoliceAdv.vehicleType = type;
			a.setSound(true);
			assertEquals(sirens[type], a.currentSoundId);
		}
		MyPoliceAdv.vehicleType = 0;
		PoliceLightActivity.policeType = 0;
		a.setSound(true);
		// With policeType 0, vehicle 0 uses police instead of police2.
		assertEquals(R.raw.police, a.currentSoundId);
		Integer loaded = a.loadingSounds.get(R.raw.police);
		a.setSound(true);
		// The same sample id shows that a second setSound with an unchanged siren does not reload
		// it.
		assertSame(loaded, a.loadingSounds.get(R.raw.police));
		assertEquals(1, a.loadingSounds.size());
	}

	@Test
	public void buttonColorsFollowTheVehicle() {
		PoliceLightActivity a = launchAgain();
		int red = 0xffef5350, blue = 0xff42a5f5, green = 0xff66bb6a, yellow = 0xffffee58;
		// Each row holds the vehicle's button colour and its settings button colour; only vehicle
		// 0 uses two different colours.
		int[][] typeAndHelp = { { red, blue }, { green, green }, { yellow, yellow }, { red, red }, { blue, blue } };
		for (int type = 0; type < 5; type++) {
			MyPoliceAdv.vehicleType = type;
			a.applyColors();
			assertEquals(typeAndHelp[type][0], color(a.speedDownButton.getBackground()));
			assertEquals(typeAndHelp[type][1], color(a.setMenu.getBackground()));
		}
	}
}

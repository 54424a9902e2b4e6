/*
 * Checks the quit dialog's ad and timing rules, how BannerAdLoader picks a banner size, how
 * NinePatchChunk checks its bytes, and that the police-siren choice in settings reaches
 * PoliceLightActivity. The ad listener is reached by reflection on the AdView in each box, so a
 * test can report a load result itself. The chunk bytes are built by hand in native byte order.
 */
package my.evmebex;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The rules of the quit dialog, the banners, the nine-patch chunk and the settings screen. */
public class PartsRulesTest extends AppTestBase {

	QuestionDialog showQuitDialog(PoliceLightActivity a) {
		// With launchAgain's help image closed and the menu shut, one BACK shows the quit dialog.
		key(a, KeyEvent.KEYCODE_BACK);
		return (QuestionDialog) ShadowDialog.getLatestDialog();
	}

	static AdListener listenerOf(LinearLayout adBox) {
		return ReflectionHelpers.getField(adBox.getChildAt(0), "adListener");
	}

	@Test
	public void backInTheDialogKeepsTheApp() {
		PoliceLightActivity a = launchAgain();
		QuestionDialog d = showQuitDialog(a);
		// BACK inside the dialog dismisses it without finishing the app.
		key(d, KeyEvent.KEYCODE_BACK);
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void failedAdClosesAsAccepted() {
		PoliceLightActivity a = launchAgain();
		QuestionDialog d = showQuitDialog(a);
		// A failed ad load closes the dialog as if Close were pressed, and the app finishes.
		listenerOf((LinearLayout) d.findViewById(R.id.adbox)).onAdFailedToLoad(0);
		idle();
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void starsUntilFiveSecondsPassWithoutAnAd() throws Exception {
		PoliceLightActivity a = launchAgain();
		// Clearing quitDialog makes BACK build a fresh dialog whose timer starts now; destroying
		// its AdView nulls the listener, so no ad ever reports loaded.
		a.quitDialog = null;
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		QuestionDialog d = (QuestionDialog) ShadowDialog.getLatestDialog();
		((AdView) ((LinearLayout) d.findViewById(R.id.adbox)).getChildAt(0)).destroy();
		// The stars grow while the timer runs; the loop waits up to two seconds of real time for
		// "* *".
		for (int i = 0; i < 100 && !"* *".equals(d.yesButton.getText().toString()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("the stars grow from the time the dialog shows", "* *", d.yesButton.getText().toString());
		d.closeArea.performClick();
		assertFalse("no close before the button", a.isFinishing());
		// Moving the clock on by 5 s turns the button to Close, even though no ad has loaded.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		for (int i = 0; i < 100 && !"Close".equals(d.yesButton.getText().toString()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("Close", d.yesButton.getText().toString());
	}

	AdSize bannerSize(PoliceLightActivity a, int screenSize, int displayType) {
		// Sets the screen class, loads a banner into the app's adBox and reads back the size the
		// loader chose.
		PoliceLightActivity.screenSize = screenSize;
		BannerAdLoader loader = new BannerAdLoader();
		loader.loadAd(a, a.adBox, displayType, null, null);
		return ReflectionHelpers.getField(loader.adView, "adSize");
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bannerSizeByDisplayTypeAndScreenClass() {
		PoliceLightActivity a = launchAgain();
		assertSame(AdSize.MEDIUM_RECTANGLE, bannerSize(a, 3, 2));
		assertSame(AdSize.LARGE_BANNER, bannerSize(a, 10, 3));
		assertSame(AdSize.BANNER, bannerSize(a, 3, 1));
		assertSame(AdSize.BANNER, bannerSize(a, 7, 0));
		assertSame(AdSize.LEADERBOARD, bannerSize(a, 6, 1));
		assertEquals(180, a.adBox.getLayoutParams().height);
		assertSame(AdSize.FULL_BANNER, bannerSize(a, 9, 0));
		assertEquals(936, a.adBox.getLayoutParams().width);
		assertEquals(120, a.adBox.getLayoutParams().height);
		assertSame(AdSize.LEADERBOARD, bannerSize(a, 9, 1));
		// -1 is MATCH_PARENT, so the leaderboard box spans the full width.
		assertEquals(-1, a.adBox.getLayoutParams().width);
	}

	static byte[] chunk(int wasDeserialized, int xDivs, int yDivs) {
		// Follows Android's nine-patch header: a deserialized flag, the x and y division counts
		// and one colour, then two offsets, padding left 1, right 2, top 3 and bottom 4, and a
		// colours offset.
		ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.nativeOrder());
		b.put((byte) wasDeserialized).put((byte) xDivs).put((byte) yDivs).put((byte) 1);
		b.putInt(0).putInt(0).putInt(1).putInt(2).putInt(3).putInt(4).putInt(0);
		return b.array();
	}

	@Test
	public void ninePatchChunkChecksAndPadding() {
		assertNull(NinePatchChunk.decode(chunk(0, 2, 2)));
		// The padding comes back as Rect(1, 3, 2, 4), in left, top, right, bottom order; a flag of
		// 0 makes decode return null.
		assertEquals(new Rect(1, 3, 2, 4), NinePatchChunk.decode(chunk(1, 2, 2)).padding);
		// A division count of 1 is odd and a count of 0 is empty, and decode must throw on either.
		for (int[] divs : new int[][] { { 1, 2 }, { 2, 0 } }) {
			try {
				NinePatchChunk.decode(chunk(1, divs[0], divs[1]));
				fail("odd or zero division count");
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void policeSirenSettingReachesTheLights() {
		// policeType starts at 1, so picking choice 0 is a visible change; list item 2 opens the
		// choice dialog.
		PoliceLightActivity.policeType = 1;
		PrefActivity p = Robolectric.buildActivity(PrefActivity.class).setup().get();
		p.getListView().performItemClick(null, 2, 0);
		idle();
		ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		choices.performItemClick(null, 0, 0);
		idle();
		assertEquals(0, PoliceLightActivity.policeType);
	}
}

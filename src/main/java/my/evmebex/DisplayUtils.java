package my.evmebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;

class DisplayUtils {

	/**
	 * The screen size class: the display's diagonal in whole inches.
	 */
	static int getScreenSize(Display display) {
		DisplayMetrics dm = new DisplayMetrics();
		display.getRealMetrics(dm);
		// Integer pixels over float dpi divide as floats, so each side is a fraction of an inch.
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		// The cast truncates: 1080x1920 px at 420 dpi gives 2.57 by 4.57 in, a 5.24 in diagonal,
		// so class 5.
		return (int) Math.sqrt(x * x + y * y);
	}

	static int toPx(Context ctx, int dp) {
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	/**
	 * Opens this app's page in the store app.
	 */
	static void openPlayStore(Activity ctx) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
	}
}

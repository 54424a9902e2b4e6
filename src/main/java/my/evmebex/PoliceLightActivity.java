/*
 * Runs the full-screen light display. onCreate loads saved settings into static fields shared with
 * MyPoliceAdv and PrefActivity, binds the menu views, and starts the light view and a looping
 * sound through a SoundPool. The back and menu keys move between the help image, the menu box with
 * its banner ad, and a quit dialog. onPause restores the saved brightness and silences the sound,
 * and onResume applies full brightness and restarts both. onDestroy releases the pool and the ad
 * and writes the settings back.
 */
package my.evmebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.ConcurrentHashMap;

public class PoliceLightActivity extends Activity {
	int currentSoundId;
	MyPoliceAdv lightView;
	ImageView helpView;
	/**
	 * Maps a raw resource id to the sample id returned by SoundPool.load; only samples listed here
	 * are started by onLoadComplete.
	 */
	ConcurrentHashMap<Integer, Integer> loadingSounds = new ConcurrentHashMap<>();
	/** Maps a sample id to the stream id that play returned for it, which stop takes. */
	ConcurrentHashMap<Integer, Integer> playingStreams = new ConcurrentHashMap<>();
	QuestionDialog quitDialog;
	LinearLayout menuBox, adBox;
	View modButton, speedUpButton, speedDownButton, helpMenu, setMenu, typeButton;
	ImageButton soundButton;
	/**
	 * Static so that PrefActivity can change them directly; savePrefs persists them.
	 */
	static int rotateMode, policeType;
	static boolean soundOn, estEnabled;

	SoundPool soundPool;
	BannerAdLoader adLoader;

	/**
	 * Launch counter. onCreate increments it; when it equals 1 in onResume, the help image is
	 * shown once and the count moves past 1.
	 */
	static int runCount;

	/**
	 * Screen size class, 0 until first computed; BannerAdLoader reads and fills it as well.
	 */
	static int screenSize;

	/**
	 * System brightness on its 0-255 scale, put back as a window override in onPause.
	 */
	int savedBrightness;

	/**
	 * Creates the dialog lazily; its onClosed finishes the activity.
	 */
	private void showQuitDialog() {
		if (quitDialog == null) {
			quitDialog = new QuestionDialog(this) {

				@Override
				public void onClosed() {
					finish();
				}
			};
		}
		quitDialog.show();
	}

	/**
	 * When true, onResume forces maximum window brightness; PrefActivity toggles it.
	 */
	static boolean fullLight;

	/**
	 * First-run defaults: run count 0, full light on, rotate mode 1, police type 1, vehicle type
	 * 0, pattern 0, sound on, and MyPoliceAdv's default speed.
	 */
	private void loadPrefs() {
		SharedPreferences pref = getSharedPreferences("evmebex-pref", MODE_PRIVATE);
		runCount = pref.getInt("policeadv-run", 0);
		estEnabled = pref.getBoolean("policeadv-est", false);
		fullLight = pref.getBoolean("policeadv-fulllight", true);
		rotateMode = pref.getInt("policeadv-rotate", 1);
		policeType = pref.getInt("policeadv-policepref", 1);

		MyPoliceAdv.vehicleType = pref.getInt("policeadv-color", 0);
		MyPoliceAdv.speed = pref.getInt("policeadv-speed", MyPoliceAdv.defaultSpeed);
		MyPoliceAdv.pattern = pref.getInt("policeadv-mod", 0);
		soundOn = pref.getBoolean("policeadv-sound", true);
	}

	private void savePrefs() {
		SharedPreferences pref = getSharedPreferences("evmebex-pref", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("policeadv-color", MyPoliceAdv.vehicleType);
		edit.putInt("policeadv-speed", MyPoliceAdv.speed);
		edit.putInt("policeadv-mod", MyPoliceAdv.pattern);
		edit.putInt("policeadv-run", runCount);
		edit.putBoolean("policeadv-est", estEnabled);
		edit.putBoolean("policeadv-sound", soundOn);
		edit.putBoolean("policeadv-fulllight", fullLight);
		edit.putInt("policeadv-rotate", rotateMode);
		edit.putInt("policeadv-policepref", policeType);
		// commit writes synchronously, so the values are stored before onDestroy moves on.
		edit.commit();
	}

	/**
	 * Tints the menu buttons by vehicle type. Types 0-2 and 4 fall through and also color helpMenu
	 * and setMenu with background, so type 0 ends with red buttons and blue menus. Type 3 colors
	 * all six views itself and returns early, and unknown types change nothing.
	 */
	void applyColors() {
		int background = R.drawable.blue_b;
		if (MyPoliceAdv.vehicleType == 0) {
			// menu buttons stay blue for this type
			typeButton.setBackgroundResource(R.drawable.red_b);
			modButton.setBackgroundResource(R.drawable.red_b);
			speedUpButton.setBackgroundResource(R.drawable.red_b);
			speedDownButton.setBackgroundResource(R.drawable.red_b);
		} else if (MyPoliceAdv.vehicleType == 1) {
			background = R.drawable.green_b;
			typeButton.setBackgroundResource(background);
			modButton.setBackgroundResource(background);
			speedUpButton.setBackgroundResource(background);
			speedDownButton.setBackgroundResource(background);
		} else if (MyPoliceAdv.vehicleType == 2) {
			background = R.drawable.yellow_b;
			typeButton.setBackgroundResource(background);
			modButton.setBackgroundResource(background);
			speedUpButton.setBackgroundResource(background);
			speedDownButton.setBackgroundResource(background);
		} else if (MyPoliceAdv.vehicleType == 3) {
			// fire
			background = R.drawable.red_b;
			typeButton.setBackgroundResource(background);
			modButton.setBackgroundResource(background);
			speedUpButton.setBackgroundResource(background);
			speedDownButton.setBackgroundResource(background);
			helpMenu.setBackgroundResource(background);
			setMenu.setBackgroundResource(background);
			return;
		} else if (MyPoliceAdv.vehicleType == 4) {
			// fire2
			background = R.drawable.blue_b;
			typeButton.setBackgroundResource(background);
			modButton.setBackgroundResource(background);
			speedUpButton.setBackgroundResource(background);
			speedDownButton.setBackgroundResource(background);
		} else {
			return;
		}
		helpMenu.setBackgroundResource(background);
		setMenu.setBackgroundResource(background);
	}

	public void changeMod(View v) {
		lightView.changePattern(true);
	}

	public void changeType(View v) {
		// The vehicle changes first, so setSound and applyColors read the new
		// MyPoliceAdv.vehicleType.
		synchronized (this) {
			lightView.changeVehicle(true);
			setSound(soundOn);
			applyColors();
		}
	}

	public void hideMenus() {
		menuBox.setVisibility(View.GONE);
		adBox.setVisibility(View.GONE);
	}

	public void showMenus() {
		// Each opening replaces the ad with a fresh one.
		applyColors();
		menuBox.setVisibility(View.VISIBLE);
		adBox.setVisibility(View.VISIBLE);
		showAd();
	}

	public void onOffSound(View v) {
		soundOn = !soundOn;
		setSound(soundOn);
	}

	/**
	 * Types 1-4 each have their own sound; any other type uses police2 when policeType is 1 and
	 * police otherwise. Example: vehicleType 0 with policeType 2 picks R.raw.police.
	 */
	void setSound(boolean enabled) {
		if (enabled) {
			soundButton.setImageResource(R.drawable.son);
			int newSound = R.raw.police;

			if (MyPoliceAdv.vehicleType == 1) {
				newSound = R.raw.ambul;
			} else if (MyPoliceAdv.vehicleType == 2) {
				newSound = R.raw.emergency;
			} else if (MyPoliceAdv.vehicleType == 3) {
				newSound = R.raw.fire;
			} else if (MyPoliceAdv.vehicleType == 4) {
				newSound = R.raw.fire2;
			} else if (policeType == 1) {
				newSound = R.raw.police2;
			}

			// Switching stops and unloads the previous sample before loading the new one. Playback
			// starts later, in onLoadComplete, and an unchanged sound is left playing.
			if (currentSoundId != newSound) {
				Integer sampleId = loadingSounds.get(currentSoundId);
				if (sampleId != null) {
					Integer streamId = playingStreams.remove(sampleId);
					if (streamId != null)
						soundPool.stop(streamId);
					soundPool.unload(sampleId);
					loadingSounds.remove(currentSoundId);
				}
				currentSoundId = newSound;
				synchronized (soundPool) {
					loadingSounds.put(currentSoundId, soundPool.load(this, currentSoundId, 1));
				}
			}
		} else {
			// Turning sound off stops every stream, unloads every sample and resets currentSoundId
			// to 0, so turning it back on always loads the sound again, even for the same vehicle.
			soundButton.setImageResource(R.drawable.soff);
			for (Integer streamId : playingStreams.values()) {
				soundPool.stop(streamId);
			}
			playingStreams.clear();
			for (Integer sampleId : loadingSounds.values()) {
				soundPool.unload(sampleId);
			}
			loadingSounds.clear();
			currentSoundId = 0;
		}
	}

	public void hide(View v) {
		helpView.setVisibility(View.GONE);
	}

	/**
	 * Replaces any previous loader so that only one AdView stays attached; display type 0 picks
	 * the banner size from the screen size class.
	 */
	public void showAd() {
		if (adLoader != null)
			adLoader.destroyAd();
		adLoader = new BannerAdLoader();
		adLoader.loadAd(this, adBox, 0, null, null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPrefs();

		// determine screen size class
		if (screenSize == 0) {
			screenSize = Math.max(getResources().getInteger(R.integer.sSize),
					DisplayUtils.getScreenSize(getWindowManager().getDefaultDisplay()));
		}

		setContentView(R.layout.police);

		// don't allow to go to sleep
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// bind volume key to music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// load view object
		menuBox = (LinearLayout) findViewById(R.id.menubox);
		helpMenu = findViewById(R.id.helpmenu);
		setMenu = findViewById(R.id.setmenu);
		typeButton = findViewById(R.id.type);
		modButton = findViewById(R.id.mod);
		speedUpButton = findViewById(R.id.speedu);
		speedDownButton = findViewById(R.id.speedd);
		adBox = (LinearLayout) findViewById(R.id.adbox);
		soundButton = (ImageButton) findViewById(R.id.soundb);

		try {
			// Read here so onPause can restore it; 128 is used when the setting is absent.
			savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			savedBrightness = 128;
		}
		lightView = (MyPoliceAdv) findViewById(R.id.mypoliceadv);
		lightView.restartTimer();
		helpView = (ImageView) findViewById(R.id.help);
		runCount++;

		// Allows up to 7 simultaneous streams on the music stream, which the volume keys were
		// bound to above.
		soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool pool, int id, int status) {
				// Samples unloaded or replaced while still loading are no longer listed, so they
				// never start. A loop count of -1 repeats until stopped, and the stream id is kept
				// so the sound can be stopped.
				if (loadingSounds.values().contains(id)) {
					playingStreams.put(id, soundPool.play(id, 1, 1, 0, -1, 1));
				}
			}
		});
		startLight();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated leaves the options menu empty; the menu key is
		// handled in onKeyDown instead.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Streams are stopped before the pool is released; savePrefs then stores the statics,
		// including any changes made in PrefActivity.
		for (Integer streamId : playingStreams.values()) {
			soundPool.stop(streamId);
		}
		loadingSounds.clear();
		soundPool.release();
		lightView.stop();
		savePrefs();
		if (adLoader != null) {
			adLoader.destroyAd();
			adLoader = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the topmost layer: first help, then the menus, and otherwise it asks to
		// quit; the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (helpView.getVisibility() == View.VISIBLE) {
				helpView.setVisibility(View.GONE);
			} else if (menuBox.getVisibility() == View.VISIBLE) {
				hideMenus();
			} else {
				showQuitDialog();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu opens the menus only when neither help nor the menus are already showing.
			if (helpView.getVisibility() == View.VISIBLE) {
				return true;
			} else if (menuBox.getVisibility() == View.VISIBLE) {
				return true;
			} else {
				showMenus();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uptime at which onResume last rebuilt quitDialog.
	 */
	long lastDialogTime;

	@Override
	protected void onPause() {
		super.onPause();

		// restore brightness
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Window brightness is a 0-1 float: 255 maps to 1.0, and the default 128 to about 0.5.
		layoutParams.screenBrightness = savedBrightness / 255f;
		window.setAttributes(layoutParams);

		View v = getCurrentFocus();
		if (v != null) {
			v.clearFocus();
		}
		lightView.pause();
		setSound(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the dialog, with a fresh ad, once more than 3,600,000 ms (one hour) of uptime
		// has passed since the last rebuild.
		if (quitDialog == null || SystemClock.uptimeMillis() - lastDialogTime > 3600000) {
			lastDialogTime = SystemClock.uptimeMillis();
			quitDialog = new QuestionDialog(this) {

				@Override
				public void onClosed() {
					finish();
				}
			};
		}
		if (fullLight) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			window.setAttributes(layoutParams);
		}
		lightView.resume();
		setSound(soundOn);

		if (runCount == 1) {
			runCount++;
			helpView.setVisibility(View.VISIBLE);
		}
	}

	public void showHelp(View v) {
		hideMenus();
		helpView.setVisibility(View.VISIBLE);
	}

	public void showMenu(View v) {
		if (menuBox.getVisibility() == View.VISIBLE) {
			hideMenus();
		} else {
			showMenus();
		}
	}

	public void showPref(View v) {
		hideMenus();
		Intent intent = new Intent(this, PrefActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	public void speedDown(View v) {
		lightView.adjustSpeed(false);
	}

	public void speedUp(View v) {
		lightView.adjustSpeed(true);
	}

	public void startLight() {
		// Also called from onCreate, and onResume follows it, so resume and setSound run twice at
		// start; the second setSound skips reloading because the sound id is unchanged.
		lightView.setVisibility(View.VISIBLE);
		lightView.resume();
		setSound(soundOn);
	}
}

/*
 * Shows the settings screen from an XML preference resource, with a version title and a banner ad.
 * The full-light switch and the police-type list start from PoliceLightActivity's static fields.
 * onPreferenceChange writes edits straight back to those fields, and PoliceLightActivity persists
 * them later in savePrefs.
 */
package my.evmebex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class PrefActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private LinearLayout adBox;

	private BannerAdLoader adLoader;

	public void loadAd() {
		if (adLoader != null)
			adLoader.destroyAd();
		adLoader = new BannerAdLoader();
		// Display type 1 asks for a full-width leaderboard on medium and large size classes.
		adLoader.loadAd(this, adBox, 1, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setuplayout);
		addPreferencesFromResource(R.xml.pref);

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			PreferenceCategory cat = (PreferenceCategory) findPreference("myPreferencesTitle");
			// Appends the package version name to the category title; if the package lookup fails,
			// the activity title gets a zero version instead.
			cat.setTitle(getString(R.string.settings_title) + "v" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("P2", "error", e);
			setTitle(getString(R.string.settings_title) + "v0.0.0");
		}
		SwitchPreference check = (SwitchPreference) findPreference("beanari_fulllight");
		check.setChecked(PoliceLightActivity.fullLight);
		check.setOnPreferenceChangeListener(this);

		ListPreference listp = (ListPreference) findPreference("beanari_police");
		listp.setValue(String.valueOf(PoliceLightActivity.policeType));
		listp.setOnPreferenceChangeListener(this);

		adBox = (LinearLayout) findViewById(R.id.adbox);
		loadAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adLoader != null)
			adLoader.destroyAd();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Values arrive as objects and are converted through their string form; returning true
		// lets the preference store the new value as well.
		if (preference.getKey().equals("beanari_fulllight")) {
			PoliceLightActivity.fullLight = Boolean.parseBoolean(String.valueOf(newValue));
		} else if (preference.getKey().equals("beanari_police")) {
			PoliceLightActivity.policeType = Integer.parseInt(String.valueOf(newValue));
		}
		return true;
	}

	public void showGP(View v) {
		DisplayUtils.openPlayStore(this);
	}
}

package com.maven.InfoClass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

/**
 * The settings screen over the default preferences. A change reaches the running service at once,
 * and a new cover-art size reaches the main screen by the coverart_size_change broadcast.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// The app's own package is the default skin; installed skins are named by package.
		ListPreference skin = (ListPreference) findPreference("skin_select");
		// The only entry offered is the default skin.
		skin.setEntries(new CharSequence[] { getString(R.string.skin_default) });
		skin.setEntryValues(new CharSequence[] { getPackageName() });
		// With no stored choice, the default skin is selected.
		if (skin.getValue() == null)
			skin.setValue(getPackageName());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only while the screen is in front; onPause removes it.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// The broadcast is sent before the setting reaches the service.
		if (key.equals("coverart_size"))
			sendBroadcast(new Intent("coverart_size_change"));
		MusicUtils.applySetting(sp, key);
	}
}

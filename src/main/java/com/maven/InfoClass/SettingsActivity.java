package com.maven.InfoClass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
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
		skin.setEntries(new CharSequence[] { getString(R.string.skin_default) });
		skin.setEntryValues(new CharSequence[] { getPackageName() });
		if (skin.getValue() == null)
			skin.setValue(getPackageName());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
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
		if (key.equals("coverart_size"))
			sendBroadcast(new Intent("coverart_size_change"));
		if (MusicUtils.sService == null)
			return;
		try {
			if (key.equals("use_autopause"))
				MusicUtils.sService.setUseAutoPause(sp.getBoolean(key, true));
			else if (key.equals("use_mediabutton"))
				MusicUtils.sService.setUseMediaButton(sp.getBoolean(key, true));
			else if (key.equals("use_fadeout"))
				MusicUtils.sService.setUseFadeout(sp.getBoolean(key, true));
			else if (key.equals("use_lockscreen_S"))
				MusicUtils.sService.setUseLockScreen(sp.getString(key, "2"));
			else if (key.equals("use_lastposition"))
				MusicUtils.sService.setUseLastPosition(sp.getBoolean(key, false));
			else if (key.equals("use_prevToZeroPosition"))
				MusicUtils.sService.setUsePrevToZeroPosition(sp.getBoolean(key, false));
			else if (key.equals("list_select"))
				MusicUtils.sService.setListFormat(sp.getString(key, "TAG Name"));
		} catch (RemoteException e) {
		}
	}
}

package com.maven.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.maven.category.library.TrackBrowserFragment;

/**
 * The songs of one album, artist, folder or playlist, or (playlist "nowplaying") the service's
 * now-playing list, which can be reordered and trimmed here. The intent's extras say which.
 */
public class TrackBrowserActivityForPlayList extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("title") != null)
			setTitle(getIntent().getStringExtra("title"));
		// On recreation the fragment manager restores the fragment itself. Adding it again would
		// stack a second one.
		if (savedInstanceState == null) {
			TrackBrowserFragment fragment = new TrackBrowserFragment();
			// The extras (playlist, album, artist or folder) become the fragment's arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}

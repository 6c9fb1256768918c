package com.maven.category.library;

import java.util.ArrayList;
import java.util.List;

import android.provider.MediaStore;

import com.maven.blueplayer.R;

/**
 * The Playlists page: the now-playing list, the favourites and the playlists of the media
 * library; each opens its songs.
 */
public class PlaylistBrowserFragment extends LibraryBrowserFragment {

	@Override
	List<Row> loadRows() {
		List<Row> rows = new ArrayList<Row>();
		// The ids -1 and -2 keep the two fixed rows apart from the media library's playlist ids.
		// Their keys are the names TrackBrowserFragment checks for.
		rows.add(new Row(-1, getString(R.string.now_playing), null, "nowplaying", true));
		rows.add(new Row(-2, getString(R.string.favorites), null, "favorite", true));
		rows.addAll(groupRows(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME }, MediaStore.Audio.Playlists.NAME));
		return rows;
	}

	@Override
	long[] songsOf(Row row) {
		return new long[0];
	}

	@Override
	void openGroup(Row row) {
		openTracks("playlist", row.key, row.title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the page, so the list shows current playlists.
		refresh();
	}
}

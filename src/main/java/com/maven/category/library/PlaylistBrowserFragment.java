package com.maven.category.library;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.provider.MediaStore;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

/**
 * The Playlists page: the now-playing list, the favourites and the playlists of the media
 * library; each opens its songs.
 */
public class PlaylistBrowserFragment extends LibraryBrowserFragment {

	@Override
	List<Row> loadRows() {
		List<Row> rows = new ArrayList<Row>();
		rows.add(new Row(-1, getString(R.string.now_playing), null, "nowplaying", true));
		rows.add(new Row(-2, getString(R.string.favorites), null, "favorite", true));
		Cursor c = MusicUtils.query(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME }, null, null, MediaStore.Audio.Playlists.NAME);
		if (c != null) {
			while (c.moveToNext())
				rows.add(new Row(c.getLong(0), c.getString(1), null, c.getString(0), true));
			c.close();
		}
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
		refresh();
	}
}

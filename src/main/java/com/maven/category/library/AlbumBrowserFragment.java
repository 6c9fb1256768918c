package com.maven.category.library;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.provider.MediaStore;

import com.maven.list.MusicUtils;

/** The Albums tab: each album opens its songs. */
public class AlbumBrowserFragment extends LibraryBrowserFragment {

	@Override
	List<Row> loadRows() {
		return albums(null);
	}

	/** Album rows, all of them or those of one artist. */
	List<Row> albums(String artistId) {
		List<Row> rows = new ArrayList<Row>();
		Cursor c = MusicUtils.query(getActivity(), artistId == null ? MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
				: MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(artistId)), new String[] {
				MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST }, null, null,
				MediaStore.Audio.Albums.ALBUM_KEY);
		if (c == null)
			return rows;
		while (c.moveToNext())
			rows.add(new Row(c.getLong(0), c.getString(1), c.getString(2), c.getString(0), true));
		c.close();
		return rows;
	}

	@Override
	long[] songsOf(Row row) {
		return songIds(MediaStore.Audio.Media.ALBUM_ID + "=?", new String[] { row.key });
	}

	@Override
	void openGroup(Row row) {
		openTracks("album", row.key, row.title);
	}
}

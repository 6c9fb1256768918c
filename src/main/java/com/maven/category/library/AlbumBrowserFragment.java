package com.maven.category.library;

import java.util.List;

import android.provider.MediaStore;

/** The Albums tab: each album opens its songs. */
public class AlbumBrowserFragment extends LibraryBrowserFragment {

	@Override
	List<Row> loadRows() {
		return albums(null);
	}

	/** Album rows, all of them or those of one artist. */
	List<Row> albums(String artistId) {
		// artistId is the artist's _id as text. A non-numeric value makes parseLong throw. Albums
		// are sorted by album key.
		return groupRows(artistId == null ? MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI : MediaStore.Audio.Artists.Albums.getContentUri(
				"external", Long.parseLong(artistId)), new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST }, MediaStore.Audio.Albums.ALBUM_KEY);
	}

	@Override
	long[] songsOf(Row row) {
		// For album rows, key is the album's _id.
		return songIds(MediaStore.Audio.Media.ALBUM_ID + "=?", new String[] { row.key });
	}

	@Override
	void openGroup(Row row) {
		openTracks("album", row.key, row.title);
	}
}

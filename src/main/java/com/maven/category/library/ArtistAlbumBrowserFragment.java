package com.maven.category.library;

import java.util.List;

import android.provider.MediaStore;

/**
 * The Artists tab: an artist opens the artist's albums in place, headed by a row that leads back
 * to the artists, and an album opens its songs.
 */
public class ArtistAlbumBrowserFragment extends AlbumBrowserFragment {
	/**
	 * The artist whose albums are shown; null shows the list of artists.
	 */
	private Row mArtist;

	@Override
	List<Row> loadRows() {
		if (mArtist != null) {
			List<Row> rows = albums(mArtist.key);
			// The back row has id -1 and a null key; the null key marks it as the way back.
			rows.add(0, new Row(-1, mArtist.title, null, null, true));
			return rows;
		}
		return groupRows(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Artists._ID,
				MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS }, MediaStore.Audio.Artists.ARTIST_KEY);
	}

	@Override
	long[] songsOf(Row row) {
		if (mArtist == null)
			return songIds(MediaStore.Audio.Media.ARTIST_ID + "=?", new String[] { row.key });
		// The back row stands for no songs.
		return row.key == null ? new long[0] : super.songsOf(row);
	}

	@Override
	void openGroup(Row row) {
		if (mArtist == null) {
			mArtist = row;
			refresh();
		} else if (row.key == null) {
			mArtist = null;
			refresh();
		} else {
			super.openGroup(row);
		}
	}
}

package com.maven.category.library;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.provider.MediaStore;

import com.maven.list.MusicUtils;

/**
 * The Artists tab: an artist opens the artist's albums in place, headed by a row that leads back
 * to the artists, and an album opens its songs.
 */
public class ArtistAlbumBrowserFragment extends AlbumBrowserFragment {
	private Row mArtist;

	@Override
	List<Row> loadRows() {
		if (mArtist != null) {
			List<Row> rows = albums(mArtist.key);
			rows.add(0, new Row(-1, mArtist.title, null, null, true));
			return rows;
		}
		List<Row> rows = new ArrayList<Row>();
		Cursor c = MusicUtils.query(getActivity(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS }, null, null,
				MediaStore.Audio.Artists.ARTIST_KEY);
		if (c == null)
			return rows;
		while (c.moveToNext())
			rows.add(new Row(c.getLong(0), c.getString(1), c.getString(2), c.getString(0), true));
		c.close();
		return rows;
	}

	@Override
	long[] songsOf(Row row) {
		if (mArtist == null)
			return songIds(MediaStore.Audio.Media.ARTIST_ID + "=?", new String[] { row.key });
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

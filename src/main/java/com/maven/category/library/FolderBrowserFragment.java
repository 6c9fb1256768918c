/*
 * Lists each folder that holds a music file as a group row, and finds the songs lying directly in
 * one folder through songsIn; a tap opens the folder's track list.
 */
package com.maven.category.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.provider.MediaStore;

/** The Folders page: each folder that holds songs opens them. */
public class FolderBrowserFragment extends LibraryBrowserFragment {

	/** The songs whose file lies directly in the folder. */
	static List<Row> songsIn(LibraryBrowserFragment fragment, String folder) {
		List<Row> rows = new ArrayList<Row>();
		// LIKE also matches files in subfolders, so a song is kept only when its last slash sits
		// right after the folder: for "/sdcard/Music" (13 chars), "/sdcard/Music/a.mp3" has it at
		// 13 and stays, "/sdcard/Music/x/b.mp3" has it at 15 and is dropped.
		for (Row song : fragment.querySongs(MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { folder + "/%" },
				MediaStore.Audio.Media.DATA))
			if (song.key.lastIndexOf('/') == folder.length())
				rows.add(song);
		return rows;
	}

	@Override
	List<Row> loadRows() {
		// Insertion order keeps the folders in the order of their paths as sorted by DATA.
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Row song : querySongs(MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.DATA)) {
			String folder = song.key.substring(0, song.key.lastIndexOf('/'));
			Integer n = counts.get(folder);
			counts.put(folder, n == null ? 1 : n + 1);
		}
		List<Row> rows = new ArrayList<Row>();
		long id = 0;
		// Row ids run 0, 1, 2 in that order; the title is the last path part, and the full path is
		// both the second line and the key.
		for (Map.Entry<String, Integer> e : counts.entrySet())
			rows.add(new Row(id++, e.getKey().substring(e.getKey().lastIndexOf('/') + 1), e.getKey(), e.getKey(), true));
		return rows;
	}

	@Override
	long[] songsOf(Row row) {
		List<Row> songs = songsIn(this, row.key);
		long[] ids = new long[songs.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = songs.get(i).id;
		return ids;
	}

	@Override
	void openGroup(Row row) {
		openTracks("folder", row.key, row.title);
	}
}

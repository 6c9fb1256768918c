/*
 * Builds the song rows for one list, picking the source from the fragment's string arguments. The
 * "playlist" argument names the service's now-playing list, the favourites kept in preferences, or
 * a media-library playlist by its id; otherwise an album, artist or folder is used. With no
 * argument, every music file is listed in the sort order the user chose. Only for the now-playing
 * list is a context menu registered, and its items change the service's queue by list position and
 * then reload the rows.
 */
package com.maven.category.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

/**
 * A list of songs: the Songs tab, or, inside TrackBrowserActivityForPlayList, the songs of one
 * album, artist, folder or playlist, or the service's now-playing list (which can be reordered
 * and trimmed).
 */
public class TrackBrowserFragment extends LibraryBrowserFragment {
	/**
	 * Indexed by mSort, which the dialog sets from the chosen position in R.array.sort_orders, so
	 * that array's items must stay in this order. The last entry lists the newest-added songs
	 * first.
	 */
	private static final String[] SORT_ORDERS = new String[] { MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.ARTIST_KEY,
			MediaStore.Audio.Media.ALBUM_KEY, MediaStore.Audio.Media.DATE_ADDED + " DESC" };
	private static final int MENU_UP = 1, MENU_DOWN = 2, MENU_REMOVE = 3;
	/**
	 * Index into SORT_ORDERS; it only affects the unfiltered list in the last branch of loadRows.
	 */
	private int mSort = 0;

	/**
	 * Null when the fragment has no arguments or lacks the key, so each branch of loadRows can
	 * simply test for null.
	 */
	private String arg(String key) {
		return getArguments() == null ? null : getArguments().getString(key);
	}

	private boolean isNowPlaying() {
		return "nowplaying".equals(arg("playlist"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The move and remove menu is offered only for the now-playing list, because its actions
		// act on the service's queue.
		if (isNowPlaying())
			registerForContextMenu(getListView());
	}

	@Override
	List<Row> loadRows() {
		// Arguments are tested in a fixed order (playlist, album, artist, folder), so the first
		// one present wins.
		String playlist = arg("playlist");
		// These two values are names, not ids, so they must be caught here before Long.parseLong
		// below, which would throw on them.
		if ("nowplaying".equals(playlist) || "favorite".equals(playlist))
			return songsInOrder(listOf(playlist));
		if (playlist != null) {
			List<Row> rows = new ArrayList<Row>();
			// Rows follow PLAY_ORDER, and the row id is AUDIO_ID, the song's own id rather than
			// the member row's id, so songsOf hands out real song ids.
			Cursor c = MusicUtils.query(getActivity(), MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist)),
					new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
					null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			if (c != null) {
				while (c.moveToNext())
					rows.add(new Row(c.getLong(0), c.getString(1), c.getString(2), null, false));
				c.close();
			}
			return rows;
		}
		if (arg("album") != null)
			return querySongs(MediaStore.Audio.Media.ALBUM_ID + "=?", new String[] { arg("album") }, MediaStore.Audio.Media.TRACK + ", "
					+ MediaStore.Audio.Media.TITLE_KEY);
		if (arg("artist") != null)
			return querySongs(MediaStore.Audio.Media.ARTIST_ID + "=?", new String[] { arg("artist") }, MediaStore.Audio.Media.ALBUM_KEY + ", "
					+ MediaStore.Audio.Media.TRACK);
		if (arg("folder") != null)
			return FolderBrowserFragment.songsIn(this, arg("folder"));
		return querySongs(MediaStore.Audio.Media.IS_MUSIC + "=1", null, SORT_ORDERS[mSort]);
	}

	/** The now-playing list of the service, or the favourites kept in the preferences. */
	@SuppressWarnings("unchecked")
	private long[] listOf(String playlist) {
		try {
			// Null while the service is unbound; songsInOrder then returns an empty list.
			if ("nowplaying".equals(playlist))
				return MusicUtils.sService == null ? null : MusicUtils.sService.getSongList();
			// When no favourites were ever saved, the default is a serialized empty list, so this
			// gives an empty array rather than failing. A corrupt value or any other exception
			// makes the method return null.
			ArrayList<Long> favorites = (ArrayList<Long>) MusicUtils.deserialize(PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("favorite", MusicUtils.serialize(new ArrayList<Long>())));
			long[] list = new long[favorites.size()];
			for (int i = 0; i < list.length; i++)
				list[i] = favorites.get(i);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** Song rows for the ids, in the order given. */
	private List<Row> songsInOrder(long[] ids) {
		List<Row> rows = new ArrayList<Row>();
		if (ids == null)
			return rows;
		// One query for the whole library, then the rows in the list's order.
		Map<Long, Row> songs = new HashMap<Long, Row>();
		// The unfiltered song query serves as a lookup table by id. Ids the library no longer has
		// are skipped, and an id listed twice adds the same Row object twice.
		for (Row song : querySongs(null, null, null))
			songs.put(song.id, song);
		for (long id : ids)
			if (songs.containsKey(id))
				rows.add(songs.get(id));
		return rows;
	}

	@Override
	long[] songsOf(Row row) {
		// Each row stands for exactly one song.
		return new long[] { row.id };
	}

	/** Lets the user choose the order of the Songs tab. */
	public void openSortOderDialog() {
		new AlertDialog.Builder(getActivity()).setSingleChoiceItems(R.array.sort_orders, mSort, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the position picked in the dialog and is used directly as an index into
				// SORT_ORDERS.
				mSort = which;
				refresh();
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_UP, 0, R.string.move_up);
		menu.add(0, MENU_DOWN, 0, R.string.move_down);
		menu.add(0, MENU_REMOVE, 0, R.string.remove_from_list);
	}

	/** Moves or removes a song of the now-playing list through the service. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapter position is passed as the queue position, which relies on the rows being
		// listed in the service's order by songsInOrder.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		try {
			switch (item.getItemId()) {
			case MENU_UP:
				// The bounds keep a move inside the list: the first row can't go up, and with 5
				// rows the row at position 4 can't go down.
				if (position > 0)
					MusicUtils.sService.moveQueueItem(position, position - 1, true);
				break;
			case MENU_DOWN:
				if (position < mAdapter.getCount() - 1)
					MusicUtils.sService.moveQueueItem(position, position + 1, true);
				break;
			case MENU_REMOVE:
				MusicUtils.sService.removeTrack(position);
				break;
			}
		} catch (RemoteException e) {
		}
		// A failed remote call is ignored, and the list is still reloaded so it shows the queue as
		// it now stands.
		refresh();
		return true;
	}
}

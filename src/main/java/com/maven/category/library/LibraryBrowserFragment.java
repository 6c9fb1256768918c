/*
 * Holds what the library pages share: subclasses give the rows through loadRows and the songs
 * behind a group through songsOf, and a RowAdapter filters those rows by the search text and
 * tracks which are checked. A tap plays the shown songs from the tapped one or opens a group; in
 * multi-select mode it checks the row instead, and procMultiselect runs select-all, play, add to
 * playlist, delete or share on the checked rows. Broadcasts from MainActivity drive the filter and
 * end multi-select, while the media library and MusicUtils.sService carry out the actions.
 */
package com.maven.category.library;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.maven.blueplayer.MainActivity;
import com.maven.blueplayer.R;
import com.maven.interfaces.MenuItemInter;
import com.maven.list.MusicUtils;
import com.maven.list.TrackBrowserActivityForPlayList;

/**
 * What the library pages share: a list of songs or of groups of songs (albums, artists,
 * folders, playlists), a tap that plays a song or opens a group, multi-select with its five
 * actions, and the live search filter.
 */
public abstract class LibraryBrowserFragment extends ListFragment {
	/** Request code of the create-playlist result that FragmentMainLibrary hands on. */
	public static final int NEW_PLAYLIST = 4;

	/**
	 * querySongs reads these by position: _ID at 0, TITLE at 1, ARTIST at 2 and DATA at 4.
	 */
	static final String[] SONG_COLUMNS = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA };

	/** One row: a song (group == false) or a group whose songs are found by key. */
	static class Row {
		/**
		 * For a song, id is the media id and key its file path; for a group, key is what songsOf
		 * looks up, and ArtistAlbumBrowserFragment uses a null key for its back row.
		 */
		long id;
		String title, sub, key;
		/**
		 * Row keeps Object's equals, so mChecked and the identity test in onListItemClick match
		 * the very same objects, not rows with equal contents.
		 */
		boolean group;

		Row(long id, String title, String sub, String key, boolean group) {
			this.id = id;
			this.title = title;
			this.sub = sub;
			this.key = key;
			this.group = group;
		}
	}

	/**
	 * Stays null until onActivityCreated, which onDestroy uses to tell whether the receiver was
	 * registered.
	 */
	public RowAdapter mAdapter;
	/**
	 * Songs waiting for a playlist that is being created; set by createPlaylist, used and cleared
	 * by onActivityResult.
	 */
	private long[] mPendingSongs;

	/** The rows of the page as it stands. */
	abstract List<Row> loadRows();

	/** The song ids behind a group row. */
	abstract long[] songsOf(Row row);

	/** Opens a group row. */
	void openGroup(Row row) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter has to exist before refresh hands it the rows and before the receiver can
		// fire.
		mAdapter = new RowAdapter(getActivity());
		setListAdapter(mAdapter);
		refresh();
		IntentFilter f = new IntentFilter();
		f.addAction(MainActivity.SEARCH_WORD_INPUTED);
		f.addAction(MainActivity.CANCEL_MULTISELECT_MODE);
		getActivity().registerReceiver(mReceiver, f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mAdapter is set just before the receiver is registered, so a null adapter means there is
		// nothing to unregister.
		if (mAdapter != null)
			getActivity().unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two registered actions arrive, so anything other than a search word is the
			// cancel-multiselect broadcast.
			if (MainActivity.SEARCH_WORD_INPUTED.equals(intent.getAction()))
				mAdapter.filter(intent.getStringExtra("value"));
			else
				mAdapter.setMultiselectMode(false);
		}
	};

	void refresh() {
		// Reloads from the media library on the calling thread; setRows also drops every checked
		// row.
		mAdapter.setRows(loadRows());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Row row = mAdapter.getItem(position);
		if (mAdapter.isMultiselectModeNow()) {
			mAdapter.toggle(row);
		} else if (row.group) {
			openGroup(row);
		} else {
			// The queue is every row now shown, in shown order, and play starts at the tapped one:
			// with five rows shown and the third tapped, list holds five ids and index is 2.
			List<Row> rows = mAdapter.shown();
			long[] list = new long[rows.size()];
			int index = 0;
			for (int i = 0; i < list.length; i++) {
				list[i] = rows.get(i).id;
				if (rows.get(i) == row)
					index = i;
			}
			playAll(list, index);
		}
	}

	/** Makes list the now-playing list and plays it from index. */
	static void playAll(long[] list, int index) {
		if (MusicUtils.sService == null || list.length == 0)
			return;
		try {
			// Playback stops before the list and index are replaced, then play starts again from
			// index.
			MusicUtils.sService.stop(false, false);
			MusicUtils.sService.setSongList(list);
			MusicUtils.sService.setSongIndex(index);
			// With shuffle on, the shuffler deals from the new list, the chosen song last in its round.
			if (MusicUtils.sService.getIsShuffle())
				MusicUtils.sService.setIsShuffle(true);
			MusicUtils.sService.play();
		} catch (RemoteException e) {
		}
	}

	/** Opens the track list screen on the songs that match one column. */
	void openTracks(String extra, String value, String title) {
		// The extra's name says which kind of key value is ("album" or "folder" from the
		// subclasses); title heads the screen.
		Intent intent = new Intent(getActivity(), TrackBrowserActivityForPlayList.class);
		intent.putExtra(extra, value);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/** Song rows for a selection of the media library. */
	List<Row> querySongs(String selection, String[] args, String sortOrder) {
		List<Row> rows = new ArrayList<Row>();
		Cursor c = MusicUtils.query(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, selection, args, sortOrder);
		if (c == null)
			return rows;
		// The path in column 4 becomes the key and the artist the second line.
		while (c.moveToNext())
			rows.add(new Row(c.getLong(0), c.getString(1), c.getString(2), c.getString(4), false));
		c.close();
		return rows;
	}

	/** Group rows from (_id, title[, second line]) columns; the id is the key to the group's songs. */
	List<Row> groupRows(Uri uri, String[] columns, String sortOrder) {
		List<Row> rows = new ArrayList<Row>();
		Cursor c = MusicUtils.query(getActivity(), uri, columns, null, null, sortOrder);
		if (c == null)
			return rows;
		while (c.moveToNext())
			rows.add(new Row(c.getLong(0), c.getString(1), columns.length > 2 ? c.getString(2) : null, c.getString(0), true));
		c.close();
		return rows;
	}

	long[] songIds(String selection, String[] args) {
		// Sorted by track number, then by title, so a group's songs come in track order.
		List<Row> rows = querySongs(selection, args, MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
		long[] ids = new long[rows.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = rows.get(i).id;
		return ids;
	}

	/** The songs of every checked row, in list order. */
	long[] checkedSongs() {
		ArrayList<Long> ids = new ArrayList<Long>();
		// Walking the shown rows keeps list order and leaves out checked rows the filter now
		// hides; a checked group adds all its songs in its own order, so an album of 3 songs
		// followed by one song gives 4 ids.
		for (Row row : mAdapter.shown()) {
			if (!mAdapter.mChecked.contains(row))
				continue;
			if (row.group) {
				for (long id : songsOf(row))
					ids.add(id);
			} else {
				ids.add(row.id);
			}
		}
		long[] list = new long[ids.size()];
		for (int i = 0; i < list.length; i++)
			list[i] = ids.get(i);
		return list;
	}

	/** The action of one tab of MainActivity's multi-select bar. */
	public void procMultiselect(int viewId) {
		if (viewId == R.id.multiselect_tab) {
			// Select-all doubles as clear-all: with 3 of 5 shown rows checked, all 5 get checked;
			// with all 5 checked, none stay.
			mAdapter.checkAll(mAdapter.mChecked.size() < mAdapter.shown().size());
			return;
		}
		final long[] songs = checkedSongs();
		// With nothing checked nothing happens, and multi-select stays on.
		if (songs.length == 0)
			return;
		switch (viewId) {
		case R.id.multiplay_tab:
			playAll(songs, 0);
			leaveMultiselect();
			break;
		case R.id.multiadd_tab:
			choosePlaylist(songs);
			break;
		case R.id.multidelete_tab:
			// Deletion waits for the dialog; only OK deletes, leaves multi-select and reloads the
			// rows.
			new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_songs_confirm).setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteSongs(songs);
							leaveMultiselect();
							refresh();
						}
					}).show();
			break;
		case R.id.multishare_tab:
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Songs whose path can't be found are left out of the share.
			for (long id : songs) {
				String path = pathOf(id);
				if (path != null)
					uris.add(Uri.fromFile(new File(path)));
			}
			Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
			share.setType("audio/*");
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(share, null));
			leaveMultiselect();
			break;
		}
	}

	private void leaveMultiselect() {
		mAdapter.setMultiselectMode(false);
		// A host activity that implements MenuItemInter has its own multi-select state switched
		// off as well.
		if (getActivity() instanceof MenuItemInter)
			((MenuItemInter) getActivity()).setMultiselectMode(false, true, null);
	}

	private String pathOf(long id) {
		// Looks up one song's file path by its media id; null when the library has no such row.
		Cursor c = MusicUtils.query(getActivity(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		String path = null;
		if (c != null) {
			if (c.moveToFirst())
				path = c.getString(0);
			c.close();
		}
		return path;
	}

	/** Removes the files and their rows in the media library. */
	void deleteSongs(long[] songs) {
		for (long id : songs) {
			String path = pathOf(id);
			// The library row is deleted even when no path was found, and also when the file
			// itself could not be deleted.
			if (path != null)
				new File(path).delete();
			getActivity().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
		}
	}

	/** Lets the user pick a playlist for the songs, or name a new one. */
	private void choosePlaylist(final long[] songs) {
		final ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<String> names = new ArrayList<String>();
		// Entry 0 is the new-playlist item, so each name sits one place after its id and which - 1
		// maps a tap back to that id.
		names.add(getString(R.string.new_playlist));
		Cursor c = MusicUtils.query(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME }, null, null, MediaStore.Audio.Playlists.NAME);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
				names.add(c.getString(1));
			}
			c.close();
		}
		new AlertDialog.Builder(getActivity()).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Multi-select stays on here; it ends in onActivityResult once the new
					// playlist has been created and filled.
					createPlaylist(songs);
				} else {
					addToPlaylist(ids.get(which - 1), songs);
					leaveMultiselect();
				}
			}
		}).show();
	}

	/**
	 * Asks for a name and creates the playlist; the result goes back as the create-playlist
	 * request, through FragmentMainLibrary when this page is one of its tabs.
	 */
	private void createPlaylist(long[] songs) {
		// Stored before the dialog so onActivityResult can find the songs when the result comes
		// back.
		mPendingSongs = songs;
		final EditText name = new EditText(getActivity());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.new_playlist).setView(name).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String text = name.getText().toString().trim();
						// An empty name or a failed insert ends the dialog without a result, and
						// mPendingSongs stays set.
						if (text.length() == 0)
							return;
						ContentValues values = new ContentValues();
						values.put(MediaStore.Audio.Playlists.NAME, text);
						Uri uri = getActivity().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
						if (uri == null)
							return;
						Intent result = new Intent(FragmentMainLibrary.CREATE_PLAYLIST_NESTED_FRAGMENT_CALL);
						result.putExtra("playlist", ContentUris.parseId(uri));
						// Nested in FragmentMainLibrary, the result goes out as a broadcast for
						// that fragment to hand on; otherwise onActivityResult gets it at once.
						if (getParentFragment() instanceof FragmentMainLibrary)
							getActivity().sendBroadcast(result);
						else
							onActivityResult(NEW_PLAYLIST, Activity.RESULT_OK, result);
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the create-playlist request with songs pending is handled; a missing extra gives
		// playlist id -1.
		if (requestCode == NEW_PLAYLIST && resultCode == Activity.RESULT_OK && mPendingSongs != null) {
			addToPlaylist(data.getLongExtra("playlist", -1), mPendingSongs);
			mPendingSongs = null;
			leaveMultiselect();
		}
	}

	/** Appends the songs to the end of a playlist of the media library. */
	void addToPlaylist(long playlistId, long[] songs) {
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		// New songs follow the highest play order already there: with orders up to 7, three songs
		// get 8, 9 and 10; an empty playlist starts at 0.
		int base = 0;
		Cursor c = MusicUtils.query(getActivity(), members, new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER }, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
		if (c != null) {
			if (c.moveToFirst())
				base = c.getInt(0) + 1;
			c.close();
		}
		for (int i = 0; i < songs.length; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
			getActivity().getContentResolver().insert(members, values);
		}
	}

	/** The rows, the ones the search text lets through, and the checked ones. */
	public class RowAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private List<Row> mRows = new ArrayList<Row>();
		/**
		 * The filtered part of mRows that the list shows; every position passed to the adapter
		 * indexes into it.
		 */
		private List<Row> mShown = new ArrayList<Row>();
		/**
		 * filter does not clear this set, so a row the search text hides can stay checked.
		 */
		final HashSet<Row> mChecked = new HashSet<Row>();
		/**
		 * Starts from the search text already entered, so a page built during a search is filtered
		 * at once.
		 */
		private String mFilter = MusicUtils.getSearchStr();
		private boolean mMultiselect;

		RowAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		void setRows(List<Row> rows) {
			mRows = rows;
			mChecked.clear();
			// Applies the current search text to the new rows.
			filter(mFilter);
		}

		/** Keeps the rows whose title or second line holds the text, in any case. */
		void filter(String text) {
			// Matching is a case-insensitive substring test on title or second line; an empty text
			// lets through every row that has either, and a row with neither is always hidden.
			mFilter = text == null ? "" : text.toLowerCase(Locale.getDefault());
			mShown = new ArrayList<Row>();
			for (Row row : mRows)
				if (row.title != null && row.title.toLowerCase(Locale.getDefault()).contains(mFilter)
						|| row.sub != null && row.sub.toLowerCase(Locale.getDefault()).contains(mFilter))
					mShown.add(row);
			notifyDataSetChanged();
		}

		List<Row> shown() {
			return mShown;
		}

		public boolean isMultiselectModeNow() {
			return mMultiselect;
		}

		public void setMultiselectMode(boolean on) {
			mMultiselect = on;
			mChecked.clear();
			notifyDataSetChanged();
		}

		void toggle(Row row) {
			// remove returns false when the row wasn't checked, so one call unchecks a checked row
			// and otherwise checks it.
			if (!mChecked.remove(row))
				mChecked.add(row);
			notifyDataSetChanged();
		}

		void checkAll(boolean on) {
			mChecked.clear();
			// Only the shown rows are checked.
			if (on)
				mChecked.addAll(mShown);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public Row getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mShown.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused when the list hands one over; every field is set again
			// below, so nothing from its old row stays.
			View v = convertView != null ? convertView : mInflater.inflate(R.layout.library_row, parent, false);
			Row row = mShown.get(position);
			((TextView) v.findViewById(R.id.row_title)).setText(row.title);
			((TextView) v.findViewById(R.id.row_sub)).setText(row.sub);
			CheckBox check = (CheckBox) v.findViewById(R.id.row_check);
			// The checkbox shows only in multi-select mode.
			check.setVisibility(mMultiselect ? View.VISIBLE : View.GONE);
			check.setChecked(mChecked.contains(row));
			return v;
		}
	}
}

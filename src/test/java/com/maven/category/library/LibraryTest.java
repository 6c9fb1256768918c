/*
 * Checks the library pages of MainActivity (songs, albums, artists, folders and playlists), the
 * track lists they open and the multi-select actions. The songs are three tagged WAV files plus an
 * untagged one in a subfolder. setUp writes the tags, starts the playback service over the folder
 * and builds the activity. Tests read a page through its adapter, tap rows by position and answer
 * dialogs through ShadowAlertDialog. To see what a tap opened, they build the next started
 * activity as a TrackBrowserActivityForPlayList. Songs play through the shared
 * MusicUtils.sService, which is stopped after each test.
 */
package com.maven.category.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.maven.blueplayer.MainActivity;
import com.maven.blueplayer.R;
import com.maven.ctrl.MavenMediaPlayerTest;
import com.maven.host.AndroidHost;
import com.maven.list.MusicUtils;
import com.maven.list.TrackBrowserActivityForPlayList;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private MainActivity activity;

	/** title, artist, album of the three songs, in file order. */
	private static final String[][] SONGS = { { "Yellow", "Zed", "Blue" }, { "Apple", "Amy", "Green" }, { "Moon", "Zed", "Red" } };

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The search string is static and would otherwise filter these lists with a query left by
		// another test.
		MusicUtils.setSearchStr("");
		for (int i = 0; i < SONGS.length; i++) {
			// s0, s1 and s2 show up with ids 1, 2 and 3, so the queue {1, 2, 3} reads Yellow,
			// Apple, Moon.
			File f = MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), "s" + i + ".wav"), 8000, 15000);
			AudioFile af = AudioFileIO.read(f);
			Tag tag = af.getTagOrCreateAndSetDefault();
			tag.setField(FieldKey.TITLE, SONGS[i][0]);
			tag.setField(FieldKey.ARTIST, SONGS[i][1]);
			tag.setField(FieldKey.ALBUM, SONGS[i][2]);
			af.commit();
		}
		new File(folder.getRoot(), "sub").mkdir();
		// sub/Deep.wav has no tags: it gives the folders page its second row and the <unknown>
		// album and artist, and its title comes out as Deep.
		MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), "sub/Deep.wav"), 8000, 15000);
		AndroidHost.startPlaybackService(folder.getRoot());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AndroidHost.idle();
	}

	@After
	public void stopPlayback() throws Exception {
		MusicUtils.sService.stop(true, true);
	}

	private LibraryBrowserFragment tab(int page) {
		// Page 0 is Songs, 1 is Albums and 2 is Artists.
		FragmentMainLibrary library = (FragmentMainLibrary) activity.getSupportFragmentManager().findFragmentByTag("fragment");
		return (LibraryBrowserFragment) library.mFragmentList.get(page);
	}

	private static List<String> titles(LibraryBrowserFragment page) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < page.mAdapter.getCount(); i++)
			titles.add(page.mAdapter.getItem(i).title);
		return titles;
	}

	private static void tap(LibraryBrowserFragment page, int position) {
		ListView list = page.getListView();
		// No row view is passed; the id is the adapter's own for that row.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		AndroidHost.idle();
	}

	private LibraryBrowserFragment openTracks() {
		// Takes the intent the last tap started and builds that track list; its first fragment
		// holds the songs.
		Intent intent = shadowOf(app).getNextStartedActivity();
		TrackBrowserActivityForPlayList tracks = Robolectric.buildActivity(TrackBrowserActivityForPlayList.class, intent).setup().get();
		AndroidHost.idle();
		return (LibraryBrowserFragment) tracks.getSupportFragmentManager().getFragments().get(0);
	}

	private static void clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// which is a DialogInterface button constant such as BUTTON_POSITIVE.
		dialog.getButton(which).performClick();
		AndroidHost.idle();
	}

	/** Plays on through Next and checks that each of the list's n songs comes once a round, from the one playing. */
	private static void assertShuffleRounds(int n, int played) throws Exception {
		AndroidHost.idle();
		List<Integer> order = new ArrayList<Integer>();
		order.add(MusicUtils.sService.getSongIndex());
		while (order.size() < played) {
			MusicUtils.sService.next();
			AndroidHost.idle();
			order.add(MusicUtils.sService.getSongIndex());
		}
		// Cuts the order into rounds of n plays and asks each round to hold n different indices.
		// played must be a multiple of n: with 4 and 8 the rounds are indices 0 to 3 and 4 to 7.
		for (int round = 0; round < played; round += n)
			assertEquals(order.toString(), n, new HashSet<Integer>(order.subList(round, round + n)).size());
	}

	@Test
	public void songsTabSortsByTheChosenKey() throws Exception {
		TrackBrowserFragment songs = (TrackBrowserFragment) tab(0);
		// Titles sort A to Z, with the untagged Deep among them.
		assertEquals("[Apple, Deep, Moon, Yellow]", titles(songs).toString());
		songs.openSortOderDialog();
		// The second sort choice reorders the songs so that the artist line reads Amy at 1 and Zed
		// at 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Amy", songs.mAdapter.getItem(1).sub);
		assertEquals("Zed", songs.mAdapter.getItem(3).sub);
	}

	@Test
	public void albumsOpenTheirSongsWhichPlayFromTheTappedOne() throws Exception {
		LibraryBrowserFragment albums = tab(1);
		// Deep's missing album sorts first as <unknown>; row 3 is Red, whose only song is Moon.
		assertEquals("[<unknown>, Blue, Green, Red]", titles(albums).toString());
		tap(albums, 3);
		LibraryBrowserFragment red = openTracks();
		assertEquals("[Moon]", titles(red).toString());
		tap(red, 0);
		assertEquals("Moon", MusicUtils.sService.getTrackName());
	}

	@Test
	public void artistsOpenTheirAlbumsThenSongs() throws Exception {
		LibraryBrowserFragment artists = tab(2);
		assertEquals("[<unknown>, Amy, Zed]", titles(artists).toString());
		tap(artists, 2);
		// Tapping Zed drills down in the same list: a Zed row on top, then its albums Blue and
		// Red. Row 1, Blue, opens a list with Yellow, and row 0, the Zed row, goes back to the
		// three artists.
		assertEquals("[Zed, Blue, Red]", titles(artists).toString());
		tap(artists, 1);
		assertEquals("[Yellow]", titles(openTracks()).toString());
		tap(artists, 0);
		assertEquals(3, artists.mAdapter.getCount());
	}

	@Test
	public void foldersAndPlaylistsOpenTheirSongs() throws Exception {
		activity.onNavigationDrawerItemSelected(1);
		AndroidHost.idle();
		LibraryBrowserFragment folders = (LibraryBrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
		// Two rows, of which row 1 opens sub, holding only Deep.
		assertEquals(2, folders.mAdapter.getCount());
		tap(folders, 1);
		LibraryBrowserFragment sub = openTracks();
		assertEquals("[Deep]", titles(sub).toString());

		// The queue is set to ids 3 and 1, Moon and Yellow, so Now playing must list them in that
		// order.
		MusicUtils.sService.setSongList(new long[] { 3, 1 });
		activity.onNavigationDrawerItemSelected(2);
		AndroidHost.idle();
		LibraryBrowserFragment playlists = (LibraryBrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
		assertEquals("[Now playing, Favorites]", titles(playlists).toString());
		tap(playlists, 0);
		assertEquals("[Moon, Yellow]", titles(openTracks()).toString());
	}

	@Test
	public void multiSelectPlaysAddsToPlaylistsAndShares() throws Exception {
		TrackBrowserFragment songs = (TrackBrowserFragment) tab(0);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu2));
		assertTrue(songs.mAdapter.isMultiselectModeNow());
		// Rows 0 and 2 are Apple and Moon, ids 2 and 3, which become the play list; playing them
		// ends multi-select.
		tap(songs, 0);
		tap(songs, 2);
		songs.procMultiselect(R.id.multiplay_tab);
		assertArrayEquals(new long[] { 2, 3 }, MusicUtils.sService.getSongList());
		assertFalse(songs.mAdapter.isMultiselectModeNow());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu2));
		songs.procMultiselect(R.id.multiselect_tab);
		// multiselect_tab checks every row. Choice 0 in the playlist dialog leads to a name
		// dialog, and Mix then holds all four songs as playlist 1.
		songs.procMultiselect(R.id.multiadd_tab);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Mix");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Cursor members = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), null, null, null, null);
		assertEquals(4, members.getCount());
		members.close();

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu2));
		tap(songs, 1);
		// One checked song is shared as ACTION_SEND_MULTIPLE with one stream, wrapped in a
		// chooser.
		songs.procMultiselect(R.id.multishare_tab);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void shuffleDealsFromEachNewList() throws Exception {
		MusicUtils.sService.setIsShuffle(true);
		TrackBrowserFragment songs = (TrackBrowserFragment) tab(0);
		// Tapping Moon plays the full list of four, and two rounds of four must each visit every
		// song.
		tap(songs, 2);
		assertShuffleRounds(4, 8);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu2));
		tap(songs, 0);
		tap(songs, 3);
		// Rows 0 and 3 make a new two-song list, and shuffle must deal from it, not from the old
		// four.
		songs.procMultiselect(R.id.multiplay_tab);
		assertShuffleRounds(2, 4);
	}

	@Test
	public void multiSelectDeleteAsksThenRemovesFilesAndRows() throws Exception {
		TrackBrowserFragment songs = (TrackBrowserFragment) tab(0);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu2));
		tap(songs, 0);
		songs.procMultiselect(R.id.multidelete_tab);
		// Nothing is removed until the confirmation dialog's positive button; row 0, Apple, is
		// s1.wav.
		assertEquals(4, songs.mAdapter.getCount());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Deep, Moon, Yellow]", titles(songs).toString());
		assertFalse(new File(folder.getRoot(), "s1.wav").exists());
	}

	/** Leaving multi-select on one tab clears the checks of every tab. */
	@Test
	public void leavingMultiSelectClearsTheSelection() throws Exception {
		TrackBrowserFragment songs = (TrackBrowserFragment) tab(0);
		LibraryBrowserFragment albums = tab(1);
		// Modes are set on the adapters directly, and one row is checked on each tab before the
		// broadcast.
		songs.mAdapter.setMultiselectMode(true);
		albums.mAdapter.setMultiselectMode(true);
		tap(songs, 0);
		tap(albums, 1);
		app.sendBroadcast(new Intent(MainActivity.CANCEL_MULTISELECT_MODE));
		AndroidHost.idle();
		assertFalse(albums.mAdapter.isMultiselectModeNow());
		assertEquals(0, songs.checkedSongs().length);
	}

	@Test
	public void nowPlayingQueueReordersRemovesAndPlays() throws Exception {
		MusicUtils.sService.setSongList(new long[] { 1, 2, 3 });
		Intent intent = new Intent(Intent.ACTION_EDIT).setClass(app, TrackBrowserActivityForPlayList.class).putExtra("playlist", "nowplaying");
		TrackBrowserActivityForPlayList queue = Robolectric.buildActivity(TrackBrowserActivityForPlayList.class, intent).setup().get();
		TrackBrowserFragment list = (TrackBrowserFragment) queue.getSupportFragmentManager().getFragments().get(0);
		assertEquals("[Yellow, Apple, Moon]", titles(list).toString());

		// Context item 2 on row 0 moves that song down one, in the list and in the service's queue
		// alike; item 3 on row 2 then removes Moon.
		list.onContextItemSelected(menuItem(2, 0));
		assertEquals("[Apple, Yellow, Moon]", titles(list).toString());
		assertArrayEquals(new long[] { 2, 1, 3 }, MusicUtils.sService.getSongList());
		list.onContextItemSelected(menuItem(3, 2));
		assertEquals("[Apple, Yellow]", titles(list).toString());
		// Row 1 is now Yellow, and tapping it plays Yellow.
		tap(list, 1);
		assertEquals("Yellow", MusicUtils.sService.getTrackName());
	}

	/**
	 * Gives the context item the AdapterContextMenuInfo that a long press on that row would carry,
	 * with no target view and the position as id.
	 */
	private static RoboMenuItem menuItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

}

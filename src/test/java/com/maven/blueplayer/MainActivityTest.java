/*
 * Drives MainActivity under Robolectric against a playback service started over a temporary folder
 * that holds three generated WAV files, a, b and c. Each test launches the activity and acts on
 * its views, drawer rows or options items. It then moves the clock on through AndroidHost and
 * checks one of these: the shared service behind MusicUtils.sService, the activities the
 * application shadow recorded as started, the latest toast, or a view's state. setUp runs before
 * every launch, so the service already exists over the folder when the activity comes up, and
 * stopPlayback ends playback after every test.
 */
package com.maven.blueplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvira.alsongmodule.maven.lyric.LyricModuleTest;
import com.maven.category.library.FolderBrowserFragment;
import com.maven.category.library.FragmentMainLibrary;
import com.maven.category.library.PlaylistBrowserFragment;
import com.maven.ctrl.MavenMediaPlayerTest;
import com.maven.host.AndroidHost;
import com.maven.list.MusicUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A fresh folder per test, so songs written or deleted in one test never reach the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	/**
	 * Kept so that intents the activity sends to the service can be handed to it with
	 * AndroidHost.deliverStartedServices.
	 */
	private ServiceController<PlaybackService> service;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The search string is static in MusicUtils, and searchTextFiltersTheSongs leaves it at
		// "b". Left as it is, it would cut the song list to one row in any test that runs after
		// that one.
		MusicUtils.setSearchStr("");
		// Each file is 15000 ms long, which is why the mini bar later shows 0:15 for b.
		for (String name : new String[] { "a", "b", "c" })
			MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), name + ".wav"), 8000, 15000);
		service = AndroidHost.startPlaybackService(folder.getRoot());
	}

	@After
	public void stopPlayback() throws Exception {
		// MusicUtils.sService outlives the activity, so playback is stopped here or it would run
		// on into the next test.
		MusicUtils.sService.stop(true, true);
	}

	private void launch(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// fragments exist when the test reads them; a null intent is a plain launch.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AndroidHost.idle();
	}

	private <T extends View> T view(int id) {
		// T is picked by the caller's assignment target, so a wrong type surfaces as a
		// ClassCastException where the result is assigned, not here.
		@SuppressWarnings("unchecked")
		T v = (T) activity.findViewById(id);
		return v;
	}

	/** Puts a small PNG cover into the song's tag. */
	static File writeCover(File song) throws Exception {
		// Static and package-visible so PlaybackServiceTest reuses it; the song must already be a
		// file jaudiotagger can read.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A new 8x8 RGB image is all black; it is encoded to PNG in memory, not on disk.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		Artwork cover = ArtworkFactory.getNew();
		cover.setBinaryData(png.toByteArray());
		cover.setMimeType("image/png");
		AudioFile af = AudioFileIO.read(song);
		af.getTagOrCreateAndSetDefault().setField(cover);
		// commit writes the tag back into the song file, which is where the cover is later read
		// from.
		af.commit();
		return song;
	}

	private ListView songList() {
		// The library sits under the tag "fragment", and the first entry of mFragmentList is the
		// Songs tab, whose list has one row per song.
		FragmentMainLibrary library = (FragmentMainLibrary) activity.getSupportFragmentManager().findFragmentByTag("fragment");
		return (ListView) library.mFragmentList.get(0).getView().findViewById(android.R.id.list);
	}

	private void drawer(int position) {
		// A fragment from a layout tag sits in the support library's own frame.
		ListView rows = (ListView) ((android.view.ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)
				.getView()).getChildAt(0);
		// No row view is passed and the id equals the position; idle follows so the page swap or
		// activity start is done before the caller checks it.
		rows.performItemClick(null, position, position);
		AndroidHost.idle();
	}

	private String nextStarted() {
		// Each call consumes one recorded start, so calls must follow the actions in the same
		// order. An explicit intent yields its class name, and an implicit one yields its action,
		// a space and its data.
		Intent i = shadowOf(app).getNextStartedActivity();
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
	}

	@Test
	public void tappedSongPlaysAndTheMiniBarControlsIt() throws Exception {
		launch(null);
		ListView list = songList();
		assertEquals(3, list.getCount());
		// Row 1 is b, the second of a, b and c; its position and adapter id are passed as a real
		// tap would pass them.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		AndroidHost.run(300);
		assertEquals("b", ((TextView) view(R.id.tv_nowPlayTitle)).getText().toString());
		assertEquals("0:15", ((TextView) view(R.id.tvSongDuration)).getText().toString());

		view(R.id.iv_nowPlayTogglePlay).performClick();
		// The toggle reaches the service as a started-service intent, which must be delivered
		// before isPause is read.
		AndroidHost.deliverStartedServices(service);
		assertTrue(MusicUtils.sService.isPause());

		view(R.id.btnListGo).performClick();
		Intent queue = shadowOf(app).getNextStartedActivity();
		assertEquals("com.maven.list.TrackBrowserActivityForPlayList", queue.getComponent().getClassName());
		assertEquals("nowplaying", queue.getStringExtra("playlist"));
	}

	@Test
	public void drawerOpensPagesAndOutsideLinks() throws Exception {
		launch(null);
		// Rows 1 and 2 replace the page held under tag "fragment"; row 0 brings the library back,
		// which the Multi-select step below needs.
		drawer(1);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof FolderBrowserFragment);
		drawer(2);
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag("fragment");
		assertTrue(page instanceof PlaylistBrowserFragment);
		drawer(0);
		// Back on the library, Multi-select works on the Songs tab (the menu follows the page).
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu2));
		assertEquals(View.VISIBLE, view(R.id.multiselect_bar).getVisibility());
		// While multi-select is on, Back leaves it and hides its bar instead of leaving the
		// activity.
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.multiselect_bar).getVisibility());

		// Rows 4 to 7 start other activities and leave the page as it is; each check takes the
		// start its row just caused.
		drawer(4);
		assertEquals("com.maven.InfoClass.CompanyInfoActivity", nextStarted());
		drawer(5);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		drawer(6);
		assertEquals("android.intent.action.VIEW market://search?q=mavenplayer skin", nextStarted());
		drawer(7);
		assertEquals("android.intent.action.VIEW market://details?id=com.maven.player3", nextStarted());
	}

	@Test
	public void fullPlayerButtonsControlPlayback() throws Exception {
		launch(null);
		// With no song chosen, play starts at index 0, so Next gives 1 and Prev brings it back to
		// 0.
		view(R.id.btnPlay).performClick();
		AndroidHost.run(300);
		assertTrue(MusicUtils.sService.isPlaying());
		view(R.id.btnNext).performClick();
		AndroidHost.run(100);
		assertEquals(1, MusicUtils.sService.getSongIndex());
		view(R.id.btnPrev).performClick();
		AndroidHost.run(100);
		assertEquals(0, MusicUtils.sService.getSongIndex());

		view(R.id.btnShuffleMode).performClick();
		assertEquals(app.getString(R.string.shufflemode_on), ShadowToast.getTextOfLatestToast());
		assertTrue(MusicUtils.sService.getIsShuffle());
		// The play mode button steps the service's mode; from the mode in use here it lands on 3,
		// whose toast is the loop-list text.
		view(R.id.btnPlayMode).performClick();
		assertEquals(app.getString(R.string.playmode_loop_list), ShadowToast.getTextOfLatestToast());
		assertEquals(3, MusicUtils.sService.getPlayMode());

		SeekBar seek = view(R.id.sbMusicPositionSub);
		seek.setProgress(3000);
		// setProgress is not a drag, so the test calls the listener's onStopTrackingTouch itself,
		// the callback a finished drag would trigger to seek.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		AndroidHost.run(200);
		assertTrue(MusicUtils.sService.getCurrentPosition() > 2.5f);

		view(R.id.btnFavorite).performClick();
		// Favorites are kept as a serialized list under "favorite" in the default preferences;
		// after one click it must hold the current song's id.
		String favorites = PreferenceManager.getDefaultSharedPreferences(app).getString("favorite", null);
		assertTrue(((ArrayList<?>) MusicUtils.deserialize(favorites)).contains(MusicUtils.sService.getSongId()));
	}

	@Test
	public void coverSwipeMovesBetweenSongs() throws Exception {
		launch(null);
		View cover = view(R.id.rl_coverBackground);
		long t = SystemClock.uptimeMillis();
		// The swipe runs right to left at a third of the height, from 70% to 10% of the width
		// within 100 ms. On a cover 1000 pixels wide that is 700 to 100, and it moves to the next
		// song, index 1.
		float y = cover.getHeight() / 3f;
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cover.getWidth() * 0.7f, y, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cover.getWidth() * 0.1f, y, 0));
		AndroidHost.run(100);
		assertEquals(1, MusicUtils.sService.getSongIndex());
	}

	/** Runs the panel's slide animation frame by frame, as drawing would. */
	private static void settle(SlidingUpPanelLayout panel) throws Exception {
		// 40 steps of run(20) cover 800 units of clock. Calling computeScroll after each step
		// advances the settling scroll, since Robolectric does not draw and nothing else would
		// call it.
		for (int i = 0; i < 40; i++) {
			AndroidHost.run(20);
			panel.computeScroll();
		}
	}

	@Test
	public void panelExpandsToTheControllerMenuAndBackCollapsesIt() throws Exception {
		launch(null);
		SlidingUpPanelLayout panel = view(R.id.sliding_layout);
		// Tapping the mini bar's album art expands the panel, and the options items below then
		// belong to the full player's menu.
		view(R.id.iv_nowPlayAlbum).performClick();
		settle(panel);
		assertEquals(PanelState.EXPANDED, panel.getPanelState());
		// The same menu2 id that turns on multi-select on the library opens the sleep timer here,
		// because the menu follows the panel's state.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu2));
		assertEquals("com.maven.etc.SleepTimerActivity", nextStarted());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu4));
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicUtils.sService.getSongId(), info.getLongExtra("songId", -1));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu7));
		assertEquals("com.google.android.youtube", shadowOf(app).getNextStartedActivity().getPackage());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu6));
		assertEquals(app.getString(R.string.paid_only), ShadowToast.getTextOfLatestToast());

		// With the panel expanded, Back collapses it rather than leaving the activity.
		activity.onBackPressed();
		settle(panel);
		assertEquals(PanelState.COLLAPSED, panel.getPanelState());
	}

	@Test
	public void playerButtonsOpenTheirScreensAndProOnesAreLocked() throws Exception {
		launch(null);
		view(R.id.btnEffectActivity).performClick();
		assertEquals("com.maven.EffectActivities.EffectSettingActivity", nextStarted());
		view(R.id.btnVolumeActivity).performClick();
		assertEquals("com.maven.EffectActivities.VolumeEffectActivity", nextStarted());
		view(R.id.tvCurrentEffect).performClick();
		assertEquals("com.maven.EffectActivities.EffectHotkeyActivity", nextStarted());
		for (int id : new int[] { R.id.btnLyrics, R.id.btnSpeedActivity, R.id.ivGoOverlay }) {
			// Cleared first so each check sees only this click's toast, not one left by the button
			// before.
			ShadowToast.reset();
			view(id).performClick();
			assertEquals(app.getString(R.string.paid_only), ShadowToast.getTextOfLatestToast());
			// Null means nothing started; the three earlier nextStarted calls already took the
			// starts above.
			assertEquals(null, shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void songTabMenuOpensSettingsSortsAndRescans() throws Exception {
		launch(null);
		// menu1 opens settings, menu5 shows the sort dialog, and menu3 rescans the folder and
		// reports with a toast.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu1));
		assertEquals("com.maven.InfoClass.SettingsActivity", nextStarted());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu5));
		assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu3));
		AndroidHost.run(100);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Finished scanning"));
	}

	@Test
	public void searchTextFiltersTheSongs() throws Exception {
		launch(null);
		AndroidHost.run(100);
		android.widget.Toolbar toolbar = view(R.id.toolbar);
		android.widget.SearchView search = (android.widget.SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
		// Filtering follows the typed text without a submit; only b matches, and the query is kept
		// in the static MusicUtils search string.
		search.setQuery("b", false);
		AndroidHost.idle();
		assertEquals(1, songList().getCount());
		assertEquals("b", MusicUtils.getSearchStr());
	}

	@Test
	public void openingAnAudioFilePlaysItWithItsCover() throws Exception {
		// d.mp3 gets a PNG cover, and the activity is opened on its file URI with a VIEW intent.
		File d = writeCover(LyricModuleTest.writeMp3(new File(folder.getRoot(), "d.mp3"), 420, 0, 1));
		launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(d)));
		AndroidHost.run(300);
		assertEquals("d", MusicUtils.sService.getTrackName());
		assertTrue(MusicUtils.sService.isPlaying());
		// The default icon comes from a private field; assertNotSame compares identity, so a shown
		// cover must be a different drawable object.
		Object noCover = ReflectionHelpers.getField(activity, "mDefaultNowPlayIcon");
		assertNotNull(noCover);
		assertNotSame(noCover, ((ImageView) view(R.id.iv_nowPlayAlbum)).getDrawable());
	}

	@Test
	public void serviceCallbacksReachTheScreen() throws Exception {
		launch(null);
		// With a.wav gone the first song fails and the service shows the error toast, then goes
		// on, so the noisy broadcast below finds playback to stop.
		new File(folder.getRoot(), "a.wav").delete();
		view(R.id.btnPlay).performClick();
		AndroidHost.run(300);
		assertEquals("this file can not be played.", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		AndroidHost.run(100);
		assertFalse(MusicUtils.sService.isPlaying());
	}
}

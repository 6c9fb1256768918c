/*
 * Exercises PlaybackService on its own, over three generated WAV files a, b and c, through its
 * IPlaybackService binder, its onStartCommand intents, broadcasts and the shadows of system
 * services. start() creates the service over the temporary folder, binds to it and sets play mode
 * 2. It also registers a callback that records every cannotPlay code and earphone state in lists
 * the tests count. Preferences and extra files a test needs must be in place before start(),
 * because the service reads them as it is created. The clock moves only through AndroidHost.run
 * and idle, and stopPlayback stops the service after each test.
 */
package com.maven.blueplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.dorvira.alsongmodule.maven.lyric.LyricModuleTest;
import com.maven.InfoClass.SaveModule;
import com.maven.ctrl.MavenMediaPlayerTest;
import com.maven.host.AndroidHost;

import maven.recorder.jnis.MavenRecorderPSC;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private ServiceController<PlaybackService> controller;
	private IPlaybackService service;
	/**
	 * One entry per cannotPlay callback, in order, so tests can assert how many songs failed.
	 */
	private final List<Integer> cannotPlay = new ArrayList<Integer>();
	private final List<Boolean> earphone = new ArrayList<Boolean>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// 15000 ms per song; songEndFollowsThePlayMode writes them again at 1000 ms before it
		// starts the service.
		writeSongs(15000);
	}

	private void writeSongs(int millis) throws Exception {
		for (String name : new String[] { "a", "b", "c" })
			MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), name + ".wav"), 8000, millis);
	}

	/** The players share one decoder, so no playback may outlive its test. */
	@After
	public void stopPlayback() throws Exception {
		// service stays null if a test fails before start() is reached.
		if (service != null)
			service.stop(true, true);
	}

	/** Starts the service over the folder; settings made before this reach its onCreate. */
	private void start() throws Exception {
		controller = AndroidHost.startPlaybackService(folder.getRoot());
		// onBind returns the service's local stub, and asInterface hands a local binder back as it
		// is, so calls run in this thread with no IPC.
		service = IPlaybackService.Stub.asInterface(controller.get().onBind(null));
		service.registerCallback(new IRemoteServiceCallback.Stub() {
			public void cannotPlay(int errorNum) {
				cannotPlay.add(errorNum);
			}

			public void setScreen() {
			}

			public void earphoneChange(boolean isOn) {
				earphone.add(isOn);
			}
		});
		// Mode 2 repeats the whole list, so next and prev wrap around unless a test picks another
		// mode.
		service.setPlayMode(2);
	}

	private void command(String action, String cmd) {
		Intent i = new Intent(action);
		if (cmd != null)
			i.putExtra(PlaybackService.CMDNAME, cmd);
		// Calls onStartCommand directly, the same entry point a started intent reaches.
		controller.get().onStartCommand(i, 0, 1);
		AndroidHost.idle();
	}

	private Intent lastBroadcast(String action) {
		// Scans every broadcast recorded since launch or since the last clearBroadcastIntents and
		// keeps the newest match; it returns null if none was sent.
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				last = i;
		return last;
	}

	@Test
	public void transportPlaysPausesSeeksAndMoves() throws Exception {
		start();
		service.play();
		AndroidHost.run(1200);
		assertEquals("a", service.getTrackName());
		assertTrue(service.isPlaying());

		service.pause(false, true);
		assertTrue(service.isPause());
		// A seek made while paused is carried out when playback resumes.
		service.seekTo(0);
		service.play();
		AndroidHost.run(200);
		// A position below 1 shows that the seek to 0 took effect, instead of playback going on
		// from where it paused.
		assertTrue(service.getCurrentPosition() < 1f);

		service.next();
		AndroidHost.idle();
		assertEquals("b", service.getTrackName());
		// metachanged tells of the new song, not of the one before.
		assertEquals("b", lastBroadcast(PlaybackService.META_CHANGED).getStringExtra("track"));
		service.prev();
		assertEquals("a", service.getTrackName());
		service.stop(true, true);
		assertFalse(controller.get().isPlaying());
	}

	@Test
	public void playModesDecideWhereNextAndPrevGoAtTheEnds() throws Exception {
		start();
		// Each row gives, for one mode, the index after Next from the last song and then after
		// Prev from the first. Next from index 2 lands on 0 in all four modes; modes 1 and 2 wrap
		// Prev round to 2, while modes 0 and 3 stay at 0.
		int[][] expected = { { 0, 0 }, { 0, 2 }, { 0, 2 }, { 0, 0 } };
		for (int mode = 0; mode < 4; mode++) {
			service.setPlayMode(mode);
			service.setSongIndex(2);
			service.next();
			assertEquals("next from the last, mode " + mode, expected[mode][0], service.getSongIndex());
			service.prev();
			assertEquals("prev from the first, mode " + mode, expected[mode][1], service.getSongIndex());
			// Stopping between modes makes each round start from a stopped service.
			service.stop(true, true);
		}
		// Mode 3, set last, is saved in widgetSP.
		assertEquals(3, app.getSharedPreferences("widgetSP", 0).getInt("playmode", -1));
		service.setSongIndex(1);
		// Still in mode 3, the next id from index 1 is song 2's; from the last index there is
		// none, reported as 0.
		assertEquals(service.getSongList()[2], service.getNextSongId());
		service.setSongIndex(2);
		assertEquals(0, service.getNextSongId());
	}

	@Test
	public void songEndFollowsThePlayMode() throws Exception {
		// Songs of 1000 ms let the runs below cross song ends.
		writeSongs(1000);
		start();
		service.setPlayMode(1);
		service.play();
		// 1500 runs past the end of a, and repeat one starts a again.
		AndroidHost.run(1500);
		assertEquals("repeat one stays on the song", 0, service.getSongIndex());
		service.setPlayMode(2);
		// Each further 1200 crosses one more song end. Mode 2 moves on to b, then mode 0 stops on
		// b and broadcasts STOP_PLAYING.
		AndroidHost.run(1200);
		assertEquals("repeat all goes on", 1, service.getSongIndex());
		service.setPlayMode(0);
		AndroidHost.run(1200);
		assertNotNull(lastBroadcast(PlaybackService.STOP_PLAYING));
		assertEquals("play one stops after the song", 1, service.getSongIndex());
	}

	@Test
	public void shuffleVisitsEverySongOnce() throws Exception {
		start();
		service.setIsShuffle(true);
		AndroidHost.idle();
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(service.getSongIndex());
		// The start index plus two Nexts gives three indices, and all three must differ across the
		// three songs.
		for (int i = 0; i < 2; i++) {
			service.next();
			seen.add(service.getSongIndex());
		}
		service.stop(true, true);
		assertEquals(3, seen.size());
		assertTrue(app.getSharedPreferences("widgetSP", 0).getBoolean("shuffleMode", false));
	}

	@Test
	public void unplayableSongIsSkippedAndAllFailingStops() throws Exception {
		start();
		new File(folder.getRoot(), "a.wav").delete();
		service.play();
		// a fails once and play moves on to b.
		AndroidHost.run(300);
		assertEquals(1, cannotPlay.size());
		assertEquals("b", service.getTrackName());
		// Previous onto the broken song goes on backwards, round to the last one.
		service.prev();
		AndroidHost.run(300);
		// Count 2: a failed again on the way back, and mode 2 wrapped on to c.
		assertEquals(2, cannotPlay.size());
		assertEquals("c", service.getTrackName());
		service.stop(true, true);

		new File(folder.getRoot(), "b.wav").delete();
		new File(folder.getRoot(), "c.wav").delete();
		service.setSongIndex(0);
		service.play();
		AndroidHost.run(300);
		// From 2 to 5, each of the three songs failed once more, after which playback stopped
		// instead of cycling again.
		assertEquals(5, cannotPlay.size());
		assertFalse(service.isPlaying());
	}

	@Test
	public void commandsByIntent() throws Exception {
		start();
		// TOGGLEPAUSE starts a stopped service; SERVICECMD carries the command name in CMDNAME, so
		// both routes are checked.
		command(PlaybackService.TOGGLEPAUSE_ACTION, null);
		AndroidHost.run(200);
		assertTrue(service.isPlaying());
		command(PlaybackService.SERVICECMD, PlaybackService.CMDNEXT);
		assertEquals(1, service.getSongIndex());
		command(PlaybackService.PREV_ACTION, null);
		assertEquals(0, service.getSongIndex());
		command(PlaybackService.PAUSE_ACTION, null);
		assertTrue(service.isPause());
		command(PlaybackService.SERVICECMD, PlaybackService.CMDTOGGLEPAUSE);
		AndroidHost.run(100);
		assertTrue(service.isPlaying());
		// Cleared so lastBroadcast sees only what the stop sends; with true as the default, a
		// missing isPlaying extra fails too.
		shadowOf(app).clearBroadcastIntents();
		command(PlaybackService.SERVICECMD, PlaybackService.CMDSTOP);
		assertFalse(controller.get().isPlaying());
		assertFalse(lastBroadcast(PlaybackService.PLAYSTATE_CHANGED).getBooleanExtra("isPlaying", true));

		command(PlaybackService.PLAYMODE_ACTION, null);
		// start() set mode 2, so one PLAYMODE_ACTION steps it to 3.
		assertEquals(3, service.getPlayMode());
		command(PlaybackService.SHUFFLEMODE_ACTION, null);
		assertTrue(service.getIsShuffle());

		shadowOf(app).clearBroadcastIntents();
		// A SERVICECMD with no command name still sends a play state broadcast.
		command(PlaybackService.SERVICECMD, null);
		assertNotNull(lastBroadcast(PlaybackService.PLAYSTATE_CHANGED));

		// The widget intent is reused: putExtra replaces "what", so the second start sees only the
		// effect choice.
		Intent widget = new Intent(PlaybackService.WIDGET_ACTION).putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE);
		controller.get().onStartCommand(widget, 0, 1);
		assertEquals("com.maven.etc.WidgetBGSettingActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		widget.putExtra("what", PlaybackService.WIDGET_ACTION_EFFECT_CHANGE);
		controller.get().onStartCommand(widget, 0, 1);
		assertEquals("com.maven.EffectActivities.EffectHotkeyActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		command(PlaybackService.TOGGLEPAUSE_ACTION, null);
		AndroidHost.run(100);
		// Toggled on first so that SLEEP_ACTION has playback to stop.
		command(PlaybackService.SLEEP_ACTION, null);
		assertFalse(controller.get().isPlaying());
	}

	@Test
	public void notificationShowsTheSongAndCancelRemovesIt() throws Exception {
		start();
		service.play();
		AndroidHost.run(200);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the id R.string.remote_service_started, uses the small
		// layout and is the foreground notification; the widget preferences carry the track name.
		android.app.Notification n = shadowOf(nm).getNotification(R.string.remote_service_started);
		assertEquals(R.layout.notification_small_layout, n.contentView.getLayoutId());
		assertTrue(shadowOf(controller.get()).isLastForegroundNotificationAttached());
		assertEquals("a", app.getSharedPreferences("widgetSP", 0).getString("track", null));

		command(PlaybackService.NOTIFICATION_CTRL_CANCEL, null);
		// Cancel from the notification pauses rather than stops, and takes the service out of the
		// foreground.
		assertTrue(service.isPause());
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
	}

	@Test
	public void broadcastsAndMediaButtonsControlPlayback() throws Exception {
		start();
		// NEXT_ACTION sent as an app-wide broadcast reaches the service's own receiver.
		app.sendBroadcast(new Intent(PlaybackService.NEXT_ACTION));
		AndroidHost.idle();
		assertEquals(1, service.getSongIndex());

		// The system hands a media key to the registered MediaButtonReceiver.
		new MediaButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
		AndroidHost.idle();
		assertEquals(0, service.getSongIndex());
		service.stop(true, true);
	}

	/** The headset hook counts the clicks of one second: 1 toggles, 2 is next, 3 is previous. */
	@Test
	public void headsetHookClicksAreCounted() throws Exception {
		start();
		for (int clicks = 2; clicks <= 3; clicks++) {
			// Each round's down times lie clicks*5000 ahead, apart from the other round, and its
			// clicks sit 100 apart inside one second. run(1100) lets that second close so the
			// count is acted on: two clicks go from index 0 to 1, and three go back to 0.
			long down = SystemClock.uptimeMillis() + clicks * 5000;
			for (int i = 0; i < clicks; i++)
				app.sendBroadcast(new Intent(PlaybackService.TOGGLEPAUSE_ACTION).putExtra("isFromMediaButton", true)
						.putExtra("keyEventDownTime", down + i * 100).putExtra("keyEventKeyCode", KeyEvent.KEYCODE_HEADSETHOOK));
			AndroidHost.idle();
			AndroidHost.run(1100);
			assertEquals("after " + clicks + " clicks", clicks == 2 ? 1 : 0, service.getSongIndex());
		}
		service.stop(true, true);
	}

	@Test
	public void noisyAudioPausesAndTellsTheScreens() throws Exception {
		start();
		service.play();
		AndroidHost.run(200);
		// The unplug broadcast reports false to the callback once; the noisy broadcast is what
		// pauses.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		AndroidHost.idle();
		assertTrue(service.isPause());
		assertEquals(1, earphone.size());
		assertFalse(earphone.get(0));
	}

	@Test
	public void callsAndFocusLossPauseAndResume() throws Exception {
		start();
		service.play();
		AndroidHost.run(200);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses at once; once the call state is idle again, playback resumes after the
		// clock moves.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(service.isPause());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AndroidHost.run(100);
		assertTrue(service.isPlaying());

		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// This is the listener the service gave with its last focus request, called here by hand.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(service.isPause());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		AndroidHost.run(100);
		assertTrue(service.isPlaying());
		service.stop(true, true);
	}

	@Test
	public void resumesAtTheLastPositionAndKeepsTheSavedSpeed() throws Exception {
		File a = new File(folder.getRoot(), "a.wav");
		SaveModule save = new SaveModule(app.getSharedPreferences("SaveModule", 0));
		save.setLastSongPath(a.getAbsolutePath());
		// The saved path is a.wav and the position is 1000; with use_lastposition on, play resumes
		// a from there instead of from 0.
		save.setLastPosition(1000);
		// commit writes at once, before start() lets the service read these settings.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_lastposition", true).putInt("speed", 7).commit();
		start();
		service.play();
		AndroidHost.run(200);
		assertTrue(service.getCurrentPosition() > 0.8f);
		service.next();
		// speed 7 is +20%: 1228 input frames make 1024 output frames, on every song.
		assertEquals(1228, MavenRecorderPSC.getInSize());
		service.stop(true, true);
	}

	@Test
	public void albumArtScanExportsCoversAndReportsCompletion() throws Exception {
		// d.mp3 carries a PNG cover and is written before start, so the service picks it up with
		// the other songs.
		MainActivityTest.writeCover(LyricModuleTest.writeMp3(new File(folder.getRoot(), "d.mp3"), 420, 0, 1));
		start();
		// A one-element array, so the anonymous callback can set a flag that the test reads.
		final boolean[] done = new boolean[1];
		service.registerAlbumArtCallback(new IAlbumArtCallback.Stub() {
			public void scanComplete() {
				done[0] = true;
			}
		});
		service.albumArtScanRequest();
		AndroidHost.idle();
		assertTrue(done[0]);
		// The songs share the album "<unknown>", whose cover is d.mp3's.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MAVEN_IMG/1.jpg").length() > 0);
	}

	@Test
	public void effectSettersReachTheEngineAndAreKept() throws Exception {
		start();
		// Speed 10 is set but only the on/off switch is read back; the balance step must also
		// reach the SaveModule preferences.
		service.setXomeDepth(20);
		service.setBalanceStep(40);
		service.setSpeed(10);
		service.SpeedControlOnOff(true);
		assertEquals(20, service.getXomeDepth());
		assertEquals(40, service.getBalanceStep());
		assertTrue(service.getSpeedControlOnOff());
		assertEquals(40, new SaveModule(app.getSharedPreferences("SaveModule", 0)).getBalanceStep());
	}

	@Test
	public void wmaTheDecoderRefusesFallsBackToTheMediaPlayer() throws Exception {
		File wma = new File(folder.getRoot(), "d.wma");
		java.io.FileOutputStream out = new java.io.FileOutputStream(wma);
		// 64 zero bytes under a .wma name, a file the decoder refuses.
		out.write(new byte[64]);
		out.close();
		start();
		// ShadowMediaPlayer plays a source only when media info is registered for it: here 500 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wma.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		// Index 3 is the fourth file, after a, b and c.
		service.setSongIndex(3);
		service.play();
		AndroidHost.idle();
		// No cannotPlay call means the media player took the song over.
		assertTrue(cannotPlay.isEmpty());
		assertEquals("d", service.getTrackName());
	}
}

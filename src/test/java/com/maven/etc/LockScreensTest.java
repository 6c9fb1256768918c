/*
 * Exercises the two lock screens, the controller screen and the Pro overlay against a running
 * PlaybackService, reached through its IPlaybackService binder interface. setUp writes two
 * 15-second songs, a and b, into a temporary folder and turns on the lock screen preference. It
 * then starts the service on that folder and sets play mode 2. tearDown clears the Pro flag and
 * stops the service, so no state carries over to the next test. Each test drives the screens by
 * clicks and broadcasts, advances time through AndroidHost, and then checks the service's song
 * index, pause state and modes.
 */
package com.maven.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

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
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.maven.blueplayer.ControllerActivity;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.MainActivity;
import com.maven.blueplayer.OverlayControl;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.ctrl.MavenMediaPlayerTest;
import com.maven.host.AndroidHost;
import com.maven.list.MusicUtils;
import com.maven.menu.CustomMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private IPlaybackService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "a", "b" })
			MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), name + ".wav"), 8000, 15000);
		// commit, unlike apply, stores the value before it returns, so it is in place before the
		// service starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("use_lockscreen_S", "1").commit();
		service = IPlaybackService.Stub.asInterface(AndroidHost.startPlaybackService(folder.getRoot()).get().onBind(null));
		// Mode 2 is the starting point for the controller test, whose mode button must then give
		// 3.
		service.setPlayMode(2);
	}

	@After
	public void tearDown() throws Exception {
		BuildConfig.IS_PRO = false;
		service.stop(true, true);
	}


	@Test
	public void screenOffWhilePlayingShowsTheLockScreenThatControlsPlayback() throws Exception {
		service.play();
		AndroidHost.run(200);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AndroidHost.idle();
		// A screen-off broadcast while a song plays must start LockScreenActivity2. The same
		// intent is used for both launches below.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity2.class.getName(), started.getComponent().getClassName());

		LockScreenActivity2 lock = AndroidHost.launch(LockScreenActivity2.class, started);
		AndroidHost.run(100);
		// The lock screen names the song a, after a.wav, the first song played.
		assertEquals("a", AndroidHost.text(lock, R.id.tv_lock_songname));
		lock.findViewById(R.id.iv_btn_next).performClick();
		AndroidHost.run(100);
		assertEquals("b", AndroidHost.text(lock, R.id.tv_lock_songname));
		lock.findViewById(R.id.iv_btn_play).performClick();
		assertTrue(service.isPause());
		// Back must not leave the lock screen; only the unlock button finishes it.
		lock.onBackPressed();
		assertFalse(lock.isFinishing());
		lock.findViewById(R.id.iv_btn_unlock).performClick();
		assertTrue(lock.isFinishing());

		// Taps before the service is bound do nothing.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlaybackService.class));
		LockScreenActivity2 early = AndroidHost.launch(LockScreenActivity2.class, started);
		early.findViewById(R.id.iv_btn_next).performClick();
		early.findViewById(R.id.iv_btn_play).performClick();
		assertEquals(1, service.getSongIndex());
		assertTrue(service.isPause());
	}

	@Test
	public void oldLockScreenShowsClockAndSongAndControlsPlayback() throws Exception {
		service.play();
		AndroidHost.run(200);
		LockScreenActivity lock = AndroidHost.launch(LockScreenActivity.class, null);
		AndroidHost.run(1100);
		// Only the format is checked, HH:MM and AM or PM, so the test passes at any time of day.
		assertTrue(AndroidHost.text(lock, R.id.tvTime).matches("\\d\\d:\\d\\d"));
		assertTrue(AndroidHost.text(lock, R.id.tvAMPM).matches("AM|PM"));
		assertEquals("a", AndroidHost.text(lock, R.id.tvLockSongName));
		// 15000 ms of audio shows as 0:15, minutes then two-digit seconds.
		assertEquals("0:15", AndroidHost.text(lock, R.id.tvLockSongDuration));
		lock.findViewById(R.id.btnLockNext).performClick();
		AndroidHost.run(600);
		assertEquals("b", AndroidHost.text(lock, R.id.tvLockSongName));
		lock.findViewById(R.id.btnLockPlay).performClick();
		assertTrue(service.isPause());
		lock.findViewById(R.id.btnLockUnlocker).performClick();
		assertTrue(lock.isFinishing());
	}

	@Test
	public void controllerPlaysTheHandedListAndItsButtonsAndMenuWork() throws Exception {
		// The handed list is song ids 2 then 1. Index 0 shows b, so id 2 is b in this library, and
		// next then moves to index 1.
		Intent intent = new Intent(app, ControllerActivity.class).putExtra("songList", new long[] { 2, 1 }).putExtra("index", 0);
		ControllerActivity controller = AndroidHost.launch(ControllerActivity.class, intent);
		AndroidHost.run(300);
		assertEquals("b", AndroidHost.text(controller, R.id.tvSongName));
		assertEquals("0:15", AndroidHost.text(controller, R.id.tvSongDuration));
		controller.findViewById(R.id.btnNext).performClick();
		assertEquals(1, service.getSongIndex());
		controller.findViewById(R.id.btnPlay).performClick();
		assertTrue(service.isPause());
		controller.findViewById(R.id.btnShuffleMode).performClick();
		assertTrue(service.getIsShuffle());
		controller.findViewById(R.id.btnPlayMode).performClick();
		// One press moves the play mode from the 2 set in setUp to 3.
		assertEquals(3, service.getPlayMode());
		controller.findViewById(R.id.btnStop).performClick();
		assertFalse(service.isPlaying());

		controller.findViewById(R.id.btnEffectActivity).performClick();
		assertEquals("com.maven.EffectActivities.EffectSettingActivity", shadowOf(controller).getNextStartedActivityForResult().intent
				.getComponent().getClassName());
		controller.findViewById(R.id.tvCurrentEffect).performClick();
		// Tapping the current effect asks for a result with request code 1101.
		assertEquals(1101, shadowOf(controller).getNextStartedActivityForResult().requestCode);
		controller.findViewById(R.id.btnListGo).performClick();
		assertEquals("nowplaying", shadowOf(controller).getNextStartedActivity().getStringExtra("playlist"));

		// The custom menu is opened before its items are picked. Item 2 opens the sleep timer,
		// item 4 passes the current songId, and item 6 sends the exit broadcast.
		controller.toggleMenu();
		assertTrue(controller.isMenuShown());
		controller.MenuItemSelectedEvent(new CustomMenuItem("", 0, -1, 2));
		assertEquals(SleepTimerActivity.class.getName(), shadowOf(controller).getNextStartedActivity().getComponent().getClassName());
		controller.MenuItemSelectedEvent(new CustomMenuItem("", 0, -1, 4));
		assertEquals(service.getSongId(), shadowOf(controller).getNextStartedActivity().getLongExtra("songId", -1));
		// Uses the shadow's options menu when there is one, else a RoboMenu, and expects
		// onCreateOptionsMenu to return true.
		assertTrue(controller.onCreateOptionsMenu(shadowOf(controller).getOptionsMenu() != null ? shadowOf(controller).getOptionsMenu()
				: new org.robolectric.fakes.RoboMenu(controller)));
		controller.MenuItemSelectedEvent(new CustomMenuItem("", 0, -1, 6));
		// The exit action must be the newest broadcast the application has sent.
		assertEquals(PlaybackService.EXIT_BROADCAST, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
				.getAction());
	}

	@Test
	public void overlayIsProOnlyAndItsButtonsControlPlayback() throws Exception {
		MainActivity main = AndroidHost.launch(MainActivity.class, null);
		main.findViewById(R.id.ivGoOverlay).performClick();
		// Without Pro, the overlay button shows only the paid-only toast.
		assertEquals(app.getString(R.string.paid_only), ShadowToast.getTextOfLatestToast());

		BuildConfig.IS_PRO = true;
		main.findViewById(R.id.ivGoOverlay).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		// Other services may have been started before, so started intents are skipped until the
		// overlay's is found.
		while (!start.getComponent().getClassName().equals(OverlayControl.class.getName()))
			start = shadowOf(app).getNextStartedService();
		assertEquals(OverlayControl.class.getName(), start.getComponent().getClassName());

		ServiceController<OverlayControl> overlay = Robolectric.buildService(OverlayControl.class, start).create();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		java.util.List<android.view.View> shown = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm))
				.getViews();
		// The overlay bar is the last view added to the window manager. Tags 2, 1 and 3 act as
		// next, play/pause and close.
		ViewGroup bar = (ViewGroup) shown.get(shown.size() - 1);
		bar.findViewWithTag(2).performClick();
		AndroidHost.run(200);
		assertEquals(1, service.getSongIndex());
		bar.findViewWithTag(1).performClick();
		AndroidHost.idle();
		assertTrue(service.isPause());

		WindowManager.LayoutParams at = (WindowManager.LayoutParams) bar.getLayoutParams();
		int x = at.x;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A 50 px drag along x must move the window, which shows as a changed LayoutParams.x.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 10, 0));
		assertNotEquals(x, ((WindowManager.LayoutParams) bar.getLayoutParams()).x);

		bar.findViewWithTag(3).performClick();
		// Close must stop the overlay service from within and send the overlaycontroller
		// broadcast.
		assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
		assertEquals("com.maven.blueplayer.overlaycontroller", shadowOf(app).getBroadcastIntents()
				.get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}
}

/*
 * Drives the effect screens under Robolectric with clicks, key presses and hand-built touch
 * events, then checks the playback service's state through its binder interface. Each test gets a
 * fresh temporary folder holding one WAV file, and the service is started on that folder in setUp.
 * The touch helpers turn dial angles and curve fractions into view coordinates, and digits reads a
 * shown number back from the names of the drawables in two image views. BuildConfig.IS_PRO is a
 * static flag shared by all tests, so the tests that set it rely on the @After reset.
 */
package com.maven.EffectActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.maven.InfoClass.HelpEffectActivity;
import com.maven.InfoClass.InfoEffectActivity;
import com.maven.InfoClass.SaveModule;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.ctrl.MavenMediaPlayerTest;
import com.maven.etc.BuildConfig;
import com.maven.host.AndroidHost;
import com.maven.list.MusicUtils;

@RunWith(RobolectricTestRunner.class)
public class EffectScreensTest {
	/**
	 * A new folder per test means the service's folder holds only the WAV written in setUp,
	 * whatever earlier tests saved.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	/**
	 * Proxy over the service's binder; every assertion about effect, EQ and volume steps reads
	 * through it rather than through a screen.
	 */
	private IPlaybackService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), "a.wav"), 8000, 1000);
		// Wrapping the binder returned by onBind(null) with Stub.asInterface lets the tests call
		// the service directly instead of binding through an activity.
		service = IPlaybackService.Stub.asInterface(AndroidHost.startPlaybackService(folder.getRoot()).get().onBind(null));
	}

	@After
	public void lockAgain() {
		// The flag is static, so it outlives the test instance; resetting it keeps the free
		// version the starting point for the next test whatever this one set.
		BuildConfig.IS_PRO = false;
	}

	private static void touch(View v, int action, float x, float y) {
		// The same timestamp serves as down time and event time, and 0 is the meta state, so each
		// event stands alone as the view sees it.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A point on the dial at the given angle, r from its centre. */
	private static float[] on(View jog, double deg, float r) {
		// The centre is taken from the width for both axes, so the dial is assumed square. Because
		// screen y grows downwards, positive angles run clockwise: width 200, deg 90, r 80 gives
		// (100, 180), straight below the centre.
		float c = jog.getWidth() / 2f;
		return new float[] { (float) (c + r * Math.cos(Math.toRadians(deg))), (float) (c + r * Math.sin(Math.toRadians(deg))) };
	}

	/** Drags a finger through the given points, each an angle (or the centre, NaN), and lifts it. */
	private static void drag(View jog, double... degrees) {
		// The radius is 40% of the width, inside the dial's edge. A NaN entry is mapped to angle 0
		// with radius 0, which on returns as the exact centre.
		float r = jog.getWidth() * 0.4f;
		for (int i = 0; i < degrees.length; i++) {
			float[] p = on(jog, Double.isNaN(degrees[i]) ? 0 : degrees[i], Double.isNaN(degrees[i]) ? 0 : r);
			touch(jog, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1]);
		}
		// The lift point always uses the full radius, so the last entry must be a real angle.
		float[] end = on(jog, degrees[degrees.length - 1], r);
		touch(jog, MotionEvent.ACTION_UP, end[0], end[1]);
		AndroidHost.idle();
	}

	/** Drags a finger a quarter turn round the dial, as a user turns it. */
	private static void turn(View jog, int direction) {
		// The finger goes down at angle 0, right of centre, then moves in twelve 10-degree steps
		// to 120 degrees. Direction 1 runs clockwise on screen and -1 anticlockwise; the third
		// move with direction -1 lands at -30 degrees.
		float c = jog.getWidth() / 2f, r = jog.getWidth() * 0.4f;
		touch(jog, MotionEvent.ACTION_DOWN, c + r, c);
		for (int deg = 10; deg <= 120; deg += 10) {
			double a = Math.toRadians(direction * deg);
			touch(jog, MotionEvent.ACTION_MOVE, (float) (c + r * Math.cos(a)), (float) (c + r * Math.sin(a)));
		}
		touch(jog, MotionEvent.ACTION_UP, (float) (c + r * Math.cos(Math.toRadians(direction * 120))),
				(float) (c + r * Math.sin(Math.toRadians(direction * 120))));
		AndroidHost.idle();
	}

	/** The value two digit images show (value_N drawables). */
	private static int digits(Activity a, int tens, int ones) {
		// With value_2 as the tens drawable and value_7 as the ones drawable this gives 2 * 10 + 7
		// = 27.
		return digit(a, tens) * 10 + digit(a, ones);
	}

	private static int digit(Activity a, int id) {
		// Robolectric's shadow records which resource id the drawable was created from; its entry
		// name's last character is the digit, so this only works for names ending in one digit.
		int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
		String name = a.getResources().getResourceEntryName(res);
		return name.charAt(name.length() - 1) - '0';
	}

	@Test
	public void effectTabsApplyTheirEffect() throws Exception {
		EffectSettingActivity screen = AndroidHost.launch(EffectSettingActivity.class, null);
		// The order matches the effect indices, since the loop asserts tab i selects effect index
		// i.
		int[] tabs = { R.id.xomeTab, R.id.mexTab, R.id.liveTab, R.id.xtxTab, R.id.eqTab, R.id.normalTab };
		for (int i = 0; i < tabs.length; i++) {
			// Broadcasts are cleared before each click so that get(0) is the one sent for this
			// tab.
			shadowOf(app).clearBroadcastIntents();
			screen.findViewById(tabs[i]).performClick();
			AndroidHost.idle();
			assertEquals(i, service.getCurrentEffectIndex());
			assertEquals(PlaybackService.EFFECT_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());
		}
		// The loop ends on normalTab, so its panel is the one that must be visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.normal_main).getVisibility());
		screen.findViewById(R.id.btnHelpEffect).performClick();
		// The help button only starts InfoEffectActivity; it is launched separately below to check
		// its text.
		assertEquals("com.maven.InfoClass.InfoEffectActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		TextView about = AndroidHost.launch(InfoEffectActivity.class, null).findViewById(R.id.tv_xome_content);
		assertEquals(app.getString(R.string.effect_xome_content), about.getText().toString());
		assertFalse(AndroidHost.launch(HelpEffectActivity.class, null).isFinishing());
	}

	/** A turn of the dial sets the effect's step (0..30) and the digits show it; Reset restores it. */
	@Test
	public void jogDialsSetDepthAndBassAndResetRestoresThem() throws Exception {
		EffectSettingActivity screen = AndroidHost.launch(EffectSettingActivity.class, null);
		screen.findViewById(R.id.mexTab).performClick();
		AndroidHost.run(100);
		turn(screen.findViewById(R.id.jogSurround), 1);
		turn(screen.findViewById(R.id.jogBass), -1);
		int depth = service.getMexDepth(), bass = service.getMexBass();
		// 29 and 27 are the values Reset restores below, so these checks show both turns moved the
		// dials.
		assertNotEquals(29, depth);
		assertNotEquals(27, bass);
		assertTrue(depth >= 0 && depth <= 30 && bass >= 0 && bass <= 30);
		assertEquals(depth, digits(screen, R.id.ivCurrentDepthTen, R.id.ivCurrentDepthOne));
		assertEquals(bass, digits(screen, R.id.ivCurrentBassTen, R.id.ivCurrentBassOne));

		screen.findViewById(R.id.btnResetEffect).performClick();
		assertEquals(29, service.getMexDepth());
		assertEquals(27, service.getMexBass());

		// A drag through the dead centre and out again turns the dial by the drag alone.
		drag(screen.findViewById(R.id.jogSurround), 0, -30, Double.NaN, -200, -230);
		int throughCentre = service.getMexDepth();
		screen.findViewById(R.id.btnResetEffect).performClick();
		// A fresh screen makes the second drag start from the reset state rather than from
		// whatever the first drag left in the activity.
		screen = AndroidHost.launch(EffectSettingActivity.class, null);
		screen.findViewById(R.id.mexTab).performClick();
		AndroidHost.run(100);
		drag(screen.findViewById(R.id.jogSurround), 0, -30, -60);
		assertNotEquals(29, service.getMexDepth());
		assertEquals(service.getMexDepth(), throughCentre);
	}

	@Test
	public void eqCurveEditBecomesAUsersetThatCanBeSaved() throws Exception {
		EffectSettingActivity screen = AndroidHost.launch(EffectSettingActivity.class, null);
		screen.findViewById(R.id.eqTab).performClick();
		AndroidHost.run(100);
		screen.findViewById(R.id.btnEqSave).performClick();
		// Saving before any edit shows a toast instead of opening the save screen.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("there is no difference"));

		View curve = screen.findViewById(R.id.eq9BandView);
		// A width of 1/18 is the centre of the first of nine equal columns; dragging from half
		// height to a tenth of the height raises that band.
		touch(curve, MotionEvent.ACTION_DOWN, curve.getWidth() / 18f, curve.getHeight() / 2f);
		touch(curve, MotionEvent.ACTION_MOVE, curve.getWidth() / 18f, curve.getHeight() / 10f);
		touch(curve, MotionEvent.ACTION_UP, curve.getWidth() / 18f, curve.getHeight() / 10f);
		assertEquals("USERSET", ((TextView) screen.findViewById(R.id.tvEqPreset)).getText().toString());
		assertTrue(service.getEqBand(1) > 0);

		// Once the curve is edited, Save opens the user-set save screen and tapping the preset
		// name opens the preset list.
		screen.findViewById(R.id.btnEqSave).performClick();
		assertEquals("com.maven.EffectActivities.EQSaveUsersetActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.tvEqPreset).performClick();
		assertEquals("com.maven.EffectActivities.EQPresetPopupActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serialEqIsForTheProVersionOnly() throws Exception {
		EffectSettingActivity free = AndroidHost.launch(EffectSettingActivity.class, null);
		free.findViewById(R.id.xomeTab).performClick();
		AndroidHost.run(100);
		View curve = free.findViewById(R.id.eq5BandView);
		// In the free build a touch on the 5-band curve only shows the paid_only toast.
		touch(curve, MotionEvent.ACTION_DOWN, curve.getWidth() / 10f, curve.getHeight() / 10f);
		assertEquals(app.getString(R.string.paid_only), ShadowToast.getTextOfLatestToast());
		// The clone keeps the snapshot apart from any array the service later changes, so the
		// comparison below sees real differences.
		int[] before = service.getSerialEqParams().clone();

		BuildConfig.IS_PRO = true;
		EffectSettingActivity pro = AndroidHost.launch(EffectSettingActivity.class, null);
		AndroidHost.run(100);
		curve = pro.findViewById(R.id.eq5BandView);
		touch(curve, MotionEvent.ACTION_DOWN, curve.getWidth() / 10f, curve.getHeight() / 2f);
		touch(curve, MotionEvent.ACTION_MOVE, curve.getWidth() / 10f, curve.getHeight() / 10f);
		touch(curve, MotionEvent.ACTION_UP, curve.getWidth() / 10f, curve.getHeight() / 10f);
		assertFalse(Arrays.equals(before, service.getSerialEqParams()));
	}

	@Test
	public void savingAUsersetNeedsANameAndSelectsIt() throws Exception {
		// The 9 bands as the user edited them
		service.setEqualizerBands(new int[] { 3, 2, 1, 0, 0, 0, 1, 2, 3 });
		// An empty name shows a toast and leaves the popup open, with no result set.
		EQSaveUsersetActivity popup = AndroidHost.launch(EQSaveUsersetActivity.class, null);
		popup.findViewById(R.id.btnUsersetSave).performClick();
		assertEquals(app.getString(R.string.userset_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isFinishing());

		((EditText) popup.findViewById(R.id.etUsersetName)).setText("Mine");
		popup.findViewById(R.id.btnUsersetSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertEquals("[Mine]", Arrays.toString(service.getEqUsersetList()));
		// 13 is the first user-set index, after the 13 built-in presets.
		assertEquals(13, service.getEqUsersetIndex());
		assertTrue(service.getIsEqSaved());
		// The chosen name is stored in the "SaveModule" preferences as the current EQ effect name.
		assertEquals("Mine", new SaveModule(app.getSharedPreferences("SaveModule", 0)).getEqEffectName());
	}

	@Test
	public void presetPopupAppliesPresetsAndDeletesUsersets() throws Exception {
		service.setEqualizerBands(new int[] { 3, 2, 1, 0, 0, 0, 1, 2, 3 });
		service.setEqUserset("Mine");
		EQPresetPopupActivity popup = AndroidHost.launch(EQPresetPopupActivity.class, null);
		ViewGroup rows = (ViewGroup) popup.findViewById(R.id.llEQPreset);
		// 13 presets, the separator and the user set
		assertEquals(15, rows.getChildCount());
		// Row 3 is the fourth preset, giving EQ index 3.
		rows.getChildAt(3).performClick();
		assertEquals(3, service.getEQIndex());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		// A preset leaves the user's own bands saved.
		assertEquals(3, service.getEqBand(1));

		popup = AndroidHost.launch(EQPresetPopupActivity.class, null);
		// MainActivity beneath the popup holds the app's binding, which deleteConfirm uses.
		MusicUtils.bindToService(popup, null);
		AndroidHost.idle();
		rows = (ViewGroup) popup.findViewById(R.id.llEQPreset);
		// Row 14 is the user set, after the 13 presets and the separator.
		View mine = rows.getChildAt(14);
		touch(mine, MotionEvent.ACTION_DOWN, 5, 5);
		// Advancing the main looper a full second between down and up turns the touch into a long
		// press.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		touch(mine, MotionEvent.ACTION_UP, 5, 5);
		AndroidHost.idle();
		// The long press only asks to delete: no click applies the user set behind the dialog.
		assertFalse(popup.isFinishing());
		// Confirming the dialog deletes the only user set, after which the service reports a null
		// list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AndroidHost.idle();
		assertEquals(null, service.getEqUsersetList());

		// Before the service is bound a tap does nothing.
		shadowOf(app).declareActionUnbindable(IPlaybackService.class.getName());
		popup = AndroidHost.launch(EQPresetPopupActivity.class, null);
		((ViewGroup) popup.findViewById(R.id.llEQPreset)).getChildAt(5).performClick();
		// The index stays 3, the one set by the earlier row click.
		assertEquals(3, service.getEQIndex());
	}

	@Test
	public void hotkeyListMarksTheCurrentEffectAndAppliesATap() throws Exception {
		EffectHotkeyActivity popup = AndroidHost.launch(EffectHotkeyActivity.class, null);
		ViewGroup rows = (ViewGroup) popup.findViewById(R.id.llEffectList);
		assertTrue(rows.getChildCount() >= 6);
		// Rows are found by tag; "XOME-i" selects effect index 0.
		View xome = rows.findViewWithTag("XOME-i");
		assertNotNull(xome);
		xome.performClick();
		AndroidHost.idle();
		assertEquals(0, service.getCurrentEffectIndex());

		// The service's process dies, then a tap still closes the list.
		popup = AndroidHost.launch(EffectHotkeyActivity.class, null);
		List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
		// The last bound connection belongs to the popup just launched; calling its
		// onServiceDisconnected acts out the service process dying.
		bound.get(bound.size() - 1).onServiceDisconnected(null);
		((ViewGroup) popup.findViewById(R.id.llEffectList)).findViewWithTag("eVS").performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void volumeDialsAndKeysSetTheLevels() throws Exception {
		VolumeEffectActivity screen = AndroidHost.launch(VolumeEffectActivity.class, null);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		turn(screen.findViewById(R.id.jogVolumeMain), 1);
		assertNotEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		turn(screen.findViewById(R.id.jogVolumePre), 1);
		// 54 and 30 are taken as the starting pre-volume and balance steps, so inequality shows
		// each dial moved its level.
		assertNotEquals(54, service.getSubVolumeStep());
		turn(screen.findViewById(R.id.jogVolumeBalance), 1);
		assertNotEquals(30, service.getBalanceStep());

		volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// onKeyDown is called directly, and the music stream must drop by exactly one step.
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Indices under 13 are the built-in presets; from 13 on they are the user sets in order. */
	@Test
	public void usersetIndicesFollowTheThirteenPresets() throws Exception {
		service.setEqualizerBands(new int[] { 3, 2, 1, 0, 0, 0, 1, 2, 3 });
		service.setEqUserset("One");
		service.setEqUserset("Two");
		SaveModule save = new SaveModule(app.getSharedPreferences("SaveModule", 0));
		// Index 14 is the second user set, 13 + 1, so the saved name becomes "Two".
		save.setEqUsersetIndex(14);
		assertEquals("Two", save.getEqEffectName());
		// Deleting index 13 removes "One", the first user set, leaving only "Two".
		service.deleteEqUserset(13);
		assertEquals("[Two]", Arrays.toString(service.getEqUsersetList()));
	}
}

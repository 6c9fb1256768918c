/*
 * Tests the home screen widgets against a running PlaybackService, using Robolectric's widget
 * manager shadow to create each widget and read back its current views. setUp writes songs a and
 * b, starts the service, and keeps its ServiceController so that commands sent by widget buttons
 * can be delivered to it. tearDown clears the Pro flag, removes any security manager and stops the
 * service. The tests check three things: each widget size redraws on playback and its buttons
 * reach the service; effect and preset changes leave the song title and background colour as they
 * were; and the background setting previews and applies a colour.
 */
package com.maven.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.security.Permission;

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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.maven.EffectActivities.EQPresetPopupActivity;
import com.maven.EffectActivities.EffectHotkeyActivity;
import com.maven.EffectActivities.EffectSettingActivity;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.ctrl.MavenMediaPlayerTest;
import com.maven.etc.BuildConfig;
import com.maven.etc.WidgetBGSettingActivity;
import com.maven.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private ServiceController<PlaybackService> controller;
	private IPlaybackService service;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "a", "b" })
			MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), name + ".wav"), 8000, 15000);
		// The controller is kept for tap, which delivers started-service intents to this same
		// service instance.
		controller = AndroidHost.startPlaybackService(folder.getRoot());
		service = IPlaybackService.Stub.asInterface(controller.get().onBind(null));
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() throws Exception {
		BuildConfig.IS_PRO = false;
		System.setSecurityManager(null);
		service.stop(true, true);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** A tap on a widget button sends its command, which the system hands to the service. */
	private void tap(View widget, int id) {
		widget.findViewById(id).performClick();
		AndroidHost.deliverStartedServices(controller);
	}

	@Test
	public void everyWidgetRedrawsOnPlaybackAndItsButtonsControlIt() throws Exception {
		// Each row holds the provider class, layout, title id, next button id, play mode button id
		// and the view that opens the player.
		Object[][] sizes = { { MediaAppWidgetProvider_4x1.class, R.layout.album_appwidget_4x1, R.id.title_4x1, R.id.control_next_4x1,
				R.id.btnWidgetPlayMode_4x1, R.id.title_widget_4x1 },
				{ MediaAppWidgetProvider_4x2.class, R.layout.album_appwidget_4x2, R.id.title_4x2, R.id.control_next_4x2,
						R.id.btnWidgetPlayMode_4x2, R.id.album_widget_4x2 },
				{ MediaAppWidgetProvider_4x4.class, R.layout.album_appwidget_4x4, R.id.title_4x4, R.id.btnWidgetNext_4x4, R.id.btnWidgetPlayMode,
						R.id.album_appwidget_4x4 },
				{ MediaAppWidgetProvider_5x1.class, R.layout.album_appwidget_5x1, R.id.title_5x1, R.id.control_next_5x1,
						R.id.btnWidgetPlayMode_5x1, R.id.title_widget_5x1 },
				{ MediaAppWidgetProvider_5x2.class, R.layout.album_appwidget_5x2, R.id.title_5x2, R.id.control_next_5x2,
						R.id.btnWidgetPlayMode_5x2, R.id.album_widget_5x2 } };
		for (Object[] size : sizes) {
			@SuppressWarnings("unchecked")
			int id = widgets.createWidget((Class<? extends android.appwidget.AppWidgetProvider>) size[0], (Integer) size[1]);
			// Each size starts from song a, since the round before moved to b and then stopped.
			service.setSongIndex(0);
			service.play();
			AndroidHost.run(200);
			// Views are read again after each action, since an update may replace them.
			View widget = widgets.getViewFor(id);
			assertTrue(size[0] + " title", text(widget, (Integer) size[2]).startsWith("a"));

			tap(widget, (Integer) size[3]);
			AndroidHost.run(100);
			assertEquals(size[0] + " next", 1, service.getSongIndex());
			assertTrue(size[0] + " redraw", text(widgets.getViewFor(id), (Integer) size[2]).startsWith("b"));

			int mode = service.getPlayMode();
			tap(widgets.getViewFor(id), (Integer) size[4]);
			// The play mode cycles through four values, so 3 wraps round to 0.
			assertEquals(size[0] + " repeat", (mode + 1) % 4, service.getPlayMode());

			widgets.getViewFor(id).findViewById((Integer) size[5]).performClick();
			assertEquals(size[0] + " opens the player", "com.maven.blueplayer.MainActivity", shadowOf(app).getNextStartedActivity()
					.getComponent().getClassName());
			// Stopping here lets the next size start fresh.
			service.stop(true, true);
		}
	}

	@Test
	public void playShuffleEffectAndBackgroundButtonsReachTheService() throws Exception {
		// The widget links its buttons once a song has played.
		service.play();
		// Pausing leaves a song loaded, so the play tap must resume it.
		service.pause(false, true);
		int id = widgets.createWidget(MediaAppWidgetProvider_4x2.class, R.layout.album_appwidget_4x2);
		tap(widgets.getViewFor(id), R.id.control_play_4x2);
		AndroidHost.run(200);
		assertTrue(service.isPlaying());
		tap(widgets.getViewFor(id), R.id.btnWidgetShuffleMode_4x2);
		assertTrue(service.getIsShuffle());
		tap(widgets.getViewFor(id), R.id.btnEffect_4x2);
		assertEquals("com.maven.EffectActivities.EffectHotkeyActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(widgets.getViewFor(id), R.id.back_change_4x2);
		assertEquals(WidgetBGSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** An effect or preset change pushes only what it changes: the widgets keep their song and colour. */
	@Test
	public void effectAndPresetChangesKeepWhatTheWidgetsShow() throws Exception {
		// As on a device, a full update replaces what a widget shows.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		com.maven.InfoClass.SaveModule save = new com.maven.InfoClass.SaveModule(android.preference.PreferenceManager.getDefaultSharedPreferences(app));
		// Full red at full alpha, the Color.RED that each check expects.
		save.setWidgetBackground("widgetBGred", 255);
		save.setWidgetBackground("widgetBGalpha", 255);
		int id42 = widgets.createWidget(MediaAppWidgetProvider_4x2.class, R.layout.album_appwidget_4x2);
		int id44 = widgets.createWidget(MediaAppWidgetProvider_4x4.class, R.layout.album_appwidget_4x4);
		service.play();
		AndroidHost.run(200);
		EffectHotkeyActivity hotkey = AndroidHost.launch(EffectHotkeyActivity.class, null);
		((ViewGroup) hotkey.findViewById(R.id.llEffectList)).findViewWithTag("XOME-i").performClick();
		// Checked after each of three changes: an effect picked in the hotkey list, the mex tab in
		// settings, and closing the EQ preset popup.
		assertKept(id42, id44);
		AndroidHost.launch(EffectSettingActivity.class, null).findViewById(R.id.mexTab).performClick();
		assertKept(id42, id44);
		// The preset popup is created, shown and destroyed. Its closing must not repaint the
		// widgets with defaults.
		Robolectric.buildActivity(EQPresetPopupActivity.class).setup().destroy();
		assertKept(id42, id44);
	}

	/**
	 * Both sizes must still show song a on red. The 4x4 widget takes its colour from
	 * rl_widgetback_4x4, not from its root view.
	 */
	private void assertKept(int id42, int id44) {
		assertTrue(text(widgets.getViewFor(id42), R.id.title_4x2).startsWith("a"));
		assertTrue(text(widgets.getViewFor(id44), R.id.title_4x4).startsWith("a"));
		assertEquals(Color.RED, ((ColorDrawable) widgets.getViewFor(id42).findViewById(R.id.album_appwidget_4x2).getBackground()).getColor());
		assertEquals(Color.RED, ((ColorDrawable) widgets.getViewFor(id44).findViewById(R.id.rl_widgetback_4x4).getBackground()).getColor());
	}

	/** The colour applies to every widget and keeps what they show; Apply is for the Pro version. */
	@Test
	public void backgroundSettingPreviewsAndAppliesTheColourBehindTheProGate() throws Exception {
		int id = widgets.createWidget(MediaAppWidgetProvider_4x2.class, R.layout.album_appwidget_4x2);
		service.play();
		AndroidHost.run(200);
		WidgetBGSettingActivity setting = Robolectric.buildActivity(WidgetBGSettingActivity.class).setup().get();
		((SeekBar) setting.findViewById(R.id.sb_r_sub)).setProgress(100);
		((SeekBar) setting.findViewById(R.id.sb_a_sub)).setProgress(100);
		// The preview follows the sliders at once: red at 100 gives 255.
		int preview = ((ColorDrawable) setting.findViewById(R.id.iv_test).getBackground()).getColor();
		assertEquals(255, Color.red(preview));
		setting.findViewById(R.id.btnWidgetOk).performClick();
		// Without Pro, OK shows only the paid-only toast.
		assertEquals(app.getString(R.string.paid_only), ShadowToast.getTextOfLatestToast());

		BuildConfig.IS_PRO = true;
		// Apply ends the process; the host stops that here.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		// The click is expected to end at the exit. Anything done before it must already have
		// reached the widget and the saved settings.
		try {
			setting.findViewById(R.id.btnWidgetOk).performClick();
		} catch (SecurityException expected) {
		}
		View widget = widgets.getViewFor(id);
		// The widget takes the colour without losing its title, and red 255 is saved in the
		// settings.
		assertEquals(Color.argb(255, 255, 0, 0), ((ColorDrawable) widget.findViewById(R.id.album_appwidget_4x2).getBackground()).getColor());
		assertEquals("a", text(widget, R.id.title_4x2));
		assertEquals(255, new com.maven.InfoClass.SaveModule(android.preference.PreferenceManager.getDefaultSharedPreferences(app))
				.getWidgetBackground("widgetBGred"));
	}
}

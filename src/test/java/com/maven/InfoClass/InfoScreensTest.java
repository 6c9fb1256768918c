/*
 * Tests the settings, song info, tag editor, rename, company info, notice, sleep timer, speed and
 * ringtone screens under Robolectric. setUp writes a WAV file named Tune.wav, gives it the title
 * Sunny and the artist Kim with jaudiotagger, and starts the playback service on the temporary
 * folder. Each test acts on a screen or a helper, then checks the outcome through the service
 * proxy, the file's tag, shared preferences or Robolectric shadows that record broadcasts, started
 * activities, toasts and alarms. tearDown resets the static pro flag and stops the service,
 * because both outlive a single test.
 */
package com.maven.InfoClass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dorvira.alsongmodule.maven.lyric.LyricModuleTest;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.ctrl.MavenMediaPlayerTest;
import com.maven.etc.BuildConfig;
import com.maven.etc.NewFunctionNoticeDialogActivity;
import com.maven.etc.ShortcutInstaller;
import com.maven.etc.SleepTimerActivity;
import com.maven.etc.SpeedContollerActivity;
import com.maven.host.AndroidHost;
import com.maven.list.MusicUtils;

import maven.recorder.jnis.MavenRecorderPSC;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private File song;
	private IPlaybackService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// writeWav returns the file it wrote, which is kept for the path, size and tag checks.
		song = MavenMediaPlayerTest.writeWav(new File(folder.getRoot(), "Tune.wav"), 8000, 3000);
		AudioFile af = AudioFileIO.read(song);
		Tag tag = af.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, "Sunny");
		tag.setField(FieldKey.ARTIST, "Kim");
		// The tag is committed before the service starts on the folder, so the title and artist
		// are already on disk when the service first reads the file.
		af.commit();
		service = IPlaybackService.Stub.asInterface(AndroidHost.startPlaybackService(folder.getRoot()).get().onBind(null));
	}

	@After
	public void tearDown() throws Exception {
		BuildConfig.IS_PRO = false;
		service.stop(true, true);
	}


	@SuppressWarnings("deprecation")
	@Test
	public void settingsChangesReachTheServiceAndTheMainScreen() throws Exception {
		// A plain activity is bound to the service through MusicUtils first, so the app holds a
		// service binding while the settings change.
		MusicUtils.bindToService(AndroidHost.launch(Activity.class, null), null);
		SettingsActivity settings = AndroidHost.launch(SettingsActivity.class, null);
		// Each key must exist as a preference, and passing the key as the message names the one
		// that is missing.
		for (String key : new String[] { "list_select", "use_autopause", "use_mediabutton", "use_fadeout", "use_lockscreen_S",
				"use_lastposition", "use_prevToZeroPosition", "screen_orientation", "use_immersive", "use_reversing", "coverart_size",
				"skin_select" })
			assertNotNull(key, settings.findPreference(key));
		// commit writes synchronously, so the service and the broadcast see the new values before
		// the assertions run.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_lastposition", true).putString("list_select", "File Name")
				.putString("coverart_size", "1").commit();
		assertTrue(service.getUseLastPosition());
		service.play();
		// With list_select set to "File Name", the track name is the file name without its
		// extension, not the tag title "Sunny".
		assertEquals("Tune", service.getTrackName());
		// The cover art size change is the first broadcast the app sends.
		assertEquals("coverart_size_change", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void songInfoShowsTheSongsDetails() throws Exception {
		// displaySongInfo starts the info screen for song id 1, the only song, and launch receives
		// the intent it started.
		MusicUtils.displaySongInfo(AndroidHost.launch(Activity.class, null), 1);
		SongInfoActivity info = AndroidHost.launch(SongInfoActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals("Sunny", AndroidHost.text(info, R.id.tvSongInfoSong));
		assertEquals("Kim", AndroidHost.text(info, R.id.tvSongInfoArtist));
		assertEquals(song.getPath(), AndroidHost.text(info, R.id.tvSongInfoPath));
		assertEquals("0:03", AndroidHost.text(info, R.id.tvSongInfoDuration));
		assertEquals("0.04MB", AndroidHost.text(info, R.id.tvSongInfoSize));
		// A song that is gone from the library closes the screen.
		info = AndroidHost.launch(SongInfoActivity.class, new Intent().putExtra("songId", 99L));
		assertTrue(info.isFinishing());
	}

	@Test
	public void songListsAreReadBackUnderTheirOwnKeys() {
		SaveModule save = new SaveModule(app.getSharedPreferences("SaveModule", 0));
		save.setSongList("songList", new long[] { 1, 2, 3 });
		// Writing an empty list under another key must leave the "songList" entry as it was.
		save.setSongList("other", new long[0]);
		assertArrayEquals(new long[] { 1, 2, 3 }, save.getSongList("songList"));
	}

	@Test
	public void tagChangeWritesTheTagAndAsksForARescan() throws Exception {
		// The tag as other programs write a WAV's: an INFO chunk alone.
		TagOptionSingleton.getInstance().setWavOptions(WavOptions.READ_INFO_ONLY);
		TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_ACTIVE);
		AudioFile af = AudioFileIO.read(song);
		af.getTag().setField(FieldKey.TITLE, "Sunny");
		af.commit();
		TagOptionSingleton.getInstance().setToDefault();
		TagChangeActivity edit = AndroidHost.launch(TagChangeActivity.class, new Intent().putExtra("path", song.getPath()));
		assertEquals("Sunny", AndroidHost.text(edit, R.id.title_edit));
		((EditText) edit.findViewById(R.id.title_edit)).setText("Rainy");
		edit.findViewById(R.id.save).performClick();
		assertEquals("Rainy", AudioFileIO.read(song).getTag().getFirst(FieldKey.TITLE));
		// Saving sends a media-scanner broadcast for the file as the first broadcast.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		// A shorter tag saved over the one now at the file's end leaves no stale bytes behind.
		edit = AndroidHost.launch(TagChangeActivity.class, new Intent().putExtra("path", song.getPath()));
		((EditText) edit.findViewById(R.id.title_edit)).setText("Rain");
		((EditText) edit.findViewById(R.id.artist_edit)).setText("");
		edit.findViewById(R.id.save).performClick();
		assertEquals("Rain", AudioFileIO.read(song).getTag().getFirst(FieldKey.TITLE));
		edit = AndroidHost.launch(TagChangeActivity.class, new Intent().putExtra("path", song.getPath()));
		assertEquals("Rain", AndroidHost.text(edit, R.id.title_edit));
		assertEquals("", AndroidHost.text(edit, R.id.artist_edit));
	}

	/** A tag written in another charset is read byte for byte and decoded with the one chosen. */
	@Test
	public void tagTextIsReDecodedWithTheChosenCharset() throws Exception {
		String korean = "\uc548\ub155";
		AudioFile af = AudioFileIO.read(song);
		// The EUC-KR bytes are stored as ISO-8859-1 characters, one character per byte, so the tag
		// holds the raw bytes as unreadable Latin text.
		af.getTag().setField(FieldKey.TITLE, new String(korean.getBytes("EUC-KR"), "ISO-8859-1"));
		af.commit();
		TagChangeActivity edit = AndroidHost.launch(TagChangeActivity.class, new Intent().putExtra("path", song.getPath()));
		((CheckBox) edit.findViewById(R.id.title_check)).setChecked(true);
		Spinner charsets = (Spinner) edit.findViewById(R.id.spn);
		// Spinner position 11 decodes these bytes back into the original text, as the next
		// assertion requires.
		charsets.setSelection(11);
		AndroidHost.idle();
		assertEquals(korean, AndroidHost.text(edit, R.id.title_edit));
		// Position 13 decodes the same bytes as windows-1252.
		charsets.setSelection(13);
		AndroidHost.idle();
		assertEquals(new String(korean.getBytes("EUC-KR"), "windows-1252"), AndroidHost.text(edit, R.id.title_edit));
	}

	/** An ID3v1 tag holds bytes: they are shown in a charset and saved back in the same one. */
	@Test
	public void id3v1TextIsSavedInTheCharsetItIsShownIn() throws Exception {
		String korean = "\uc548\ub155", japanese = "\u3042\u3044";
		File mp3 = LyricModuleTest.writeMp3(folder.newFile("old.mp3"), 420, 0, 1);
		MP3File af = (MP3File) AudioFileIO.read(mp3);
		// ID3v1 fields are single-byte, so each encoded string is carried as ISO-8859-1
		// characters, one per byte.
		ID3v1Tag v1 = new ID3v1Tag();
		v1.setField(FieldKey.TITLE, new String(korean.getBytes("EUC-KR"), "ISO-8859-1"));
		v1.setField(FieldKey.ARTIST, new String(japanese.getBytes("Shift_JIS"), "ISO-8859-1"));
		af.setID3v1Tag(v1);
		af.commit();
		TagChangeActivity edit = AndroidHost.launch(TagChangeActivity.class, new Intent().putExtra("path", mp3.getPath()));
		// The first selection the spinner reports by itself keeps the EUC-KR text.
		assertEquals(korean, AndroidHost.text(edit, R.id.title_edit));
		((CheckBox) edit.findViewById(R.id.artist_check)).setChecked(true);
		((Spinner) edit.findViewById(R.id.spn)).setSelection(8);
		AndroidHost.idle();
		assertEquals(japanese, AndroidHost.text(edit, R.id.artist_edit));
		edit.findViewById(R.id.save).performClick();
		Tag saved = ((MP3File) AudioFileIO.read(mp3)).getID3v1Tag();
		// Both fields are written back byte for byte: the title in EUC-KR, as it was shown, and
		// the artist in Shift_JIS, as it was shown.
		assertEquals(new String(korean.getBytes("EUC-KR"), "ISO-8859-1"), saved.getFirst(FieldKey.TITLE));
		assertEquals(new String(japanese.getBytes("Shift_JIS"), "ISO-8859-1"), saved.getFirst(FieldKey.ARTIST));
	}

	@Test
	public void renameKeepsTheExtensionAndAnUnchangedNameCancels() throws Exception {
		SongRenamePopupActivity rename = AndroidHost.launch(SongRenamePopupActivity.class, new Intent().putExtra("path", song.getPath()));
		// The edit field holds the name without its extension.
		assertEquals("Tune", AndroidHost.text(rename, R.id.filename_edit));
		rename.findViewById(R.id.save).performClick();
		// Saving an unchanged name cancels instead of renaming.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rename).getResultCode());

		rename = AndroidHost.launch(SongRenamePopupActivity.class, new Intent().putExtra("path", song.getPath()));
		((EditText) rename.findViewById(R.id.filename_edit)).setText("Song");
		rename.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		// The new name keeps the original ".wav" extension.
		assertTrue(new File(folder.getRoot(), "Song.wav").exists());
		// A rename that fails reports no new path.
		rename = AndroidHost.launch(SongRenamePopupActivity.class, new Intent().putExtra("path", new File(folder.getRoot(), "Song.wav").getPath()));
		((EditText) rename.findViewById(R.id.filename_edit)).setText("missing/Song");
		rename.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rename).getResultCode());
	}

	@Test
	public void companyInfoShowsVersionLicencesAndLinks() throws Exception {
		CompanyInfoActivity info = AndroidHost.launch(CompanyInfoActivity.class, null);
		assertTrue(AndroidHost.text(info, R.id.llVersionInfo).contains(app.getString(R.string.version_name)));
		info.findViewById(R.id.llLicenseInfo).performClick();
		// 0 is View.VISIBLE: tapping the licence row shows its details.
		assertEquals(0, info.findViewById(R.id.llLicenseDetails).getVisibility());
		info.findViewById(R.id.llHomepage).performClick();
		// The homepage row starts a view intent; the mail row only needs to start some activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		info.findViewById(R.id.llSupportMail).performClick();
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void firstRunNoticeUntilTheUserOptsOut() throws Exception {
		LogoActivity logo = AndroidHost.launch(LogoActivity.class, null);
		AndroidHost.run(1600);
		// After the logo's wait, the logo screen starts the notice popup for a first run.
		Intent notice = shadowOf(logo).getNextStartedActivity();
		assertEquals(NoticePopupActivity.class.getName(), notice.getComponent().getClassName());
		NoticePopupActivity popup = AndroidHost.launch(NoticePopupActivity.class, notice);
		((CheckBox) popup.findViewById(R.id.cbDontAskAgain)).setChecked(true);
		popup.findViewById(R.id.btnMarket).performClick();
		// The popup's OK result is fed back to the logo screen, which then opens the store page
		// because the market button was pressed.
		shadowOf(logo).receiveResult(notice, Activity.RESULT_OK, null);
		assertEquals("market://details?id=com.maven.sunsetplayer", shadowOf(logo).getNextStartedActivity().getDataString());

		// Once the user has opted out, a second launch finishes the logo screen after the same
		// wait.
		logo = AndroidHost.launch(LogoActivity.class, null);
		AndroidHost.run(1600);
		assertTrue(logo.isFinishing());

		NewFunctionNoticeDialogActivity news = AndroidHost.launch(NewFunctionNoticeDialogActivity.class, null);
		((CheckBox) news.findViewById(R.id.cbNewNotice_NeverShow)).setChecked(true);
		news.findViewById(R.id.btnNewNotice_Close).performClick();
		// The never-show choice is kept under its own preferences file and key.
		assertTrue(app.getSharedPreferences("SPF_NewFunctionNoticeDialogActivity", 0).getBoolean(
				"SPF_NewFunctionNoticeDialogActivity_keyNeverShow01", false));
	}

	/** The timer is the chosen minutes (the bar's progress plus one) from now. */
	@Test
	public void sleepTimerStopsPlaybackAtTheChosenMinute() throws Exception {
		SleepTimerActivity timer = AndroidHost.launch(SleepTimerActivity.class, null);
		((SeekBar) timer.findViewById(R.id.sbTimerMinute)).setProgress(4);
		assertEquals("5 minutes", AndroidHost.text(timer, R.id.tvTimerMinute));
		timer.findViewById(R.id.btnTimerConfirm).performClick();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The trigger time is measured on the elapsed-realtime clock: 5 * 60 * 1000 = 300000 ms
		// from now, within 1000 ms.
		assertEquals(5 * 60 * 1000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime(), 1000);
		// The alarm's pending intent carries the service's sleep action.
		Intent stop = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PlaybackService.SLEEP_ACTION, stop.getAction());

		timer = AndroidHost.launch(SleepTimerActivity.class, null);
		// Remove cancels the alarm, so none is left scheduled.
		timer.findViewById(R.id.btnTimerRemove).performClick();
		assertEquals(null, shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void speedControlSetsTheSpeedBehindTheProGate() throws Exception {
		// The speed screen is behind the pro gate, so the flag is set first and reset in tearDown.
		BuildConfig.IS_PRO = true;
		MusicUtils.bindToService(AndroidHost.launch(Activity.class, null), null);
		service.play();
		AndroidHost.run(200);
		SpeedContollerActivity speed = AndroidHost.launch(SpeedContollerActivity.class, null);
		speed.findViewById(R.id.btnSpeedOnOff).performClick();
		SeekBar bar = (SeekBar) speed.findViewById(R.id.sbSpeed_sub);
		// setProgress alone does not call the start and stop tracking callbacks, so the test calls
		// them on the bar's listener around the change.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(10);
		AndroidHost.run(300);
		// Progress 10 shows as 150%.
		assertEquals("150%", AndroidHost.text(speed, R.id.tvSpeed));
		// +50%: 1536 input frames make 1024 output frames
		assertEquals(1536, MavenRecorderPSC.getInSize());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Stopping the touch stores the progress under "speed"; 5 is only the fallback if nothing
		// was stored.
		assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("speed", 5));
	}

	@Test
	public void ringtoneAndShortcut() throws Exception {
		// Song id 1 becomes the default ringtone, the toast shows its title "Sunny", and the
		// ringtone URI is the media URI with "/1" appended.
		MusicUtils.setRingtone(app, 1);
		assertEquals("Sunny", ShadowToast.getTextOfLatestToast());
		Uri ring = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1", String.valueOf(ring));

		// The package manager hands out the app's own launcher icon, as a device's does.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getResources().getDrawable(R.drawable.ic_launcher));
		// A package-added broadcast for the app's own package makes the installer send an
		// INSTALL_SHORTCUT broadcast carrying an icon; the newest broadcast is the one checked.
		new ShortcutInstaller().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		// An adaptive or vector icon is no BitmapDrawable.
		ShapeDrawable shape = new ShapeDrawable();
		// Giving the shape a 48 by 48 intrinsic size lets the test check that the icon bitmap
		// drawn from it is 48 pixels wide.
		shape.setIntrinsicWidth(48);
		shape.setIntrinsicHeight(48);
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), shape);
		// A package-replaced broadcast sends the shortcut too, this time with an icon drawn from a
		// drawable that is no BitmapDrawable.
		new ShortcutInstaller().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(48, ((android.graphics.Bitmap) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
	}
}

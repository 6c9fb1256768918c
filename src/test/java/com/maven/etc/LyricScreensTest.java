/*
 * Tests the lyric setting screen, the online lyric search and preview screens, and the lyric
 * panels of the main screen against a local LyricServer. setUp writes an mp3 named Rain and starts
 * the server and the playback service on its folder. It also prepares a GetLyric on the cache
 * directory under external storage, so a lyric chosen in a test can be read back. tearDown stops
 * the server and the service and clears the Pro flag. Lyrics are given to the server as lines of a
 * millisecond offset, a tab and the text.
 */
package com.maven.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvira.alsongmodule.maven.lyric.GetLyric;
import com.dorvira.alsongmodule.maven.lyric.LyricModuleTest;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.MainActivity;
import com.maven.blueplayer.R;
import com.maven.host.AndroidHost;
import com.maven.host.LyricServer;
import com.maven.list.MusicUtils;

@RunWith(RobolectricTestRunner.class)
public class LyricScreensTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private LyricServer server;
	private IPlaybackService service;
	private File song;
	private GetLyric lyrics;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		song = LyricModuleTest.writeMp3(new File(folder.getRoot(), "Rain.mp3"), 420, 0, 1);
		server = LyricServer.start();
		service = IPlaybackService.Stub.asInterface(AndroidHost.startPlaybackService(folder.getRoot()).get().onBind(null));
		lyrics = new GetLyric();
		lyrics.SetCacheDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maven3D/LyricsCache");
	}

	@After
	public void tearDown() throws Exception {
		BuildConfig.IS_PRO = false;
		server.stop();
		service.stop(true, true);
	}


	@Test
	public void lyricSettingKeepsTheChosenSource() throws Exception {
		LyricSettingActivity setting = AndroidHost.launch(LyricSettingActivity.class, null);
		// The screen opens with lyrics off. Choosing AlSong and pressing OK must store "AlSong"
		// under use_alsong and return RESULT_OK.
		assertTrue(((RadioButton) setting.findViewById(R.id.radio_off)).isChecked());
		((RadioButton) setting.findViewById(R.id.radio_alsong)).setChecked(true);
		setting.findViewById(R.id.btnlyricOk).performClick();
		assertEquals("AlSong", PreferenceManager.getDefaultSharedPreferences(app).getString("use_alsong", null));
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
	}

	@Test
	public void searchPagesPreviewsAndKeepsTheChosenLyricForTheSong() throws Exception {
		for (int i = 0; i < 12; i++)
			server.add(null, "Rain " + i, "Band", "Album", 60000, "0\tverse " + i + "\n2000\tchorus " + i + "\n");
		// The search passes on the playing song's path, so a bound service and a started song must
		// come first.
		MusicUtils.bindToService(AndroidHost.launch(Activity.class, null), null);
		AndroidHost.idle();
		service.play();

		Intent ask = new Intent().putExtra("searchTitle", "rain").putExtra("searchArtist", "band");
		alsongLyricSearchActivty search = AndroidHost.launch(alsongLyricSearchActivty.class, ask);
		assertEquals("rain", AndroidHost.text(search, R.id.et_lyric_title));
		search.findViewById(R.id.btn_search_lyric).performClick();
		Intent query = shadowOf(search).getNextStartedActivityForResult().intent;
		// The query carries the playing song's path, and the chosen lyric is later kept for that
		// path.
		assertEquals(song.getPath(), query.getStringExtra("search1FIlePath"));

		alsongLyricSearchResultActivty results = AndroidHost.launch(alsongLyricSearchResultActivty.class, query);
		assertEquals("12 lyrics found", AndroidHost.text(results, R.id.search_count));
		ListView list = (ListView) results.findViewById(R.id.lv_along_search);
		// 11 rows: the first page of 10 results plus the loader row at position 10.
		assertEquals(11, list.getAdapter().getCount());
		// A tap on the loader row opens nothing; binding it fetches the next page.
		list.performItemClick(null, 10, 10);
		assertEquals(null, shadowOf(results).getNextStartedActivityForResult());
		list.getAdapter().getView(10, null, list);
		AndroidHost.idle();
		// After the next page loads, the count is 12: the two remaining results and no loader row.
		assertEquals(12, list.getAdapter().getCount());

		list.performItemClick(null, 3, 3);
		Intent preview = shadowOf(results).getNextStartedActivityForResult().intent;
		// A pause and resume (screen off and on) shows the rows once: the heading, 2 lines, a gap, the credit.
		alsongLyricViewActivty view = Robolectric.buildActivity(alsongLyricViewActivty.class, preview).setup().pause().resume().get();
		// Row 3 previews the fourth match, titled Rain 3.
		assertEquals("Rain 3", AndroidHost.text(view, R.id.tv_lyricview_title));
		assertEquals(5, ((ViewGroup) view.findViewById(R.id.ll_lyrics_view)).getChildCount());
		view.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());

		shadowOf(results).receiveResult(preview, Activity.RESULT_OK, null);
		// When the preview returns OK, the results screen answers with the song's path as
		// selLyricPath.
		assertEquals(song.getPath(), shadowOf(results).getResultIntent().getStringExtra("selLyricPath"));
		lyrics.GetLyricsFromPath(song.getPath());
		// Read back from the cache, the line at offset 0 is verse 3, from the chosen match.
		assertEquals("[verse 3]", lyrics.GetLyricWithOffset(0).toString());

		// With the server gone, a tap tells of it and opens no preview.
		server.stop();
		list.performItemClick(null, 4, 4);
		assertEquals(null, shadowOf(results).getNextStartedActivityForResult());
	}

	/** With tag lyrics chosen, the full list shows the song's tag, not a lyric found online. */
	@Test
	public void tagLyricsStayWhenTheFullListIsChosen() throws Exception {
		BuildConfig.IS_PRO = true;
		AudioFile af = AudioFileIO.read(song);
		// The lyric is written into the mp3 tag with jaudiotagger and committed before the song
		// plays.
		af.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "tag words");
		af.commit();
		// The server also holds an online lyric under this song's key, and it must not replace the
		// tag text.
		server.add(LyricModuleTest.keyOf(song), "Rain", "Band", "Album", 11000, "0\tonline line\n");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("use_alsong", "ID3 TAG").commit();
		service.setLyricsMode(true);
		MainActivity main = AndroidHost.launch(MainActivity.class, null);
		main.findViewById(R.id.btnPlay).performClick();
		AndroidHost.run(300);
		main.findViewById(R.id.ivLyricFullLine).performClick();
		AndroidHost.run(300);
		ListView list = (ListView) main.findViewById(R.id.lvAlbumArtLyrics);
		// A single row holds the whole tag text.
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_show_lyric);
		assertEquals("tag words", row.getText().toString());
	}

	/** In the Pro version the panel shows the song's lyric, synced to where it plays. */
	@Test
	public void mainScreenShowsTheLyricInStepWithThePlayback() throws Exception {
		BuildConfig.IS_PRO = true;
		// Lines start at 0, 1500 and 9000 ms.
		server.add(LyricModuleTest.keyOf(song), "Rain", "Band", "Album", 11000, "0\tfirst line\n1500\tsecond line\n9000\tlast line\n");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("use_alsong", "AlSong").commit();
		service.setLyricsMode(true);
		MainActivity main = AndroidHost.launch(MainActivity.class, null);
		main.findViewById(R.id.btnPlay).performClick();
		AndroidHost.run(500);
		assertEquals(TextView.VISIBLE, main.findViewById(R.id.rlLyricScroll).getVisibility());
		assertEquals(5, ((ListView) main.findViewById(R.id.lvAlbumArtLyrics)).getAdapter().getCount());

		main.findViewById(R.id.ivLyricOneLine).performClick();
		// After the first 500 ms and 2000 ms more, playback is near 2500 ms. That is past 1500 and
		// before 9000, so the one-line view shows the second line.
		AndroidHost.run(2000);
		assertEquals("second line\n", AndroidHost.text(main, R.id.tvOneLyrics));
	}
}

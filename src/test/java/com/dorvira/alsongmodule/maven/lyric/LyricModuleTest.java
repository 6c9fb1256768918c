/*
 * Checks GetLyric and LyricsSearch against a local LyricServer that is started before each test
 * and stopped after it. The songs are small generated MP3 files in a temporary folder. writeMp3
 * varies the audio bytes by a seed and can put an ID3 tag in front, so tests can make keys match
 * or differ on purpose. The cases cover how files are keyed and sniffed, how lyrics are fetched,
 * cached and timed, and how failures and paged search are reported.
 */
package com.dorvira.alsongmodule.maven.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.maven.host.LyricServer;

public class LyricModuleTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LyricServer server;

	/** An MPEG-1 layer III file of silent 417-byte frames, after an ID3v2 tag of tagBytes (0 = none). */
	public static File writeMp3(File file, int frames, int tagBytes, int seed) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		if (tagBytes > 0) {
			// The 10-byte header counts toward tagBytes, and its size field holds the rest, split
			// into four 7-bit groups. For example, tagBytes 2048 gives size 2038, written as 0, 0,
			// 15, 118 (15 x 128 + 118 = 2038).
			int size = tagBytes - 10;
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f),
					(byte) (size & 0x7f) });
			out.write(new byte[size]);
		}
		// Each frame is 417 bytes; only the four header bytes and the last byte are set.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x44;
		for (int i = 0; i < frames; i++) {
			// The last byte changes per frame and per seed, so files with different seeds differ
			// in their audio, while two seed-0 files share it.
			frame[416] = (byte) (seed + i);
			out.write(frame);
		}
		out.close();
		return file;
	}

	/** The key GetLyric looks a file up by. */
	public static String keyOf(File audio) {
		GetLyric lyric = new GetLyric();
		// The cache directory is the audio file's own folder.
		lyric.SetCacheDirectory(audio.getParent());
		return lyric.keyOf(audio.getPath());
	}

	@Before
	public void setUp() throws IOException {
		// Some tests stop the server themselves to test the cache and communication failures;
		// tearDown still calls stop afterwards.
		server = LyricServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private GetLyric reader() {
		GetLyric lyric = new GetLyric();
		// Every reader caches in the same temporary folder, so a second reader sees what the first
		// one stored.
		lyric.SetCacheDirectory(new File(folder.getRoot(), "cache").getPath());
		return lyric;
	}

	/** The key skips the ID3 tag: the same audio has the same key with or without one. */
	@Test
	public void keyIsTakenFromTheFirstAudioFrame() throws Exception {
		GetLyric lyric = reader();
		// The same audio with and without a 2048-byte tag must give the same key, while seed 7
		// must change the key.
		String plain = lyric.keyOf(writeMp3(folder.newFile("plain.mp3"), 420, 0, 0).getPath());
		String tagged = lyric.keyOf(writeMp3(folder.newFile("tagged.mp3"), 420, 2048, 0).getPath());
		String other = lyric.keyOf(writeMp3(folder.newFile("other.mp3"), 420, 0, 7).getPath());
		assertNotNull(plain);
		assertEquals(plain, tagged);
		assertNotEquals(plain, other);
		// An empty file gives a null key.
		assertEquals(null, lyric.keyOf(folder.newFile("notes.wav").getPath()));
	}

	@Test
	public void fileFormatIsSniffedWithoutMovingTheStream() throws Exception {
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream("fLaC....".getBytes("ISO-8859-1")));
		assertEquals(GetLyric.FileFormat.FLAC, GetLyric.getFileFormat(in));
		// The first byte read after sniffing is still 'f', so getFileFormat must leave the stream
		// where it began.
		assertEquals('f', in.read());
		in = new BufferedInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xFF, (byte) 0xFB, 0, 0 }));
		assertEquals(GetLyric.FileFormat.MP3, GetLyric.getFileFormat(in));
		// Four zero bytes match no format.
		assertEquals(GetLyric.FileFormat.Unknown, GetLyric.getFileFormat(new BufferedInputStream(new ByteArrayInputStream(new byte[4]))));
	}

	/** Lines of one time make one set; the current set is the last one begun. */
	@Test
	public void lyricIsLookedUpByKeyCachedAndTimed() throws Exception {
		File song = writeMp3(folder.newFile("song.mp3"), 420, 0, 0);
		GetLyric lyric = reader();
		// Each line of the lyric text is a time in milliseconds, a tab and a line of text. The two
		// lines at 1000 share a set, so four lines make three sets.
		server.add(lyric.keyOf(song.getPath()), "Song", "Band", "Album", 10000, "0\tfirst\n1000\tsecond\n1000\tzweite\n5000\tthird\n");
		lyric.GetLyricsFromPath(song.getPath());
		assertEquals(0, lyric.GetFailedReason());
		assertTrue(lyric.HasLyric());
		assertEquals(3, lyric.GetNumOfLyricSet());
		// A reader with nothing loaded reports -1.
		assertEquals(-1, new GetLyric().GetCurrentIndex(0));
		// 999 falls before the second set starts at 1000, so index 0; 60000 is past the last
		// start, so index 2.
		assertEquals(0, lyric.GetCurrentIndex(999));
		assertEquals(1, lyric.GetCurrentIndex(1000));
		assertEquals(2, lyric.GetCurrentIndex(60000));
		ArrayList<String> second = lyric.GetLyricWithOffset(1);
		assertEquals("[second, zweite]", second.toString());
		// Clearing the returned list must not change the stored set, so GetLyricWithOffset must
		// hand out a copy.
		second.clear();
		assertEquals(2, lyric.GetLyricWithOffset(1).size());
		// Offset 3 is past the three sets and gives null.
		assertEquals(null, lyric.GetLyricWithOffset(3));
		assertTrue(lyric.GetFullLyricString().startsWith("first\nsecond\n"));

		// With the server stopped, the new reader can only get the three sets from the cache.
		server.stop();
		GetLyric again = reader();
		again.GetLyricsFromPath(song.getPath());
		assertEquals("kept in the cache", 3, again.GetNumOfLyricSet());
	}

	@Test
	public void missingLyricAndUnreachableServerAreReported() throws Exception {
		File song = writeMp3(folder.newFile("song.mp3"), 420, 0, 3);
		GetLyric lyric = reader();
		// Seed 3 was never added to the server, so the lookup fails with no lyric; after the stop,
		// it fails for communication instead.
		lyric.GetLyricsFromPath(song.getPath());
		assertEquals(GetLyric.FAILED_NO_LYRIC, lyric.GetFailedReason());
		server.stop();
		lyric.GetLyricsFromPath(song.getPath());
		assertEquals(GetLyric.FAILED_COMMUNICATION, lyric.GetFailedReason());
		assertFalse(lyric.HasLyric());
	}

	@Test
	public void chosenLyricIsKeptForTheFile() throws Exception {
		File song = writeMp3(folder.newFile("song.mp3"), 420, 0, 5);
		// Added with a null key, so the lyric reaches the file only through SetLyrics, with the
		// data fetched by id 1.
		server.add(null, "Song", "Band", "Album", 0, "0\tchosen\n");
		LyricsData data = new LyricsSearch(1000, 1000).getLyricsData(1);
		GetLyric lyric = reader();
		lyric.SetLyrics(song.getPath(), data);
		lyric.GetLyricsFromPath(song.getPath());
		assertEquals("[chosen]", lyric.GetLyricWithOffset(0).toString());
	}

	/** Pages of ten come until the count is reached. */
	@Test
	public void searchPagesUpToTheCount() throws Exception {
		// 25 entries match "rain" and one doesn't; with pages of ten, pages 1 to 3 hold 10, 10 and
		// 5.
		for (int i = 0; i < 25; i++)
			server.add(null, "Rain " + i, "Band", "Album", 1000 * i, "0\tline\n");
		server.add(null, "Sun", "Band", "Album", 0, "0\tline\n");
		LyricsSearch search = new LyricsSearch(1000, 1000);
		assertEquals(25, search.getLyricsCount("rain", "band"));
		int seen = 0;
		for (int page = 1; seen < 25; page++)
			seen += search.search("rain", "band", page).length;
		assertEquals(25, seen);
		try {
			// A page past the last one must throw NoLyricException.
			search.search("rain", "band", 4);
			assertTrue("no fourth page", false);
		} catch (NoLyricException expected) {
		}
		LyricsTag hit = search.search("sun", null, 1)[0];
		assertEquals("Sun", hit.getTitle());
		// getLyricText(0) is the first line's text without its time, so rebuilding the line must
		// give back the stored text.
		assertEquals("0\tline\n", "0\t" + search.getLyricsData(hit.getId()).getLyricText(0) + "\n");
	}
}

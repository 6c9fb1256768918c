/*
 * Drives MavenMediaPlayer in two ways: by decoding generated audio files, and through
 * Robolectric's MediaPlayer shadow. It checks return codes, duration, the order of state callbacks
 * and completion. writeWav makes the input audio and is public and static so that the screen and
 * widget tests can build their songs with it. Each test makes its own player with a new
 * MavenEffect and keeps its files in a temporary folder.
 */
package com.maven.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.os.Looper;

import com.maven.Maven.MavenEffect;

@RunWith(RobolectricTestRunner.class)
public class MavenMediaPlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes a 16-bit mono WAV with a 440 Hz tone of the given length. */
	public static File writeWav(File file, int rate, int millis) throws IOException {
		// The sample count is rate times seconds: 22050 Hz for 1000 ms gives 22050 samples, or
		// 44100 data bytes at two bytes each. rate * millis must fit in an int.
		int samples = rate * millis / 1000;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("RIFF");
		// DataOutputStream writes big-endian, but WAV fields are little-endian, so every value is
		// byte-reversed. The RIFF size is the 36 header bytes after this field plus the data
		// bytes, 44136 in the example above.
		out.writeInt(Integer.reverseBytes(36 + samples * 2));
		out.writeBytes("WAVEfmt ");
		// The fmt chunk is 16 bytes long. It holds format 1 (PCM), one channel, the sample rate,
		// bytes per second (rate * 2), block align 2 and 16 bits per sample.
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(rate));
		out.writeInt(Integer.reverseBytes(rate * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples * 2));
		for (int i = 0; i < samples; i++)
			out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate))));
		out.close();
		return file;
	}

	@Test
	public void playsWavToCompletion() throws Exception {
		File wav = writeWav(folder.newFile("tone.wav"), 22050, 1000);
		MavenMediaPlayer player = new MavenMediaPlayer(new MavenEffect());
		// A copy-on-write list lets onState be called from the playback thread while the test
		// thread reads the list.
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		player.setOnStateListener(new MavenInterface.OnStateListener() {
			public void onState(int state) {
				states.add(state);
			}
		});

		assertEquals(0, player.setDataSource(wav.getPath()));
		assertEquals(1000, player.getDuration());
		long start = System.currentTimeMillis();
		assertTrue(player.Play());
		// Play while playing starts no second playback thread.
		assertTrue(player.Play());
		// Polls for up to ten seconds. The extra 300 ms sleep lets any late callback arrive, so a
		// repeated state would show up in the list check.
		while (!player.isCompletion() && System.currentTimeMillis() - start < 10000)
			Thread.sleep(20);
		Thread.sleep(300);

		assertTrue(player.isCompletion());
		assertEquals(java.util.Arrays.asList(MavenInterface.STATE_START_PLAYING, MavenInterface.STATE_COMPLETE), states);
		// Paced like a device: a one-second song takes most of a second.
		assertTrue(System.currentTimeMillis() - start >= 500);
	}

	@Test
	public void reportsLoadFailureForFileThatIsNotAudio() throws Exception {
		File text = folder.newFile("notes.wav");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not audio".getBytes());
		out.close();

		// Text saved under a .wav name must return the load error code, not 0.
		assertEquals(MavenInterface.ERROR_SetDataSource_Load, new MavenMediaPlayer(new MavenEffect()).setDataSource(text.getPath()));
		// An mp3 the decoder refuses is retried through MediaCodec, and the retry's failure is told.
		assertTrue(text.renameTo(new File(folder.getRoot(), "notes.mp3")));
		assertEquals(MavenInterface.ERROR_SetDataSource_Load, new MavenMediaPlayer(new MavenEffect()).setDataSource(folder.getRoot() + "/notes.mp3"));
	}

	@Test
	public void pauseAndStopBeforePlayDoNotFail() throws Exception {
		MavenMediaPlayer player = new MavenMediaPlayer(new MavenEffect());
		assertEquals(0, player.setDataSource(writeWav(folder.newFile("tone.wav"), 8000, 1000).getPath()));
		assertTrue(player.Pause());
		assertTrue(player.Stop());
	}

	@Test
	public void theNewestMediaPlayerHearsItsCompletion() throws Exception {
		File song = folder.newFile("song.wma");
		// Gives this path a 500 ms duration and no preparation delay, so the shadowed MediaPlayer
		// can play a file that holds no audio.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		// A first player is made and dropped. The second must still receive its own completion
		// callback.
		new MyMediaPlayer(new MavenEffect());
		MyMediaPlayer player = new MyMediaPlayer(new MavenEffect());
		assertEquals(0, player.setDataSource(song.getPath()));
		assertTrue(player.Play());
		// Moving the main looper on by 600 ms passes the 500 ms end and fires completion.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertTrue(player.isCompletion());
	}
}

package com.maven.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.maven.Maven.MavenEffect;

@RunWith(RobolectricTestRunner.class)
public class MavenMediaPlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes a 16-bit mono WAV with a 440 Hz tone of the given length. */
	public static File writeWav(File file, int rate, int millis) throws IOException {
		int samples = rate * millis / 1000;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + samples * 2));
		out.writeBytes("WAVEfmt ");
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
		while (!player.isCompletion() && System.currentTimeMillis() - start < 10000)
			Thread.sleep(20);

		assertTrue(player.isCompletion());
		assertEquals(MavenInterface.STATE_START_PLAYING, (int) states.get(0));
		assertEquals(MavenInterface.STATE_COMPLETE, (int) states.get(states.size() - 1));
		// Paced like a device: a one-second song takes most of a second.
		assertTrue(System.currentTimeMillis() - start >= 500);
	}

	@Test
	public void reportsLoadFailureForFileThatIsNotAudio() throws Exception {
		File text = folder.newFile("notes.wav");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not audio".getBytes());
		out.close();

		assertEquals(MavenInterface.ERROR_SetDataSource_Load, new MavenMediaPlayer(new MavenEffect()).setDataSource(text.getPath()));
	}
}

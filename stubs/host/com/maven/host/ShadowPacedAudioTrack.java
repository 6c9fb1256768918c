/*
 * Host stand-in for the device's audio output (Robolectric's AudioTrack returns 0 for short[]
 * writes): takes every sample written and paces the writer like a device that plays them in real
 * time (by the wall clock, not the looper's), allowing one track buffer of lead. The writer waits
 * in native code, as on a device, so its thread stays RUNNABLE (the player's isPlaying reads
 * that). Registered for every run in robolectric.properties.
 */
package com.maven.host;

import java.io.IOException;
import java.nio.channels.Selector;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;
	private long startMillis;
	private long framesWritten;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		int channels = Math.max(1, track.getChannelCount());
		if (startMillis == 0)
			startMillis = System.nanoTime() / 1000000;
		framesWritten += sizeInShorts / channels;
		long lead = Math.max(0, framesWritten - track.getBufferSizeInFrames());
		long due = startMillis + lead * 1000 / track.getSampleRate();
		long wait = due - System.nanoTime() / 1000000;
		if (wait > 0) {
			try {
				Selector selector = Selector.open();
				selector.select(wait);
				selector.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Takes all shorts and waits even if non-blocking; a device non-blocking write returns
		// early, maybe short.
		return sizeInShorts;
	}

	@Override
	@Implementation
	protected void flush() {
		super.flush();
		startMillis = 0;
		framesWritten = 0;
	}
}

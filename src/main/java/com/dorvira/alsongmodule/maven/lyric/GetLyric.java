package com.dorvira.alsongmodule.maven.lyric;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * The synced lyric of one audio file. A file is known by its key, the MD5 of the 163840 bytes
 * from its first audio frame (as StreamHandler finds it); the lyric is taken from the cache
 * directory, else looked up on the lyric server by that key and kept in the cache.
 */
public class GetLyric {
	public enum FileFormat {
		Unknown, MP3, FLAC
	}

	/**
	 * GetLyricsFromPath leaves exactly one of these codes in failedReason.
	 */
	public static final int FAILED_NONE = 0, FAILED_NO_LYRIC = 1, FAILED_COMMUNICATION = 2, FAILED_FILE = 3;
	/**
	 * Hashing stops here or at the end of the file, whichever comes first, so a short file still
	 * gets a key.
	 */
	private static final int MD5_SIZE = 163840;

	private String cacheDirectory = ".";
	private int connectionTimeout = 5000, soTimeout = 5000;
	private int failedReason = FAILED_NONE;
	/** Times (ms) of the lyric's sets, and the text lines of each set. */
	private final ArrayList<Integer> setTimes = new ArrayList<Integer>();
	private final ArrayList<ArrayList<String>> sets = new ArrayList<ArrayList<String>>();
	/**
	 * Set only while keyOf searches for the first frame. It is volatile so that a stop from
	 * another thread sees the current handler.
	 */
	private volatile StreamHandler lookup;

	public void SetCacheDirectory(String dir) {
		cacheDirectory = dir;
	}

	public void SetConnectionTimeout(int ms) {
		connectionTimeout = ms;
	}

	public void SetSoTimeout(int ms) {
		soTimeout = ms;
	}

	/** Sniffs the container from its first bytes and leaves the stream where it was. */
	public static FileFormat getFileFormat(InputStream in) throws IOException {
		byte[] head = new byte[4];
		// The stream must support mark; otherwise reset() throws and nothing is returned.
		in.mark(head.length);
		int n = 0;
		for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0;)
			n += r;
		in.reset();
		if (n >= 3 && head[0] == 'I' && head[1] == 'D' && head[2] == '3')
			return FileFormat.MP3;
		// This is MPEG frame sync: the first 11 bits are set, as in a file with no ID3 tag.
		if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0)
			return FileFormat.MP3;
		if (n == 4 && head[0] == 'f' && head[1] == 'L' && head[2] == 'a' && head[3] == 'C')
			return FileFormat.FLAC;
		return FileFormat.Unknown;
	}

	/** The file's key, or null when its audio can't be found. */
	String keyOf(String audioPath) {
		// The head is copied to stream.tmp in the cache directory and deleted once hashed.
		File head = new File(cacheDirectory, "stream.tmp");
		head.getParentFile().mkdirs();
		StreamHandler handler = new StreamHandler();
		// Published so that pauseCurrentLyricThread can stop this search. It is cleared right
		// after.
		lookup = handler;
		int offset = handler.findOffsetFromURL(new File(audioPath).toURI().toString(), head, connectionTimeout, false);
		lookup = null;
		// A negative offset means no audio frame was found.
		if (offset < 0)
			return null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream in = new BufferedInputStream(new FileInputStream(head));
			try {
				// The key starts at the first audio frame, not at the start of the file.
				in.skip(offset);
				byte[] buf = new byte[8192];
				for (int n, left = MD5_SIZE; left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) > 0; left -= n)
					md5.update(buf, 0, n);
			} finally {
				in.close();
				// Runs even when reading fails, so stream.tmp does not stay behind.
				head.delete();
			}
			StringBuilder key = new StringBuilder();
			for (byte b : md5.digest())
				key.append(String.format("%02x", b));
			return key.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	private File cacheFile(String key) {
		return new File(cacheDirectory, key + ".lrc");
	}

	/** Loads the lyric of the file; GetFailedReason tells how it went. */
	public void GetLyricsFromPath(String audioPath) {
		// Cleared first so that a failed call leaves no lyric from an earlier file.
		setTimes.clear();
		sets.clear();
		String key = keyOf(audioPath);
		if (key == null) {
			failedReason = FAILED_FILE;
			return;
		}
		try {
			// The cache comes first; the server is asked only when there is no readable cache
			// file.
			String text = read(cacheFile(key));
			if (text == null) {
				text = LyricsSearch.request("/lookup?key=" + key, connectionTimeout, soTimeout);
				if (text == null) {
					failedReason = FAILED_NO_LYRIC;
					return;
				}
				// Only server answers are written here. A failed write is ignored, and the next
				// call simply asks again.
				write(cacheFile(key), text);
			}
			load(LyricsData.parse(text));
			// A lyric with no timed lines counts as no lyric.
			failedReason = sets.isEmpty() ? FAILED_NO_LYRIC : FAILED_NONE;
		} catch (CommunicationException e) {
			failedReason = FAILED_COMMUNICATION;
		}
	}

	/** Keeps a chosen lyric for the file, so GetLyricsFromPath finds it without the server. */
	public void SetLyrics(String audioPath, LyricsData data) {
		String key = keyOf(audioPath);
		// Nothing is kept when the audio has no key or data is null.
		if (key != null && data != null)
			write(cacheFile(key), data.toString());
	}

	/** Lines that share a time make one set. */
	private void load(LyricsData data) {
		for (int i = 0; i < data.getLyricCount(); i++) {
			// Only neighbouring lines with the same rounded time share a set. For example, times
			// 1000, 1000, 2000, 1000 make three sets.
			int time = Math.round(data.getLyricTime(i));
			if (setTimes.isEmpty() || setTimes.get(setTimes.size() - 1) != time) {
				setTimes.add(time);
				sets.add(new ArrayList<String>());
			}
			sets.get(sets.size() - 1).add(data.getLyricText(i));
		}
	}

	public String GetFullLyricString() {
		StringBuilder sb = new StringBuilder();
		for (ArrayList<String> set : sets)
			for (String line : set)
				sb.append(line).append('\n');
		return sb.toString();
	}

	public int GetFailedReason() {
		return failedReason;
	}

	public boolean HasLyric() {
		return !sets.isEmpty();
	}

	public int GetNumOfLyricSet() {
		return sets.size();
	}

	/** A copy of the text lines of set i, or null when there is no such set. */
	public ArrayList<String> GetLyricWithOffset(int i) {
		if (i < 0 || i >= sets.size())
			return null;
		// A copy, so the caller cannot change the stored set.
		return new ArrayList<String>(sets.get(i));
	}

	/** The last set that has started at positionMs, or -1 before the first. */
	public int GetCurrentIndex(int positionMs) {
		int index = -1;
		// Assumes setTimes ascend. For times 0, 1500, 3000 and position 2000, the result is 1.
		for (int i = 0; i < setTimes.size() && setTimes.get(i) <= positionMs; i++)
			index = i;
		return index;
	}

	public boolean IsLyricThreadRunning() {
		// True only while keyOf is finding the first frame.
		return lookup != null;
	}

	/** Stops a lookup that is reading the file's head. */
	public void pauseCurrentLyricThread() {
		StreamHandler handler = lookup;
		if (handler != null)
			handler.stop();
	}

	private static String read(File file) {
		if (!file.isFile())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[(int) file.length()];
			int n = 0;
			// Stops early at end of file; only the bytes actually read are decoded.
			for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0;)
				n += r;
			in.close();
			return new String(buf, 0, n, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static void write(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
		}
	}
}

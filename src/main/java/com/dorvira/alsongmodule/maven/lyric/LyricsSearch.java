package com.dorvira.alsongmodule.maven.lyric;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the lyric server for lyrics by title and artist. The server's address is the setting
 * "alsong.server" (a system property, e.g. http://localhost:8090); without it every request fails
 * with a CommunicationException.
 */
public class LyricsSearch {
	private final int connectTimeout, readTimeout;

	public LyricsSearch(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/** The body of the server's answer to path, or null when it holds nothing for it (404). */
	static String request(String path, int connectTimeout, int readTimeout) throws CommunicationException {
		// Read on every request, so a change to the property applies to the next call.
		String server = System.getProperty("alsong.server");
		if (server == null)
			throw new CommunicationException("no lyric server set");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(server + path).openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
			// A 404 is answered with null before getInputStream is called, since that call would
			// throw for it.
			if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			// Timeouts, refused connections and other error answers all end up here.
			throw new CommunicationException(e.toString());
		}
	}

	private static String query(String title, String artist) {
		try {
			// A null title or artist is sent as empty. Values are URL-encoded, e.g. a space
			// becomes '+'.
			return "title=" + URLEncoder.encode(title == null ? "" : title, "UTF-8") + "&artist="
					+ URLEncoder.encode(artist == null ? "" : artist, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/** How many lyrics match title and artist. */
	public int getLyricsCount(String title, String artist) throws CommunicationException {
		String body = request("/count?" + query(title, artist), connectTimeout, readTimeout);
		try {
			// A 404 counts as 0. A body that is not a number is passed on as the exception
			// message.
			return body == null ? 0 : Integer.parseInt(body.trim());
		} catch (NumberFormatException e) {
			throw new CommunicationException(body);
		}
	}

	/** One page (from 1) of the hits, each line "id TAB title TAB artist TAB ms TAB date". */
	public LyricsTag[] search(String title, String artist, int page) throws NoLyricException, CommunicationException {
		String body = request("/search?" + query(title, artist) + "&page=" + page, connectTimeout, readTimeout);
		// A 404 or a blank body both mean no hits.
		if (body == null || body.trim().length() == 0)
			throw new NoLyricException();
		ArrayList<LyricsTag> tags = new ArrayList<LyricsTag>();
		for (String line : body.split("\n")) {
			String[] f = line.split("\t", -1);
			// Lines without exactly five fields are skipped. A non-numeric id or ms throws
			// NumberFormatException.
			if (f.length == 5)
				tags.add(new LyricsTag(Integer.parseInt(f[0]), f[1], f[2], Integer.parseInt(f[3]), f[4]));
		}
		return tags.toArray(new LyricsTag[tags.size()]);
	}

	public LyricsData getLyricsData(int id) throws NoLyricException, CommunicationException {
		String body = request("/lyric?id=" + id, connectTimeout, readTimeout);
		// A 404 means the server has no lyric with this id.
		if (body == null)
			throw new NoLyricException();
		return LyricsData.parse(body);
	}
}

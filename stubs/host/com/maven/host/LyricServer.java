/*
 * Stand-in for the lyric server, which can't be had: a small HTTP server on this machine that
 * stores lyrics and answers the client (LyricsSearch, GetLyric) in its plain-text wire format:
 *   /count?title=&artist=        number of lyrics whose title and artist hold those words
 *   /search?title=&artist=&page= ten hits a page: "id TAB title TAB artist TAB ms TAB date"
 *   /lyric?id=                   one lyric: "title TAB artist TAB album", then "ms TAB line"
 *   /lookup?key=                 the lyric stored for an audio key, or 404
 * start() points the client's "alsong.server" setting at it.
 */
package com.maven.host;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LyricServer implements HttpHandler {
	private static final int PAGE = 10;

	private static class Lyric {
		int id, playTime;
		String key, title, artist, album, lines;
	}

	private final HttpServer http;
	private final List<Lyric> lyrics = new ArrayList<Lyric>();

	private LyricServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", this);
		http.start();
	}

	public static LyricServer start() throws IOException {
		LyricServer server = new LyricServer();
		System.setProperty("alsong.server", "http://localhost:" + server.http.getAddress().getPort());
		return server;
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("alsong.server");
	}

	/** Stores a lyric; lines are "ms TAB text" lines, key the audio key (or null). */
	public synchronized void add(String key, String title, String artist, String album, int playTime, String lines) {
		Lyric l = new Lyric();
		l.id = lyrics.size() + 1;
		l.key = key;
		l.title = title;
		l.artist = artist;
		l.album = album;
		l.playTime = playTime;
		l.lines = lines;
		lyrics.add(l);
	}

	private static boolean holds(String text, String words) {
		return words == null || text.toLowerCase(Locale.ROOT).contains(words.toLowerCase(Locale.ROOT));
	}

	private List<Lyric> matching(Map<String, String> q) {
		List<Lyric> hits = new ArrayList<Lyric>();
		for (Lyric l : lyrics)
			if (holds(l.title, q.get("title")) && holds(l.artist, q.get("artist")))
				hits.add(l);
		return hits;
	}

	private static String body(Lyric l) {
		return l.title + "\t" + l.artist + "\t" + l.album + "\n" + l.lines;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		String answer = null;
		if (path.equals("/count")) {
			answer = String.valueOf(matching(q).size());
		} else if (path.equals("/search")) {
			List<Lyric> hits = matching(q);
			int from = (Integer.parseInt(q.get("page")) - 1) * PAGE;
			StringBuilder sb = new StringBuilder();
			for (int i = from; i >= 0 && i < hits.size() && i < from + PAGE; i++) {
				Lyric l = hits.get(i);
				sb.append(l.id).append('\t').append(l.title).append('\t').append(l.artist).append('\t').append(l.playTime).append("\t2014-05-01\n");
			}
			answer = sb.toString();
		} else if (path.equals("/lyric")) {
			int id = Integer.parseInt(q.get("id"));
			if (id >= 1 && id <= lyrics.size())
				answer = body(lyrics.get(id - 1));
		} else if (path.equals("/lookup")) {
			for (Lyric l : lyrics)
				if (q.get("key").equals(l.key))
					answer = body(l);
		}
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}
}

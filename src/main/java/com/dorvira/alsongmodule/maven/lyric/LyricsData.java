package com.dorvira.alsongmodule.maven.lyric;

import java.util.ArrayList;

/**
 * One whole lyric: its song and its timed lines. On the wire and in the cache it is plain text: a
 * first line "title TAB artist TAB album", then one "ms TAB text" line per lyric line.
 */
public class LyricsData {
	private String title = "", artist = "", album = "";
	private final ArrayList<Float> times = new ArrayList<Float>();
	private final ArrayList<String> texts = new ArrayList<String>();

	static LyricsData parse(String text) {
		LyricsData data = new LyricsData();
		String[] lines = text.split("\n");
		// The two tabs give three fields even when artist or album is missing, e.g. "Song" gives
		// "Song", "", "".
		String[] head = (lines[0] + "\t\t").split("\t", -1);
		data.title = head[0];
		data.artist = head[1];
		data.album = head[2];
		for (int i = 1; i < lines.length; i++) {
			int tab = lines[i].indexOf('\t');
			// Lines with no tab, or with the tab first, are skipped. A time that is not a number
			// throws NumberFormatException.
			if (tab > 0) {
				data.times.add(Float.valueOf(lines[i].substring(0, tab)));
				data.texts.add(lines[i].substring(tab + 1));
			}
		}
		return data;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(title + "\t" + artist + "\t" + album + "\n");
		for (int i = 0; i < texts.size(); i++)
			sb.append(Math.round(times.get(i))).append('\t').append(texts.get(i)).append('\n');
		return sb.toString();
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public int getLyricCount() {
		return texts.size();
	}

	public String getLyricText(int i) {
		return texts.get(i);
	}

	/** When line i starts, in ms. */
	public float getLyricTime(int i) {
		return times.get(i);
	}
}

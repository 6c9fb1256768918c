package com.dorvira.alsongmodule.maven.lyric;

/**
 * One search hit: the lyric's id on the server, its song and when it was registered.
 */
public class LyricsTag {
	private final int id;
	private final String title;
	private final String artist;
	private final int playTime;
	private final String regDate;

	/**
	 * Takes the five fields of a search hit line, in order.
	 */
	LyricsTag(int id, String title, String artist, int playTime, String regDate) {
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.playTime = playTime;
		this.regDate = regDate;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	/** The song's length in ms, 0 when unknown. */
	public int getPlayTime() {
		return playTime;
	}

	public String getRegDate() {
		return regDate;
	}
}

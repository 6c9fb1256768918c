package com.dorvira.alsongmodule.maven.lyric;

/**
 * The server holds no lyric or hit for the request.
 */
public class NoLyricException extends Exception {

	/**
	 * Thrown by LyricsSearch.search on a blank answer and by getLyricsData on a 404.
	 */
	private static final long serialVersionUID = 1L;

	public NoLyricException() {
		super();
	}

	public NoLyricException(String msg) {
		super(msg);
	}
}

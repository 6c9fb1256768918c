package com.dorvira.alsongmodule.maven.lyric;

/**
 * The lyric server could not be reached, timed out or answered with an error.
 */
public class CommunicationException extends Exception {

	/**
	 * Carries the failure text, such as an IOException's toString.
	 */
	private static final long serialVersionUID = 1L;

	public CommunicationException() {
		super();
	}

	public CommunicationException(String msg) {
		super(msg);
	}
}

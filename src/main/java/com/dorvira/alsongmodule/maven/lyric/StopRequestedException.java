package com.dorvira.alsongmodule.maven.lyric;

/**
 * * Exception class
 * 
 */
public class StopRequestedException extends Exception {

	private static final long serialVersionUID = 1L;
	String msg = "";

	public StopRequestedException() {
		super();
	}

	public StopRequestedException(String msg) {
		super(msg);
	}

	@Override
	public String toString() {
		// Returns msg, which no constructor sets, so toString gives an empty string even when a
		// message was passed to super.
		return msg;
	}

}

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
		this.msg = msg;
	}

	@Override
	public String toString() {
		// Returns msg, the message given to the constructor, or an empty string without one.
		return msg;
	}

}

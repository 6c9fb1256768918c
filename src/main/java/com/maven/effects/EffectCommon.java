/*
 * Gives the effect classes that extend it one set of final instance constants (return codes, log
 * tags and debug switches) and has no behaviour of its own.
 */
package com.maven.effects;

public class EffectCommon {

	// setFlags
	public final int INIT = -1;

	// returnValues
	public final int VOID = 0;
	public final int TRUE = 1;
	/**
	 * FALSE has the same value as VOID, so a result of 0 alone does not tell which one was meant.
	 */
	public final int FALSE = 0;
	public final int ERROR = -1;
	
	
	
	// tags
	public final String COMMON_TAG = "EFFECT";
	public final String MEX_TAG = "MEX";
	public final String XOME_TAG = "XOME";
	public final String REVERB_TAG = "REVERB";
	public final String EQ_TAG = "EQ";
	public final String SERIAL_EQ_TAG = "SERIAL_EQ";
	
	// debugs
	public final boolean MEX_DEBUG = false;
	public final boolean XOME_DEBUG = false;
	public final boolean REVERB_DEBUG = false;
	public final boolean EQ_DEBUG = false;
	public final boolean SERIAL_EQ_DEBUG = false;
	
	public EffectCommon() {}
}

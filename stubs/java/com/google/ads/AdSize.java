/*
 * Stand-in for the old AdMob SDK's banner sizes (the ad service is not rebuilt).
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}

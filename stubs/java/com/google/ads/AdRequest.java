/*
 * Stand-in for the old AdMob SDK's ad request (the ad service is not rebuilt).
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}

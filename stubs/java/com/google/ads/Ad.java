/*
 * Stand-in for the old AdMob SDK's ad type (the ad service is not rebuilt).
 */
package com.google.ads;

public interface Ad {
}

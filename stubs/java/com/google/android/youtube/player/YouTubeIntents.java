/*
 * Stand-in for the YouTube Android Player API's YouTubeIntents (not served by Maven Central):
 * builds a search intent for the YouTube app.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;

public class YouTubeIntents {

	public static Intent createSearchIntent(Context context, String query) {
		return new Intent(Intent.ACTION_SEARCH).setPackage("com.google.android.youtube").putExtra("query", query);
	}
}

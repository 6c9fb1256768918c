/*
 * Stand-in for the old AdMob SDK's banner view (the ad service is not rebuilt): a plain empty view
 * that never loads or reports an ad, so the callers keep their placeholder images.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** With no ad it takes no room, so the placeholder image beside it shows. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public void stopLoading() {
	}

	public void destroy() {
	}
}

/*
 * Static helpers that play 300 ms slide animations on a view. Distances come from the view's
 * current width or height, so a view that has not been laid out yet (size 0) does not move. The
 * hiding helpers set the view to GONE right after starting the animation. slideToTop and
 * slideToBottom2 make the view visible and slide it into place from below or above.
 */
package com.maven.etc;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class ViewUtils {
	private static final int RATIO = 300;
	public static void slideToRight(View v){
		
		TranslateAnimation animate = new TranslateAnimation(0,v.getWidth(),  0, 0);
		animate.setDuration(RATIO);
		// No fill-after, so the view's final position comes from its layout and visibility, not
		// from the animation's end state.
		animate.setFillAfter(false);
		v.startAnimation(animate);
		v.setVisibility(View.GONE);
	}
	public static void slideToLeft(View v){
		
		TranslateAnimation animate = new TranslateAnimation(0, -v.getWidth(), 0, 0);
		animate.setDuration(RATIO);
		animate.setFillAfter(false);
		v.startAnimation(animate);
		v.setVisibility(View.GONE);
	}
	public static void slideToBottom(View v){
		
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0,  v.getHeight());
		animate.setDuration(RATIO);
		animate.setFillAfter(false);
		v.startAnimation(animate);
		v.setVisibility(View.GONE);
	}
	public static void slideToTop(View v){
		
		v.setVisibility(View.VISIBLE);
		// Starts one view-height below its laid-out position and ends at it.
		TranslateAnimation animate = new TranslateAnimation(0, 0,  v.getHeight(), 0);
		animate.setDuration(RATIO);
		animate.setFillAfter(false);
		v.startAnimation(animate);
	}
	public static void slideToBottom2(View v){
		
		// Starts one view-height above its position and moves down into place.
		TranslateAnimation animate = new TranslateAnimation(0, 0, -v.getHeight(), 0);
		animate.setDuration(RATIO);
		animate.setFillAfter(false);
		v.startAnimation(animate);
		v.setVisibility(View.VISIBLE);
	}
	public static void slideToTop2(View v){
		// The view is made visible only to start the animation and is set to GONE again at once.
		v.setVisibility(View.VISIBLE);
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -v.getHeight());
		animate.setDuration(RATIO);
		animate.setFillAfter(false);
		v.startAnimation(animate);
		v.setVisibility(View.GONE);
	}
	
}

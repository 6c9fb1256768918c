/*
 * Shows the effect help layout in a window with no title bar, requesting both window features
 * before setContentView as Android requires.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.maven.blueplayer.R;

public class HelpEffectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.effect_help);
	}

	
}

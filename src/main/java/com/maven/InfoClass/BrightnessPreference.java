/*
 * A settings row whose widget area holds a seek bar, set to 50 of 100 on every bind, and whose
 * clicks are counted in a persisted int that starts from 100.
 */
package com.maven.InfoClass;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.maven.blueplayer.R;

public class BrightnessPreference extends Preference {

	/**
	 * Click count; 100 is both the starting value and the fallback passed to getPersistedInt.
	 */
	int mClickCountet=100;

	public BrightnessPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWidgetLayoutResource(R.layout.preference_seekbar);
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		TextView tvTest = (TextView) view.findViewById(R.id.preference_tvTest);
		SeekBar preference_sbTest = (SeekBar)view.findViewById(R.id.preference_sbTest);
		
		// Binding skips the seek bar when the bound view has none with this id.
		if (preference_sbTest != null) {
			int nowMax=100;
			int nowProgress=50;
			
			preference_sbTest.setMax(nowMax);
			preference_sbTest.setProgress(nowProgress);
		}
		
		
	}
	


	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Reads the stored count, or keeps the current 100 when none is stored;
		// restorePersistedValue and defaultValue are not consulted.
		mClickCountet = getPersistedInt(mClickCountet);
	}

	@Override
	protected void onClick() {
		// The counter starts at 100, or at the stored count, and each click stores it plus one
		// unless the listener vetoes it.
		if (callChangeListener(mClickCountet + 1)) {
			persistInt(++mClickCountet);
			notifyChanged();
		}
		
		super.onClick();
	}



}

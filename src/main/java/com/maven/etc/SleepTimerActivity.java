/*
 * Popup for a sleep timer: a seek bar picks a number of minutes, and Confirm schedules an alarm
 * that, when it fires, starts PlaybackService with SLEEP_ACTION. Remove cancels that alarm, and
 * the close image just dismisses the popup. The skin package named in "skin_select" is resolved
 * once in onCreate and its drawables and colors, looked up by name, replace the layout's defaults,
 * while onResume sets immersive or default window mode from "use_immersive".
 */
package com.maven.etc;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class SleepTimerActivity extends Activity {
	TextView tvTimerMinute = null;
	SeekBar sbTimerMinute = null;
	Button btnTimerConfirm = null;
	Button btnTimerRemove = null;
	ImageView btnTimerCancel = null;
	PendingIntent pi;
	RelativeLayout timer_top;
	LinearLayout ll_timer_bottom;

	SharedPreferences sp = null;
	private String nowSkin = null;			
	private String beforeSkin = null;		
	/**
	 * Public and static, so it holds the package most recently resolved by any instance;
	 * getSkinColor and getSkinDrawable read it.
	 */
	public static String SKIN_Package;		
	private Resources resource;
	private boolean check_setskin = false;
	
	@Override
    protected void onResume() {
        super.onResume();
        boolean isImmersiveSelected = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_immersive", false);
        // The window mode is set only above JELLY_BEAN_MR2, on API 19 and later.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View decorView = getWindow().getDecorView();
            if(isImmersiveSelected) MusicUtils.setUIImmersiveMode(decorView);
            else MusicUtils.setUIDefaultMode(decorView);
        }
    }
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_sleeptimer);
		tvTimerMinute = (TextView) findViewById(R.id.tvTimerMinute);
		sbTimerMinute = (SeekBar) findViewById(R.id.sbTimerMinute);
		btnTimerConfirm = (Button) findViewById(R.id.btnTimerConfirm);
		btnTimerRemove = (Button) findViewById(R.id.btnTimerRemove);
		btnTimerCancel = (ImageView) findViewById(R.id.btnTimerCancel);
		timer_top = (RelativeLayout)findViewById(R.id.timer_top);
		ll_timer_bottom = (LinearLayout)findViewById(R.id.ll_timer_bottom);
		
		sbTimerMinute.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is zero-based while the label counts from one minute, so progress 0
				// reads as 1 minute and the bar's maximum reads as that maximum plus one.
				int progress2 = progress + 1;
				// getQuantityString chooses the plural form from progress2 and also formats
				// progress2 into the text.
				String message = getResources().getQuantityString(R.plurals.NNNsleeptimer_minute, progress2, progress2);
				tvTimerMinute.setText(message);
			}
		});

		Intent i = new Intent(getApplicationContext(), PlaybackService.class);
		i.setAction(PlaybackService.SLEEP_ACTION);
		// Request code 0 with an equal intent yields an equal PendingIntent on every visit, so a
		// new set replaces an earlier alarm, and Remove on a later visit can cancel an alarm set
		// before.
		pi = PendingIntent.getService(this, 0, i, 0);
		btnTimerConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Elapsed realtime keeps counting while the device sleeps, and the WAKEUP type
				// fires the alarm even then.
				long timer = SystemClock.elapsedRealtime();
				int timer_minute = sbTimerMinute.getProgress() + 1;

				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// Example: progress 29 gives 30 minutes, 30 * 60 * 1000 = 1,800,000 ms added to
				// the current elapsed time.
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						timer + (timer_minute * 60 * 1000), pi);
				
				String message = getResources().getQuantityString(R.plurals.NNNsleeptimer, timer_minute, timer_minute);
				Toast.makeText(SleepTimerActivity.this, message, Toast.LENGTH_LONG).show();
				
				finish();
			}
		});

		btnTimerRemove.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// Removes any pending alarm matching pi; with none pending, nothing changes.
				am.cancel(pi);
				finish();
			}
		});

		btnTimerCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A skin package that is not installed falls back to this app's own package.
		SKIN_Package = sp.getString("skin_select", getPackageName());
		if (!checkSkin(SKIN_Package))
			SKIN_Package = getPackageName();
		nowSkin = SKIN_Package;
		
		if (!nowSkin.equals(beforeSkin)) {
			setSkin();
		}
		beforeSkin = nowSkin;
		
		if(!check_setskin){
			ll_timer_bottom.setBackgroundColor(Color.WHITE);
		}
		
		
		
	}
	
	private boolean checkSkin(String string)
	{
		try {
			getPackageManager().getApplicationInfo(string, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
	
	private void setSkin()
	{
		Context otherContext = this;
		try {
			// If the skin package context cannot be created, resources come from this activity,
			// while names are still searched under SKIN_Package.
			otherContext = createPackageContext(SKIN_Package,CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		resource = otherContext.getResources();
		
		check_setskin = true;
		
		Drawable d;
		int IDColor;		
				
		d = getSkinDrawable("popup_bg_top");
		if (d != null)
			timer_top.setBackgroundDrawable(d);
		
		// This skin drawable replaces the close image's picture, not its background.
		d = getSkinDrawable("selector_timer_close");
		if (d != null)
			btnTimerCancel.setImageDrawable(d);		
		
		// A missing color and a color whose value is 0 both return 0, and both keep the layout
		// default.
		IDColor = getSkinColor("ll_timer_bottom_bg_color");
		if (IDColor != 0)
			ll_timer_bottom.setBackgroundColor(IDColor);		
		
		IDColor = getSkinColor("TV_timer_minute_color");
		if (IDColor != 0)
			tvTimerMinute.setTextColor(IDColor);		
		
		d = getSkinDrawable("selector_timer_bg");
		if (d != null)
			btnTimerConfirm.setBackgroundDrawable(d);

		d = getSkinDrawable("selector_timer_bg");
		if (d != null)
			btnTimerRemove.setBackgroundDrawable(d);	

		IDColor = getSkinColor("TV_timer_minute_color");
		if (IDColor != 0){
			btnTimerRemove.setTextColor(IDColor);
			btnTimerConfirm.setTextColor(IDColor);
		}
		
		d = getSkinDrawable("progress_horizontal");
		if(d != null){
			// The new drawable has no bounds until the next layout pass, so it copies the current
			// one's bounds to draw at the same size at once.
			final Rect bounds = sbTimerMinute.getProgressDrawable().getBounds();
			d.setBounds(bounds);
			sbTimerMinute.setProgressDrawable(d);
		}
		
	}
	
	/**
	 * Returns 0 when the skin has no color of that name, because getIdentifier gives 0 for an
	 * unknown name.
	 */
	private int getSkinColor(String resourceName){
		int color = 0;
		int ID;
		ID = resource.getIdentifier(resourceName, "color", SKIN_Package);
		if (ID != 0)
			color = resource.getColor(ID);
		return color;
	}
	
	/**
	 * Returns null when the skin has no drawable of that name; every caller checks for null before
	 * applying it.
	 */
	private Drawable getSkinDrawable(String resourceName){
		Drawable d = null;
		int ID;
		ID = resource.getIdentifier(resourceName, "drawable", SKIN_Package);
		if (ID != 0)
			d = resource.getDrawable(ID);
		return d;
	}
	
	
}

/*
 * Runs a transparent, untitled speed-control popup that reads and changes the playback speed of
 * the music service reached through MusicUtils.sService. onCreate binds the views, restores the
 * saved speed step from the "speed" preference, asks the service whether speed control is on, and
 * wires the slider, toggle, reset and close buttons. The slider listener pushes speed changes to
 * the service only while the toggle is on. It then re-skins the popup from the installed package
 * named by "skin_select" through setSkin, which reads the skin's resources with getSkinDrawable
 * and getSkinColor.
 */
package com.maven.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class SpeedContollerActivity extends Activity {
	SeekBar sbSpeed,sbSpeed_sub;
	TextView tvSpeed;
	TextView max_speed,min_speed;
	Button btnSpeedReset,btnSpeedClose;
	RelativeLayout speed_top;
	LinearLayout ll_speed_bottom;
	ImageView btnSpeedOnOff;
	SharedPreferences sp = null;
	/**
	 * Saved speed step, one step per 10 percent: step 5 is 100%.
	 */
	private int spPSC;
	public static String SKIN_Package = null;
	private Resources resource;
	/**
	 * nowSkin and beforeSkin let setSkin run only when the chosen skin package differs from the
	 * one last applied.
	 */
	private String nowSkin = null;
	private String beforeSkin = null;
	private boolean check_setskin = false;
	/**
	 * Mirrors the service's on/off state; every slider callback ignores input while this is false.
	 */
	private boolean isSpeedOn = false;
	/**
	 * Cached toggle images from the skin, or the bundled ones, set by setSkin and reused by the
	 * toggle listener.
	 */
	private Drawable speedOff = null;
	private Drawable speedOn = null;
	@Override
	protected void onResume() {
		super.onResume();
		// On API 19 and up, the "use_immersive" preference switches the window between immersive
		// and default system UI each time the popup resumes.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean use_immersive_mode = sharedPref.getBoolean("use_immersive", false);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			View decorView = this.getWindow().getDecorView();
			if(use_immersive_mode)
				MusicUtils.setUIImmersiveMode(decorView);
			else
				MusicUtils.setUIDefaultMode(decorView);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.popup_speed_control);
        
        tvSpeed = (TextView)findViewById(R.id.tvSpeed);
        max_speed = (TextView)findViewById(R.id.max_speed);
        min_speed = (TextView)findViewById(R.id.min_speed);
        sbSpeed = (SeekBar)findViewById(R.id.sbSpeed);
        sbSpeed_sub = (SeekBar)findViewById(R.id.sbSpeed_sub);
        btnSpeedReset = (Button)findViewById(R.id.btnSpeedReset);
        btnSpeedClose = (Button)findViewById(R.id.btnSpeedClose);
        speed_top = (RelativeLayout)findViewById(R.id.speed_top);
        ll_speed_bottom = (LinearLayout)findViewById(R.id.ll_speed_bottom);
        btnSpeedOnOff = (ImageView)findViewById(R.id.btnSpeedOnOff);
                
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        spPSC = sp.getInt("speed", 5);
        // Label is 50 + 10 × step percent: the default step 5 gives "100%", and step 7 gives
        // "120%".
        tvSpeed.setText(50 + 10*spPSC + "%");
        // Only the secondary bar drives the service, and it mirrors its progress onto sbSpeed.
        sbSpeed_sub.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release, speed control is disabled and the final step is committed under
				// "speed", so the next popup starts from it.
				if(isSpeedOn){
					try {
						MusicUtils.sService.enableSpeedControl(false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("speed", seekBar.getProgress());
					editor.commit();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Enables speed control for the length of the drag.
				if(isSpeedOn){
					try {
						MusicUtils.sService.enableSpeedControl(true);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(isSpeedOn){
					// Step maps to a service offset of step × 10 − 50: step 5 sends 0, step 8
					// sends 30 (shown as 130%).
					tvSpeed.setText(50 + 10*progress + "%");
					sbSpeed.setProgress(progress);
					try {
						MusicUtils.sService.setSpeed(progress * 10 - 50);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
        // On a RemoteException, isSpeedOn keeps its default of false, so the slider stays inert.
        try {
			isSpeedOn = MusicUtils.sService.getSpeedControlOnOff();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
        btnSpeedOnOff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the local flag first and then sends the new state to the service. The
				// image comes from the skin cache once setSkin has run, otherwise from the bundled
				// drawables.
				if(isSpeedOn){
					isSpeedOn = false;
					try {
						MusicUtils.sService.SpeedControlOnOff(isSpeedOn);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if(check_setskin)
						btnSpeedOnOff.setImageDrawable(speedOff);
					else
						btnSpeedOnOff.setImageResource(R.drawable.speed_off);
				}
				else{
					isSpeedOn = true;
					try {
						MusicUtils.sService.SpeedControlOnOff(isSpeedOn);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if(check_setskin)
						btnSpeedOnOff.setImageDrawable(speedOn);
					else
						btnSpeedOnOff.setImageResource(R.drawable.speed_on);
				}
					
			}
		});
        btnSpeedReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Speed is zeroed with control briefly disabled, then re-enabled. The visible bar
				// and the saved "speed" step return to 5, which is the 100% point of the label
				// formula.
				try {
					MusicUtils.sService.enableSpeedControl(false);
					MusicUtils.sService.setSpeed(0);
					MusicUtils.sService.enableSpeedControl(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				tvSpeed.setText(5*10 + 50 + "%");
				sbSpeed.setProgress(5);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("speed",5);
				editor.commit();
			}
		});
        btnSpeedClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Falls back to this app's own package when no skin is chosen or the chosen package is not
        // installed.
        SKIN_Package=sp.getString("skin_select",getPackageName());
		boolean exit = checkSkin(SKIN_Package);
		if(!exit)
			SKIN_Package = getPackageName();
		nowSkin=SKIN_Package;
		// beforeSkin is null in a fresh instance, so this comparison always succeeds in onCreate
		// and setSkin runs.
		if(!nowSkin.equals(beforeSkin))
			setSkin();
		beforeSkin = nowSkin;
		// Sets the toggle image again after setSkin, from the service state read above.
		if(isSpeedOn){
			if(check_setskin)
				btnSpeedOnOff.setImageDrawable(speedOn);
			else 
				btnSpeedOnOff.setImageResource(R.drawable.speed_on);
		}
		else{
			if(check_setskin)
				btnSpeedOnOff.setImageDrawable(speedOff);
			else
				btnSpeedOnOff.setImageResource(R.drawable.speed_off);
		}
		sbSpeed.setProgress(spPSC);
        if(!check_setskin)
    		ll_speed_bottom.setBackgroundColor(android.graphics.Color.WHITE);
	}
	
	/**
	 * True only if the package manager knows an application with this package name.
	 */
	private boolean checkSkin(String SKIN){
		boolean checked = false;
		try {
			getPackageManager().getApplicationInfo(SKIN, 0);
			checked = true;
		} catch (PackageManager.NameNotFoundException e) {
			checked = false;
		}
		return checked;
	}
	private void setSkin(){
		Context skin_c = this;
		try {
			// If the package cannot be loaded, this Activity's own context is kept, so lookups
			// below search the app's resources under SKIN_Package's name.
			skin_c = this.createPackageContext(SKIN_Package, CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		resource = skin_c.getResources();
		Drawable d = null;
		// Set before any lookup, so the skinned drawable paths are taken; a skin that supplies no
		// speed_on or speed_off gets the bundled images there.
		check_setskin = true;
		
		//speed_top
		d = getSkinDrawable("popup_bg_top");
    	if(d != null)
    		speed_top.setBackgroundDrawable(d);
    	//ll_timer_bottom bg_color
    	int IDColor = 0;
    	// A color resolving to 0 (fully transparent black) cannot be told apart from a missing
    	// one, so it is skipped like an absent entry.
    	IDColor = getSkinColor("ll_timer_bottom_bg_color");
    	if(IDColor != 0)
    		ll_speed_bottom.setBackgroundColor(IDColor);
    	//TV_timer_minute Color
    	IDColor = getSkinColor("TV_timer_minute_color");
    	if(IDColor != 0){
    		tvSpeed.setTextColor(IDColor);
    		max_speed.setTextColor(IDColor);
    		min_speed.setTextColor(IDColor);
    	}
    	//selector_timer_bg
    	d = getSkinDrawable("selector_timer_bg");
    	if(d != null)
    		btnSpeedReset.setBackgroundDrawable(d);
    	// A second lookup is made so each button gets its own Drawable instance instead of sharing
    	// one.
    	d = getSkinDrawable("selector_timer_bg");
    	if(d != null)
    		btnSpeedClose.setBackgroundDrawable(d);
    	//TV_timer_minute Color
    	IDColor = getSkinColor("TV_timer_minute_color");
    	if(IDColor != 0){
    		btnSpeedClose.setTextColor(IDColor);
    		btnSpeedReset.setTextColor(IDColor);
    	}
    	//progress_horizontal
    	d = getSkinDrawable("progress_horizontal");
    	if(d != null){
    		// The new drawable takes the old one's bounds so it draws at the same size before the
    		// next layout pass. The max becomes 15 only on this path, and re-setting the progress
    		// redraws the saved step with the new drawable.
    		Rect bounds = sbSpeed.getProgressDrawable().getBounds();
    		d.setBounds(bounds);
    		sbSpeed.setMax(15);
    		sbSpeed.setProgressDrawable(d);
    		sbSpeed.setProgress(spPSC);
    	}
    	// Bundled images fill in when the skin lacks speed_off or speed_on, so both cached
    	// drawables end up set.
    	d = getSkinDrawable("speed_off");
    	if(d == null)
    		d = getResources().getDrawable(R.drawable.speed_off);
    	if(d != null){
    		speedOff = d;
    		if(!isSpeedOn)
    			btnSpeedOnOff.setImageDrawable(d);
    	}
    	d = getSkinDrawable("speed_on");
    	if(d == null)
    		d = getResources().getDrawable(R.drawable.speed_on);
    	if(d != null){
    		speedOn = d;
    		if(isSpeedOn)
    			btnSpeedOnOff.setImageDrawable(d);
    	}
    	
	}
	private int getSkinColor(String Cid){
        int skinid=0,ret=0;
        // Resolves a color by name in SKIN_Package through the skin's Resources; it returns 0 when
        // the name is absent.
        skinid = resource.getIdentifier(Cid, "color", SKIN_Package); 
        if(skinid!=0)
            ret = resource.getColor(skinid);
        return ret;
}
	private Drawable getSkinDrawable(String Cid){
        
        int skinid=0;  
        Drawable ret=null;
        // Same lookup as getSkinColor for drawables; null means the skin does not define this
        // name.
        skinid = resource.getIdentifier(Cid, "drawable", SKIN_Package); 
        if(skinid!=0){
            ret = resource.getDrawable(skinid);
        }
        return ret;
	}
}

/*
 * Lets the user pick an ARGB background color for the app's home-screen widgets, previewed over
 * the device wallpaper. There are four channel sliders, each paired with a "sub" slider that
 * copies its progress onto the main one. One shared listener converts 0–100 progress into 0–255
 * channel values in the public red, green, blue and alpha fields and repaints iv_test. On OK, pro
 * builds push the color to five widget providers and store it through SaveModule. OK, close and
 * back all finish the activity and end the process with System.exit(0).
 */
package com.maven.etc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.maven.InfoClass.SaveModule;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;
import com.maven.widget.MediaAppWidgetProvider_4x1;
import com.maven.widget.MediaAppWidgetProvider_4x2;
import com.maven.widget.MediaAppWidgetProvider_4x4;
import com.maven.widget.MediaAppWidgetProvider_5x1;
import com.maven.widget.MediaAppWidgetProvider_5x2;

public class WidgetBGSettingActivity extends Activity {
	LinearLayout ll_widget_setting = null;
	ImageView iv_test = null;
	SeekBar sb_r = null;
	SeekBar sb_g = null;
	SeekBar sb_b = null;
	SeekBar sb_a = null;
	SeekBar sb_r_sub = null;
	SeekBar sb_g_sub = null;
	SeekBar sb_b_sub = null;
	SeekBar sb_a_sub = null;
	Button btnWidgetOk = null;
	Button btnWidgetClose = null;
	Button btnWidgetDefault = null;
	
	/**
	 * Provider singletons are fetched when the instance is created, before onCreate runs.
	 */
	private MediaAppWidgetProvider_4x2 mAppWidgetProvider_4x2 = MediaAppWidgetProvider_4x2.getInstance();
	private MediaAppWidgetProvider_4x1 mAppWidgetProvider_4x1 = MediaAppWidgetProvider_4x1.getInstance();
	private MediaAppWidgetProvider_4x4 mAppWidgetProvider_4x4 = MediaAppWidgetProvider_4x4.getInstance();
	private MediaAppWidgetProvider_5x1 mAppWidgetProvider_5x1 = MediaAppWidgetProvider_5x1.getInstance();
	private MediaAppWidgetProvider_5x2 mAppWidgetProvider_5x2 = MediaAppWidgetProvider_5x2.getInstance();
	
	private SharedPreferences sp = null;
	
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnWidgetOk:
					// Free builds only show the paid_only toast; nothing is applied or saved.
					if (BuildConfig.IS_PRO) {
						mAppWidgetProvider_4x1.setWidgetBackgroundColor(WidgetBGSettingActivity.this, red, green, blue, alpha);
						mAppWidgetProvider_4x2.setWidgetBackgroundColor(WidgetBGSettingActivity.this, red, green, blue, alpha);
						mAppWidgetProvider_4x4.setWidgetBackgroundColor(WidgetBGSettingActivity.this, red, green, blue, alpha);
						mAppWidgetProvider_5x1.setWidgetBackgroundColor(WidgetBGSettingActivity.this, red, green, blue, alpha);
						mAppWidgetProvider_5x2.setWidgetBackgroundColor(WidgetBGSettingActivity.this, red, green, blue, alpha);
						// Stored as 0–255 values; onCreate turns them back into slider progress.
						saveModule.setWidgetBackground("widgetBGred",red);
						saveModule.setWidgetBackground("widgetBGgreen",green);
						saveModule.setWidgetBackground("widgetBGblue",blue);
						saveModule.setWidgetBackground("widgetBGalpha",alpha);
						WidgetBGSettingActivity.this.moveTaskToBack(true);
						WidgetBGSettingActivity.this.finish();
						System.exit(0);
					}else
						Toast.makeText(WidgetBGSettingActivity.this, getResources().getString(R.string.paid_only), Toast.LENGTH_SHORT).show();
					break;
				case R.id.btnWidgetDefault:
					// Resets to opaque-ish black: alpha progress 60 becomes 60 × 255 / 100 = 153.
					sb_r.setProgress(0);
					sb_g.setProgress(0);
					sb_b.setProgress(0);
					sb_a.setProgress(60);
					sb_r_sub.setProgress(0);
					sb_g_sub.setProgress(0);
					sb_b_sub.setProgress(0);
					sb_a_sub.setProgress(60);
					break;
				case R.id.btnWidgetClose:
					WidgetBGSettingActivity.this.moveTaskToBack(true);
					WidgetBGSettingActivity.this.finish();
					System.exit(0);
					break;
			}
		}
	};
	
	public int temp = 0;
	public int red = 0;
	public int green = 0;
	public int blue = 0;
	public int alpha = 0;
	SeekBar.OnSeekBarChangeListener sbcl =  new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
				case R.id.sb_a:
					// Integer scaling from progress to channel: 60 becomes 153, and 100 becomes
					// 255.
					alpha = progress * 255 / 100;
					break;
				case R.id.sb_a_sub:
					// Copying onto the main bar fires this listener again for that bar, which
					// computes the same channel value.
					sb_a.setProgress(progress);
					alpha = progress * 255 / 100;
					break;
				
				case R.id.sb_r:
					red = progress * 255 / 100;
					break;
				case R.id.sb_r_sub:
					sb_r.setProgress(progress);
					red = progress * 255 / 100;
					break;
				
				case R.id.sb_g:
					green = progress * 255 / 100;
					break;
				case R.id.sb_g_sub:
					sb_g.setProgress(progress);
					green = progress * 255 / 100;
					break;
				
				case R.id.sb_b:
					blue = progress * 255 / 100;
					break;
				case R.id.sb_b_sub:
					sb_b.setProgress(progress);
					blue = progress * 255 / 100;
					break;
			}
			// Each change repaints the preview with all four current channel values.
			iv_test.setBackgroundColor(Color.argb(alpha, red, green, blue));
		}
		
	};
	@Override
	protected void onResume() {
		super.onResume();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.widget_bg_set);
		getFindViews();
		sp = PreferenceManager.getDefaultSharedPreferences(WidgetBGSettingActivity.this);
		// Must exist before the setProgress calls below, which read the saved channels from it.
		saveModule = new SaveModule(sp);
		// The wallpaper is the layout background, so the preview color is seen over what the
		// widgets sit on.
		ll_widget_setting.setBackgroundDrawable(this.getWallpaper());
		// Listeners are attached before progress is restored so the restore runs through
		// onProgressChanged and seeds the channel fields and preview. Saved 153 maps back to 153 ×
		// 100 / 255 = 60, but truncation both ways can lose a step: progress 1 saves 2, which
		// restores as 0.
		sb_r.setOnSeekBarChangeListener(sbcl);
		sb_r_sub.setOnSeekBarChangeListener(sbcl);
		sb_r.setProgress(saveModule.getWidgetBackground("widgetBGred")*100/255);
		sb_r_sub.setProgress(saveModule.getWidgetBackground("widgetBGred")*100/255);
		sb_g.setOnSeekBarChangeListener(sbcl);
		sb_g_sub.setOnSeekBarChangeListener(sbcl);
		sb_g.setProgress(saveModule.getWidgetBackground("widgetBGgreen")*100/255);
		sb_g_sub.setProgress(saveModule.getWidgetBackground("widgetBGgreen")*100/255);
		sb_b.setOnSeekBarChangeListener(sbcl);
		sb_b_sub.setOnSeekBarChangeListener(sbcl);
		sb_b.setProgress(saveModule.getWidgetBackground("widgetBGblue")*100/255);
		sb_b_sub.setProgress(saveModule.getWidgetBackground("widgetBGblue")*100/255);
		sb_a.setOnSeekBarChangeListener(sbcl);
		sb_a_sub.setOnSeekBarChangeListener(sbcl);
		sb_a.setProgress(saveModule.getWidgetBackground("widgetBGalpha")*100/255);
		sb_a_sub.setProgress(saveModule.getWidgetBackground("widgetBGalpha")*100/255);
		btnWidgetOk.setOnClickListener(ocl);
		btnWidgetClose.setOnClickListener(ocl);
		btnWidgetDefault.setOnClickListener(ocl);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same exit path as the close button: to back, finish, then end the process.
		this.moveTaskToBack(true);
		this.finish();
		System.exit(0);
	}
	/**
	 * Assigned in onCreate; null until then.
	 */
	private SaveModule saveModule;
	public void getFindViews(){
		ll_widget_setting = (LinearLayout)findViewById(R.id.ll_widget_setting);
		iv_test = (ImageView)findViewById(R.id.iv_test);
		sb_r = (SeekBar)findViewById(R.id.sb_r);
		sb_g = (SeekBar)findViewById(R.id.sb_g);
		sb_b = (SeekBar)findViewById(R.id.sb_b);
		sb_a = (SeekBar)findViewById(R.id.sb_a);
		sb_a_sub = (SeekBar)findViewById(R.id.sb_a_sub);
		sb_r_sub = (SeekBar)findViewById(R.id.sb_r_sub);
		sb_g_sub = (SeekBar)findViewById(R.id.sb_g_sub);
		sb_b_sub = (SeekBar)findViewById(R.id.sb_b_sub);
		btnWidgetOk = (Button)findViewById(R.id.btnWidgetOk);
		btnWidgetClose = (Button)findViewById(R.id.btnWidgetClose);
		btnWidgetDefault = (Button)findViewById(R.id.btnWidgetDefault);
	}
}

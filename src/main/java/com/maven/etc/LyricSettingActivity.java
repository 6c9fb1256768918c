/*
 * Shows a popup where the user picks one of three lyric sources and saves the choice under the
 * default preference key "use_alsong". onCreate loads the stored value into the radio group,
 * onCheckedChanged keeps lyricType in step with the checked button, and the OK handler commits it,
 * while Close leaves the preference as it was. On each resume the skin package named in
 * "skin_select" is looked up, and if it differs from the one applied last, its drawables and
 * colors, found by resource name, replace the layout's defaults.
 */
package com.maven.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.maven.blueplayer.R;

public class LyricSettingActivity extends Activity implements OnCheckedChangeListener {
	
	Button btnlyricOk = null;
	Button btnlyricClose = null;
	RadioGroup radioGroup = null;
	RadioButton radio_alsong = null;
	RadioButton radio_tag = null;
	RadioButton radio_off = null;
	
	/**
	 * Holds the value OK will store: "Off", "AlSong" or "ID3 TAG". It is first read from the
	 * preference, then overwritten whenever a radio button is checked.
	 */
	private String lyricType = null;
	
	SharedPreferences sp = null;
	
	/**
	 * nowSkin and beforeSkin let onResume re-skin only when the selected package changes;
	 * beforeSkin starts null, so the first resume always skins.
	 */
	private String nowSkin = null;			
	private String beforeSkin = null;		
	public static String SKIN_Package;
	private Resources resource;
	private boolean check_setskin = false;
	
	RelativeLayout lyric_top;
	LinearLayout ll_lyric_bottom;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_lyric_control);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		findviews();
		btnlyricOk.setOnClickListener(ocl);
		btnlyricClose.setOnClickListener(ocl);
		// The listener is attached before the setChecked calls below, so those calls also set
		// lyricType; a stored value other than "Off" or "AlSong" checks the tag button, lyricType
		// becomes "ID3 TAG", and OK would save that.
		radioGroup.setOnCheckedChangeListener(this);
		
		lyricType = sp.getString("use_alsong", "Off");		
		if(lyricType.equals("Off"))
		{
			radio_off.setChecked(true);
			radio_tag.setChecked(false);
			radio_alsong.setChecked(false);
		}
		else if (lyricType.equals("AlSong"))
		{
			radio_off.setChecked(false);
			radio_tag.setChecked(false);
			radio_alsong.setChecked(true);
		}
		else
		{
			radio_off.setChecked(false);
			radio_tag.setChecked(true);
			radio_alsong.setChecked(false);
		}
		

	}
	
	void findviews(){
		btnlyricOk = (Button)findViewById(R.id.btnlyricOk);
		btnlyricClose = (Button)findViewById(R.id.btnlyricClose);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radio_alsong = (RadioButton)findViewById(R.id.radio_alsong);
		radio_tag = (RadioButton)findViewById(R.id.radio_tag);
		radio_off = (RadioButton)findViewById(R.id.radio_off);
		lyric_top = (RelativeLayout) findViewById(R.id.lyric_top);
		ll_lyric_bottom = (LinearLayout) findViewById(R.id.ll_lyric_bottom);
	}
	
	OnClickListener ocl = new OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.btnlyricOk:
				Editor editor = sp.edit();
	        	editor.putString("use_alsong", lyricType);
	        	editor.commit();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case R.id.btnlyricClose:
				setResult(Activity.RESULT_CANCELED);
		    	finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A package saved in "skin_select" that is not installed falls back to this app's own
		// package, whose resources then supply the skin.
		SKIN_Package = sp.getString("skin_select", getPackageName());
		if (!checkSkin(SKIN_Package))
			SKIN_Package = getPackageName();
		nowSkin = SKIN_Package;

		if (!nowSkin.equals(beforeSkin)) {
			setSkin();
		}
		beforeSkin = nowSkin;
	}
	
	
	
	private void setSkin()
	{
		// If the skin package context cannot be created, resources come from this activity, while
		// names are still searched under SKIN_Package.
		Context otherContext = this;
		try {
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
			lyric_top.setBackgroundDrawable(d);
		
		IDColor = getSkinColor("ll_timer_bottom_bg_color");
		if (IDColor != 0)
			ll_lyric_bottom.setBackgroundColor(IDColor);		
		
		IDColor = getSkinColor("TV_timer_minute_color");
		if (IDColor != 0){
			radio_alsong.setTextColor(IDColor);
			radio_tag.setTextColor(IDColor);
			radio_off.setTextColor(IDColor);
			btnlyricOk.setTextColor(IDColor);		
			btnlyricClose.setTextColor(IDColor);
		}
		
		d = getSkinDrawable("selector_timer_bg");
		if (d != null)
			btnlyricOk.setBackgroundDrawable(d);

		d = getSkinDrawable("selector_timer_bg");
		if (d != null)
			btnlyricClose.setBackgroundDrawable(d);	

		
	}
	
	/**
	 * Returns 0 when the skin has no color of that name, and callers treat 0 as "keep the layout
	 * default", so a skin color whose value is 0 (fully transparent black) is skipped as well.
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
	 * Returns null when the skin defines no drawable of that name; each caller then leaves the
	 * view's current background.
	 */
	private Drawable getSkinDrawable(String resourceName){
		Drawable d = null;
		int ID;
		ID = resource.getIdentifier(resourceName, "drawable", SKIN_Package);
		if (ID != 0)
			d = resource.getDrawable(ID);
		return d;
	}
	
	/**
	 * True when an application with this package name is installed; a missing package throws and
	 * yields false.
	 */
	private boolean checkSkin(String string)
	{
		try {
			getPackageManager().getApplicationInfo(string, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}


	/**
	 * Only the in-memory choice changes; nothing is persisted until OK, and an id outside the
	 * three buttons leaves lyricType as it was.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {		
		switch(checkedId){
		case R.id.radio_alsong :
			lyricType = "AlSong";
			break;			
		case R.id.radio_tag :
			lyricType = "ID3 TAG";
			break;
		case R.id.radio_off :
			lyricType = "Off";
			break;
		}
	}

}

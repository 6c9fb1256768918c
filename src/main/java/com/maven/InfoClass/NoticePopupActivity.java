/*
 * Popup that shows a notice with a "don't ask again" checkbox and two buttons, and reports the
 * choice back to the splash through its result code. Both buttons save the checkbox state to the
 * shared "AskAgain" preferences before finishing. The store button returns RESULT_OK, and confirm
 * returns RESULT_CANCELED. Creating the popup also records the current version name, which the
 * splash compares against to decide whether to reset the saved choice.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class NoticePopupActivity extends Activity{

	
	Button btnMarket;
	Button btnConfirm;
	CheckBox cbDontAskAgain;
	SharedPreferences spAskAgain = null;
	SharedPreferences.Editor editor = null;

	protected void onResume() {
		super.onResume();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean useImmersiveMode = preferences.getBoolean("use_immersive",false );
		// Same immersive-mode rule as the splash, applied only from KitKat on.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			View decorView = getWindow().getDecorView();
			if( useImmersiveMode){
				MusicUtils.setUIImmersiveMode(decorView);	
			}
			else{
				MusicUtils.setUIDefaultMode(decorView);			
			}
		}		
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_notice);
		// Set after setContentView so the window spans the screen width and fits its content
		// height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		spAskAgain = getSharedPreferences("AskAgain",0);
		editor = spAskAgain.edit();
		btnMarket = (Button)findViewById(R.id.btnMarket);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		cbDontAskAgain = (CheckBox)findViewById(R.id.cbDontAskAgain);

		btnConfirm.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				// Saved with commit, which writes synchronously, so the splash reads the new value
				// on its next launch.
				editor.putBoolean("DontAskAgain", cbDontAskAgain.isChecked());
				editor.commit();
				setResult(Activity.RESULT_CANCELED);
				finish();		
			}
		});

		btnMarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putBoolean("DontAskAgain", cbDontAskAgain.isChecked());
				editor.commit();
				setResult(Activity.RESULT_OK);
				finish();
				
			}
		});

		// Written on every creation, so the splash's version check resets the choice only once per
		// version.
		editor.putString("version_name", getResources().getString(R.string.version_name));
		editor.commit();
	}

	@Override
	public void onBackPressed(){
		// Back saves nothing and leaves the result at its default RESULT_CANCELED, so the splash
		// simply finishes.
		super.onBackPressed();
		finish();
	}

}

/*
 * Shows a notice dialog about a new function, with a checkbox that, if ticked before Close, stores
 * a flag in the private preference file "SPF_NewFunctionNoticeDialogActivity" so later launches
 * finish at once. A static flag makes any second instance in the same process finish as well, and
 * onResume switches the window between immersive and default mode from the "use_immersive"
 * preference.
 */
package com.maven.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class NewFunctionNoticeDialogActivity extends Activity {
	private SharedPreferences spf = null;  
    private final String spfKey = "SPF_NewFunctionNoticeDialogActivity";
    private final int spfPermission = Context.MODE_PRIVATE;
    private final String keyNeverShow = "SPF_NewFunctionNoticeDialogActivity_keyNeverShow01";             
    
    private TextView tvTitle;
    private CheckBox cbNeverShow;
    private Button btnClose;
    
    private boolean bNeverShow = false;  
    /**
     * Static, so it lasts for the life of the process across instances; once set, every later
     * onCreate calls finish.
     */
    public static boolean bAlreadyShow = false;
    
 	@Override
 	protected void onResume() {
 		super.onResume();

 		boolean isImmersiveSelected = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_immersive", false);
 		// Immersive or default mode is applied only above JELLY_BEAN_MR2, that is on API 19 and
 		// later.
 		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
 			View decorView = getWindow().getDecorView();
 			if (isImmersiveSelected) MusicUtils.setUIImmersiveMode(decorView);		
 			else MusicUtils.setUIDefaultMode(decorView);	
 		}
 	}
    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		
		// 중복 방지.
		if(bAlreadyShow)
		{
			finish();
		}
		else
		{
			bAlreadyShow = true;
		}
		
		
		// check if never show this alertdialog   
		spf = getSharedPreferences(spfKey, spfPermission);              
		// Defaults to false, so the notice keeps appearing until it has once been closed with the
		// checkbox ticked.
		bNeverShow = spf.getBoolean(keyNeverShow, false);   
    	if(bNeverShow)  
    	{  
    		finish();
    	}    
    	
		
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.newfunctionnotice_alertdialog);
		
        tvTitle = (TextView)findViewById(R.id.tvNewNotice_Title);
        tvTitle.setText(R.string.newFunctionAlertDialog_Title);
        
        cbNeverShow = (CheckBox)findViewById(R.id.cbNewNotice_NeverShow);
        cbNeverShow.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {		
				// Only the field changes here; the preference is written in the Close handler.
				bNeverShow = isChecked;				
			}		
		});
		
        btnClose = (Button)findViewById(R.id.btnNewNotice_Close);
        btnClose.setOnClickListener(new OnClickListener()
		{
        	public void onClick(View v) {
        		// Only ever writes true, and only from Close; leaving the dialog any other way,
        		// such as the back key, stores nothing.
        		if(bNeverShow)
        		{
        			SharedPreferences.Editor spfe = spf.edit();     
	                spfe.putBoolean(keyNeverShow, true); //Storing boolean - true/false     
	                spfe.commit(); // commit changes
        		}
        		
				finish();				
			}        	
		});
	}
}

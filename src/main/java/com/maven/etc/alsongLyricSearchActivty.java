/*
 * Collects a title and artist for a lyric search, starts the result screen, and passes a chosen
 * lyric path back to its own caller. onCreate fills the two fields from the caller's searchTitle
 * and searchArtist extras. It also asks the playback service for a path that travels with the
 * search. The click listener forwards title, artist and that path, then waits for a result.
 * onResume reapplies immersive mode and restyles the views from the selected skin package only
 * when that package has changed. When the result screen returns RESULT_OK, its selLyricPath extra
 * becomes this activity's result and the activity closes.
 */
package com.maven.etc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class alsongLyricSearchActivty  extends Activity{
	
	/**
	 * Skin package in use. It is public and static, so it is shared with every instance and
	 * overwritten on each onResume.
	 */
	public static String SKIN_Package;
	/**
	 * Resources of the skin package, set by setSkin. getSkinDrawable and getSkinColor read it, so
	 * neither may run before setSkin.
	 */
	private Resources resource ;
	
	SharedPreferences sp = null;
	/**
	 * nowSkin and beforeSkin hold the package from this onResume and the previous one. beforeSkin
	 * starts null, so the first onResume always applies the skin.
	 */
	private String nowSkin = null;
	private String beforeSkin = null;
	private boolean check_setskin = false;
	
	EditText et_lyric_title = null;
	EditText et_lyric_artist = null;
	Button btn_search_lyric = null;
	
	String lyricSearchPath = null;
	LinearLayout llLyricSearch_top = null;
	LinearLayout llLyricSearch = null;
	
	
	
	
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
             super.onActivityResult(requestCode, resultCode, data);

             // Only RESULT_OK is handled. A cancelled search leaves this screen open, so the
             // fields can be edited and searched again.
             switch (resultCode) {
             case RESULT_OK:
            	  String path = data.getStringExtra("selLyricPath");
            	  Intent i = new Intent();
            	  i.putExtra("selLyricPath", path);
		          setResult(RESULT_OK, i);
		          finish();
                     break;
             }
     }
	 
	
	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alsong_lyric_search);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		Intent i = getIntent();
		    // findviews must run here, before onResume calls setSkin, which writes to these views.
		    findviews();
		    et_lyric_title.setText(i.getStringExtra("searchTitle"));
		    et_lyric_artist.setText(i.getStringExtra("searchArtist"));
		
		    btn_search_lyric.setOnClickListener(ocl);
		    
		    try {
				// If the service call fails, lyricSearchPath stays null and the search is still
				// started with a null path.
				lyricSearchPath = MusicUtils.sService.getAlsongFullLyrics();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		    
		    
		
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isImmersiveSelected = sp.getBoolean("use_immersive", false);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) { // Android 4.4 and later
			final View decorView = getWindow().getDecorView();
			if (isImmersiveSelected)
			{
				MusicUtils.setUIImmersiveMode(decorView);
			}
			else
			{
				MusicUtils.setUIDefaultMode(decorView);
			}
		}
		
		// A stored skin package that is no longer installed falls back to this app's own package
		// name.
		SKIN_Package = sp.getString("skin_select", this.getPackageName()); 
		
		if (!checkSkin(SKIN_Package))
			SKIN_Package = this.getPackageName();
		
		nowSkin = SKIN_Package;

		// 스킨이 변경 되었다면 스킨을 적용
		if (!nowSkin.equals(beforeSkin)) 
			setSkin();

		beforeSkin = nowSkin;

	}
	

  	
	/**
	 * Loads the skin package's resources and restyles the header, body and search button. Any
	 * resource the skin lacks leaves that view with its layout default.
	 */
	private void setSkin() 
	{	
		//스킨 적용에 필요한 객체생성 및 초기화
		Context context = this;
		try {
			// If the package cannot be opened, context stays this activity and its own resources
			// are used.
			context = createPackageContext(SKIN_Package, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		resource = context.getResources();
		check_setskin = true;
		
		
		Drawable d;
		int IDColor=0;
		
		
		d = getSkinDrawable("popup_bg_top");
		if(d!=null){
			llLyricSearch_top.setBackgroundDrawable(d);
		}
		
		
		IDColor = getSkinColor("ll_timer_bottom_bg_color");
		if(IDColor!=0){
			llLyricSearch.setBackgroundColor(IDColor);
		}
		
		
		IDColor = getSkinColor("TV_timer_minute_color");
		if(IDColor!= 0){
			btn_search_lyric.setTextColor(IDColor);
		}
		
		d = getSkinDrawable("selector_lyric_search_btn_bg");
		if(d!=null){
			btn_search_lyric.setBackgroundDrawable(d);
		}
		
		
	}
	
	/**
	 * Looks the name up as a drawable in SKIN_Package. An identifier of 0 means the skin has none,
	 * and null is returned.
	 */
	private Drawable getSkinDrawable(String ResourceName)
	{
		int identifier = resource.getIdentifier(ResourceName, "drawable", SKIN_Package);
		if (identifier != 0) 
			return resource.getDrawable(identifier);
		
		else 
			return null;

	}
	
	/**
	 * Returns 0 when the skin has no such color, so callers treat 0 as absent. A skin color whose
	 * value is 0 is skipped the same way.
	 */
	private int getSkinColor(String ResourceName)
	{
		int identifier = resource.getIdentifier(ResourceName, "color", SKIN_Package);
		if (identifier != 0)
			return resource.getColor(identifier);
		else
			return 0;
	}
	
	

	

	private void findviews() {

		et_lyric_title = (EditText)findViewById(R.id.et_lyric_title);
		et_lyric_artist = (EditText)findViewById(R.id.et_lyric_artist);
		btn_search_lyric = (Button)findViewById(R.id.btn_search_lyric);
		llLyricSearch_top = (LinearLayout) findViewById(R.id.llLyricSearch_top);
		llLyricSearch = (LinearLayout) findViewById(R.id.llLyricSearch);
		
		

	}
	
	/**
	 * Shows the loading indicator, which the result screen ends after its first search, then
	 * starts that screen for a result. The path extra key is spelled search1FIlePath and must
	 * match the reader.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MusicUtils.startLoading(alsongLyricSearchActivty.this);
			Intent i = new Intent(alsongLyricSearchActivty.this,
					 alsongLyricSearchResultActivty.class);
		      i.putExtra("search1Title", et_lyric_title.getText().toString());
			  i.putExtra("search1Artist", et_lyric_artist.getText().toString());
			  i.putExtra("search1FIlePath", lyricSearchPath);
			
			  startActivityForResult(i, 8838); 
		}
	};

	/**
	 * Tells whether the package is installed by asking for its application info.
	 * NameNotFoundException means it is not.
	 */
	private boolean checkSkin(String skin_package) {
		boolean findSkin = false;
		try {
			// check package
			this.getPackageManager().getApplicationInfo(
					skin_package, 0);
			findSkin = true;
		} catch (PackageManager.NameNotFoundException e) {
			findSkin = false;
		}
		return findSkin;
	}

}

/*
 * Shows a popup list of equalizer presets and applies the one the user taps through the bound
 * playback service. Built-in rows are built in onCreate from the EQList string array and the fixed
 * curve table. Saved user presets are added later in onServiceConnected, once the service can list
 * them. Rows carry a tag with their position: built-ins come first and user presets follow, which
 * is how the click handler tells them apart. Skin colours and drawables come by name from the
 * package in the "skin_select" preference. onDestroy broadcasts an effect change and unbinds.
 */
package com.maven.EffectActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.R;
import com.maven.display.EQLineCanvasView;
import com.maven.list.MusicUtils;
import com.maven.widget.MediaAppWidgetProvider_4x2;

/**
 * Row tags 0 to equalizerList.length - 1 are built-in presets; higher tags index usersetList,
 * offset by equalizerList.length.
 */
public class EQPresetPopupActivity extends Activity {
	
	/**
	 * Display names of the built-in presets, loaded in onCreate; its length is the first
	 * user-preset tag.
	 */
	String[] equalizerList;
	/**
	 * Names of saved user presets, fetched from the service on connect; it stays null until then.
	 */
	String[] usersetList;
    
	/**
	 * Set on connect and cleared on disconnect; the click handler checks it for null before making
	 * calls.
	 */
	IPlaybackService mPlaybackService = null;
	private MediaAppWidgetProvider_4x2 mAppWidgetProvider_4x2 = MediaAppWidgetProvider_4x2.getInstance();
	
    /**
     * When true, user-preset rows get neither the delete icon nor the long-press delete.
     */
    boolean isFromWidget = false;

	SharedPreferences sp = null;
	private String nowSkin = null;
	private String beforeSkin = null;
	/**
	 * Static, so it holds the last resolved skin package; it falls back to this app's package when
	 * the chosen one is not installed.
	 */
	public static String SKIN_Package;
	
	Display display;
	
	LinearLayout llEQPreset;
	
    /**
     * Set to true by setSkin; row builders then use the skin-derived colours instead of the
     * bundled defaults.
     */
    private boolean check_setskin = false;
		
	// EQ list
	public final static int[][] EQ_preset_value = new int[][] { 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 	
			{ -9, -9, -8, 1, 5, 5, 2, -7, -8 },
			{ 1, 0, 3, -6, 4, 2, 1, 1, 2 },
			{ 0, -2, -2, 2, 4, 3, 2, 0, 0 },
			{ 4, 4, -5, -4, 0, 1, 3, 4, 3 },
			{ -4, -3, 2, 3, 4, 0, -3, 0, 2 },
			{ 5, 6, -7, 4, -3, 4, 2, 1, 0 },
			{ 3, 2, 1, 2, 1, -2, -5, -6, -7 },
			{ -6, -6, -5, -3, 0, 1, 3, 3, 4 },
			{ 3, 2, 5, -3, 0, 4, 3, -1, -1 },
			{ 7, 4, 6, 4, 1, 3, 5, 7, 6 },
			{ 9, 8, 6, 1, 6, 4, 0, 0, 2 },
			{ 4, 2, 0, 3, -3, -1, 2, 0, -2 } 
	};
    
	/**
	 * These skin values stay at their defaults (null or 0) for any name the skin package does not
	 * define.
	 */
	Drawable EQ_line_bg;
	int EQ_line_color;
	int line_color;
	int Popup_effectTV_text_color;
	int Popup_effectTV_bg_color;

    /**
     * Reapplies immersive or default UI mode on each resume, so a change to the "use_immersive"
     * setting takes effect when the popup returns.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isImmersiveSelected = sp.getBoolean("use_immersive", false);
        
    	// Only runs on API levels above JELLY_BEAN_MR2.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View decorView = getWindow().getDecorView();
            
            if(isImmersiveSelected == true)
            	MusicUtils.setUIImmersiveMode(decorView);
            else
            	MusicUtils.setUIDefaultMode(decorView);
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A colour of 0 is fully transparent, so the window behind the popup stays visible around
		// its content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.popup_eq_preset);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
        setTitle("EQ Preset");

        isFromWidget =getIntent().getBooleanExtra("isFromWidget", false);
        
	    // The service is started as well as bound, so unbindService in onDestroy does not by
	    // itself stop it.
	    startService(new Intent("com.maven.blueplayer.REMOTE_SERVICE"));
		// Binding is asynchronous: user presets and mPlaybackService only exist once
		// mPlaybackConnection is called back.
		bindService(new Intent(IPlaybackService.class.getName()),mPlaybackConnection, Context.BIND_AUTO_CREATE);
		
		llEQPreset = (LinearLayout) findViewById(R.id.llEQPreset);
		
		equalizerList = this.getResources().getStringArray(R.array.EQList);
		
		int width = display.getWidth();
		int height = display.getHeight();

		int row_height, row_width;
		// Example: a 720x1280 display gives row_height 1280/20 = 64 and row_width 720*31/48 = 465,
		// and below the thresholds fixed 40 and 310 are used.
		if (height >= 800) {
			row_height = height / 20;
		} else {
			row_height = 40;
		}
		if (width >= 480) {
			row_width = (width * 31 / 48);
		} else {
			row_width = 310;
		}

	    // sp 매핑
	    sp = PreferenceManager.getDefaultSharedPreferences(this);
	    //skin 패키지 이름 받아오기
	    SKIN_Package = sp.getString("skin_select", this.getPackageName());
	    // checkSkin fails when the chosen package is not installed, and then the app's own
	    // resources serve as the skin.
	    if (!checkSkin(SKIN_Package)) {
	     SKIN_Package = this.getPackageName();
	    }
	    nowSkin = SKIN_Package;
	    
	    // beforeSkin starts null, so a new instance always looks up the views and loads the skin.
	    // findViews must run first because setSkin writes to the views it finds.
	    if (!nowSkin.equals(beforeSkin)) {
	    	findViews();
	      setSkin();
	    }
	    beforeSkin = nowSkin;
		
		// Each built-in row i reads EQ_preset_value[i], a table of 13 rows of 9 band values.
		// EQList must therefore have no more than 13 entries.
		for (int i = 0; i < equalizerList.length; i++) { 
			
			LinearLayout tempLayout = new LinearLayout(this);
			// The tag is the preset index that onClickListener reads back.
			tempLayout.setTag(i);
			tempLayout.setOnClickListener(onClickListener);
			
	        EQLineCanvasView tempEQLineView = new EQLineCanvasView(this);
			
	        // Widths are thirty-firsts of row_width: curve 7, spacer 1, label 14. With row_width
	        // 465 that is 105, 15 and 210 pixels.
	        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(row_width*7/31,row_height);			
	 		tempParams.topMargin = 10;
	 		tempParams.bottomMargin = 10;			
	        tempEQLineView.setLayoutParams(tempParams);
			
	        if (check_setskin) {
	        	 tempEQLineView.setBackgroundDrawable(EQ_line_bg);
	 	        tempEQLineView.setLineColor(EQ_line_color);
	         } else {
	        	 tempEQLineView.setOriginalBackground(R.drawable.effect_popup_bg);
	        	 tempEQLineView.setLineColor(0xFF0096FF);
	         }
	         
	        tempEQLineView.setLineWidth(1);
	        tempEQLineView.setScreenPreView(true);
	        tempEQLineView.setPointY(EQ_preset_value[i]);
	        tempEQLineView.invalidate();
	        
	        LinearLayout tempPaddingLayout = new LinearLayout(this);
	        LinearLayout.LayoutParams tempPaddingLayoutParams = 
	        		new LinearLayout.LayoutParams(row_width*1/31,row_height);
	 		tempParams.topMargin = 10;
	 		tempParams.bottomMargin = 10;	
	 		tempPaddingLayout.setLayoutParams(tempPaddingLayoutParams);
			
	 	    TextView tempTextView = new TextView(this);
	 	    LinearLayout.LayoutParams tempTextViewParams = 
	        		new LinearLayout.LayoutParams(row_width*14/31,row_height);
			tempTextViewParams.topMargin = 10;
	 		tempTextViewParams.bottomMargin = 10;
	 		
	 		tempTextView.setSingleLine(true);
	 		tempTextView.setLayoutParams(tempTextViewParams);
	 		// Trailing spaces pad the single-line label.
	 		tempTextView.setText(equalizerList[i]+"   ");
            tempTextView.setTextSize(14);
            tempTextView.setTextColor(0xFF999999);
            tempTextView.setGravity(Gravity.CENTER_VERTICAL);
 	           
 	        tempLayout.addView(tempEQLineView);
 	        tempLayout.addView(tempPaddingLayout);
 	        tempLayout.addView(tempTextView);
	         
	        llEQPreset.addView(tempLayout);
	     		}
	}
	
	/**
	 * Needs a bound service; a RemoteException leaves the default "EQ" as the result.
	 */
	public String getEffectName() {
	    String tempEffectName = "EQ";
	    try {
	        tempEffectName = mPlaybackService.getEffectName();
	    } catch (RemoteException e1) {
	    }
	    return tempEffectName;
	 }


	/**
	 * Applies the tapped preset and closes the popup with RESULT_OK.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LinearLayout tempLayout = (LinearLayout)v;
			
			// The tag is an Integer; concatenating it to a string and parsing it yields the int
			// index.
			int equalizerMode = Integer.parseInt(tempLayout.getTag() + "");
			// Before the service is bound a tap does nothing.
			if (mPlaybackService == null)
				return;
			
			try {
				// The raw tag is stored as the user-set index for built-in and user rows alike.
				mPlaybackService.setEqUsersetIndex(equalizerMode);
			} catch (RemoteException e1) {
			}
			
			try {
			    // Example: with 13 built-ins, tag 15 loads the bands of usersetList[2] by name,
			    // while tag 4 selects built-in preset 4 and switches the equalizer on.
			    if (equalizerMode >= equalizerList.length) {
					int[] eqValueParams = mPlaybackService.getEqUsersetParams(usersetList[equalizerMode-equalizerList.length]);
					mPlaybackService.setEqualizerBands(eqValueParams);
				} else {
					mPlaybackService.setEQIndex(equalizerMode);
					mPlaybackService.setEqualizerEnabled(true);
				}

				// Runs only if every earlier call in this try succeeded; a RemoteException skips
				// it, but the popup still closes.
				mPlaybackService.setIsEqSaved(true);
			} catch (RemoteException e) {
				
			}
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Long press on a user-preset row asks through MusicUtils.deleteConfirm whether to delete the
	 * preset at the row's tag.
	 */
	private View.OnLongClickListener onDeleteLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
		    int eqUsersetIndex = Integer.parseInt(v.getTag() + "");
		    
			AlertDialog.Builder d = MusicUtils.deleteConfirm(EQPresetPopupActivity.this, eqUsersetIndex);
        	if (d != null)
        		d.show();

			// The long press is consumed, so no click applies the preset behind the dialog.
			return true;	
		}
	};
	
	/**
	 * Tapping the delete icon opens the same confirmation as the long press; the icon carries the
	 * same tag as its row.
	 */
	private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    int eqUsersetIndex = Integer.parseInt(v.getTag() + "");
		    
			AlertDialog.Builder d = MusicUtils.deleteConfirm(EQPresetPopupActivity.this, eqUsersetIndex);
        	if (d != null)
        		d.show();
		}
	};
	
	private Resources resource;

	 /**
	  * Returns true when the package manager knows an application with that package name.
	  */
	 private boolean checkSkin(String aPackage) {
	  int TempResult;
	  try {
	   this.getPackageManager().getApplicationInfo(aPackage, 0);
	   TempResult = 1;
	  } catch (PackageManager.NameNotFoundException e) {
	   TempResult = 0;
	  }
	   return (TempResult == 1) ? true : false;
	 }
	 /**
	  * Loads resources from the skin package and applies or stores each value it finds. Any name
	  * the skin lacks keeps the current default.
	  */
	 private void setSkin() {
	  Context c = this;
	  try {
	   // CONTEXT_IGNORE_SECURITY lets this load resources from another package; on failure c stays
	   // this activity.
	   c = createPackageContext(SKIN_Package,
	     Context.CONTEXT_IGNORE_SECURITY);
	  } catch (PackageManager.NameNotFoundException e) {
	   e.printStackTrace();
	  }
	  // check_setskin becomes true even if createPackageContext failed.
	  resource = c.getResources();
	  check_setskin = true;

	  Drawable d;
	  int IDColor;
	  d = getSkinDrawable("popup_bg_top");
	  if (d != null)
		  llEQPresetPopup.setBackgroundDrawable(d);

	  IDColor = getSkinColor("effect_hotkey_title_effectTV_text_color");
	  // getSkinColor signals "not found" with 0, so a skin colour whose value is exactly 0 is also
	  // ignored.
	  if (IDColor != 0)
	   Popup_effectTV_text_color = IDColor;

	  IDColor = getSkinColor("effect_hotkey_title_effectTV_bg_color");
	  if (IDColor != 0){
	   Popup_effectTV_bg_color = IDColor;
	   svEQPresetPopup.setBackgroundColor(IDColor);
	  }
	  
	  IDColor = getSkinColor("effect_eq_preset_line_color");
	  if (IDColor != 0)
	   line_color = IDColor;
	  
	  IDColor = getSkinColor("eq_9band_bandValue_text_color");
	  if (IDColor != 0)
	   EQ_line_color = IDColor;
	  
	  d = getSkinDrawable("effect_popup_bg");
	  if (d != null)
	   EQ_line_bg = d;
	 }

	 /**
	  * Looks up a colour by resource name in SKIN_Package; returns 0 when the name does not
	  * resolve.
	  */
	 private int getSkinColor(String ColorName) {
	  int ColorValue = 0;
	  int resId = resource.getIdentifier(ColorName, "color", SKIN_Package);
	  if (resId != 0) {
	   ColorValue = resource.getColor(resId);
	  }
	  return ColorValue;
	 }

	 /**
	  * Looks up a drawable by name in SKIN_Package, or returns null when the name does not
	  * resolve.
	  */
	 private Drawable getSkinDrawable(String ImageName) {
	  Drawable TempDrawable = null;
	  int resId = resource.getIdentifier(ImageName, "drawable", SKIN_Package);
	  if (resId != 0) {
	   TempDrawable = resource.getDrawable(resId);
	  }
	  return TempDrawable;
	 }

	 /**
	  * Both are found by findViews and used in setSkin, which needs them to have been found first.
	  */
	 LinearLayout llEQPresetPopup;
	 ScrollView svEQPresetPopup;

	 private void findViews() {
	  llEQPresetPopup = (LinearLayout) findViewById(R.id.llEQPresetPopup);
	  svEQPresetPopup = (ScrollView) findViewById(R.id.svEQPresetPopup);
	} 
	
	/**
	 * The broadcast goes out before unbinding and reaches listeners even when no preset was
	 * applied.
	 */
	@Override
	public void onDestroy() {
        notifyChange(PlaybackService.EFFECT_CHANGED);
		super.onDestroy();
		if ( mPlaybackConnection != null){
			unbindService(mPlaybackConnection);
		}
	}
	
	/**
	 * Sends the action as a broadcast and also passes it straight to the 4x2 widget provider.
	 */
	private void notifyChange(String what) {
		Intent i = new Intent(what);
		sendBroadcast(i);
		mAppWidgetProvider_4x2.notifyChange(this, what);
        
	}
		

	/**
	 * On connect it stores the service proxy and appends the user-preset rows below the built-in
	 * ones.
	 */
	private ServiceConnection mPlaybackConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPlaybackService = IPlaybackService.Stub.asInterface(service);
			try {
				// The index and saved flag decide which row is the active saved preset; that row
				// gets no delete controls.
				usersetList = mPlaybackService.getEqUsersetList();
				int nowEqIndex = mPlaybackService.getEqUsersetIndex();
				boolean isEqSaved = mPlaybackService.getIsEqSaved();

				int width = display.getWidth();
				int height = display.getHeight();

				int row_height, row_width;
				if (height >= 800) {
					row_height = height / 20;
				} else {
					row_height = 40;
				}
				if (width >= 480) {
					row_width = (width * 31 / 48);
				} else {
					row_width = 310;
				}

				// A null list adds neither the divider nor any user rows.
				if (usersetList != null) {
					
					// A one-pixel, full-width line separating built-in rows from user-preset rows.
					LinearLayout.LayoutParams horizontalLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					horizontalLineParam.topMargin = 10;
					horizontalLineParam.bottomMargin = 10;
					horizontalLineParam.rightMargin = 10;
					
					LinearLayout horizontalLineLayout =new LinearLayout(EQPresetPopupActivity.this);
					horizontalLineLayout.setLayoutParams(horizontalLineParam);
					if (check_setskin) {
						horizontalLineLayout.setBackgroundColor(line_color);
					} else {
						horizontalLineLayout.setBackgroundColor(0xFFDDDDDD);
					}
					llEQPreset.addView(horizontalLineLayout);
					
					// Tags continue after the built-ins, so the shared click handler can map them
					// back into usersetList.
					for (int i = equalizerList.length; i < equalizerList.length+usersetList.length; i++) {

						LinearLayout tempLayout = new LinearLayout(EQPresetPopupActivity.this);
						tempLayout.setTag(i);
						tempLayout.setOnClickListener(onClickListener);
						// the currently applied saved preset and widget launches get no delete option
						if((nowEqIndex != i || !isEqSaved) && !isFromWidget)
							tempLayout.setOnLongClickListener(onDeleteLongClickListener);

					     EQLineCanvasView tempEQLineView = new EQLineCanvasView(EQPresetPopupActivity.this);
							
					     LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(row_width*7/31,row_height);			
				 		tempParams.topMargin = 10;
				 		tempParams.bottomMargin = 10;			
					     tempEQLineView.setLayoutParams(tempParams);
							
					     if (check_setskin) {
					         tempEQLineView.setBackgroundDrawable(EQ_line_bg);
					         tempEQLineView.setLineColor(EQ_line_color);
					         } else {
					        	 tempEQLineView.setOriginalBackground(R.drawable.effect_popup_bg);
					        	 tempEQLineView.setLineColor(0xFF0096FF);
					         }
					         
					     tempEQLineView.setLineWidth(1);
					     tempEQLineView.setScreenPreView(true);
					     // Each curve needs one remote call by preset name; a RemoteException here
					     // stops building the rest of the rows.
					     tempEQLineView.setPointY(mPlaybackService.getEqUsersetParams(usersetList[i-equalizerList.length]));
					     tempEQLineView.invalidate();
					     
					     LinearLayout tempPaddingLayout = new LinearLayout(EQPresetPopupActivity.this);
					        LinearLayout.LayoutParams tempPaddingLayoutParams = 
					        		new LinearLayout.LayoutParams(row_width*1/31,row_height);
					 		tempPaddingLayoutParams.topMargin = 10;
					 		tempPaddingLayoutParams.bottomMargin = 10;	
					 		tempPaddingLayout.setLayoutParams(tempPaddingLayoutParams);
					 		
						LinearLayout.LayoutParams tempParams1 = new LinearLayout.LayoutParams(row_width*14/31,row_height);			

						tempParams1.topMargin = 10;
						tempParams1.bottomMargin = 10;					
						
						TextView tempTextView = new TextView(EQPresetPopupActivity.this);
						tempTextView.setSingleLine(true);
						tempTextView.setLayoutParams(tempParams1);
						tempTextView.setText(String.valueOf(usersetList[i-equalizerList.length]));
				        tempTextView.setSingleLine(true);
				        tempTextView.setTextSize(14);
						tempTextView.setTextColor(0xFF999999);
				        tempTextView.setGravity(Gravity.CENTER_VERTICAL);
							
				 		LinearLayout.LayoutParams tempParams2 = new LinearLayout.LayoutParams(
				 				row_height, row_height);
				 		tempParams2.topMargin = 10;
				 		tempParams2.bottomMargin = 10;
				 		
				 		ImageView tempImageView = new ImageView(EQPresetPopupActivity.this);
						// The delete icon is looked up by name in the skin package when a skin is
						// applied; a skin without one gets the bundled icon.
						int deleteId = check_setskin ? resource.getIdentifier("selector_eq_delete", "drawable", SKIN_Package) : 0;
						if (deleteId != 0) {
							tempImageView.setImageDrawable(resource.getDrawable(deleteId));
						} else {
							tempImageView.setImageResource(R.drawable.selector_eq_delete);
						}
						tempImageView.setLayoutParams(tempParams2);
						tempImageView.setTag(i);
						tempImageView.setOnClickListener(onDeleteClickListener);
						
					     LinearLayout tempPaddingLayout2 = new LinearLayout(EQPresetPopupActivity.this);
					        LinearLayout.LayoutParams tempPaddingLayoutParams2 = 
					        		new LinearLayout.LayoutParams(row_width*1/31,row_height);
					 		tempPaddingLayoutParams.topMargin = 10;
					 		tempPaddingLayoutParams.bottomMargin = 10;	
					 		tempPaddingLayout.setLayoutParams(tempPaddingLayoutParams2);
					 		
		 		         tempLayout.addView(tempEQLineView);
		 		         tempLayout.addView(tempPaddingLayout);
		 		         tempLayout.addView(tempTextView);
					        // Same condition as the long-press listener; without the icon the row
					        // has only the curve, spacer, label and trailing spacer.
					        if((nowEqIndex != i || !isEqSaved) && !isFromWidget)
		 		         tempLayout.addView(tempImageView);
		 		         
		 		         tempLayout.addView(tempPaddingLayout2);

						
						llEQPreset.addView(tempLayout);
					}
				}
			} catch (RemoteException e1) {
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the proxy makes later taps return early instead of calling a dead binder.
			mPlaybackService = null;
		}

	}; 
	
}

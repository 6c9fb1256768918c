/*
 * Screen for choosing and tuning the audio effects of the playback service, which it reaches
 * through the bound IPlaybackService interface. Six tab images select an effect index: 0 to 3 are
 * the jog-shuttle effects, 4 is the 9-band equalizer and 5 is the normal tab. tabIndex holds that
 * index and every handler branches on it. Jog rotations become steps from 0 to 30 that are sent to
 * the service, while onServiceConnected, changeEffect and the reset handler read or write those
 * values and rotate the jogs to match. onResume re-reads preferences, loads drawables and colors
 * from a chosen skin package, and calls changeEffect, which ends by broadcasting EFFECT_CHANGED to
 * receivers and both widget providers.
 */
package com.maven.EffectActivities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.maven.InfoClass.InfoEffectActivity;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.R;
import com.maven.display.EqCanvasView;
import com.maven.display.EqCanvasView.OnEqApplyValuesListener;
import com.maven.display.JogShuttleImageView;
import com.maven.display.JogShuttleImageView.OnAngleListener;
import com.maven.effects.EffectUtils;
import com.maven.effects.SerialEQ;
import com.maven.etc.BuildConfig;
import com.maven.list.MusicUtils;
import com.maven.menu.CustomMenu;
import com.maven.widget.MediaAppWidgetProvider_4x2;
import com.maven.widget.MediaAppWidgetProvider_4x4;

/**
 * Holds every view reference, skin drawable and piece of effect state for the screen; the only
 * member shared across instances is the static SKIN_Package.
 */
public class EffectSettingActivity extends Activity {

	LinearLayout llNormalSetting, llEffectSetting, llEqSetting, llBassValue, llSurroundValue, llXTXvalue, llXTXtext;
	ImageView ivEffectXome, ivEffectMex, ivEffectLive, ivEffectEq, ivEffectNormal, ivEffectXTX;
	LinearLayout ll_effect_eq_frame_top, ll_effect_eq_frame_left, ll_effect_eq_frame_right, ll_effect_eq_frame_bottom ;
	LinearLayout ll_effect_eq5_frame_top, ll_effect_eq5_frame_left, ll_effect_eq5_frame_right, ll_effect_eq5_frame_bottom ;
	private ImageView ivXTXDistance;
	LinearLayout effect_top_title;
	private ImageView maven_normal_logo;
	LinearLayout surround_set_main;
	LinearLayout eq_5band_main;
	ImageView iv_menu;
	
	TextView bass_value_text, surround_value_text, txt_title_text;
	public final int MENU_ITEM_1 = 1;
	public final int MENU_ITEM_2 = 2;
	public final int MENU_ITEM_3 = 3;
	public CustomMenu mMenu;
	
	
	TextView tvLeftJogShuttle, tvRightJogShuttle;
	TextView tvEqPreset;
	TextView tv_equalizer_title,tv_cm;
	
	ImageView ivCurrentDepthTen, ivCurrentDepthOne;
	ImageView ivCurrentBassTen, ivCurrentBassOne;
	ImageView ivCurrentXTXTen, ivCurrentXTXOne;
	
	TextView eq5_1Band, eq5_2Band, eq5_3Band, eq5_4Band, eq5_5Band;
	/**
	 * Slot i of each array shows the dB value of band i, the same index the canvas listeners
	 * receive and the refresh helpers loop over.
	 */
	TextView []eq5_bandValues;
	TextView []eq9_bandValues;
	EqCanvasView iv5BandEqCanvas;
	EqCanvasView iv9BandEqCanvas;
	
	JogShuttleImageView jogSurround, jogBass;
	ImageView btnReset;
	ImageView btnHelpEffect;
	Button btnEqSave;
	
	/**
	 * Names of the built-in equalizer presets; in setEQPreset its length is the boundary between a
	 * built-in preset index and a user set index.
	 */
	String []equalizerList;

	/**
	 * Used by both the preset popup and the help screen, so onActivityResult handles a return from
	 * either one the same way.
	 */
	private final int REQUEST_PRESET_SETTING_CODE = 1102;
	final int NEW_USERSET = 1201;
	
	private Resources resource;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; the jog and canvas
	 * listeners check for null, while the other paths call it directly.
	 */
	IPlaybackService mPlaybackService;
	/**
	 * Current tab: 0 xome, 1 mex, 2 live, 3 xtx, 4 equalizer, 5 normal. The initial 6 matches no
	 * switch case, so the changeEffect run from the first onResume, before the service connects,
	 * calls no service method.
	 */
	int tabIndex = 6;

	/**
	 * Last preset index read by setEQPreset, and written only there.
	 */
	int eqIndexForReset = 0;

	/**
	 * Package whose resources supply skin drawables and colors; onResume sets it from the
	 * skin_select preference and falls back to this app's package when that package is not
	 * installed.
	 */
	public static String SKIN_Package;
	
	/**
	 * The jog turns between 45 and 315 degrees, a span of 270, and the 30 steps map onto it at 9
	 * degrees per step: step 0 sits at 315 and step 30 at 45.
	 */
	private final int JOGSHUTTLE_MIN_ANGLE = 45;
	private final int JOGSHUTTLE_MAX_ANGLE = 315;
	private final int JOGSHUTTLE_TOTAL_ANGLE = 270;
	
	private MediaAppWidgetProvider_4x2 mAppWidgetProvider_4x2 = 
			MediaAppWidgetProvider_4x2.getInstance();
	private MediaAppWidgetProvider_4x4 mAppWidgetProvider_4x4 = 
			MediaAppWidgetProvider_4x4.getInstance();
	
	/**
	 * Last steps sent to the service. Starting at Integer.MIN_VALUE makes the first computed step
	 * always count as a change. A tab switch or reset does not clear them, so they keep the last
	 * step sent from any tab.
	 */
	int depthStep = 0, bassStep = 0;
	int lastDepthStep = Integer.MIN_VALUE, lastBassStep = Integer.MIN_VALUE;
	/**
	 * True until the first 9-band drag after creation, a save click or a preset click; that first
	 * drag sends the whole band array before the single band.
	 */
	boolean isFirstTouch = true;
	
	Toast toast;
	SharedPreferences sp = null;
	
	//skin, menu
	private String nowSkin = null;
	/**
	 * setSkin runs whenever the chosen package differs from this value, so with the initial "BLUE"
	 * it runs on the first onResume unless the chosen package is named "BLUE".
	 */
	private String beforeSkin = "BLUE";
	/**
	 * Set by setSkin and cleared in onResume when the skin is "BLUE". While it is true, tab
	 * highlights use the D_ drawables loaded from the skin instead of this app's drawable
	 * resources.
	 */
	private boolean check_setskin = false;
	/**
	 * Context of the skin package, passed to EffectUtils for the number images; it stays this
	 * activity until onResume creates the package context.
	 */
	Context contextSkin = this;
	
	/**
	 * List format preference values; a change between resumes is pushed through
	 * MusicUtils.sService.
	 */
	private String nowList = null;
	private String beforeList = null;
	
	private String menu_bg;

	/**
	 * Tab backgrounds loaded by setSkin; each keeps its previous value, null at first, when the
	 * skin lacks that drawable.
	 */
	private Drawable D_ivEffectNormal_sl;
	private Drawable D_ivEffectNormal_un;
	private Drawable D_ivEffectXome_sl;
	private Drawable D_ivEffectXome_un;
	private Drawable D_ivEffectLive_sl;
	private Drawable D_ivEffectLive_un;
	private Drawable D_ivEffectMex_sl;
	private Drawable D_ivEffectMex_un;
	private Drawable D_ivEffectEq_sl;
	private Drawable D_ivEffectEq_un;
	private Drawable D_ivEffectXTX_sl;
	private Drawable D_ivEffectXTX_un;
	
	private Drawable D_menu_ic_setting;
	private Drawable D_menu_ic_setting_selection;
	private Drawable D_menu_ic_help;
	private Drawable D_menu_ic_help_selection;
	private Drawable D_menu_ic_info;
	private Drawable D_menu_ic_info_selection;
	
	/**
	 * Jog drawables from the skin, handed to ChangeJogView in onResume; each is null where the
	 * skin has none.
	 */
	Drawable effect_jog_bg_sel;
	Drawable effect_jog_bg_unsel;
	Drawable effect_jog_dot_sel;
	Drawable effect_jog_dot_unsel;
	
	private String orientation = null;

	/**
	 * onServiceConnected builds the whole initial screen state from service values, so the screen
	 * shows service data only after binding completes.
	 */
	private ServiceConnection mPlaybackConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder as the AIDL proxy. Every call below is IPC that can
			// throw RemoteException, and each try block drops that exception, leaving the rest of
			// its block undone.
			mPlaybackService = IPlaybackService.Stub.asInterface(service);
			boolean isEqSaved = false;
			try {
				// The saved flag chooses between showing the named preset (setEQPreset) and
				// showing the live band values labelled USERSET (setEqNotSaved).
				isEqSaved = mPlaybackService.getIsEqSaved();
				if (isEqSaved) {
					setEQPreset();
				} else {
					setEqNotSaved();
				} 
			} catch (RemoteException e) {
			}

			// Falls back to the normal tab if the index query below throws.
			tabIndex = 5;
			
			try {
				tabIndex = mPlaybackService.getCurrentEffectIndex();
			} catch (RemoteException e) {
			}

			boolean isXTX = false;
			int currentDepth = 0, currentBass = 0;;
			// The labels are reset first because only the live tab renames them to Reverb and
			// Wide.
			tvRightJogShuttle.setText("Bass");
			tvLeftJogShuttle.setText("Surround");

			try {
				// Each effect case shows that tab's panels, highlights its tab image and reads its
				// stored depth, plus bass or wide where the effect has a second knob. It then
				// names the five serial EQ bands and loads their values. Tabs 4 and 5 read
				// nothing, so currentDepth and currentBass stay 0.
				switch (tabIndex) {
				case 0:
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.INVISIBLE);
					llSurroundValue.setVisibility(View.VISIBLE);
					llXTXtext.setVisibility(View.GONE);
					llXTXvalue.setVisibility(View.GONE);
					jogBass.setVisibility(View.INVISIBLE);
					// Xome has one knob, so the bass readout and bass jog are hidden with
					// INVISIBLE and keep their space in the layout.
					iv5BandEqCanvas.setBandsCount(5);
					
					if(check_setskin)
						ivEffectXome.setBackgroundDrawable(D_ivEffectXome_sl);
					else
						ivEffectXome.setBackgroundResource(R.drawable.effect_tab_xomei_selected);
					currentDepth = mPlaybackService.getXomeDepth();
					
					eq5_1Band.setText("125Hz");
					eq5_2Band.setText("250Hz");
					eq5_3Band.setText("1KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					// The service is set at this point; this reads the five serial EQ gains into
					// the 5-band canvas and its labels.
					setSerialEQLines();
					break;

				case 1:	
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.VISIBLE);
					llSurroundValue.setVisibility(View.VISIBLE);
					llXTXvalue.setVisibility(View.GONE);
					llXTXtext.setVisibility(View.GONE);
					jogBass.setVisibility(View.VISIBLE);
					iv5BandEqCanvas.setBandsCount(5);
					
					if(check_setskin)
						ivEffectMex.setBackgroundDrawable(D_ivEffectMex_sl);
					else
						ivEffectMex.setBackgroundResource(R.drawable.effect_tab_mex_selected);
					currentDepth = mPlaybackService.getMexDepth();
					currentBass = mPlaybackService.getMexBass();
					
					eq5_1Band.setText("500Hz");
					eq5_2Band.setText("1KHz");
					eq5_3Band.setText("2KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					setSerialEQLines();
					
					// The second knob's number is drawn only for mex and live; xome and xtx hide
					// the bass readout.
					EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentBassTen,
							ivCurrentBassOne, currentBass, SKIN_Package, check_setskin, contextSkin);
					break;

				case 2:		
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);	
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.VISIBLE);
					jogBass.setVisibility(View.VISIBLE);
					llSurroundValue.setVisibility(View.VISIBLE);
					llXTXvalue.setVisibility(View.GONE);
					llXTXtext.setVisibility(View.GONE);
					iv5BandEqCanvas.setBandsCount(5);
					
					if(check_setskin)
						ivEffectLive.setBackgroundDrawable(D_ivEffectLive_sl);
					else
						ivEffectLive.setBackgroundResource(R.drawable.effect_tab_live_selected);
					// Live reuses the two jogs for reverb and width.
					tvLeftJogShuttle.setText("Reverb");
					tvRightJogShuttle.setText("Wide");
					currentDepth = mPlaybackService.getLiveDepth();
					currentBass = mPlaybackService.getLiveWide();
					
					eq5_1Band.setText("125Hz");
					eq5_2Band.setText("250Hz");
					eq5_3Band.setText("1KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					setSerialEQLines();
					
					EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentBassTen,
							ivCurrentBassOne, currentBass, SKIN_Package, check_setskin, contextSkin);
					break;

				case 3:				
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.INVISIBLE);
					// XTX uses only the left jog. The bass jog and surround readout are removed
					// with GONE, and the XTX title and value rows take their place.
					jogBass.setVisibility(View.GONE);
					llSurroundValue.setVisibility(View.GONE);
					llXTXvalue.setVisibility(View.VISIBLE);
					llXTXtext.setVisibility(View.VISIBLE);
					iv5BandEqCanvas.setBandsCount(5);
					
					if(check_setskin)
						ivEffectXTX.setBackgroundDrawable(D_ivEffectXTX_sl);
					else
						ivEffectXTX.setBackgroundResource(R.drawable.effect_tab_xtx_selected);
					currentDepth = mPlaybackService.getXtxDepth();
					isXTX = true;
					
					eq5_1Band.setText("500Hz");
					eq5_2Band.setText("1KHz");
					eq5_3Band.setText("2KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					setSerialEQLines();
					break;
				
				case 4:
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.GONE);
					llEqSetting.setVisibility(View.VISIBLE);
					
					if(check_setskin)
						ivEffectEq.setBackgroundDrawable(D_ivEffectEq_sl);
					else
						ivEffectEq.setBackgroundResource(R.drawable.effect_tab_eq_selected);
					break;
					
				case 5:
					llNormalSetting.setVisibility(View.VISIBLE);
					llEffectSetting.setVisibility(View.GONE);
					llEqSetting.setVisibility(View.GONE);
					
					if(check_setskin)
						ivEffectNormal.setBackgroundDrawable(D_ivEffectNormal_sl);
					else
						ivEffectNormal.setBackgroundResource(R.drawable.effect_tab_normal_selected);
					break;
				}
			} catch (RemoteException e) {
			}

			// XTX shows its value in a different number-image format. Every other tab uses the
			// effect format, including tabs 4 and 5 with depth 0.
			if(!isXTX) {
				EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentDepthTen, ivCurrentDepthOne,
						currentDepth, SKIN_Package, check_setskin, contextSkin);
			} else {
				EffectUtils.setXTXNumberImageFormat(EffectSettingActivity.this, ivCurrentXTXTen, ivCurrentXTXOne, 
						currentDepth, SKIN_Package, check_setskin, contextSkin);
			}
			
			// map the step value (0..30) onto the jog shuttle angle
			currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
			currentBass = JOGSHUTTLE_MAX_ANGLE - currentBass * JOGSHUTTLE_TOTAL_ANGLE / 30;
			
			// Example: depth 15 gives 315 - 15*270/30 = 180 degrees, while a value of 0 (tabs 4
			// and 5, or a tab without a second knob) gives 315, the start of the range.
			jogSurround.jog_setOnlyInitRotate(currentDepth);
			jogBass.jog_setOnlyInitRotate(currentBass);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Later listener callbacks see null and skip their service calls; paths without a null
			// check depend on the service being bound.
			mPlaybackService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these two calls come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effect_setting_activity);

		equalizerList = getResources().getStringArray(R.array.EQList);
		// Starts the service by action so it runs as a started service beyond this binding, then
		// binds by the AIDL interface name. Flag 1 is Context.BIND_AUTO_CREATE. The screen is
		// filled later, asynchronously, by the connection callback.
		startService(new Intent(
				"com.maven.blueplayer.REMOTE_SERVICE"));
		bindService(new Intent(IPlaybackService.class.getName()),
				mPlaybackConnection, 1);

		btnHelpEffect = (ImageView) findViewById(R.id.btnHelpEffect);
		// The help screen is started with the preset request code, so a non-zero result from it
		// also refreshes the 9-band view in onActivityResult.
		btnHelpEffect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent();
				intent.setClass(EffectSettingActivity.this, InfoEffectActivity.class);
				startActivityForResult(intent, REQUEST_PRESET_SETTING_CODE);			
			}
		});
		btnReset = (ImageView) findViewById(R.id.btnResetEffect);
		btnReset.setOnClickListener(onResetClickListener);
		ivEffectNormal = (ImageView) findViewById(R.id.normalTab);
		ivEffectXome = (ImageView) findViewById(R.id.xomeTab);
		ivEffectLive = (ImageView) findViewById(R.id.liveTab);
		ivEffectMex = (ImageView) findViewById(R.id.mexTab);
		ivEffectEq = (ImageView) findViewById(R.id.eqTab);
		ivEffectXTX = (ImageView) findViewById(R.id.xtxTab);
		
		// All six tabs share one listener, which branches on the clicked view's id.
		ivEffectXome.setOnClickListener(onEffectClickListener);
		ivEffectMex.setOnClickListener(onEffectClickListener);
		ivEffectLive.setOnClickListener(onEffectClickListener);
		ivEffectEq.setOnClickListener(onEffectClickListener);
		ivEffectNormal.setOnClickListener(onEffectClickListener);
		ivEffectXTX.setOnClickListener(onEffectClickListener);

		llNormalSetting = (LinearLayout) findViewById(R.id.normal_main);
		llEffectSetting = (LinearLayout) findViewById(R.id.effect_main);
		llEqSetting = (LinearLayout) findViewById(R.id.effect_EQ_main);

		llBassValue = (LinearLayout) findViewById(R.id.bass_value_layout);
		llSurroundValue = (LinearLayout) findViewById(R.id.surround_value_layout);
		llXTXtext = (LinearLayout)  findViewById(R.id.xtx_title_layout);
	 	llXTXvalue = (LinearLayout) findViewById(R.id.xtx_value_layout);
		// The left and right jog labels are the surround and bass value TextViews that findViews
		// fetches again for skin colors.
		tvLeftJogShuttle = (TextView) findViewById(R.id.surround_value_text);
		tvRightJogShuttle = (TextView) findViewById(R.id.bass_value_text);
		tvEqPreset = (TextView) findViewById(R.id.tvEqPreset);
		tvEqPreset.setOnClickListener(onPresetClickListener);
		ivCurrentDepthTen = (ImageView) findViewById(R.id.ivCurrentDepthTen);
		ivCurrentDepthOne = (ImageView) findViewById(R.id.ivCurrentDepthOne);
		ivCurrentBassTen = (ImageView) findViewById(R.id.ivCurrentBassTen);
		ivCurrentBassOne = (ImageView) findViewById(R.id.ivCurrentBassOne);
		ivCurrentXTXTen = (ImageView) findViewById(R.id.ivCurrentXTXTen);
		ivCurrentXTXOne = (ImageView) findViewById(R.id.ivCurrentXTXOne);
		jogSurround = (JogShuttleImageView) findViewById(R.id.jogSurround);
		jogBass = (JogShuttleImageView) findViewById(R.id.jogBass);

		// Both jogs are set up the same way: dot and background drawables for both states, a 45 to
		// 315 degree range, a move ratio of 1.7 and a twist of 45, all passed through to
		// JogShuttleImageView.
		jogSurround.initJogView(R.drawable.effect_jog_dot,
				R.drawable.effect_jog_dot_selected, true, true,
				R.drawable.effect_jog_bg,
				R.drawable.effect_jog_bg_selected, true);
		jogSurround.jog_setMoveRatio(1.7f);
		jogSurround.jog_setStartAndEndRotate(JOGSHUTTLE_MIN_ANGLE, JOGSHUTTLE_MAX_ANGLE);
		jogSurround.jog_setTwistRotate(45);
		jogSurround.setOnAngleListener(new OnAngleListener() {
			@Override
			public void onAngleChanged(float nowAngle, boolean jogShuttleTouched) {
				// Callbacks with jogShuttleTouched false are ignored; only the other callbacks
				// update the service and the readout.
				if(!jogShuttleTouched)
					return;
				
				// The cast applies to the angle difference before the integer division. Example:
				// nowAngle 100.5 gives (int)214.5 = 214, then 214*30/270 = 23; an angle of 45
				// gives 30 and 315 gives 0.
				depthStep = (int)(JOGSHUTTLE_MAX_ANGLE - nowAngle) * 30 / JOGSHUTTLE_TOTAL_ANGLE;
				
				try {
					if (mPlaybackService != null) {
						// An unchanged step is dropped, so movement within one 9-degree step sends
						// nothing.
						if(lastDepthStep == depthStep)
							 return;
						
						boolean isXTX = false;
						
						// Tabs 4 and 5 have no depth setter here; for them the step is still
						// recorded and displayed.
						switch (tabIndex) {
						case 0:
							mPlaybackService.setXomeDepth(depthStep);
							break;
							
						case 1:				
							mPlaybackService.setMexDepth(depthStep);
							break;

						case 2:							
							mPlaybackService.setLiveDepth(depthStep);
							break;

						case 3:							
							isXTX = true;
							mPlaybackService.setXtxDepth(depthStep);
							break;
							
						default:
							break;
						}
						
						// Recorded only after the setter returns; a RemoteException skips this
						// line, so the same step is tried again on the next callback.
						lastDepthStep = depthStep;
						if(!isXTX) {
							EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentDepthTen, ivCurrentDepthOne, 
									depthStep, SKIN_Package, check_setskin, contextSkin);
						} else {
							EffectUtils.setXTXNumberImageFormat(EffectSettingActivity.this, ivCurrentXTXTen, ivCurrentXTXOne, 
									depthStep, SKIN_Package, check_setskin, contextSkin);
						}
					}
				} catch (RemoteException e) {
				}
			}
		});

		jogBass.initJogView(R.drawable.effect_jog_dot,
				R.drawable.effect_jog_dot_selected, true, true,
				R.drawable.effect_jog_bg,
				R.drawable.effect_jog_bg_selected, true);
		jogBass.jog_setMoveRatio(1.7f);
		jogBass.jog_setStartAndEndRotate(JOGSHUTTLE_MIN_ANGLE, JOGSHUTTLE_MAX_ANGLE);
		jogBass.jog_setTwistRotate(45);
		jogBass.setOnAngleListener(new OnAngleListener() {
			@Override
			public void onAngleChanged(float nowAngle, boolean jogShuttleTouched) {
				if(!jogShuttleTouched)
					return;
				// Uses the same angle-to-step mapping as the surround jog.
				bassStep = (int)(JOGSHUTTLE_MAX_ANGLE - nowAngle) * 30 / JOGSHUTTLE_TOTAL_ANGLE;
				
				try {
					if (mPlaybackService != null) {
						if(lastBassStep == bassStep)
							 return;
						
						// Only mex (bass) and live (wide) send the second knob's step; other tabs
						// only record and display it.
						switch(tabIndex) {
							case 1:
								mPlaybackService.setMexBass(bassStep);
								break;
								
							case 2:
								mPlaybackService.setLiveWide(bassStep);
								break;
								
							default:
								break;
						}
						
						lastBassStep = bassStep;
						EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentBassTen, ivCurrentBassOne,
								bassStep, SKIN_Package, check_setskin, contextSkin);						
					}
				} catch (RemoteException e) {
				}
			}
		});
 
		eq5_1Band = (TextView) findViewById(R.id.eq_5band_1band);
		eq5_2Band = (TextView) findViewById(R.id.eq_5band_2band);
		eq5_3Band = (TextView) findViewById(R.id.eq_5band_3band);
		eq5_4Band = (TextView) findViewById(R.id.eq_5band_4band);
		eq5_5Band = (TextView) findViewById(R.id.eq_5band_5band);
		
		// Band value labels are filled in band order, so index i of each array matches the band
		// index the canvas passes.
		eq5_bandValues = new TextView[5];
		eq9_bandValues = new TextView[9];
		
		eq5_bandValues[0] = (TextView) findViewById(R.id.eq_5band_1bandValue);
		eq5_bandValues[1] = (TextView) findViewById(R.id.eq_5band_2bandValue);
		eq5_bandValues[2] = (TextView) findViewById(R.id.eq_5band_3bandValue);
		eq5_bandValues[3] = (TextView) findViewById(R.id.eq_5band_4bandValue);
		eq5_bandValues[4] = (TextView) findViewById(R.id.eq_5band_5bandValue);
		
		eq9_bandValues[0] = (TextView) findViewById(R.id.eq_9band_1bandValue);
		eq9_bandValues[1] = (TextView) findViewById(R.id.eq_9band_2bandValue);
		eq9_bandValues[2] = (TextView) findViewById(R.id.eq_9band_3bandValue);
		eq9_bandValues[3] = (TextView) findViewById(R.id.eq_9band_4bandValue);
		eq9_bandValues[4] = (TextView) findViewById(R.id.eq_9band_5bandValue);
		eq9_bandValues[5] = (TextView) findViewById(R.id.eq_9band_6bandValue);
		eq9_bandValues[6] = (TextView) findViewById(R.id.eq_9band_7bandValue);
		eq9_bandValues[7] = (TextView) findViewById(R.id.eq_9band_8bandValue);
		eq9_bandValues[8] = (TextView) findViewById(R.id.eq_9band_9bandValue);
		
		iv5BandEqCanvas = (EqCanvasView) findViewById(R.id.eq5BandView);
		iv9BandEqCanvas = (EqCanvasView) findViewById(R.id.eq9BandView);
		btnEqSave = (Button) findViewById(R.id.btnEqSave);
		btnEqSave.setOnClickListener(onEqSaveClickListener);
		
		// 0xFF0096FF is an opaque ARGB line color; setSkin may replace it with the skin's band
		// value text color.
		iv5BandEqCanvas.setLineColor(0xFF0096FF);
		iv5BandEqCanvas.setLineWidth(2.0f);
		iv5BandEqCanvas.setBandsCount(5);
		
		// Only pro builds get the 5-band listener that sends serial EQ bands. In other builds a
		// touch listener returns true for every event and shows the paid-only toast, so the canvas
		// never receives the touch.
		if(BuildConfig.IS_PRO) {
			iv5BandEqCanvas.setOnEqApplyValueListener(new OnEqApplyValuesListener() {
				@Override
				public void value(int index, int y) {
					// The label is updated even while the service is unbound; only the send is
					// skipped.
					eq5_bandValues[index].setText(y + "dB");
					
					try {
						if(mPlaybackService != null) {
							mPlaybackService.setSerialEqualizerBand(index, y);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// One Toast is made here and shown again on each touch instead of being created per
			// event.
			toast = Toast.makeText(this, getResources().getString(R.string.paid_only), Toast.LENGTH_SHORT);
			iv5BandEqCanvas.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					toast.show();
					return true;
				}
			});
		}
		
		iv9BandEqCanvas.setLineColor(0xFF0096FF);
		iv9BandEqCanvas.setLineWidth(2.0f);
		iv9BandEqCanvas.setBandsCount(9);
		// Unlike the 5-band canvas, the 9-band equalizer gets its listener in every build.
		iv9BandEqCanvas.setOnEqApplyValueListener(new OnEqApplyValuesListener() {
			@Override
			public void value(int index, int y) {
				// On the first change since creation, a save click or a preset click, the whole
				// getValues array is sent before the single-band update below.
				if(isFirstTouch) {
					try {
						// Like the per-band call below, nothing is sent while no service is bound.
						if(mPlaybackService != null)
							mPlaybackService.setEqualizerBands(iv9BandEqCanvas.getValues());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Cleared even when the full send was skipped or threw.
					isFirstTouch = false;
				}
				
				eq9_bandValues[index].setText(y + "dB");
				
				try {
					if(mPlaybackService != null) {
						mPlaybackService.setEqualizerBand(index, y);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				// Any drag marks the curve as a user set; onEqSaveClickListener and onBackPressed
				// test this exact text.
				tvEqPreset.setText("USERSET");
			}
		});
		
		// beforeList is seeded here, so onResume sends the list format only if the preference
		// changes after creation.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		beforeList = sp.getString("list_select", "TAG Name");
	}
	
	private OnClickListener onEqSaveClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Re-arms the full-array send for the next 9-band drag.
			isFirstTouch = true;
			
			// Only an edited curve, labelled USERSET, can be saved; otherwise a toast names the
			// current preset.
			if(!(tvEqPreset.getText().equals("USERSET"))) {
				Toast.makeText(EffectSettingActivity.this, "there is no difference with " + tvEqPreset.getText(), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(EffectSettingActivity.this, EQSaveUsersetActivity.class);
				startActivityForResult(intent, NEW_USERSET);
			}
		}
	};
	
	private OnClickListener onPresetClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			isFirstTouch = true;
			
			Intent intent = new Intent();
			intent.setClass(EffectSettingActivity.this, EQPresetPopupActivity.class);
			// The popup's result reaches onActivityResult, which redraws the 9-band curve when the
			// result code is non-zero.
			startActivityForResult(intent, REQUEST_PRESET_SETTING_CODE);
		}
	};
	
	private OnClickListener onResetClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Restores fixed defaults for the current tab: first the readout, then the service
			// value, then the jog position, and finally the serial EQ defaults below. It relies on
			// onServiceConnected having set mPlaybackService.
			try {
				int currentDepth = 0, currentBass = 0;
				
				switch (tabIndex) {
				case 0:
					// Example: 15 maps to 315 - 15*270/30 = 180 degrees, the middle of the jog
					// range.
					currentDepth = 15;
					EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentDepthTen, ivCurrentDepthOne, 
							currentDepth, SKIN_Package, check_setskin, contextSkin);
					
					mPlaybackService.setXomeDepth(currentDepth);

					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					jogSurround.jog_setRotate(currentDepth, 1);
					
					break;

				case 1:
					// Mex defaults: depth 29 maps to 315 - 261 = 54 degrees and bass 27 maps to
					// 315 - 243 = 72 degrees.
					currentDepth = 29;
					currentBass = 27;
					
					EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentDepthTen, ivCurrentDepthOne,
							currentDepth, SKIN_Package, check_setskin, contextSkin);
					EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentBassTen, ivCurrentBassOne,
							currentBass, SKIN_Package, check_setskin, contextSkin);
					
					mPlaybackService.setMexDepth(currentDepth);
					mPlaybackService.setMexBass(currentBass);

					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					currentBass = JOGSHUTTLE_MAX_ANGLE - currentBass * JOGSHUTTLE_TOTAL_ANGLE / 30;
					
					jogSurround.jog_setRotate(currentDepth, 1);
					jogBass.jog_setRotate(currentBass, 1);
					
					setSerialEQLines();
					break;

				case 2:
					// Live defaults: depth 15 maps to 180 degrees and wide 22 maps to 315 - 198 =
					// 117 degrees.
					currentDepth = 15;
					currentBass = 22;
					
					EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentDepthTen, ivCurrentDepthOne, 
							currentDepth, SKIN_Package, check_setskin, contextSkin);
					EffectUtils.setEffectNumberImageFormat(EffectSettingActivity.this, ivCurrentBassTen, ivCurrentBassOne,
							currentBass, SKIN_Package, check_setskin, contextSkin);

					mPlaybackService.setLiveDepth(currentDepth);
					mPlaybackService.setLiveWide(currentBass);

					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					currentBass = JOGSHUTTLE_MAX_ANGLE - currentBass * JOGSHUTTLE_TOTAL_ANGLE / 30;
					
					jogSurround.jog_setRotate(currentDepth, 1);
					jogBass.jog_setRotate(currentBass, 1);

					setSerialEQLines();
					break;

				case 3:
					// The XTX default of 3 maps to 315 - 27 = 288 degrees.
					currentDepth = 3;	
					
					EffectUtils.setXTXNumberImageFormat(EffectSettingActivity.this, ivCurrentXTXTen, ivCurrentXTXOne, 
							currentDepth, SKIN_Package, check_setskin, contextSkin);
					mPlaybackService.setXtxDepth(currentDepth);
					
					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					jogSurround.jog_setRotate(currentDepth, 1);
					
					setSerialEQLines();
					break;
					
				case 4:
					// Sets both the preset index and the user set index to 0, then setEQPreset
					// redraws the curve from whatever getEqUsersetIndex now returns.
					mPlaybackService.setEQIndex(0);
					mPlaybackService.setEqUsersetIndex(0);
					setEQPreset();
					break;

				case 5:
					// The normal tab has only a depth, which is reset to 0.
					mPlaybackService.setNormalDepth(0);
					break;
				}
				// Runs after every case. For tabs 0 to 3 it pushes that tab's SerialEQ default row
				// and redraws the 5-band view; for 4 and 5 it does nothing.
				setSerialEQLinesToDefault(tabIndex);
			} catch (RemoteException e) {
			}
		}
	};

	private OnClickListener onEffectClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Every tab is first shown unselected and the clicked one is then highlighted, so no
			// earlier highlight remains.
			if(check_setskin) {
				ivEffectNormal.setBackgroundDrawable(D_ivEffectNormal_un);
				ivEffectXome.setBackgroundDrawable(D_ivEffectXome_un);
				ivEffectLive.setBackgroundDrawable(D_ivEffectLive_un);
				ivEffectMex.setBackgroundDrawable(D_ivEffectMex_un);
				ivEffectEq.setBackgroundDrawable(D_ivEffectEq_un);
				ivEffectXTX.setBackgroundDrawable(D_ivEffectXTX_un);
			} else {
				ivEffectNormal.setBackgroundResource(R.drawable.effect_tab_normal_unselect);
				ivEffectXome.setBackgroundResource(R.drawable.effect_tab_xomei_unselect);
				ivEffectLive.setBackgroundResource(R.drawable.effect_tab_live_unselect);
				ivEffectMex.setBackgroundResource(R.drawable.effect_tab_mex_unselect);
				ivEffectEq.setBackgroundResource(R.drawable.effect_tab_eq_unselect);
				ivEffectXTX.setBackgroundResource(R.drawable.effect_tab_xtx_unselect);
			}
			
			// The labels are reset because only the live case renames them.
			tvRightJogShuttle.setText("Bass");
			tvLeftJogShuttle.setText("Surround");

			// Each case sets panel visibility and tabIndex; the service changes only afterwards,
			// in changeEffect, which reads tabIndex.
			switch (v.getId()) {
				case R.id.normalTab:
					llNormalSetting.setVisibility(View.VISIBLE);
					llEffectSetting.setVisibility(View.GONE);
					llEqSetting.setVisibility(View.GONE);
					tabIndex = 5;
					
					if(check_setskin)
						ivEffectNormal.setBackgroundDrawable(D_ivEffectNormal_sl);
					else
						ivEffectNormal.setBackgroundResource(R.drawable.effect_tab_normal_selected);
					break;

				case R.id.xomeTab:
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.INVISIBLE);
					llSurroundValue.setVisibility(View.VISIBLE);
					llXTXtext.setVisibility(View.GONE);
					llXTXvalue.setVisibility(View.GONE);
					jogBass.setVisibility(View.INVISIBLE);
					iv5BandEqCanvas.setBandsCount(5);
					tabIndex = 0;
					
					if(check_setskin)
						ivEffectXome.setBackgroundDrawable(D_ivEffectXome_sl);
					else
						ivEffectXome.setBackgroundResource(R.drawable.effect_tab_xomei_selected);
					break;

				case R.id.liveTab:
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);	
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.VISIBLE);
					llSurroundValue.setVisibility(View.VISIBLE);
					llXTXtext.setVisibility(View.GONE);
					llXTXvalue.setVisibility(View.GONE);
					jogBass.setVisibility(View.VISIBLE);
					tvLeftJogShuttle.setText("Reverb");
					tvRightJogShuttle.setText("Wide");
					iv5BandEqCanvas.setBandsCount(5);
					tabIndex = 2;

					if(check_setskin)
						ivEffectLive.setBackgroundDrawable(D_ivEffectLive_sl);
					else
						ivEffectLive.setBackgroundResource(R.drawable.effect_tab_live_selected);
					break;

				case R.id.mexTab:
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.VISIBLE);
					llSurroundValue.setVisibility(View.VISIBLE);
					llXTXtext.setVisibility(View.GONE);
					llXTXvalue.setVisibility(View.GONE);
					jogBass.setVisibility(View.VISIBLE);
					iv5BandEqCanvas.setBandsCount(5);
					tabIndex = 1;
					
					if(check_setskin)
						ivEffectMex.setBackgroundDrawable(D_ivEffectMex_sl);
					else
						ivEffectMex.setBackgroundResource(R.drawable.effect_tab_mex_selected);
					break;

				case R.id.eqTab:
					llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.GONE);
					llEqSetting.setVisibility(View.VISIBLE);
					tabIndex = 4;
					
					if(check_setskin)
						ivEffectEq.setBackgroundDrawable(D_ivEffectEq_sl);
					else
						ivEffectEq.setBackgroundResource(R.drawable.effect_tab_eq_selected);
					break;
				
			    // XTX removes the bass jog and readout with GONE, unlike xome's INVISIBLE, and
			    // shows the XTX rows in place of the surround readout.
			    case R.id.xtxTab:
			    	llNormalSetting.setVisibility(View.GONE);
					llEffectSetting.setVisibility(View.VISIBLE);
					llEqSetting.setVisibility(View.GONE);
					llBassValue.setVisibility(View.GONE);
					jogBass.setVisibility(View.GONE);
					iv5BandEqCanvas.setBandsCount(5);
					tabIndex = 3;
					
					if(check_setskin)
						ivEffectXTX.setBackgroundDrawable(D_ivEffectXTX_sl);
					else
						ivEffectXTX.setBackgroundResource(R.drawable.effect_tab_xtx_selected);
					
							
					llSurroundValue.setVisibility(View.GONE);
					llXTXvalue.setVisibility(View.VISIBLE);
					llXTXtext.setVisibility(View.VISIBLE);
					
					break;
			}
			// Applies the new tab's stored values to the service, moves the jogs and broadcasts
			// the change.
			changeEffect();
		}
	};

	/**
	 * Loads each named drawable and color from the skin package's resources and applies it only
	 * when found, so a missing name keeps the current look. If the package context cannot be
	 * created, the lookups use this activity's resources but still search under SKIN_Package. The
	 * views from findViews must be set before this runs, and onResume calls findViews first.
	 */
	private void setSkin() {
		
		Context context = this;
		try {
			context = createPackageContext(SKIN_Package,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		resource = context.getResources();
		// Set before any lookup, so the tab code uses the D_ drawables from here on.
		check_setskin = true;
		
		Drawable d =  getSkinDrawable("effect_title_bg");
		if(d != null) {
			effect_top_title.setBackgroundDrawable(d);
		}
		
		d =  getSkinDrawable("selector_effect_help");
		if(d !=null) {
			btnHelpEffect.setImageDrawable(d);
		}
		
		d = getSkinDrawable("effect_reset_button");
		if(d !=null) {
			btnReset.setImageDrawable(d);
		}
		
		//selection effet_tab
		d = getSkinDrawable("effect_tab_normal_unselect");
		if(d !=null) {
			D_ivEffectNormal_un = d;
		}
		d = getSkinDrawable("effect_tab_xomei_unselect");
		if(d !=null) {
			D_ivEffectXome_un = d;
		}
		d = getSkinDrawable("effect_tab_live_unselect");
		if(d !=null) {
			D_ivEffectLive_un = d;
		}
		d = getSkinDrawable("effect_tab_mex_unselect");
		if(d !=null) {
			D_ivEffectMex_un = d;
		}
		d = getSkinDrawable("effect_tab_eq_unselect");
		if(d !=null) {
			D_ivEffectEq_un = d;
		}
		d = getSkinDrawable("effect_tab_xtx_unselect");
		if(d !=null) {
			D_ivEffectXTX_un = d;
		}

		// Selected-state drawables, used by the click handler, onServiceConnected and onResume to
		// highlight the current tab.
		d = getSkinDrawable("effect_tab_normal_selected");
		if(d !=null) {
			D_ivEffectNormal_sl = d;
		}
		d = getSkinDrawable("effect_tab_xomei_selected");
		if(d !=null) {
			D_ivEffectXome_sl = d;
		}
		d = getSkinDrawable("effect_tab_live_selected");
		if(d !=null) {
			D_ivEffectLive_sl = d;
		}
		d = getSkinDrawable("effect_tab_mex_selected");
		if(d !=null) {
			D_ivEffectMex_sl = d;
		}
		d = getSkinDrawable("effect_tab_eq_selected");
		if(d !=null) {
			D_ivEffectEq_sl = d;
		}
		d = getSkinDrawable("effect_tab_xtx_selected");
		if(d !=null) {
			D_ivEffectXTX_sl = d;
		}
		
		d = getSkinDrawable("normal_logo");
		if (d != null) {
			maven_normal_logo.setImageDrawable(d);
		}

		d = getSkinDrawable("effect_normal_bg");
		
		if (d != null) {
			llNormalSetting.setBackgroundDrawable(d);
			llEqSetting.setBackgroundDrawable(d);
		}
		
		d = getSkinDrawable("canvas_bg");

		if (d != null) {
			iv5BandEqCanvas.setBackgroundDrawable(d);
		}
		
		d = getSkinDrawable("canvas_bg");

		if (d != null) {
			iv9BandEqCanvas.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("effect_surround_title_bg");
		if(d != null)
			llEffectSetting.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_title_bg");

		// getSkinColor returns 0 for a missing color, so a skin color whose value is exactly 0 is
		// treated as absent and never applied.
		int IDColor = getSkinColor("effect_title_text_color");
		
		if (IDColor != 0) {
			txt_title_text.setTextColor(IDColor);
			surround_value_text.setTextColor(IDColor);
			bass_value_text.setTextColor(IDColor);
			tv_equalizer_title.setTextColor(IDColor);
			tv_cm.setTextColor(IDColor);
		}
		
		d = getSkinDrawable("selector_effect_eq_preset");
		if (d != null) {
			tvEqPreset.setBackgroundDrawable(d);			
		}
		
		d = getSkinDrawable("selector_effect_eq_save");
		if (d != null) {
			btnEqSave.setBackgroundDrawable(d);			
		}
		
		
		IDColor = getSkinColor("effect_eq_preset_text_color");
		if (IDColor != 0) {
			tvEqPreset.setTextColor(IDColor);
		}
		
		d = getSkinDrawable("effect_eq_frame_top");
		if(d != null)
			ll_effect_eq5_frame_top.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_frame_left");
		if(d != null)
			ll_effect_eq5_frame_left.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_frame_right");
		if(d != null)
			ll_effect_eq5_frame_right.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_frame_bottom");
		if(d != null)
			ll_effect_eq5_frame_bottom.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_frame_top");
		if(d != null)
			ll_effect_eq_frame_top.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_frame_left");
		if(d != null)
			ll_effect_eq_frame_left.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_frame_right");
		if(d != null)
			ll_effect_eq_frame_right.setBackgroundDrawable(d);
		
		d = getSkinDrawable("effect_eq_frame_bottom");
		if(d != null)
			ll_effect_eq_frame_bottom.setBackgroundDrawable(d);		
		
		// One color drives the band value text of both canvases and their line color, replacing
		// the 0xFF0096FF default.
		IDColor = getSkinColor("eq_9band_bandValue_text_color");
		if(IDColor != 0){
			for(int i = 0 ; i < 9; i++){
				eq9_bandValues[i].setTextColor(IDColor);
			}
			
			for(int j = 0 ; j < 5; j++){
				eq5_bandValues[j].setTextColor(IDColor);
			}
			
			iv9BandEqCanvas.setLineColor(IDColor);
			iv5BandEqCanvas.setLineColor(IDColor);
		}
		
		IDColor = getSkinColor("ep_dot");
		
		if(IDColor != 0) {
			iv9BandEqCanvas.setEqDot(IDColor);
			iv5BandEqCanvas.setEqDot(IDColor);
		}
		
		d = getSkinDrawable("spktospk");
		if(d != null) {
			ivXTXDistance.setImageDrawable(d);
		}
		
		//effect_surround jog 
		d = getSkinDrawable("effect_jog_bg");
		// The jog drawables are only stored here; onResume passes them to ChangeJogView after
		// setSkin returns.
		if(d != null) {
			effect_jog_bg_unsel = d;
		}
		d = getSkinDrawable("effect_jog_bg_selected");
		if(d != null) {
			effect_jog_bg_sel = d;
		}
		d = getSkinDrawable("effect_jog_dot");
		if(d != null) {
			effect_jog_dot_unsel = d;
		}
		d = getSkinDrawable("effect_jog_dot_selected");
		if(d != null) {
			effect_jog_dot_sel = d;
		}
		
		d = getSkinDrawable("menu_ic_setting");
		if(d != null) {
			D_menu_ic_setting = d;
		}
		
		d = getSkinDrawable("menu_ic_setting_selection");
		if(d != null) {
			D_menu_ic_setting_selection = d;
		}
		
		d = getSkinDrawable("menu_ic_help");
		if(d != null) {
			D_menu_ic_help = d;
		}
		
		d = getSkinDrawable("menu_ic_help_selection");
		if(d != null) {
			D_menu_ic_help_selection = d;
		}
		
		d = getSkinDrawable("menu_ic_info");
		if(d != null) {
			D_menu_ic_info = d;
		}
		d = getSkinDrawable("menu_ic_info_selection");
		if(d != null) {
			D_menu_ic_info_selection = d;
		}
				
		// Unlike the other lookups, this one reads a string resource; menu_bg keeps its old value
		// when the skin lacks it.
		String str = getMenuBGColor("menu_bg_color");
		if(str != null) {
			menu_bg = str;
		}
		
		d = getSkinDrawable("more_dot");
		if(d != null) {
			iv_menu.setImageDrawable(d);
		}
	}
	
	/**
	 * getIdentifier returns 0 when the name is absent from that package, and the method then
	 * returns null.
	 */
	private String getMenuBGColor (String resourceName) {
		int stringId = resource.getIdentifier(resourceName,
				"string", SKIN_Package);
		if (stringId != 0) {
			String bg_color = resource.getString(stringId);
			return bg_color;
		}
		return null;
	}

	/**
	 * Returns 0 both for a missing color and for a color whose value is 0, so callers cannot tell
	 * the two apart.
	 */
	private int getSkinColor(String resourceName) {
		int colorId = resource.getIdentifier(resourceName,
				"color", SKIN_Package);
		if (colorId != 0) {
			int color1 = resource.getColor(colorId);
			return color1;
		}
		return 0;
	}

	/**
	 * Looks up the name under the drawable type in the skin's resources; returns null when the
	 * skin has no drawable of that name.
	 */
	private Drawable getSkinDrawable(String resourceName) {
		int drawableId = resource.getIdentifier(resourceName,
				"drawable", SKIN_Package);
		if (drawableId != 0) {
			Drawable d = (Drawable) resource.getDrawable(drawableId);
			return d;
		}
		return null;
	}

	/**
	 * Fetches the views that only setSkin styles; onResume calls it each time, before setSkin.
	 */
	private void findViews() {
		effect_top_title = (LinearLayout) findViewById(R.id.effect_top_title);
		maven_normal_logo = (ImageView) findViewById(R.id.maven_normal_logo);
		surround_set_main = (LinearLayout) findViewById(R.id.surround_set_main);
		eq_5band_main = (LinearLayout) findViewById(R.id.eq_5band_main);
		txt_title_text = (TextView) findViewById(R.id.txt_title_text);
		surround_value_text = (TextView) findViewById(R.id.surround_value_text);
		bass_value_text = (TextView) findViewById(R.id.bass_value_text);
		ll_effect_eq_frame_top = (LinearLayout) findViewById(R.id.ll_effect_eq_frame_top);
		ll_effect_eq_frame_left = (LinearLayout) findViewById(R.id.ll_effect_eq_frame_left);
		ll_effect_eq_frame_right = (LinearLayout) findViewById(R.id.ll_effect_eq_frame_right);
		ll_effect_eq_frame_bottom = (LinearLayout) findViewById(R.id.ll_effect_eq_frame_bottom);
		
		ll_effect_eq5_frame_top = (LinearLayout) findViewById(R.id.ll_effect_eq5_frame_top);
		ll_effect_eq5_frame_left = (LinearLayout) findViewById(R.id.ll_effect_eq5_frame_left);
		ll_effect_eq5_frame_right = (LinearLayout) findViewById(R.id.ll_effect_eq5_frame_right);
		ll_effect_eq5_frame_bottom = (LinearLayout) findViewById(R.id.ll_effect_eq5_frame_bottom);
		
		ivXTXDistance = (ImageView) findViewById(R.id.ivXTXDistance);
		tv_equalizer_title = (TextView) findViewById(R.id.tv_equalizer_title);
		tv_cm = (TextView) findViewById(R.id.tv_cm);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mPlaybackConnection is set by its initializer and never reassigned in this class, so the
		// unbind always runs. The service was also started with startService, so unbinding alone
		// does not stop it.
		if (mPlaybackConnection != null)
			unbindService(mPlaybackConnection);
	} 
	
	@Override
	protected void onResume() {
		super.onResume();

		// Preferences are read again on every resume, so changes made on other screens take effect
		// when the user returns.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
		boolean isImmersiveSelected = sp.getBoolean("use_immersive", false);
		
		// Immersive or default system UI is applied only above JELLY_BEAN_MR2, that is, from API
		// 19 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View decorView = getWindow().getDecorView();
			
			if (isImmersiveSelected) {
				MusicUtils.setUIImmersiveMode(decorView);	
			} else {
				MusicUtils.setUIDefaultMode(decorView);	
			}
		}
		
		// findViews must run before setSkin, which styles those views.
		findViews();
		
		// Defaults to this app's package; a package that is no longer installed also falls back to
		// it.
		SKIN_Package = sp.getString("skin_select", getPackageName());
		if ( !checkSkin(SKIN_Package) ) {
			SKIN_Package = getPackageName();
		}
		
		nowSkin = SKIN_Package;
		// Skin work runs only when the package has changed since the last resume. The jogs then
		// get the newly loaded drawables, which stay null where the skin had none.
		if (!nowSkin.equals(beforeSkin)) {
			setSkin(); 
			jogSurround.ChangeJogView(effect_jog_dot_unsel, effect_jog_dot_sel,
					effect_jog_bg_unsel, effect_jog_bg_sel, nowSkin, false); 
			jogBass.ChangeJogView(effect_jog_dot_unsel, effect_jog_dot_sel,
					effect_jog_bg_unsel, effect_jog_bg_sel, nowSkin, false); 
		}
		
		try {
			// contextSkin is refreshed on every resume, even when the skin is unchanged; if the
			// call fails, it keeps its previous context.
			contextSkin = createPackageContext(SKIN_Package,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		beforeSkin = nowSkin;
		
		// Re-applies the tab highlights with skin drawables, since setSkin may have replaced them.
		if (check_setskin) {
			ivEffectXome.setBackgroundDrawable(D_ivEffectXome_un);
			ivEffectMex.setBackgroundDrawable(D_ivEffectMex_un);
			ivEffectLive.setBackgroundDrawable(D_ivEffectLive_un);
			ivEffectXTX.setBackgroundDrawable(D_ivEffectXTX_un);
			ivEffectEq.setBackgroundDrawable(D_ivEffectEq_un);
			ivEffectNormal.setBackgroundDrawable(D_ivEffectNormal_un);
			switch (tabIndex) {
			case 0:
				ivEffectXome.setBackgroundDrawable(D_ivEffectXome_sl);				
				break;
			case 1:
				ivEffectMex.setBackgroundDrawable(D_ivEffectMex_sl);
				break;
			case 2:
				ivEffectLive.setBackgroundDrawable(D_ivEffectLive_sl);
				break;
			case 3:
				ivEffectXTX.setBackgroundDrawable(D_ivEffectXTX_sl);
				break;
			case 4:
				ivEffectEq.setBackgroundDrawable(D_ivEffectEq_sl);
				break;
			case 5:
				ivEffectNormal.setBackgroundDrawable(D_ivEffectNormal_sl);
				break;
			}
		}
		// A skin named "BLUE" turns off the skin drawables for later tab highlighting. Any other
		// package, including this app's own, leaves check_setskin as setSkin set it.
		if (nowSkin.equals("BLUE")) {
			check_setskin = false;
		}		
		
		// Syncs the service with the current tab's values and broadcasts EFFECT_CHANGED; on the
		// first resume tabIndex is still 6, so only the broadcast happens.
		changeEffect();
		nowList = sp.getString("list_select", "TAG Name");
				
		// The list format is sent only when the preference has changed since the last resume or
		// since onCreate.
		if (!beforeList.equals(nowList)) {
			try {
				MusicUtils.sService.setListFormat(nowList);
			} catch (RemoteException e) {
				e.printStackTrace();				
			}
		}
		
		beforeList = nowList;
		
		// Any value other than Automatic or Portrait locks landscape, and a missing preference
		// counts as Portrait.
		orientation = sp.getString("screen_orientation", "Portrait");
		if (orientation.equals("Automatic")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation.equals("Portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * leaves the result false.
	 */
	private boolean checkSkin(String mPackage) {
		boolean findSkin = false;
		PackageManager packageManager = getPackageManager();
		try {
		    packageManager.getApplicationInfo(mPackage, 0);
		    findSkin = true;
		} catch (NameNotFoundException e) {
			
		}
		return findSkin;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Both request codes share one handler; a resultCode of 0 (RESULT_CANCELED) or an unbound
		// service skips the refresh.
		switch (requestCode) {
			case REQUEST_PRESET_SETTING_CODE:
			case NEW_USERSET:
				if (resultCode != 0 && mPlaybackService != null) {
					try {
						if (mPlaybackService.getIsEqSaved()) {
							setEQPreset();
						} else {
							setEqNotSaved();
						}
					} catch (RemoteException e) {
					}
				}
				break;
		}
	}
	
	/**
	 * Sends the action as a plain broadcast and passes it to both widget providers.
	 */
	private void notifyChange(String what) {
		Intent i = new Intent(what);
		sendBroadcast(i);
		
		mAppWidgetProvider_4x4.notifyChange(this, what);
		mAppWidgetProvider_4x2.notifyChange(this,what);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, so the activity is already finishing when the service
		// calls below are made.
		super.onBackPressed();
		
		try {
			if(mPlaybackService != null) {
				// Saves the EQ parameters, then marks the state unsaved and broadcasts the change
				// when the curve was edited (label USERSET); a named preset is marked saved with
				// no broadcast.
				mPlaybackService.saveEqParamValues();
				if(tvEqPreset.getText().equals("USERSET")) {
					mPlaybackService.setIsEqSaved(false);
					notifyChange(PlaybackService.EFFECT_CHANGED);
				} else {
					mPlaybackService.setIsEqSaved(true);
				}
			}
		} catch (RemoteException e) {
		}
	}
	
	/**
	 * Reads the serial EQ gains from the service and draws the first five; it needs a bound
	 * service and at least five values.
	 */
	private void setSerialEQLines() {
		try {
			int[] serialEqValueParams = mPlaybackService.getSerialEqParams();
			iv5BandEqCanvas.setPointY(serialEqValueParams);

			for (int i = 0; i < 5; i++) {
				eq5_bandValues[i].setText(serialEqValueParams[i] + "dB");
			}
			iv5BandEqCanvas.invalidate();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Indexes below equalizerList.length are built-in presets; higher ones are user sets, offset
	 * by that length. Example: with 10 built-in names, index 12 selects usersetList[2] and loads
	 * the gains saved under that name.
	 */
	private void setEQPreset() {
		try {
			eqIndexForReset = mPlaybackService.getEqUsersetIndex();
			if (eqIndexForReset >= equalizerList.length) {
				String[] usersetList = mPlaybackService.getEqUsersetList(); 
				tvEqPreset.setText(usersetList[eqIndexForReset - equalizerList.length]); 
				int[] eqValueParams = mPlaybackService.getEqUsersetParams(usersetList[eqIndexForReset - equalizerList.length]);
				iv9BandEqCanvas.setPointY(eqValueParams);
				
				for (int i = 0; i < 9; i++) {
					eq9_bandValues[i].setText(eqValueParams[i] + "dB");
				}
				iv9BandEqCanvas.invalidate();
			} else {
				tvEqPreset.setText(equalizerList[eqIndexForReset]); 
				// Built-in preset gains come from the popup activity's static table, one row per
				// preset index.
				int[] eqValueParams = EQPresetPopupActivity.EQ_preset_value[eqIndexForReset];
				iv9BandEqCanvas.setPointY(eqValueParams);
				
				for (int i = 0; i < 9; i++) {
					eq9_bandValues[i].setText(eqValueParams[i] + "dB");
				}
				iv9BandEqCanvas.invalidate();
			}
		} catch (RemoteException e) {
		}
	}
	
	private void setEqNotSaved() {
		// Reads the live band gains one at a time. The service numbers bands from 1, so slot i
		// holds band i + 1. If a call throws, the remaining slots stay 0 and are still drawn.
		int[] eqValueParams = new int[9];
		
		try {
			for (int i = 0; i < eqValueParams.length; i++) {
				eqValueParams[i] = mPlaybackService.getEqBand(i + 1);
			}
		} catch (RemoteException e) {
		}
		
		// The label marks these values as a user set, which the save button and onBackPressed rely
		// on.
		tvEqPreset.setText("USERSET");
		iv9BandEqCanvas.setPointY(eqValueParams);
		
		for (int i = 0; i < 9; i++) {
			eq9_bandValues[i].setText(eqValueParams[i] + "dB");
		}
		iv9BandEqCanvas.invalidate();
	}
	
	/**
	 * Only effect tabs 0 to 3 have a row in SerialEQ.SERIAL_EQ_DEFAULT_VALUE, and other indexes do
	 * nothing. The defaults go to the service first, then to the canvas and labels.
	 */
	private void setSerialEQLinesToDefault(int effectIndex) {
		try {
			if(effectIndex < 4){
				int[] serialEqDefault = SerialEQ.SERIAL_EQ_DEFAULT_VALUE[effectIndex];
				mPlaybackService.setSerialEqualizerBands(serialEqDefault);
				iv5BandEqCanvas.setPointY(serialEqDefault);
				
				for (int i = 0; i < 5; ++i) {
					eq5_bandValues[i].setText(serialEqDefault[i] + "dB");
				}
				iv5BandEqCanvas.invalidate();
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the tab's stored values from the service and writes them straight back, then rotates
	 * the jogs, relabels the five bands and calls setSerialEQ before reloading the 5-band view.
	 * Tab 4 calls setEqProcess and tab 5 sets normal depth 0. A RemoteException ends the current
	 * case, but the broadcast below still runs.
	 */
	private void changeEffect() {		
		try {
			int currentDepth = 0, currentBass = 0;

			switch (tabIndex) {
				case 0:
					currentDepth = mPlaybackService.getXomeDepth();
					
					EffectUtils.setEffectNumberImageFormat(this, ivCurrentDepthTen, ivCurrentDepthOne, currentDepth, 
							SKIN_Package, check_setskin, contextSkin);

					mPlaybackService.setXomeDepth(currentDepth);
					
					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					jogSurround.jog_setRotate(currentDepth, 1);
					
					eq5_1Band.setText("125Hz");
					eq5_2Band.setText("250Hz");
					eq5_3Band.setText("1KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					
					mPlaybackService.setSerialEQ();
					setSerialEQLines();
					break;

			
				case 1:
					currentDepth = mPlaybackService.getMexDepth();
					currentBass = mPlaybackService.getMexBass();
					
					EffectUtils.setEffectNumberImageFormat(this, ivCurrentDepthTen, ivCurrentDepthOne, currentDepth,
							SKIN_Package, check_setskin, contextSkin);
					EffectUtils.setEffectNumberImageFormat(this, ivCurrentBassTen, ivCurrentBassOne, currentBass,
							SKIN_Package, check_setskin, contextSkin);

					mPlaybackService.setMexDepth(currentDepth);
					mPlaybackService.setMexBass(currentBass);

					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					currentBass = JOGSHUTTLE_MAX_ANGLE - currentBass * JOGSHUTTLE_TOTAL_ANGLE / 30;
					
					jogSurround.jog_setRotate(currentDepth, 1);
					jogBass.jog_setRotate(currentBass, 1);
					
					eq5_1Band.setText("500Hz");
					eq5_2Band.setText("1KHz");
					eq5_3Band.setText("2KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					
					mPlaybackService.setSerialEQ();
					setSerialEQLines();
					break;

				case 2:
					currentDepth = mPlaybackService.getLiveDepth();
					currentBass = mPlaybackService.getLiveWide();
					
					EffectUtils.setEffectNumberImageFormat(this, ivCurrentDepthTen, ivCurrentDepthOne, currentDepth,
							SKIN_Package, check_setskin, contextSkin);
					EffectUtils.setEffectNumberImageFormat(this, ivCurrentBassTen, ivCurrentBassOne, currentBass,
							SKIN_Package, check_setskin, contextSkin);

					mPlaybackService.setLiveDepth(currentDepth);
					mPlaybackService.setLiveWide(currentBass);

					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					currentBass = JOGSHUTTLE_MAX_ANGLE - currentBass * JOGSHUTTLE_TOTAL_ANGLE / 30;
					
					jogSurround.jog_setRotate(currentDepth, 1);
					jogBass.jog_setRotate(currentBass, 1);

					eq5_1Band.setText("125Hz");
					eq5_2Band.setText("250Hz");
					eq5_3Band.setText("1KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					
					mPlaybackService.setSerialEQ();
					setSerialEQLines();
					break;

				case 3:
					currentDepth = mPlaybackService.getXtxDepth();	
					
					EffectUtils.setXTXNumberImageFormat(this, ivCurrentXTXTen, ivCurrentXTXOne, currentDepth,
							SKIN_Package, check_setskin, contextSkin);
	
					mPlaybackService.setXtxDepth(currentDepth);

					currentDepth = JOGSHUTTLE_MAX_ANGLE - currentDepth * JOGSHUTTLE_TOTAL_ANGLE / 30;
					jogSurround.jog_setRotate(currentDepth, 1);
					
					eq5_1Band.setText("500Hz");
					eq5_2Band.setText("1KHz");
					eq5_3Band.setText("2KHz");
					eq5_4Band.setText("4KHz");
					eq5_5Band.setText("8KHz");
					
					mPlaybackService.setSerialEQ();
					setSerialEQLines();
					break;
					
				case 4:
					mPlaybackService.setEqProcess();
					break;
					
				case 5:
					mPlaybackService.setNormalDepth(0);
					break;
			}
		} catch (RemoteException e) {
		}
		
		// Runs for every tab index, including the initial 6 that matches no case.
		notifyChange(PlaybackService.EFFECT_CHANGED);
	}
}

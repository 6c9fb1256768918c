/*
 * Shows a volume screen with three rotary dials: one for left/right balance, one for the system
 * music volume and one for a sub-volume level. Balance and sub-volume steps run from 0 to 60 and
 * are read from and sent to the remote playback service. The main volume is read and set directly
 * on the music stream through AudioManager. Each dial maps its 45–315 degree travel onto a step,
 * with 315 degrees as step 0, and digit images and a disabled balance seek bar mirror the values.
 * onResume reloads skin drawables from a separately installed package when the selected skin
 * changes, then restores dial angles from the last known steps.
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
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.R;
import com.maven.display.JogShuttleImageView;
import com.maven.effects.EffectUtils;
import com.maven.list.MusicUtils;
import com.maven.menu.CustomMenu;

/**
 * Dial angles and steps are kept in fields shared by the listeners, the service connection and
 * onResume. Before the service connects, dial moves change only the local step fields, not the
 * stored values.
 */
public class VolumeEffectActivity extends Activity {
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected. Every dial
	 * listener checks it before acting.
	 */
	IPlaybackService mPlaybackService;
	RelativeLayout effect_volume_title;
	public static final int ROTATION_0 = 0;

	public static final int ROTATION_90 = 1;

	public static final int ROTATION_180 = 2;

	public static final int ROTATION_270 = 3;	

	LinearLayout root_volume_xml, media_effect_value_bg, pre_effect_value_bg;
	ShapeDrawable thumb;

	ImageView iv_value_midea, iv_value_pre, iv_vol_balance_text, iv_vol_balance_center, iv_vol_text_l, iv_vol_text_r;

	ImageView ivMaxVolumeTen, ivMaxVolumeOne, ivCurrentVolumeTen, ivCurrentVolumeOne, ivMaxPreTen, ivMaxPreOne,
			ivCurrentPreTen, ivCurrentPreOne;
	AudioManager audioManager;
	SeekBar sbGaugeBalance;
	JogShuttleImageView jogBalance, jogMain, jogPre;

	public static String SKIN_Package;
	/**
	 * Skin drawables that setSkin fills. A field is assigned only when the skin package has that
	 * drawable, so otherwise it keeps its earlier value.
	 */
	Drawable vol_jog_bg_unsel, vol_jog_bg_sel, vol_jog_unsel, vol_jog_sel, vol_bal_jog_bg_unsel, vol_bal_jog_bg_sel,
			vol_bal_jog_unsel, vol_bal_jog_sel;
	Context contextSkin;
	private Drawable D_menu_ic_setting;
	private Drawable D_menu_ic_setting_selection;
	private Drawable D_menu_ic_help;
	private Drawable D_menu_ic_help_selection;
	private Drawable D_menu_ic_info;
	private Drawable D_menu_ic_info_selection;

	/**
	 * The last* fields start at Integer.MIN_VALUE, which no computed step can equal. This means
	 * the first touched move of each dial is always applied.
	 */
	int balanceStep = 0, mainVolumeStep = 0, subVolumeStep = 0, lastBalanceStep = Integer.MIN_VALUE, lastMainVolumeStep = Integer.MIN_VALUE,
			lastSubVolumeStep = Integer.MIN_VALUE;

	private Resources resource;
	// menu
	public CustomMenu mMenu;
	public final int MENU_ITEM_1 = 1;
	public final int MENU_ITEM_2 = 2;
	public final int MENU_ITEM_3 = 3;
	private String menu_bg;

	/**
	 * The dials span 45 to 315 degrees, 270 in total. Steps invert the angle, so 315 gives step 0
	 * and 45 gives the maximum.
	 */
	private final int JOGSHUTTLE_MIN_ANGLE = 45;
	private final int JOGSHUTTLE_MAX_ANGLE = 315;
	private final int JOGSHUTTLE_TOTAL_ANGLE = (JOGSHUTTLE_MAX_ANGLE - JOGSHUTTLE_MIN_ANGLE);

	SharedPreferences sp = null;
	private String nowSkin = null;
	/**
	 * Holds a sentinel name rather than a package name, so the first onResume sees a change and
	 * calls setSkin.
	 */
	private String beforeSkin = "BLUE";
	private boolean check_setskin = false;

	private String orientation = null;
	/**
	 * Set once the balance dial has been touched. From then on, onResume restores that dial from
	 * lastBalanceStep instead of waiting for the service value.
	 */
	private boolean jogBalTouch = false;
	/**
	 * Most recent sub-volume step, taken from the service on connect or from the user. onResume
	 * uses it to redraw the pre digits and angle.
	 */
	int sub_volume_before = 0;

	// list
	private String nowList = null;
	private String beforeList = null;
	ImageView iv_menu = null; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getResources();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setContentView(R.layout.effect_volume);

		ivMaxVolumeTen = (ImageView) findViewById(R.id.ivMaxVolumeTen);
		ivMaxVolumeOne = (ImageView) findViewById(R.id.ivMaxVolumeOne);
		ivCurrentVolumeTen = (ImageView) findViewById(R.id.ivCurrentVolumeTen);
		ivCurrentVolumeOne = (ImageView) findViewById(R.id.ivCurrentVolumeOne);

		ivMaxPreTen = (ImageView) findViewById(R.id.ivMaxPreTen);
		ivMaxPreOne = (ImageView) findViewById(R.id.ivMaxPreOne);
		ivCurrentPreTen = (ImageView) findViewById(R.id.ivCurrentPreTen);
		ivCurrentPreOne = (ImageView) findViewById(R.id.ivCurrentPreOne);
		iv_menu = (ImageView)findViewById(R.id.iv_menu);
		
		// Draws the music stream's maximum volume as a two-digit image pair. check_setskin is
		// still false here, because setSkin only runs later in onResume.
		EffectUtils.setNumberImageFormat(this, ivMaxVolumeTen, ivMaxVolumeOne, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), false, SKIN_Package, check_setskin, contextSkin);
		sbGaugeBalance = (SeekBar) findViewById(R.id.sbGaugeBalance);
		
		// The thumb is sized from the display height minus 25 dp converted to pixels.
		int sbHeight1 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
		Display d1 = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth1 = d1.getWidth();
		int screenHeight1 = d1.getHeight() - sbHeight1;
		float[] outerRads1 = { 8, 8, 8, 8, 8, 8, 8, 8 };
		float[] innerRads1 = { 8, 8, 8, 8, 8, 8, 8, 8 };
		// getOrientation returns a rotation from 0 to 3. Even values (0 and 180 degrees) take the
		// first sizing, odd values the second. For example, on a 480-pixel-wide display the first
		// branch gives a thumb 480*132/480 = 132 px wide.
		if(d1.getOrientation() % 2 == 0){
			Rect Recz = new Rect(0, 0, screenWidth1 * 132 / 480, screenHeight1 * 10 / 76);
			RectF rectz = new RectF(Recz);
			thumb = new ShapeDrawable(new RoundRectShape(outerRads1, rectz, innerRads1));
			thumb.getPaint().setColor(Color.rgb(0, 150, 255));
			thumb.setIntrinsicHeight(screenHeight1 * 10 / 760);
			thumb.setIntrinsicWidth(screenWidth1 * 132 / 480); // sets the seekbar thumb's height and width
		}
		else {
			Rect Recz = new Rect(0, 0, screenWidth1 * 240 / 1280, screenHeight1 * 16 / 720);
			RectF rectz = new RectF(Recz);
			thumb = new ShapeDrawable(new RoundRectShape(outerRads1, rectz, innerRads1));
			thumb.getPaint().setColor(Color.rgb(0, 150, 255));
			thumb.setIntrinsicHeight(screenHeight1 * 16 / 720);
			thumb.setIntrinsicWidth(screenWidth1 * 240 / 1280); // sets the seekbar thumb's height and width
		}
		sbGaugeBalance.setThumb(thumb);
		// Disabled so the user cannot drag it. It only mirrors the balance step set by the balance
		// dial.
		sbGaugeBalance.setEnabled(false);
		jogBalance = (JogShuttleImageView) findViewById(R.id.jogVolumeBalance);
		jogMain = (JogShuttleImageView) findViewById(R.id.jogVolumeMain);
		jogPre = (JogShuttleImageView) findViewById(R.id.jogVolumePre);

		// Jog_balance
		jogBalance.initJogView(R.drawable.vol_jog_balance_unselected, R.drawable.vol_jog_balance_selected, true, true, R.drawable.vol_balance_bg,
				R.drawable.vol_balance_bg_selected, true);
		jogBalance.jog_setMoveRatio(1.7f);
		jogBalance.jog_setStartAndEndRotate(45.0f, 315.0f);
		// 180 degrees is the angle for balance step 30, the midpoint of 0 to 60, since 315 -
		// 30*270/60 = 180.
		jogBalance.jog_setOverrideMagnetPoint(180.0f, 15.0f);
		jogBalance.jog_setTwistRotate(45.0f);
		jogBalance.setOnAngleListener(new JogShuttleImageView.OnAngleListener() {

			@Override
			public void onAngleChanged(float angle, boolean touched) {
				if (touched) {
					jogBalTouch = true;
					// The cast binds to (315 - angle) only, so the rest is integer math that
					// truncates. For example, angle 180 gives 135*60/270 = 30, angle 45 gives 60
					// and angle 315 gives 0.
					balanceStep = (int) (315 - angle) * 60 / 270 ;
					try {
						if (mPlaybackService != null) {
							// Sends the step only when it differs from the last one sent, which
							// avoids a remote call for every angle event inside one step.
							if (lastBalanceStep != balanceStep) {
								mPlaybackService.setBalanceStep(balanceStep);
								lastBalanceStep = balanceStep;
							}
						}
					} catch (RemoteException e) {
					}
					// The gauge is updated even when the service is absent or the remote call
					// fails.
					sbGaugeBalance.setProgress(balanceStep);
				}
			}
		});

		// Jog_main
		jogMain.initJogView(R.drawable.vol_jog_unselected, R.drawable.vol_jog_selected, true, true, R.drawable.vol_jog_bg,
				R.drawable.vol_jog_bg_selected, true);
		jogMain.setScaleType(ScaleType.CENTER_INSIDE);
		jogMain.jog_setMoveRatio(1.7f);
		jogMain.jog_setStartAndEndRotate(45.0f, 315.0f);
		jogMain.jog_setTwistRotate(45.0f);
		jogMain.setOnAngleListener(new JogShuttleImageView.OnAngleListener() {

			@Override
			public void onAngleChanged(float angle, boolean touched) {
				if (touched) {
					// The main dial writes to AudioManager, not the service. Even so, it is
					// ignored until the service has connected.
					if (mPlaybackService != null) {
						// The stream maximum replaces 60 as the scale. For example, with a maximum
						// of 15 and angle 180, 135*15/270 = 2025/270 truncates to 7.
						mainVolumeStep = (int) (315 - angle) * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 270;
						if(lastMainVolumeStep != mainVolumeStep){
						// Flag 0 sets the volume without showing the system volume UI.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mainVolumeStep, 0);
						lastMainVolumeStep = mainVolumeStep;
						EffectUtils.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentVolumeTen, ivCurrentVolumeOne, mainVolumeStep, true,
								SKIN_Package, check_setskin, contextSkin);
						}
					}
				}
			}
		});

		// Jog_pre
		jogPre.initJogView(R.drawable.vol_jog_unselected, R.drawable.vol_jog_selected, true, true, R.drawable.vol_jog_bg,
				R.drawable.vol_jog_bg_selected, true);
		jogPre.setScaleType(ScaleType.CENTER_INSIDE);
		jogPre.jog_setMoveRatio(1.7f);
		jogPre.jog_setStartAndEndRotate(45.0f, 315.0f);
		jogPre.jog_setTwistRotate(45.0f);
		jogPre.setOnAngleListener(new JogShuttleImageView.OnAngleListener() {

			@Override
			public void onAngleChanged(float angle, boolean touched) {
				if (touched) {
					// Uses the same 0 to 60 scale as balance. The step is saved in
					// sub_volume_before even when the service is not connected yet.
					subVolumeStep = (int) (315 - angle) * 60 / 270 ;
					sub_volume_before = subVolumeStep;
					try {
						if(mPlaybackService!=null){
							if(lastSubVolumeStep != subVolumeStep){
								mPlaybackService.setSubVolumeStep(subVolumeStep);
								lastSubVolumeStep = subVolumeStep;
								EffectUtils
								.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentPreTen, ivCurrentPreOne, subVolumeStep, true,
										SKIN_Package, check_setskin, contextSkin);
							}
						}
					} catch (RemoteException e) {
					}
					
				}
			}
		});

		// bind player service
		startService(new Intent("com.maven.blueplayer.REMOTE_SERVICE"));
		// The service is started by its action first and then bound through the AIDL interface
		// name. BIND_AUTO_CREATE creates it if needed, and mPlaybackService is filled
		// asynchronously in onServiceConnected.
		bindService(new Intent(IPlaybackService.class.getName()), mPlaybackConnection, Context.BIND_AUTO_CREATE);
		check_setskin = false;
		sp = PreferenceManager.getDefaultSharedPreferences(VolumeEffectActivity.this);
		beforeList = sp.getString("list_select", "TAG Name"); 
	}
	
	/**
	 * Needs findViews to have run and SKIN_Package to be set, because it writes into the found
	 * views and looks resources up in that package. If the skin package context cannot be created,
	 * resources come from this app instead. Every lookup that finds nothing leaves the current
	 * drawable or field unchanged.
	 */
	private void setSkin(){
		Context skinContext = this;
		try {
			skinContext = this.createPackageContext(SKIN_Package, Context.CONTEXT_IGNORE_SECURITY);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		resource = skinContext.getResources();
		check_setskin = true;

		Drawable d = getSkinDrawable("popup_bg_top");
		if(d != null){
			effect_volume_title.setBackgroundDrawable(d);
		}
		
		d = getSkinDrawable("vol_jog_bg");
		if(d != null){
			vol_jog_bg_unsel = d;
		}
		
		d = getSkinDrawable("vol_jog_bg_selected");
		if(d != null){
			vol_jog_bg_sel = d;
		}
		
		d = getSkinDrawable("vol_jog_unselected");
		if(d != null){
			vol_jog_unsel = d;
		}
		
		d = getSkinDrawable("vol_jog_selected");
		if(d != null){
			vol_jog_sel = d;
		}

		d = getSkinDrawable("bg_pattern");
		if(d != null){
			root_volume_xml.setBackgroundDrawable(d);
		}
		
		d = getSkinDrawable("vol_balance_bg");
		if(d != null){
			vol_bal_jog_bg_unsel = d;
		}
		
		d = getSkinDrawable("vol_balance_bg_selected");
		if(d != null){
			vol_bal_jog_bg_sel = d;
		}
		
		d = getSkinDrawable("vol_jog_balance_unselected");
		if(d != null){
			vol_bal_jog_unsel = d;
		}
		
		d = getSkinDrawable("vol_jog_balance_selected");
		if(d != null){
			vol_bal_jog_sel = d;
		}

		d = getSkinDrawable("effect_value_bg");
		if(d != null){
			media_effect_value_bg.setBackgroundDrawable(d);
			pre_effect_value_bg.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("value_midea");
		if(d != null){
			iv_value_midea.setImageDrawable(d);
		}

		d = getSkinDrawable("value_pre");
		if(d != null){
			iv_value_pre.setImageDrawable(d);
		}

		d = getSkinDrawable("vol_balance_text");
		if(d != null){
			iv_vol_balance_text.setImageDrawable(d);
		}

		d = getSkinDrawable("vol_balance_center");
		if(d != null){
			iv_vol_balance_center.setImageDrawable(d);
		}

		// Fixed digit drawables named 6 and 0 fill the pre maximum, matching the 60-step
		// sub-volume scale. Those named 1 and 5 replace the maximum-volume digits drawn in
		// onCreate.
		d = getSkinDrawable("value_small_6");
		if(d != null){
			ivMaxPreTen.setImageDrawable(d);
		}

		d = getSkinDrawable("value_small_0");
		if(d != null){
			ivMaxPreOne.setImageDrawable(d);
		}

		d = getSkinDrawable("value_small_1");
		if(d != null){
			ivMaxVolumeTen.setImageDrawable(d);
		}

		d = getSkinDrawable("value_small_5");
		if(d != null){
			ivMaxVolumeOne.setImageDrawable(d);
		}

		d = getSkinDrawable("vol_text_r");
		if(d != null){
			iv_vol_text_r.setImageDrawable(d);
		}

		d = getSkinDrawable("vol_text_l");
		if(d != null){
			iv_vol_text_l.setImageDrawable(d);
		}
		
		// A color value of 0 cannot be told apart from a missing resource, so it is skipped as
		// well. The thumb is set again after its paint changes so the seek bar picks up the new
		// color.
		int IDColor = getSkinColor("volume_seekbar_color");
		if (IDColor != 0) {
			thumb.getPaint().setColor(IDColor);
			sbGaugeBalance.setThumb(thumb);
		}

		d = getSkinDrawable("menu_ic_setting");
		if(d != null){
			D_menu_ic_setting = d;
		}
		
		d = getSkinDrawable("menu_ic_setting_selection");
		if(d != null){
			D_menu_ic_setting_selection = d;
		}
		
		d = getSkinDrawable("menu_ic_help");
		if(d != null){
			D_menu_ic_help = d;
		}
		
		d = getSkinDrawable("menu_ic_help_selection");
		if(d != null){
			D_menu_ic_help_selection = d;
		}
		
		d = getSkinDrawable("menu_ic_info");
		if(d != null){
			D_menu_ic_info = d;
		}
		
		d = getSkinDrawable("menu_ic_info_selection");
		if(d != null){
			D_menu_ic_info_selection = d;
		}
		
		// Stored for the menu. A missing string keeps the previous menu_bg value.
		String menuBgColor = getMenuBGColor("menu_bg_color");;
		if(menuBgColor != null){
			menu_bg = menuBgColor;
		}
		
		d = getSkinDrawable("more_dot");
		if(d != null){
			iv_menu.setImageDrawable(d);
		}
	}
	
	/**
	 * Called on every onResume before setSkin, which writes into these views.
	 */
	private void findViews(){
		effect_volume_title = (RelativeLayout)findViewById(R.id.effect_volume_title);
		root_volume_xml = (LinearLayout)findViewById(R.id.root_volume_xml);
		media_effect_value_bg = (LinearLayout)findViewById(R.id.media_effect_value_bg);
		pre_effect_value_bg = (LinearLayout)findViewById(R.id.pre_effect_value_bg);
		iv_value_midea = (ImageView)findViewById(R.id.iv_value_midea);
		iv_value_pre = (ImageView)findViewById(R.id.iv_value_pre);
		iv_vol_balance_text = (ImageView)findViewById(R.id.iv_vol_balance_text);
		iv_vol_balance_center = (ImageView)findViewById(R.id.iv_vol_balance_center);
		iv_vol_text_r = (ImageView)findViewById(R.id.iv_vol_text_r);
		iv_vol_text_l = (ImageView)findViewById(R.id.iv_vol_text_l);
	}
	
	/**
	 * Looks up the name in SKIN_Package through the skin's Resources and returns null when there
	 * is no such string.
	 */
	private String getMenuBGColor(String icon_name){
		int a_id = resource.getIdentifier(icon_name, "string", SKIN_Package);
		String menuColor = null;
		if(a_id != 0){
			menuColor = resource.getString(a_id);
		}
		return menuColor;
	}
	
	/**
	 * Returns 0 when the skin has no color of that name.
	 */
	private int getSkinColor(String Color_name){
		int IB_ID = resource.getIdentifier(Color_name, "color", SKIN_Package);
		int IB_Color = 0;
		if (IB_ID != 0) {
			IB_Color = resource.getColor(IB_ID);
		}
		return IB_Color;
	}

	/**
	 * Returns null when the skin package has no drawable of that name. resource must already be
	 * set by setSkin.
	 */
	private Drawable getSkinDrawable(String drawable_name){
		int drawableId = resource.getIdentifier(drawable_name, "drawable", SKIN_Package);
		Drawable skinDrawable = null;
		if(drawableId != 0){
			skinDrawable = resource.getDrawable(drawableId);
		}
		return skinDrawable;
	}

	/**
	 * Holds first a volume and then a dial angle within onServiceConnected.
	 */
	int currentMainVolume;
	private ServiceConnection mPlaybackConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Reading both steps can throw RemoteException. In that case the defaults in
			// currentBalanceStep and currentSubVolumeStep (30 and 54) stay in use.
			mPlaybackService = IPlaybackService.Stub.asInterface(service);
			try {
				currentBalanceStep = mPlaybackService.getBalanceStep();
				currentSubVolumeStep = mPlaybackService.getSubVolumeStep();
			} catch (RemoteException e) {
			}
			sbGaugeBalance.setProgress(currentBalanceStep);
			// Converts the step back to an angle in the same field. For example, step 30 gives 315
			// - 30*270/60 = 180.
			currentBalanceStep = JOGSHUTTLE_MAX_ANGLE - (currentBalanceStep * JOGSHUTTLE_TOTAL_ANGLE / 60);
			// Sets only the starting rotation, without firing a touched callback, so no step is
			// sent back to the service.
			jogBalance.jog_setOnlyInitRotate(currentBalanceStep);
			currentMainVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			EffectUtils.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentVolumeTen, ivCurrentVolumeOne, currentMainVolume, true,
					SKIN_Package, check_setskin, contextSkin);
			
			// Same inverse for the music volume. For example, volume 7 of 15 gives 315 - 7*270/15
			// = 315 - 126 = 189 degrees.
			currentMainVolume = JOGSHUTTLE_MAX_ANGLE 
					- (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * JOGSHUTTLE_TOTAL_ANGLE / audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			jogMain.jog_setOnlyInitRotate(currentMainVolume);
			sub_volume_before = currentSubVolumeStep;
			EffectUtils
			.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentPreTen, ivCurrentPreOne, currentSubVolumeStep, true,
					SKIN_Package, check_setskin, contextSkin);

			// The default step 54 would give 315 - 243 = 72 degrees.
			currentSubVolumeStep = JOGSHUTTLE_MAX_ANGLE - (currentSubVolumeStep * JOGSHUTTLE_TOTAL_ANGLE / 60);
			jogPre.jog_setOnlyInitRotate(currentSubVolumeStep);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			mPlaybackService = null;

		}
	};
	/**
	 * Fallback steps used when the service values cannot be read.
	 */
	int currentBalanceStep = 30,  currentSubVolumeStep = 54;


	@Override
	public void onDestroy() {
		super.onDestroy();

		// release service connection
		if (mPlaybackConnection != null) {
			// Ends the binding made in onCreate.
			unbindService(mPlaybackConnection);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		findViews();

		boolean _isImmersiveSelected = sp.getBoolean("use_immersive", false);
		// Immersive or default system UI is applied only on API levels above JELLY_BEAN_MR2.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View mView = getWindow().getDecorView();

			if (_isImmersiveSelected) {
				MusicUtils.setUIImmersiveMode(mView);
			} else {
				MusicUtils.setUIDefaultMode(mView);
			}
		}
		// The chosen skin package falls back to this app's own package when the preference is
		// unset or the package is not installed.
		SKIN_Package = sp.getString("skin_select", getPackageName());
		
		if(checkSkin(SKIN_Package) == false){
			SKIN_Package = getPackageName();
		}
		nowSkin = SKIN_Package;
		
		// Skin drawables are reloaded and pushed into the three dials only when the skin differs
		// from the one used at the last resume.
		if (!nowSkin.equals(beforeSkin)) {
			setSkin();
			jogMain.ChangeJogView(vol_jog_unsel, vol_jog_sel, vol_jog_bg_unsel, vol_jog_bg_sel, nowSkin, false);
			jogPre.ChangeJogView(vol_jog_unsel, vol_jog_sel, vol_jog_bg_unsel, vol_jog_bg_sel, nowSkin, false);
			jogBalance.ChangeJogView(vol_bal_jog_unsel, vol_bal_jog_sel, vol_bal_jog_bg_unsel, vol_bal_jog_bg_sel, nowSkin, false);
		}
		try {
			// contextSkin is recreated on every resume and passed to the digit drawing calls. If
			// the package context cannot be created, contextSkin keeps its previous value.
			contextSkin = createPackageContext(SKIN_Package, Context.CONTEXT_IGNORE_SECURITY);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		beforeSkin = nowSkin;
		// This local shadows the currentMainVolume field.
		int currentMainVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		EffectUtils.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentVolumeTen, ivCurrentVolumeOne, currentMainVolume, true,
				SKIN_Package, check_setskin, contextSkin);
		EffectUtils
		.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentPreTen, ivCurrentPreOne, sub_volume_before, true,
				SKIN_Package, check_setskin, contextSkin);
		
		
		// Before any balance touch, lastBalanceStep is still Integer.MIN_VALUE, so the dial keeps
		// the angle set by the service connection.
		if (jogBalTouch) {
			currentBalanceStep = JOGSHUTTLE_MAX_ANGLE - (lastBalanceStep * JOGSHUTTLE_TOTAL_ANGLE / 60);
			jogBalance.jog_setOnlyInitRotate(currentBalanceStep);
		}
		// The main dial is always re-synced from the stream. This reflects volume changes made
		// while the screen was in the background.
		currentMainVolume = JOGSHUTTLE_MAX_ANGLE
				- (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * JOGSHUTTLE_TOTAL_ANGLE / audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		jogMain.jog_setOnlyInitRotate(currentMainVolume);
		// For example, sub_volume_before 54 gives 315 - 54*270/60 = 72 degrees.
		currentSubVolumeStep = JOGSHUTTLE_MAX_ANGLE
				- (sub_volume_before * JOGSHUTTLE_TOTAL_ANGLE / 60);
		jogPre.jog_setOnlyInitRotate(currentSubVolumeStep);
		
		nowList = sp.getString("list_select", "TAG Name");
		// The list format is pushed to the service held by MusicUtils only when the list_select
		// preference has changed since onCreate or the last resume.
		if(!beforeList.equals(nowList)){
			try {
				MusicUtils.sService.setListFormat(nowList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		beforeList = nowList;
		
		orientation = sp.getString("screen_orientation", "Portrait");
		
		// "Automatic" follows the sensor and "Portrait" locks portrait. Any other value locks
		// landscape.
		if(orientation.equals("Automatic")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if(orientation.equals("Portrait")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Returns true only when the package manager finds an installed application with that package
	 * name.
	 */
	private boolean checkSkin(String pack){
		boolean check_skin = false;
		try {
			getPackageManager().getApplicationInfo(pack, 0);
			check_skin = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return check_skin;
	}

	/**
	 * Volume keys move the music stream by one step without the system volume UI and return true,
	 * so the default key handling does not also run. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		boolean bHandle = true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			EffectUtils.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentVolumeTen, ivCurrentVolumeOne, currentVolume, true,
					SKIN_Package, check_setskin, contextSkin);
			currentVolume = JOGSHUTTLE_MAX_ANGLE
					- (currentVolume * JOGSHUTTLE_TOTAL_ANGLE / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			// Unlike jog_setOnlyInitRotate, this rotates the dial to the new angle computed from
			// the updated volume.
			jogMain.jog_setRotate(currentVolume, 1);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			EffectUtils.setNumberImageFormat(VolumeEffectActivity.this, ivCurrentVolumeTen, ivCurrentVolumeOne, currentVolume, true,
					SKIN_Package, check_setskin, contextSkin);
			currentVolume = JOGSHUTTLE_MAX_ANGLE
					- (currentVolume * JOGSHUTTLE_TOTAL_ANGLE / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			// Same update as the volume-up branch, but lowering the volume by one step.
			jogMain.jog_setRotate(currentVolume, 1);
		} else {
			bHandle = super.onKeyDown(keyCode, event);
		}
		return bHandle;
	}

}

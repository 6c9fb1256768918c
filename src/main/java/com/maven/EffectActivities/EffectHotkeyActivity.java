/*
 * Shows a popup listing sound effects and equalizer presets, and applies the tapped one through a
 * bound playback service. onCreate loads the built-in preset names and resolves the skin package
 * from preferences, falling back to the app's own package when it is not installed; setSkin then
 * pulls optional drawables and colors from that package. onResume starts and binds the service,
 * and only when the connection arrives does onServiceConnected read the current effect name, size
 * the rows from the display and build the title, effect, built-in preset and user preset rows.
 * Clicking an effect or preset row calls the service, broadcasts EFFECT_CHANGED to receivers and
 * to both widget providers, then finishes the activity.
 */
package com.maven.EffectActivities;

import android.app.Activity;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maven.InfoClass.SaveModule;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;
import com.maven.widget.MediaAppWidgetProvider_4x2;
import com.maven.widget.MediaAppWidgetProvider_4x4;

import java.util.StringTokenizer;

public class EffectHotkeyActivity extends Activity {

	/**
	 * Assigned in onServiceConnected and cleared in onServiceDisconnected, so it is null until the
	 * binding completes.
	 */
	IPlaybackService mPlaybackService;

	/**
	 * Skin colors filled by setSkin; rows read them only when check_setskin is true and otherwise
	 * use fixed grey and white values.
	 */
	int title_layout_bg_color;
	int title_layout_text_color;
	int title_effectTV_text_color;
	int title_effectTV_bg_color;
	LinearLayout llPopupEffectHotkey;

	boolean isFromWidget = false;
	private Resources resource;

	Display display;
	LinearLayout llEffectList;
	/**
	 * Built in onServiceConnected and shared by every row, so getTitleLayout and getEffectLayout
	 * must only be called after they are set.
	 */
	LinearLayout.LayoutParams tempParams;
	LinearLayout.LayoutParams titleTextViewParams;
	LinearLayout.LayoutParams tempPaddingLayoutParams;
	LinearLayout.LayoutParams leftPaddingLayoutParams;
	LinearLayout.LayoutParams tempTextViewParams;

	private MediaAppWidgetProvider_4x2 mAppWidgetProvider_4x2 = MediaAppWidgetProvider_4x2.getInstance();
	private MediaAppWidgetProvider_4x4 mAppWidgetProvider_4x4 = MediaAppWidgetProvider_4x4.getInstance();

	/**
	 * Built-in preset names; a preset row tag below its length is a built-in index, and a tag at
	 * or above it is a user preset at tag minus length.
	 */
	String[] equalizerList;
	/**
	 * Compared with row names to pick the selected radio image; it stays empty if the service call
	 * for the effect name fails.
	 */
	String currentEffect = "";
	String[] usersetList;

	Drawable custom_RB_selection;
	Drawable custom_RB;

	SaveModule saveModule;

	public static String SKIN_Package;
	SharedPreferences sp = null;
	private String nowSkin = null;
	/**
	 * Still null in a new instance, so the comparison in onCreate passes and setSkin runs on every
	 * creation.
	 */
	private String beforeSkin = null;
	/**
	 * Set by setSkin; when true, rows use the skin drawables and colors instead of the app's own
	 * resources and fixed colors.
	 */
	private boolean check_setskin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these calls stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, letting the popup layout supply its own
		// background.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.popup_effect_hotkey);

		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		llEffectList = (LinearLayout) findViewById(R.id.llEffectList);

		equalizerList = getResources().getStringArray(R.array.EQList);

		saveModule = new SaveModule(getSharedPreferences("SaveModule", MODE_PRIVATE));

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to this app's package, so with no stored choice the skin lookups resolve
		// against the app itself.
		SKIN_Package = sp.getString("skin_select", this.getPackageName());

		// check & set package
		if (!checkSkin(SKIN_Package))
			SKIN_Package = this.getPackageName();
		nowSkin = SKIN_Package;
		// only if different, then _change_
		if (!nowSkin.equals(beforeSkin)) {
			// The root layout is looked up only here, just before setSkin uses it for the
			// background drawable.
			llPopupEffectHotkey = (LinearLayout) findViewById(R.id.llPopupEffectHotkey);
			setSkin();
		}
		beforeSkin = nowSkin;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting the service as well as binding keeps it running after this activity unbinds;
		// BIND_AUTO_CREATE creates it if needed.
		startService(new Intent("com.maven.blueplayer.REMOTE_SERVICE"));
		bindService(new Intent(IPlaybackService.class.getName()), mPlaybackConnection, Context.BIND_AUTO_CREATE);
		boolean isImmersiveSelected = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("use_immersive", false);
		// Immersive or default UI mode is applied only above API 18.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View decorView = getWindow().getDecorView();
			if (isImmersiveSelected) {
				MusicUtils.setUIImmersiveMode(decorView);
			} else {
				MusicUtils.setUIDefaultMode(decorView);
			}
		}
	}

	/* returns whether the skin package is installed */
	private boolean checkSkin(String strSkinPkg) {
		boolean findSkin = false;
		// getApplicationInfo throws NameNotFoundException when the package is not installed,
		// leaving findSkin false.
		try {
			getPackageManager().getApplicationInfo(strSkinPkg, 0);
			findSkin = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return findSkin;
	}

	private void setSkin() {
		Context context = this;
		try {
			// CONTEXT_IGNORE_SECURITY allows loading another package's resources; if the package
			// is missing, context stays this activity and its own resources are used.
			context = createPackageContext(SKIN_Package, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		resource = context.getResources();

		// Set whether or not the package context was created, so afterwards every row reads the
		// skin fields, and any field whose resource was not found keeps 0 or null.
		check_setskin = true;

		Drawable d;
		int IDColor;

		d = getSkinDrawable("popup_bg_top");
		if (d != null) {
			llPopupEffectHotkey.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("custom_radiobutton_selection");
		if (d != null) {
			custom_RB_selection = d;
		}

		d = getSkinDrawable("custom_radiobutton");
		if (d != null) {
			custom_RB = d;
		}

		// A result of 0 means the color was not found, so a skin color whose value is 0 is also
		// treated as missing and the field is left unchanged.
		IDColor = getSkinColor("effect_hotkey_title_layout_bg_color");
		if (IDColor != 0) {
			title_layout_bg_color = IDColor;
		}

		IDColor = getSkinColor("effect_hotkey_title_layout_text_color");
		if (IDColor != 0) {
			title_layout_text_color = IDColor;
		}

		IDColor = getSkinColor("effect_hotkey_title_effectTV_bg_color");
		if (IDColor != 0) {
			title_effectTV_bg_color = IDColor;
		}

		IDColor = getSkinColor("effect_hotkey_title_effectTV_text_color");
		if (IDColor != 0) {
			title_effectTV_text_color = IDColor;
		}

	}

	private int getSkinColor(String resourceName) {
		// getIdentifier returns 0 when no resource of that name and type exists in the package,
		// and 0 is passed back as the not-found marker.
		int colorId = resource.getIdentifier(resourceName, "color", SKIN_Package);
		if (colorId != 0) {
			return resource.getColor(colorId);
		}
		return 0;
	}

	private Drawable getSkinDrawable(String resourceName) {
		// Returns null instead of 0 when the drawable name is not present in the skin package.
		int drawableId = resource.getIdentifier(resourceName, "drawable", SKIN_Package);
		if (drawableId != 0) {
			return resource.getDrawable(drawableId);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlaybackConnection != null)
			unbindService(mPlaybackConnection);
	}

	private View.OnClickListener onEffectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LinearLayout tempLayout = (LinearLayout) v;
			// The tag is the effect name string set by getEffectLayout; appending an empty string
			// converts it to a String.
			String effectName = tempLayout.getTag() + "";
			try {
				// Each effect is applied by writing back the service's own current depth, which
				// reselects it without changing its level. With no service bound nothing is applied.
				if (mPlaybackService != null) {
					if (effectName.equals("XOME-i"))
						mPlaybackService.setXomeDepth(mPlaybackService.getXomeDepth());
					else if (effectName.equals("MEX(Maestro)")) {
						mPlaybackService.setMexDepth(mPlaybackService.getMexDepth());
						mPlaybackService.setMexBass(mPlaybackService.getMexBass());
					} else if (effectName.equals("LIVE(Reverb)"))
						mPlaybackService.setLiveDepth(mPlaybackService.getLiveDepth());
					else if (effectName.equals("eVS"))
						mPlaybackService.setXtxDepth(mPlaybackService.getXtxDepth());
					// Serial EQ is set after any of the effects while the service is bound.
					mPlaybackService.setSerialEQ();
				}
			} catch (RemoteException e) {
			}
			// The result, broadcast and finish happen even when no service was bound or a remote
			// call failed.
			setResult(RESULT_OK);
			notifyChange(PlaybackService.EFFECT_CHANGED);
			finish();
		}

	};

	private View.OnClickListener onEQClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LinearLayout tempLayout = (LinearLayout) v;
			// The tag is the Integer index set while building the preset rows, turned back into an
			// int through its string form.
			int equalizerMode = Integer.parseInt(tempLayout.getTag() + "");
			try {
				// The user-set index is stored first for both built-in and user presets.
				mPlaybackService.setEqUsersetIndex(equalizerMode);
			} catch (RemoteException e) {
			}

			try {
				// With, say, 5 built-in presets, tag 6 reads usersetList[1] and applies that
				// preset's band values; tag 2 selects built-in index 2 and enables the equalizer.
				if (equalizerMode >= equalizerList.length) {
					int[] eqValueParams = mPlaybackService.getEqUsersetParams(usersetList[equalizerMode - equalizerList.length]);
					mPlaybackService.setEqualizerBands(eqValueParams);
				} else {
					mPlaybackService.setEQIndex(equalizerMode);
					mPlaybackService.setEqualizerEnabled(true);
				}
				mPlaybackService.setIsEqSaved(true);
			} catch (RemoteException e) {
			}
			setResult(RESULT_OK);
			notifyChange(PlaybackService.EFFECT_CHANGED);
			finish();
		}

	};

	private ServiceConnection mPlaybackConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName classname, IBinder service) {
			// Converts the binder into the remote interface before any service call is made.
			mPlaybackService = IPlaybackService.Stub.asInterface(service);
			try {
				currentEffect = mPlaybackService.getEffectName();
			} catch (RemoteException e) {
			}

			// Configuration orientation is 1 for portrait and 2 for landscape, so an even value
			// takes the landscape branch.
			int ori = getResources().getConfiguration().orientation;
			int width;
			int height;
			int width_w, height_h;

			width = display.getWidth();
			height = display.getHeight();

			// row width and height depend on the orientation and the display size
			if (ori % 2 == 0) {
				height_h = width / 20;
				if (width < 480)
					height_h = 40;

				width_w = height;
				if (height < 720)
					width_w = 310;

			} else {
				height_h = height / 20;
				if (height < 800)
					height_h = 40;

				width_w = 31 * width / 48;
				if (width < 480)
					width_w = 310;
			}

			// Each row is split into 3/31 left padding, 3/31 radio image, 3/31 padding and 22/31
			// text; at width 465 that is 45, 45, 45 and 330.
			titleTextViewParams = new LinearLayout.LayoutParams(width_w, height_h);
			leftPaddingLayoutParams = new LinearLayout.LayoutParams(3 * width_w / 31, height_h);
			tempParams = new LinearLayout.LayoutParams(3 * width_w / 31, height_h);
			tempParams.topMargin = 10;
			tempParams.bottomMargin = 10;
			tempParams.gravity = Gravity.CENTER;

			tempPaddingLayoutParams = new LinearLayout.LayoutParams(3 * width_w / 31, height_h);
			tempParams.topMargin = 10;
			tempParams.bottomMargin = 10;

			tempTextViewParams = new LinearLayout.LayoutParams(22 * width_w / 31, height_h);
			tempTextViewParams.topMargin = 10;
			tempTextViewParams.bottomMargin = 10;
			tempTextViewParams.gravity = Gravity.CENTER_VERTICAL;

			// Title rows have no click listener; only effect rows and preset rows react to taps.
			llEffectList.addView(getTitleLayout("3D Sound"));
			llEffectList.addView(getEffectLayout("XOME-i"));
			llEffectList.addView(getTitleLayout("Surround"));
			llEffectList.addView(getEffectLayout("MEX(Maestro)"));
			llEffectList.addView(getEffectLayout("LIVE(Reverb)"));
			llEffectList.addView(getEffectLayout("eVS"));
			llEffectList.addView(getTitleLayout("Equalizer"));

			for (int i = 0; i < equalizerList.length; i++) {
				LinearLayout tempLayout = new LinearLayout(EffectHotkeyActivity.this);
				// Tags run from 0 for built-in presets so onEQClickListener can tell them from
				// user presets.
				tempLayout.setTag(i);
				tempLayout.setOnClickListener(onEQClickListener);

				LinearLayout leftPaddingLayout = new LinearLayout(EffectHotkeyActivity.this);
				leftPaddingLayout.setLayoutParams(leftPaddingLayoutParams);

				ImageView tempButtonImage = new ImageView(EffectHotkeyActivity.this);
				tempButtonImage.setLayoutParams(tempParams);

				// The radio image is shown selected when the service's current effect name equals
				// this preset's name.
				if (currentEffect.equals(equalizerList[i])) {

					if (check_setskin) {
						tempButtonImage.setImageDrawable(custom_RB_selection);
					} else {
						tempButtonImage.setImageResource(R.drawable.custom_radiobutton_selection);
					}
				}

				else {

					if (check_setskin) {
						tempButtonImage.setImageDrawable(custom_RB);
					} else {
						tempButtonImage.setImageResource(R.drawable.custom_radiobutton);
					}

				}

				LinearLayout tempPaddingLayout = new LinearLayout(EffectHotkeyActivity.this);
				tempPaddingLayout.setLayoutParams(tempPaddingLayoutParams);

				TextView tempTextView = new TextView(EffectHotkeyActivity.this);
				tempTextView.setGravity(Gravity.CENTER_VERTICAL);
				tempTextView.setText(equalizerList[i] + "   ");
				tempTextView.setTextSize(18);
				if (check_setskin) {
					tempTextView.setTextColor(title_effectTV_text_color);
					tempLayout.setBackgroundColor(title_effectTV_bg_color);
				} else {
					tempTextView.setTextColor(0xFF999999);
					tempLayout.setBackgroundColor(0xFFFFFFFF);
				}

				tempTextView.setLayoutParams(tempTextViewParams);

				tempLayout.addView(leftPaddingLayout);
				tempLayout.addView(tempButtonImage);
				tempLayout.addView(tempPaddingLayout);
				tempLayout.addView(tempTextView);

				llEffectList.addView(tempLayout);
			}

			try {
				// Fetched after the built-in rows are added; if the call fails, usersetList stays
				// null and no user rows are built.
				usersetList = mPlaybackService.getEqUsersetList();
			} catch (RemoteException e1) {
			}

			if (usersetList != null) {
				// Tags continue from equalizerList.length, so a user preset's position in
				// usersetList is tag minus that length.
				for (int i = equalizerList.length; i < (equalizerList.length + usersetList.length); i++) {
					LinearLayout tempLayout = new LinearLayout(EffectHotkeyActivity.this);
					tempLayout.setTag(i);
					tempLayout.setOnClickListener(onEQClickListener);

					LinearLayout leftPaddingLayout = new LinearLayout(EffectHotkeyActivity.this);
					leftPaddingLayout.setLayoutParams(leftPaddingLayoutParams);

					ImageView tempButtonImage = new ImageView(EffectHotkeyActivity.this);
					tempButtonImage.setLayoutParams(tempParams);
					if (currentEffect.equals(usersetList[i - equalizerList.length])) {

						if (check_setskin) {
							tempButtonImage.setImageDrawable(custom_RB_selection);
						} else {
							tempButtonImage.setImageResource(R.drawable.custom_radiobutton_selection);
						}
					}

					else {

						if (check_setskin) {
							tempButtonImage.setImageDrawable(custom_RB);
						} else {
							tempButtonImage.setImageResource(R.drawable.custom_radiobutton);
						}

					}

					LinearLayout tempPaddingLayout = new LinearLayout(EffectHotkeyActivity.this);
					tempPaddingLayout.setLayoutParams(tempPaddingLayoutParams);

					TextView tempTextView = new TextView(EffectHotkeyActivity.this);
					tempTextView.setGravity(Gravity.CENTER_VERTICAL);
					tempTextView.setText(usersetList[i - equalizerList.length] + "   ");
					tempTextView.setTextSize(18);

					if (check_setskin) {
						tempTextView.setTextColor(title_effectTV_text_color);
						tempLayout.setBackgroundColor(title_effectTV_bg_color);
					} else {
						tempTextView.setTextColor(0xFF999999);
						tempLayout.setBackgroundColor(0xFFFFFFFF);
					}
					tempTextView.setLayoutParams(tempTextViewParams);

					tempLayout.addView(leftPaddingLayout);
					tempLayout.addView(tempButtonImage);
					tempLayout.addView(tempPaddingLayout);
					tempLayout.addView(tempTextView);

					llEffectList.addView(tempLayout);
				}
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			// Clearing the reference makes onEffectClickListener skip its service calls after a
			// disconnect.
			mPlaybackService = null;
		}
	};

	/**
	 * Builds a centered heading row sized by titleTextViewParams, so it must run after
	 * onServiceConnected sets those parameters.
	 */
	private TextView getTitleLayout(String titleName) {
		TextView tvTitle = new TextView(this);
		tvTitle.setGravity(Gravity.CENTER);
		if (check_setskin) {
			tvTitle.setBackgroundColor(title_layout_bg_color);
			tvTitle.setTextColor(title_layout_text_color);
		} else {
			tvTitle.setBackgroundColor(0xFFC3C3C3);
			tvTitle.setTextColor(0xFF585858);
		}

		tvTitle.setText(titleName);
		tvTitle.setTextSize(18);

		tvTitle.setLayoutParams(titleTextViewParams);

		return tvTitle;
	}

	/**
	 * Sends a broadcast for receivers and also tells both widget providers directly, so the
	 * widgets refresh to the new effect.
	 */
	private void notifyChange(String what) {
		Intent i = new Intent(what);

		sendBroadcast(i);

		mAppWidgetProvider_4x4.notifyChange(this, what);
		mAppWidgetProvider_4x2.notifyChange(this, what);
	}

	private LinearLayout getEffectLayout(String effectName) {
		LinearLayout effectLayout = new LinearLayout(this);
		effectLayout.setTag(effectName);
		effectLayout.setOnClickListener(onEffectClickListener);

		LinearLayout effectLeftPaddingLayout = new LinearLayout(this);
		effectLeftPaddingLayout.setLayoutParams(leftPaddingLayoutParams);

		ImageView effectButtonImage = new ImageView(this);
		effectButtonImage.setLayoutParams(tempParams);

		// Only the text before the first "(" is compared with the current effect, so
		// "MEX(Maestro)" matches "MEX" and "eVS" matches itself; with a null currentEffect no
		// radio image is set.
		StringTokenizer st = new StringTokenizer(effectName, "(");
		if (currentEffect != null) {
			if (currentEffect.equals(st.nextToken())) {
				if (check_setskin) {
					effectButtonImage.setImageDrawable(custom_RB_selection);
				} else {
					effectButtonImage.setImageResource(R.drawable.custom_radiobutton_selection);
				}
			} else {

				if (check_setskin) {
					effectButtonImage.setImageDrawable(custom_RB);
				} else {
					effectButtonImage.setImageResource(R.drawable.custom_radiobutton);
				}

			}
		}

		LinearLayout effectPaddingLayout = new LinearLayout(this);
		effectPaddingLayout.setLayoutParams(tempPaddingLayoutParams);

		TextView effectTextView = new TextView(this);
		effectTextView.setGravity(Gravity.CENTER_VERTICAL);
		effectTextView.setText(effectName);
		// Keeps names such as "MEX(Maestro)" on one line within the text column's 22/31 width.
		effectTextView.setSingleLine(true);
		effectTextView.setTextSize(18);

		if (check_setskin) {
			effectTextView.setTextColor(title_effectTV_text_color);
			effectLayout.setBackgroundColor(title_effectTV_bg_color);
		} else {
			effectTextView.setTextColor(0xFF999999);
			effectLayout.setBackgroundColor(0xFFFFFFFF);
		}

		effectTextView.setLayoutParams(tempTextViewParams);

		effectLayout.addView(effectLeftPaddingLayout);
		effectLayout.addView(effectButtonImage);
		effectLayout.addView(effectPaddingLayout);
		effectLayout.addView(effectTextView);

		return effectLayout;
	}
}

/*
 * Shows a scrolling page of five title texts, each with a content text, and recolors them from a
 * skin package chosen in the shared preferences. onCreate sets up the window and layout and
 * resolves the skin package, falling back to the app's own package. It then binds the views,
 * applies the skin and sets the orientation. getSkinColor and getSkinDrawable read the resources
 * that setSkin fills, and setSkin needs the views that findViews binds.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class InfoEffectActivity extends Activity {
	TextView tv_xome, tv_live, tv_mex, tv_evs, tv_eq;
	TextView tv_xome_content, tv_live_content, tv_mex_content, tv_evs_content,
			tv_eq_content;
	/**
	 * Skin package name, separate from the one in the company info screen; it is static, so every
	 * instance of this class shares it.
	 */
	public static String SKIN_Package = null;
	private Resources resource;
	LinearLayout ll_effect_info_title;
	ScrollView sv_effect_info;
	SharedPreferences sp = null;
	private String nowSkin = null;
	private String beforeSkin = null;
	private boolean check_setskin = false;
	private String orientation = null;

	private void findViews() {
		ll_effect_info_title = (LinearLayout) findViewById(R.id.ll_effect_info_title);
		sv_effect_info = (ScrollView) findViewById(R.id.sv_effect_info);
		tv_xome = (TextView) findViewById(R.id.tv_xome);
		tv_live = (TextView) findViewById(R.id.tv_live);
		tv_mex = (TextView) findViewById(R.id.tv_mex);
		tv_evs = (TextView) findViewById(R.id.tv_evs);
		tv_eq = (TextView) findViewById(R.id.tv_eq);
		tv_xome_content = (TextView) findViewById(R.id.tv_xome_content);
		tv_live_content = (TextView) findViewById(R.id.tv_live_content);
		tv_mex_content = (TextView) findViewById(R.id.tv_mex_content);
		tv_evs_content = (TextView) findViewById(R.id.tv_evs_content);
		tv_eq_content = (TextView) findViewById(R.id.tv_eq_content);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// sp comes from onCreate; immersive mode is applied only above API 18.
		boolean isImmersiveSelected = sp.getBoolean("use_immersive", false);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View decorView = getWindow().getDecorView();
			if (isImmersiveSelected) {
				MusicUtils.setUIImmersiveMode(decorView);
			} else {
				MusicUtils.setUIDefaultMode(decorView);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both features are requested before setContentView, which the window requires.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effect_info);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		SKIN_Package = sp.getString("skin_select",
				InfoEffectActivity.this.getPackageName());
		if (!checkSkin(SKIN_Package)) {
			SKIN_Package = InfoEffectActivity.this.getPackageName();
		}
		nowSkin = SKIN_Package;
		// beforeSkin is null on a new instance, so this branch runs on every onCreate; findViews
		// must come first because setSkin writes to the bound views.
		if (!nowSkin.equals(beforeSkin)) {
			findViews();
			setSkin(); 
		}
		beforeSkin = nowSkin;

		// set orientation
		orientation = sp.getString("screen_orientation", "Portrait");
		// Automatic leaves orientation to the system, Portrait locks portrait, and any other
		// stored value locks landscape.
		if (orientation.equals("Automatic")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			if (orientation.equals("Portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * Returns false only when no installed application has this package name.
	 */
	private boolean checkSkin(String skinPackageName) {
		boolean _isLoadSkinSuccess = true;
		try {
			InfoEffectActivity.this.getPackageManager().getApplicationInfo(
					skinPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// skin package is not installed
			_isLoadSkinSuccess = false;
		}
		return _isLoadSkinSuccess;
	}

	private void setSkin() {
		Context context = this;
		try {
			// If the package is missing, the context stays this activity, and the lookups then
			// search the app's own resources.
			context = this.createPackageContext(SKIN_Package,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		resource = context.getResources();
		check_setskin = true;

		Drawable d = null;
		int IDColor = 0;

		// Each step changes views only when the skin defines that resource; otherwise the layout's
		// values stay.
		d = getSkinDrawable("effect_title_bg");
		if (d != null) {
			ll_effect_info_title.setBackgroundDrawable(d);
		}

		IDColor = getSkinColor("sv_play_help_bg");
		if (IDColor != 0) {
			sv_effect_info.setBackgroundColor(IDColor);
		}

		IDColor = getSkinColor("text_color_main_albumname");
		if (IDColor != 0) {
			tv_xome.setTextColor(IDColor);
			tv_live.setTextColor(IDColor);
			tv_mex.setTextColor(IDColor);
			tv_evs.setTextColor(IDColor);
			tv_eq.setTextColor(IDColor);
		}

		// Title and content texts take separate skin colors, so the skin can style them apart.
		IDColor = getSkinColor("tv_play_help_content_text_color");
		if (IDColor != 0) {
			tv_xome_content.setTextColor(IDColor);
			tv_live_content.setTextColor(IDColor);
			tv_mex_content.setTextColor(IDColor);
			tv_evs_content.setTextColor(IDColor);
			tv_eq_content.setTextColor(IDColor);
		}

	}

	/**
	 * Returns the named color of SKIN_Package, or 0 when it is absent; a defined color whose value
	 * is 0 is therefore also skipped by setSkin.
	 */
	private int getSkinColor(String resourceName) {
		int ID = 0;
		int IDColor = resource.getIdentifier(resourceName, "color",
				SKIN_Package);

		if (IDColor != 0) {
			ID = resource.getColor(IDColor);
			return ID;
		} else
			return 0;
	}

	/**
	 * Returns the named drawable of SKIN_Package, or null when getIdentifier finds none.
	 */
	private Drawable getSkinDrawable(String resourceName) {
		Drawable d = null;

		int IDDrawable = resource.getIdentifier(resourceName, "drawable",
				SKIN_Package);

		if (IDDrawable != 0) {
			d = resource.getDrawable(IDDrawable);
			return d;
		} else {
			return null;
		}
	}

}

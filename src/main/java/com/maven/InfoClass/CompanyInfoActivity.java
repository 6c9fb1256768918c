/*
 * Shows an information screen with a version line, a toggle that reveals license details, two
 * collapsible license texts, a homepage link and a support-mail link. onCreate binds all views and
 * wires the listeners. It then reads the default shared preferences to pick a skin package,
 * recolors views from that package's resources, and finally sets the requested orientation. The
 * four expand flags track which panels are open, and the version and license panels share the
 * parent frame's gravity, so opening one closes the other. setSkin must run after the views are
 * bound; it fills resource, which getSkinColor, getSkinDrawable and getColorSelector read.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

import java.util.List;

public class CompanyInfoActivity extends Activity {

	/**
	 * Skin package name, read from the skin_select preference in onCreate; it is static, so every
	 * instance of this class shares it.
	 */
	public static String SKIN_Package = null;

	TextView llVersionInfo;
	ToggleButton llLicenseInfo;
	TextView llHomepage;
	TextView llSupportMail;
	LinearLayout llLicenseDetails;
	LinearLayout llLicenseDetailApache2;
	LinearLayout llLicenseDetailLGPL;
	ImageView btnLicenseInfoApache2;
	ImageView btnLicenseInfoLGPL;
	FrameLayout llInfoparent;
	TextView tvVersion;
	TextView tvLicenseApache2;
	TextView tvLicenseLGPL;
	ImageView llmarginImage;
	ImageView iv_info_frog;
	ImageView iv_info_bar_1;
	ImageView iv_info_bar_2;
	ImageView iv_info_bar_3;
	ImageView iv_info_bar_4;
	ImageView iv_info_bar_5;
	ImageView iv_info_bar_6;
	TextView tv_apache2;
	TextView tv_ffmpeg;
	LinearLayout root_ll_com_info;
	LinearLayout ll_info_layout;
	ScrollView sv_com_info;
	/**
	 * Resources of the skin package context, set by setSkin; the three skin lookup helpers read
	 * it, so they must not run before setSkin.
	 */
	private Resources resource;

	/**
	 * Each flag records whether its panel is open; all start false, matching the GONE visibility
	 * set in onCreate.
	 */
	boolean isVersionExpand = false;
	boolean isLicenseExpand = false;
	boolean isApacheExpand = false;
	boolean isLGPLExpand = false;
	/**
	 * Skinned arrow images for the license rows; they stay null when the skin has none, and the
	 * click handlers then use the bundled drawables.
	 */
	Drawable D_expand_on, D_expand_off;
	SharedPreferences sp = null;
	/**
	 * beforeSkin is null on a new instance, so the comparison in onCreate is true whenever a skin
	 * name is present, and setSkin runs.
	 */
	private String nowSkin = null;
	private String beforeSkin = null;
	private boolean check_setskin = false;
	private String orientation = null;

	@Override
	protected void onResume() {
		super.onResume();

		// sp is assigned in onCreate, which the lifecycle runs before onResume; immersive mode is
		// applied only above API 18.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called just after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Color 0 is fully transparent, so the window itself paints no background.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.setContentView(R.layout.company_information);
		llVersionInfo = (TextView) this.findViewById(R.id.llVersionInfo);
		llVersionInfo.setText(this.getResources()
				.getString(R.string.info_version)
				+ getResources().getString(R.string.version_name));
		llLicenseInfo = (ToggleButton) this.findViewById(R.id.llLicenseInfo);
		llHomepage = (TextView) this.findViewById(R.id.llHomepage);
		llSupportMail = (TextView) this.findViewById(R.id.llSupportMail);
		llLicenseDetails = (LinearLayout) this
				.findViewById(R.id.llLicenseDetails);
		llLicenseDetailApache2 = (LinearLayout) this
				.findViewById(R.id.llLicenseDetailApache2);
		llLicenseDetailLGPL = (LinearLayout) this
				.findViewById(R.id.llLicenseDetailLGPL);
		btnLicenseInfoApache2 = (ImageView) this
				.findViewById(R.id.btnLicenseInfoApache2);
		btnLicenseInfoLGPL = (ImageView) this
				.findViewById(R.id.btnLicenseInfoLGPL);
		llmarginImage = (ImageView) this.findViewById(R.id.llmarginImage);
		llInfoparent = (FrameLayout) this.findViewById(R.id.llInfoparent);
		iv_info_frog = (ImageView) this.findViewById(R.id.iv_info_frog);
		iv_info_bar_1 = (ImageView) this.findViewById(R.id.iv_info_bar_1);
		iv_info_bar_2 = (ImageView) this.findViewById(R.id.iv_info_bar_2);
		iv_info_bar_3 = (ImageView) this.findViewById(R.id.iv_info_bar_3);
		iv_info_bar_4 = (ImageView) this.findViewById(R.id.iv_info_bar_4);
		iv_info_bar_5 = (ImageView) this.findViewById(R.id.iv_info_bar_5);
		iv_info_bar_6 = (ImageView) this.findViewById(R.id.iv_info_bar_6);
		tv_apache2 = (TextView) this.findViewById(R.id.tv_apache2);
		tv_ffmpeg = (TextView) this.findViewById(R.id.tv_ffmpeg);
		root_ll_com_info = (LinearLayout) findViewById(R.id.root_ll_com_info);
		ll_info_layout = (LinearLayout) findViewById(R.id.ll_info_layout);
		sv_com_info = (ScrollView) findViewById(R.id.sv_com_info);

		// All detail panels start hidden; the expand flags start false to match.
		llLicenseDetails.setVisibility(View.GONE);
		tvVersion = (TextView) this.findViewById(R.id.tvVersion);
		tvVersion.setVisibility(View.GONE);
		tvLicenseApache2 = (TextView) this.findViewById(R.id.tvLicenseApache2);
		tvLicenseApache2.setVisibility(View.GONE);
		tvLicenseLGPL = (TextView) this.findViewById(R.id.tvLicenseLGPL);
		tvLicenseLGPL.setVisibility(View.GONE);

		llVersionInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isVersionExpand) {
					// When the toggle was checked, unchecking it runs its listener, which hides
					// the license details and sets the frame to CENTER; the TOP layout below must
					// come after so it wins. When the toggle is already unchecked, no listener
					// fires.
					llLicenseInfo.setChecked(false);
					// -1 is MATCH_PARENT; TOP pins the expanded content to the top of the frame,
					// while CENTER, used on collapse, centers it again.
					llInfoparent
							.setLayoutParams(new FrameLayout.LayoutParams(-1,
									-1, Gravity.TOP));
					tvVersion.setVisibility(View.VISIBLE);
					// GONE frees the margin image's space while a panel is open; INVISIBLE on
					// collapse gives that space back without showing the image.
					llmarginImage.setVisibility(View.GONE);
				} else {
					llInfoparent
							.setLayoutParams(new FrameLayout.LayoutParams(-1,
									-1, Gravity.CENTER));
					tvVersion.setVisibility(View.GONE);
					llmarginImage.setVisibility(View.INVISIBLE);
				}
				isVersionExpand = !isVersionExpand;
			}
		});

		llLicenseInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// If the version panel is open, the frame is already TOP, so only its text is
					// hidden and its flag cleared.
					if (isVersionExpand) {
						tvVersion.setVisibility(View.GONE);
						isVersionExpand = !isVersionExpand;
					} else {
						llInfoparent
								.setLayoutParams(new FrameLayout.LayoutParams(
										-1, -1, Gravity.TOP));
					}
					llLicenseDetails.setVisibility(View.VISIBLE);
					llmarginImage.setVisibility(View.GONE);
				} else {
					llInfoparent
							.setLayoutParams(new FrameLayout.LayoutParams(-1,
									-1, Gravity.CENTER));
					llLicenseDetails.setVisibility(View.GONE);
					llmarginImage.setVisibility(View.INVISIBLE);
				}
				// Flipped on every change, so it mirrors isChecked, starting from unchecked.
				isLicenseExpand = !isLicenseExpand;
			}
		});

		llLicenseDetailApache2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isApacheExpand) {
					tvLicenseApache2.setVisibility(View.VISIBLE);
					// Uses the skinned arrow when setSkin loaded one, otherwise the bundled expand
					// drawable; the LGPL row below follows the same rule.
					if (check_setskin && D_expand_on != null) {
						btnLicenseInfoApache2.setImageDrawable(D_expand_on);
					} else {
						btnLicenseInfoApache2
								.setImageResource(R.drawable.companyinfo_expand_on);
					}
				} else {
					tvLicenseApache2.setVisibility(View.GONE);
					if (check_setskin && D_expand_off != null) {
						btnLicenseInfoApache2.setImageDrawable(D_expand_off);
					} else {
						btnLicenseInfoApache2
								.setImageResource(R.drawable.companyinfo_expand_off);
					}
				}
				isApacheExpand = !isApacheExpand;
			}

		});

		llLicenseDetailLGPL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLGPLExpand) {
					tvLicenseLGPL.setVisibility(View.VISIBLE);
					if (check_setskin && D_expand_on != null) {
						btnLicenseInfoLGPL.setImageDrawable(D_expand_on);
					} else {
						btnLicenseInfoLGPL
								.setImageResource(R.drawable.companyinfo_expand_on);
					}
				} else {
					tvLicenseLGPL.setVisibility(View.GONE);
					if (check_setskin && D_expand_off != null) {
						btnLicenseInfoLGPL.setImageDrawable(D_expand_off);
					} else {
						btnLicenseInfoLGPL
								.setImageResource(R.drawable.companyinfo_expand_off);
					}
				}
				isLGPLExpand = !isLGPLExpand;
			}

		});

		llHomepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("http://www.playerpage.example/");
				// ACTION_VIEW with an http Uri lets the system pick a browser; startActivity
				// throws ActivityNotFoundException when no app can handle it.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		llSupportMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@mail.example" });
				// The MIME type is part of what queryIntentActivities below matches handlers
				// against.
				i.setType("text/html");

				// prefer the Gmail client when it is installed
				PackageManager pm = getPackageManager();
				List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
				ResolveInfo best = null;
				// Later matches overwrite earlier ones, so the last matching activity in the list
				// is chosen; with no match the intent stays implicit and the system resolves it.
				for (final ResolveInfo info : matches)
					if (info.activityInfo.packageName.endsWith(".gm")
							|| info.activityInfo.name.toLowerCase().contains("gmail"))
						best = info;
				// setClassName makes the intent explicit, so it goes straight to that one
				// activity.
				if (best != null)
					i.setClassName(best.activityInfo.packageName, best.activityInfo.name);		
				
				i.putExtra(Intent.EXTRA_SUBJECT, "the subject");
				// fromHtml turns the body text into a styled Spanned.
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("the content"));

				startActivity(i);
			}
		});

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to this app's own package, whose resources then act as the skin.
		SKIN_Package = sp
				.getString("skin_select", CompanyInfoActivity.this.getPackageName());
		// A skin package that is not installed falls back to the app's own package.
		if (!checkSkin(SKIN_Package)) {
			SKIN_Package = CompanyInfoActivity.this.getPackageName();
		}
		nowSkin = SKIN_Package;
		if (!nowSkin.equals(beforeSkin)) {

			setSkin();

		}
		beforeSkin = nowSkin;

		if (!check_setskin)
			root_ll_com_info.setBackgroundColor(0xffffffff);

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
	 * Keeps links inside the same WebView: it loads the URL itself and returns true so the system
	 * does not open it elsewhere.
	 */
	private class TestWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Returns false only when the package manager reports no installed application with this
	 * package name.
	 */
	private boolean checkSkin(String skinPackageName) {
		boolean _isLoadSkinSuccess = true;
		try {
			CompanyInfoActivity.this.getPackageManager().getApplicationInfo(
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
			// CONTEXT_IGNORE_SECURITY lets another package's resources be loaded; if the package
			// is missing, the context stays this activity and the lookups run against the app's
			// own resources.
			context = this.createPackageContext(SKIN_Package,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		resource = context.getResources();
		// Set even when the skin lookup fell back, so the expand buttons then use D_expand_on/off,
		// or the bundled drawables where the skin lacks them.
		check_setskin = true;

		int IDColor = 0;
		Drawable d;

		// Each lookup below changes views only when the skin defines that resource, so missing
		// entries keep the layout's values.
		IDColor = getSkinColor("ll_com_info_bg");
		if (IDColor != 0) {
			root_ll_com_info.setBackgroundColor(IDColor);
			sv_com_info.setBackgroundColor(IDColor);
			llInfoparent.setBackgroundColor(IDColor);
			ll_info_layout.setBackgroundColor(IDColor);
		}

		d = getSkinDrawable("info_frog");
		if (d != null) {
			iv_info_frog.setImageDrawable(d);
		}

		// The same info_bar drawable is applied to all six bar images.
		d = getSkinDrawable("info_bar");
		if (d != null) {
			iv_info_bar_1.setImageDrawable(d);
			iv_info_bar_2.setImageDrawable(d);
			iv_info_bar_3.setImageDrawable(d);
			iv_info_bar_4.setImageDrawable(d);
			iv_info_bar_5.setImageDrawable(d);
			iv_info_bar_6.setImageDrawable(d);
		}

		d = getSkinDrawable("info_btn_background");
		if (d != null) // version btn
		{
			llVersionInfo.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("info_btn_background");
		if (d != null) {
			llHomepage.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("info_btn_background");
		if (d != null) {
			llSupportMail.setBackgroundDrawable(d);
		}

		

		d = getSkinDrawable("info_tog_background");
		if (d != null) {
			llLicenseInfo.setBackgroundDrawable(d);
		}

		IDColor = getSkinColor("tv_version_text_color");
		if (IDColor != 0) {
			tvVersion.setTextColor(IDColor);
			tvLicenseApache2.setTextColor(IDColor);
			tvLicenseLGPL.setTextColor(IDColor);
			

		}

		// The off arrow is applied at once because both license texts start collapsed; the on
		// arrow is only stored for the click handlers.
		d = getSkinDrawable("companyinfo_expand_off");
		if (d != null) {
			btnLicenseInfoApache2.setImageDrawable(d);
			btnLicenseInfoLGPL.setImageDrawable(d);
			D_expand_off = d;
		}
		d = getSkinDrawable("companyinfo_expand_on");
		if (d != null) {
			D_expand_on = d;
		}

		ColorStateList c=null;
		
		// A color state list gives these labels colors that vary with view state, such as pressed
		// or checked.
		c = getColorSelector("info_clr_text");
		if (c != null) {
			llVersionInfo.setTextColor(c);
			llLicenseInfo.setTextColor(c);
			llHomepage.setTextColor(c);
			llSupportMail.setTextColor(c);
			tv_apache2.setTextColor(c);
			tv_ffmpeg.setTextColor(c);

		}

	}

	/**
	 * Resolves the name among the color resources of SKIN_Package and returns the color, or 0 when
	 * the name is absent; callers treat 0 as missing, so a skin color whose value is 0 is skipped
	 * as well.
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
	 * Returns the skin's drawable of that name, or null when getIdentifier finds no such drawable
	 * in SKIN_Package.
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

	/**
	 * Looks the name up under the drawable type and loads it as a color state list; returns null
	 * when the name is absent.
	 */
	private ColorStateList getColorSelector(String resourceName) {
		ColorStateList c = null;

		int IDDrawable = resource.getIdentifier(resourceName, "drawable",
				SKIN_Package);

		if (IDDrawable != 0) {
			c = resource.getColorStateList(IDDrawable);
			return c;
		} else {
			return null;
		}
	}

}

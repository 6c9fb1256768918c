/*
 * Host stand-in for two rules of the device's Context that Robolectric gets wrong here. Android
 * rejects implicit service intents only for apps that target Lollipop or later, and resolves them
 * through the manifest's intent filters for the app's target 19; Robolectric rejects them always.
 * And the device has a wallpaper, while Robolectric's WallpaperManager can't load on SDK 35 (it
 * refers to a class of a later SDK); a plain dark one stands in for it. Registered in
 * robolectric.properties.
 */
package com.maven.host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

@Implements(className = "android.app.ContextImpl")
public class ShadowDeviceContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}

	@Implementation
	protected Drawable getWallpaper() {
		return new ColorDrawable(Color.rgb(0x30, 0x38, 0x48));
	}
}

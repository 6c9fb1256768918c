/*
 * Host stand-in for the device's rule on implicit service intents: Android rejects them only for
 * apps that target Lollipop or later, and resolves them through the manifest's intent filters
 * for the app's target 19; Robolectric rejects them always. Registered in robolectric.properties.
 */
package com.maven.host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.os.Build;

@Implements(className = "android.app.ContextImpl")
public class ShadowTarget19ContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}

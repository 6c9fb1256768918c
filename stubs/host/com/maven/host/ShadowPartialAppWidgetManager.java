/*
 * Host stand-in for the home screen's partial widget updates (Robolectric's AppWidgetManager
 * drops them): the views' changes are applied over what each widget shows. Registered in
 * robolectric.properties.
 */
package com.maven.host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

@Implements(AppWidgetManager.class)
public class ShadowPartialAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
		for (int id : appWidgetIds)
			views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
	}
}

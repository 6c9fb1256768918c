/*
 * The Android host's part for runs and tests under Robolectric: the media library over a folder of
 * audio files, and PlaybackService created once and handed to every bindService the way the
 * system would.
 */
package com.maven.host;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;


import com.maven.blueplayer.PlaybackService;

public class AndroidHost {

	/** Scans the folder into the media library, then creates and registers the service. */
	public static ServiceController<PlaybackService> startPlaybackService(File musicDir) {
		// The music sits on the device's storage, which is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaLibraryProvider.install(musicDir);
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, new Intent(app, PlaybackService.class)).create();
		// The service's onBind gets a null Intent here, whereas the system passes it the Intent
		// given to bindService.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
				service.get().onBind(null));
		idle();
		return service;
	}

	/** Hands the service the commands that startService sent it, as the system would. */
	public static void deliverStartedServices(ServiceController<PlaybackService> service) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null;) {
			ComponentName target = i.getComponent();
			ResolveInfo resolved = target == null ? app.getPackageManager().resolveService(i, 0) : null;
			if (resolved != null)
				target = new ComponentName(app, resolved.serviceInfo.name);
			// The start id is always 1 here, whereas the system gives each start of the service a
			// new, rising start id.
			if (target != null && target.getClassName().equals(PlaybackService.class.getName()))
				service.get().onStartCommand(i, 0, 1);
		}
		idle();
	}

	/** Starts an activity as the system would, through its first resume. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets millis pass, by the wall clock for the playback thread and by the main looper's clock. */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}
}

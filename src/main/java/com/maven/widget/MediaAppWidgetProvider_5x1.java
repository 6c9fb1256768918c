/*
 * Draws a 5x1 home-screen music widget and keeps it in step with playback. There are two full
 * render paths: updateUI rebuilds every instance from persisted state (the "widgetSP" preferences,
 * a background color read through SaveModule, and a MediaStore check that the stored track still
 * exists), while performUpdate(PlaybackService) builds from the live service. Broadcasts reaching
 * onReceive go to updateUI; notifyChange and setWidgetBackgroundColor are entry points for the
 * service and the settings activity and push partial updates. Both full paths end by wiring the
 * buttons to PendingIntents aimed at PlaybackService or MainActivity.
 */
package com.maven.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.maven.InfoClass.SaveModule;
import com.maven.blueplayer.MainActivity;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.etc.WidgetBGSettingActivity;
import com.maven.list.MusicUtils;

public class MediaAppWidgetProvider_5x1 extends AppWidgetProvider {

	public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate_5x1";

	/**
	 * Callers that go through getInstance share this object and its color fields; instances the
	 * system creates to deliver broadcasts are separate objects with their own fields.
	 */
	private static MediaAppWidgetProvider_5x1 sInstance;

	/**
	 * The four channels feed Color.argb and so belong in 0..255; setWidgetBackgroundColor sets
	 * them and updateUI reloads them from preferences on every redraw.
	 */
	private int red;
	private int green;
	private int blue;
	private int alpha;
	private SaveModule saveModule;

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * an instance.
	 */
	public static synchronized MediaAppWidgetProvider_5x1 getInstance() {
		if (sInstance == null) {
			sInstance = new MediaAppWidgetProvider_5x1();
		}
		return sInstance;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.d("actions", "   " + action);

		// A vendor resize broadcast and the standard update broadcast are both handled here rather
		// than by the base class, so onUpdate gets a null manager and null ids; that works because
		// onUpdate ignores both and updateUI looks the ids up itself.
		if (action.equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")
				|| action
						.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
			onUpdate(context, null, null);
		} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
			// Mark the player as not initialized after a shutdown
			SharedPreferences widgetSP = context.getSharedPreferences(
					"widgetSP", 0);
			// commit writes synchronously, so "init" is already false when later redraws read it,
			// and updateUI then shows the play icon whatever "playing" holds.
			SharedPreferences.Editor edit = widgetSP.edit();
			edit.putBoolean("init", false);
			edit.commit();
		} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			onUpdate(context, null, null);
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			onUpdate(context, null, null);
		} else if (action
				.equals(PlaybackService.PLAYSTATE_CHANGED)
				|| action
						.equals(PlaybackService.SHUFFLE_AND_REPEAT_CHANGED)) {
			onUpdate(context, null, null);
		} else {
			// Actions not matched above, such as deletion or enabling, go to the base class, which
			// dispatches them to onDeleted or onEnabled.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Every redraw covers all placed instances of this provider, whichever ids were passed.
		updateUI(context);
	}

	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {
		// Update specific list of appWidgetIds if given, otherwise
		// default to all
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// partiallyUpdateAppWidget merges these views into what each widget already shows, so only
		// the properties set in views change; with null ids every instance of this class is
		// updated.
		if (appWidgetIds != null) {
			gm.partiallyUpdateAppWidget(appWidgetIds, views);
		} else {
			gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(new ComponentName(context, this.getClass())), views);
		}
	}

	private boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] mAppWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, this.getClass()));
		// True once at least one widget of this provider is placed, which lets callers skip
		// building views when nothing would display them.
		return mAppWidgetIds.length > 0;
	}

	public void notifyChange(PlaybackService service, String what) {
		if (hasInstances(service)) {
			// Only metadata and play-state events redraw; for example SHUFFLE_AND_REPEAT_CHANGED
			// passed here is ignored, though the same action arriving as a broadcast in onReceive
			// does trigger updateUI.
			if (PlaybackService.META_CHANGED.equals(what)
					|| PlaybackService.PLAYSTATE_CHANGED.equals(what)) {
				performUpdate(service, null);
			}
		}
	}

	public void setWidgetBackgroundColor(WidgetBGSettingActivity activity,
			int mRed, int mGreen, int mBlue, int mAlpha) {
		// The values live only in this instance's fields and are not saved here, and the next
		// updateUI overwrites them from preferences.
		red = mRed;
		green = mGreen;
		blue = mBlue;
		alpha = mAlpha;
		if (hasInstances(activity))
			this.performUpdate(activity, null);
	}

	public void performUpdate(WidgetBGSettingActivity activity,
			int[] appWidgetIds) {

		saveModule = new SaveModule(activity.getSharedPreferences(
				"SaveModule", Context.MODE_PRIVATE));

		RemoteViews views = new RemoteViews(activity.getPackageName(),
				R.layout.album_appwidget_5x1);
		// Color.argb packs the channels as alpha, red, green, blue; for example alpha 128, red
		// 255, green 0, blue 0 gives 0x80FF0000, a half-transparent red.
		views.setInt(R.id.title_appwidget_5x1, "setBackgroundColor",
				Color.argb(alpha, red, green, blue));

		// Because the push is partial, title, art, icons and click targets stay as the widget last
		// showed them and only the background changes.
		pushUpdate(activity, appWidgetIds, views);

	}

	public void updateUI(Context context) {

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.album_appwidget_5x1);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		saveModule = new SaveModule(sp);

		// The background comes from the default shared preferences, not the "SaveModule" file used
		// in performUpdate(WidgetBGSettingActivity).
		red = saveModule.getWidgetBackground("widgetBGred");
		green = saveModule.getWidgetBackground("widgetBGgreen");
		blue = saveModule.getWidgetBackground("widgetBGblue");
		alpha = saveModule.getWidgetBackground("widgetBGalpha");

		views.setInt(R.id.title_appwidget_5x1, "setBackgroundColor",
				Color.argb(alpha, red, green, blue));

		SharedPreferences widgetSP = context.getSharedPreferences("widgetSP", 0);

			// These values hold the last known track; -1, null and false are the defaults when
			// nothing has been stored yet.
			long id = widgetSP.getLong("id", -1);
			CharSequence artistName = widgetSP.getString("artist", null);
			CharSequence titleName = widgetSP.getString("track", null);
			long albumId = widgetSP.getLong("albumId", -1);
			int playMode = widgetSP.getInt("playmode", -1);
			boolean shuffleMode = widgetSP.getBoolean("shuffleMode", false);
			boolean playing = widgetSP.getBoolean("playing", false);
			boolean init = widgetSP.getBoolean("init", false);
			int cursorCount = 0;

			// Confirms that the stored audio id still exists in external MediaStore; cursorCount
			// stays 0 when no id is stored, the query returns null, or the row is gone, for
			// example when track 42 was deleted.
			if (id != -1 ) {
				Cursor mCursor = MusicUtils.query(context,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { "_id" }, "_id="
								+ id, null, null);

				if (mCursor != null) {
					cursorCount = mCursor.getCount();
					mCursor.close();
				}
			}

			CharSequence errorState = null;

			Resources res = context.getResources();
			Bitmap bm = null;

			// Artwork is fetched at 180 by 180 only for a stored album whose track still exists.
			if(albumId!=-1 && cursorCount > 0){
				bm = MusicUtils.getWidgetArtWork(context, albumId, 180, 180);
			}
			
			// The title is hidden and the placeholder art shown when storage is shared, unmounted
			// or removed, when no title is stored, or when the track no longer exists.
			if (getErrorState(res, titleName, errorState) != null || cursorCount ==0) {
				views.setViewVisibility(R.id.title_5x1, View.GONE);
				views.setImageViewResource(R.id.albumart_5x1,
						R.drawable.albumart_mp_unknown);
			} else {
				views.setViewVisibility(R.id.title_5x1, View.VISIBLE);
				views.setTextViewText(R.id.title_5x1, Html.fromHtml("<font color=#ffffff>" + titleName + "</font>" + " - <font color=#00d5cf>" + artistName + "</font>"));

				if (bm != null) {
					views.setImageViewBitmap(R.id.albumart_5x1, bm);
				} else {
					views.setImageViewResource(R.id.albumart_5x1,
							R.drawable.albumart_mp_unknown);
				}
			}

			views.setImageViewResource(R.id.control_play_5x1,
					R.drawable.selector_lockscreen_pause);

			// Values 0 to 3 pick a loop icon; the default -1 or any other value leaves the
			// layout's own icon.
			switch (playMode) {
			case 0:
				views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
						R.drawable.main_loop_none);
				break;

			case 1:
				views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
						R.drawable.main_loop_one);
				break;

			case 2:
				views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
						R.drawable.main_loop_all);
				break;

			case 3:
				views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
						R.drawable.main_loop_none_list);
				break;

			default:
				break;
			}

			if (shuffleMode) {
				views.setImageViewResource(R.id.btnWidgetShuffleMode_5x1,
						R.drawable.main_shuffle_on);
			} else {
				views.setImageViewResource(R.id.btnWidgetShuffleMode_5x1,
						R.drawable.main_shuffle_off);
			}
			// Pause shows only when the player was initialized, was playing and the track still
			// exists; every other combination shows play.
			if (init) {
				if (playing && cursorCount > 0)
					views.setImageViewResource(R.id.control_play_5x1,
							R.drawable.selector_lockscreen_pause);
				else
					views.setImageViewResource(R.id.control_play_5x1,
							R.drawable.selector_lockscreen_play);
			} else
				views.setImageViewResource(R.id.control_play_5x1,
						R.drawable.selector_lockscreen_play);

			// With no existing track, the controls open the app instead of sending commands to the
			// service.
			if (cursorCount > 0)
				linkButtons(context, views, playing);
			else
				unLinkButtons(context, views, playing);

			// updateAppWidget replaces the whole previous view tree, which is why this path sets
			// background, text, images and click targets every time.
			AppWidgetManager gm = AppWidgetManager.getInstance(context);
			gm.updateAppWidget(gm.getAppWidgetIds(new ComponentName(context, this
					.getClass())), views);
		
	}

	public void performUpdate(PlaybackService service, int[] appWidgetIds) {
		Resources res = service.getResources();
		RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.album_appwidget_5x1);

		// Title, artist and art come straight from the service rather than from preferences.
		CharSequence titleName = service.getTrackName();
		CharSequence artistName = service.getArtistName();
		CharSequence errorState = null;
		Bitmap bm = service.getAlbumArt();
		boolean shuffleMode;
		int playMode;

		// Set title and album art
		if (getErrorState(res, titleName, errorState) != null) {
			// Unlike updateUI, the album art is not reset here, so under the partial update the
			// previous image stays visible.
			views.setViewVisibility(R.id.title_5x1, View.GONE);
		} else {
			views.setViewVisibility(R.id.title_5x1, View.VISIBLE);
			views.setTextViewText(R.id.title_5x1, Html.fromHtml("<font color=#ffffff>" + titleName + "</font>" + " - <font color=#00d5cf>" + artistName + "</font>"));

			// A null bitmap leaves whatever image the widget already had.
			if (bm != null) {
				views.setImageViewBitmap(R.id.albumart_5x1, bm);
			}
		}
		boolean playing = service.isPlaying();
		boolean init = service.isInitialized();

		if (init) {
			if (playing)
				views.setImageViewResource(R.id.control_play_5x1,
						R.drawable.selector_lockscreen_pause);
			else
				views.setImageViewResource(R.id.control_play_5x1,
						R.drawable.selector_lockscreen_play);
		} else
			views.setImageViewResource(R.id.control_play_5x1,
					R.drawable.selector_lockscreen_play);
		playMode = service.getPlayMode();
		shuffleMode = service.getShuffleMode();

		switch (playMode) {
		case 0:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
					R.drawable.main_loop_none);
			break;

		case 1:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
					R.drawable.main_loop_one);
			break;

		case 2:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
					R.drawable.main_loop_all);
			break;

		case 3:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x1,
					R.drawable.main_loop_none_list);
			break;

		default:
			break;
		}

		if (shuffleMode) {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_5x1,
					R.drawable.main_shuffle_on);
		} else {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_5x1,
					R.drawable.main_shuffle_off);
		}
		// Link actions buttons to intents
		linkButtons(service, views, playing);
		pushUpdate(service, appWidgetIds, views);
	}

	private CharSequence getErrorState(Resources res,
			CharSequence titleName, CharSequence errorState) {

		// Storage state is checked before the title, so with storage unavailable the result is
		// non-null even when a title exists; callers only test it against null.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_SHARED)
				|| status.equals(Environment.MEDIA_UNMOUNTED)) {
			errorState = res
					.getText(R.string.sdcard_busy_title_nosdcard);
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			errorState = res
					.getText(R.string.sdcard_missing_title_nosdcard);
		} else if (titleName == null) {
			errorState = res.getText(R.string.emptyplaylist);
		}


		return errorState;
	}

	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {
		// Connect up various buttons and touch events
		ComponentName serviceName = new ComponentName(context,
				PlaybackService.class);
		Intent intent;
		PendingIntent pendingIntent = null;

		// The title and album areas open MainActivity.
		intent = new Intent(context, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0 /*
															 * no requestCode
															 */, intent,
				0 /* no flags */);
		views.setOnClickPendingIntent(R.id.title_widget_5x1,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.album_widget_5x1,
				pendingIntent);

		intent = new Intent(PlaybackService.WIDGET_ACTION);
		intent.setComponent(serviceName);
		intent.putExtra("what",
				PlaybackService.WIDGET_ACTION_BACK_CHANGE);
		// Extras are ignored when the system matches PendingIntents, so this distinct request code
		// keeps the "what" extra from being mixed up with another WIDGET_ACTION PendingIntent made
		// with request code 0; with flags 0 an existing match is returned unchanged.
		pendingIntent = PendingIntent.getService(context,
				R.id.back_change_5x1, intent, 0);
		views.setOnClickPendingIntent(R.id.back_change_5x1,
				pendingIntent);

		// Toggle, next, previous, play mode and shuffle each use their own action with an explicit
		// PlaybackService component, so their PendingIntents stay distinct even though all use
		// request code 0.
		intent = new Intent(PlaybackService.TOGGLEPAUSE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /*
															 * no requestCode
															 */, intent,
				0 /* no flags */);
		views.setOnClickPendingIntent(R.id.control_play_5x1,
				pendingIntent);

		intent = new Intent(PlaybackService.NEXT_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /*
															 * no requestCode
															 */, intent,
				0 /* no flags */);
		views.setOnClickPendingIntent(R.id.control_next_5x1,
				pendingIntent);

		intent = new Intent(PlaybackService.PREV_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /*
															 * no requestCode
															 */, intent,
				0 /* no flags */);
		views.setOnClickPendingIntent(R.id.control_prev_5x1,
				pendingIntent);

		intent = new Intent(PlaybackService.PLAYMODE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /*
															 * no requestCode
															 */, intent,
				0 /* no flags */);
		views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_5x1,
				pendingIntent);

		intent = new Intent(PlaybackService.SHUFFLEMODE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /*
															 * no requestCode
															 */, intent,
				0 /* no flags */);
		views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_5x1,
				pendingIntent);
	}

	private void unLinkButtons(Context context, RemoteViews views,
			boolean playerActive) {
		// All controls open the main activity; only the background toggle
		// still reaches the service

		ComponentName serviceName = new ComponentName(context,
				PlaybackService.class);

		Intent intent;
		PendingIntent pendingIntent = null;

		// All playback controls and the title and album areas launch MainActivity while the stored
		// track is missing.
		intent = new Intent(context, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0 /*
															 * no requestCode
															 */, intent,
				0 /* no flags */);
		views.setOnClickPendingIntent(R.id.title_widget_5x1,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.album_widget_5x1,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.control_play_5x1,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.control_next_5x1,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.control_prev_5x1,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_5x1,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_5x1,
				pendingIntent);

		// Only the background toggle keeps reaching the service, with the same request code as in
		// linkButtons so both paths produce the same PendingIntent.
		intent = new Intent(PlaybackService.WIDGET_ACTION);
		intent.setComponent(serviceName);
		intent.putExtra("what",
				PlaybackService.WIDGET_ACTION_BACK_CHANGE);
		pendingIntent = PendingIntent.getService(context,
				R.id.back_change_5x1, intent, 0);
		views.setOnClickPendingIntent(R.id.back_change_5x1,
				pendingIntent);
	}
}

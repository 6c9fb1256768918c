/*
 * Drives a 4x2 home-screen playback widget by building RemoteViews for the album_appwidget_4x2
 * layout and pushing them to every placed instance of this provider. A full redraw comes from
 * updateUI, which reads the last track, modes and play state from the "widgetSP" preferences and
 * checks that the saved track id still exists in MediaStore. performUpdate(PlaybackService, ...)
 * reads the same facts live from the service instead. The other performUpdate overloads, reached
 * through notifyChange or setWidgetBackgroundColor from settings and effect screens, send partial
 * updates that only recolor the background or rewire buttons. The red, green, blue and alpha
 * fields are shared: updateUI reloads them from SaveModule, and the background setter overwrites
 * them just before its partial update reads them.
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
import android.view.View;
import android.widget.RemoteViews;

import com.maven.EffectActivities.EQPresetPopupActivity;
import com.maven.EffectActivities.EffectHotkeyActivity;
import com.maven.EffectActivities.EffectSettingActivity;
import com.maven.InfoClass.SaveModule;
import com.maven.blueplayer.MainActivity;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.etc.WidgetBGSettingActivity;
import com.maven.list.MusicUtils;

public class MediaAppWidgetProvider_4x2 extends AppWidgetProvider {
	public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate_4x2";
	/**
	 * Shared instance handed out by getInstance. The system creates its own receiver instances to
	 * deliver broadcasts, so field values set on this one are not seen by those.
	 */
	private static MediaAppWidgetProvider_4x2 sInstance;
	/**
	 * Background color channels, each expected in 0..255. They are last loaded by updateUI or
	 * passed to setWidgetBackgroundColor, and performUpdate(WidgetBGSettingActivity, ...) uses
	 * them as they stand.
	 */
	private int red, green, blue, alpha;
	private SaveModule saveModule;

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized MediaAppWidgetProvider_4x2 getInstance() {
		if (sInstance == null) {
			sInstance = new MediaAppWidgetProvider_4x2();
		}
		return sInstance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// A vendor launcher's resize broadcast and the standard update both cause a full redraw
		// from saved preferences. The manager and id arguments are null because onUpdate ignores
		// them.
		if (action.equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")
				|| action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			onUpdate(context, null, null);
		} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
			// Clearing the saved init flag at shutdown makes updateUI draw the play icon after
			// boot, whatever the saved playing flag says, until init is stored as true again.
			final SharedPreferences sp = context.getSharedPreferences("widgetSP", 0);
			final SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("init", false);
			editor.commit();
		} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			// A finished scan or an unmounted volume can add or remove the saved track from
			// MediaStore, so the widget is redrawn to match.
			onUpdate(context, null, null);
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			onUpdate(context, null, null);
		} else if (action.equals(PlaybackService.PLAYSTATE_CHANGED)
				|| action.equals(PlaybackService.SHUFFLE_AND_REPEAT_CHANGED)) {
			onUpdate(context, null, null);
		} else {
			// Any other action goes to the base class, which dispatches the standard enable,
			// disable and delete callbacks.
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
		// Both arguments are ignored, because updateUI always rebuilds every instance of this
		// provider, so the null values passed from onReceive are acceptable.
		updateUI(context);
	}
	
	
	public void updateUI(Context context) {
		// Each call builds a complete set of views and replaces what every instance shows.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.album_appwidget_4x2);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		saveModule = new SaveModule(sharedPreferences);
        
        // SaveModule is built here over the default preferences, while the other methods build it
        // over the "SaveModule" preference file.
        red = saveModule.getWidgetBackground("widgetBGred");  //현재 설정된 RGB값을 저장
        green = saveModule.getWidgetBackground("widgetBGgreen");
        blue = saveModule.getWidgetBackground("widgetBGblue");
        alpha = saveModule.getWidgetBackground("widgetBGalpha");
        
        // Color.argb packs the four channels into one int; for example alpha 128 with red, green
        // and blue at 0 gives 0x80000000, a half-transparent black.
        views.setInt(R.id.album_appwidget_4x2, "setBackgroundColor", Color.argb(alpha, red, green, blue));
		
		final SharedPreferences sp = context.getSharedPreferences("widgetSP", 0);
		
		// A default of -1 means nothing was stored. With id -1 the MediaStore lookup is skipped
		// and adapterCount stays 0.
		long id = sp.getLong("id", -1);
		CharSequence artist = sp.getString("artist", null);
		CharSequence track = sp.getString("track", null); 
		long albumid = sp.getLong("albumId", -1);
		
		int playmode = sp.getInt("playmode", -1);
		boolean shufflemode = sp.getBoolean("shuffleMode", false);
		boolean playing = sp.getBoolean("playing", false);
		boolean init = sp.getBoolean("init", false);
		int adapterCount = 0;
		if (id != -1) {
			// Counts external audio rows whose _ID equals the saved id. A count of 1 means the
			// track still exists; 0 or a null cursor leaves adapterCount at 0, which hides the
			// text and unlinks the controls below.
			Cursor mCursor = MusicUtils.query(context,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID },
					MediaStore.Audio.Media._ID + "=" + id, null, null);

			if (mCursor != null) {
				adapterCount = mCursor.getCount();
				mCursor.close();
			}
		}
		
		Bitmap bm = null;
		CharSequence errorState = null;
		
		Resources res = context.getResources();
		
		// Art is fetched at 150 by 150 only when an album id was saved and the track still exists.
		if (albumid != -1 && adapterCount > 0) {
			bm = MusicUtils.getWidgetArtWork(context, albumid, 150, 150);
		}
		
		// A null errorState is passed in, so the result is only the storage message, the
		// empty-playlist message, or null.
		errorState = getErrorState(res, track, errorState);
		
		CharSequence titleName;
		CharSequence artistName;
		
		// Title and artist appear only when storage is readable, a track name was saved and the
		// track still exists; in every other case both are hidden and the placeholder art is used.
		if (errorState == null && adapterCount != 0) {
			views.setViewVisibility(R.id.title_4x2, View.VISIBLE);
			// The font tags make Html.fromHtml color the title white and the artist 0x00d5cf.
			titleName = "<font color=#ffffff>"+track+"</font>";
			views.setTextViewText(R.id.title_4x2, Html.fromHtml(titleName.toString()));
			views.setViewVisibility(R.id.artist_4x2, View.VISIBLE);
			artistName = "<font color=#00d5cf>"+artist+"</font>";
			views.setTextViewText(R.id.artist_4x2, Html.fromHtml(artistName.toString()));
			
			if (bm !=null) {
				views.setImageViewBitmap(R.id.albumart_4x2, bm);
			} else {
				views.setImageViewResource(R.id.albumart_4x2, R.drawable.albumart_mp_unknown);
			}
		} else {
			views.setViewVisibility(R.id.title_4x2, View.GONE);
			views.setViewVisibility(R.id.artist_4x2, View.GONE);
			views.setImageViewResource(R.id.albumart_4x2, R.drawable.albumart_mp_unknown);
		}
		
		// This is overwritten by the init branch below; RemoteViews applies the recorded actions
		// in order, so the later image wins.
		views.setImageViewResource(R.id.control_play_4x2, R.drawable.selector_lockscreen_pause);

		
		// Values 0 to 3 select the loop-none, loop-one, loop-all and loop-none-list icons. The
		// default of -1, meaning nothing was saved, leaves the layout's own icon in place.
		switch (playmode) {
			case 0 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_none);
				break;
			case 1 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_one);
				break;
			case 2 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_all);
				break;
			case 3 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_none_list);
				break;
			default :
				break;
		}
		
		if (shufflemode) {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x2, R.drawable.main_shuffle_on);
		} else {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x2, R.drawable.main_shuffle_off);
		}
		
		if (init) {
            // The pause icon needs all three conditions; for example, with init true, playing true
            // and adapterCount 0, the play icon is shown.
            if (playing && adapterCount > 0) { 
            	views.setImageViewResource(R.id.control_play_4x2, R.drawable.selector_lockscreen_pause);
            } else {
            	views.setImageViewResource(R.id.control_play_4x2, R.drawable.selector_lockscreen_play);
            }
        } else {
        	views.setImageViewResource(R.id.control_play_4x2, R.drawable.selector_lockscreen_play);
        }
		
		// When the track exists, the buttons send commands to PlaybackService; otherwise most of
		// them only open MainActivity.
		if (adapterCount > 0) {
			linkButtons(context, views, playing);
		} else {
			unLinkButtons(context, views, playing);
		}
		AppWidgetManager gm = AppWidgetManager.getInstance(context) ;
    	// A full update replaces each instance's views entirely, unlike the partial pushes made
    	// through pushUpdate.
    	gm.updateAppWidget(gm.getAppWidgetIds(new ComponentName(context, this.getClass())), views) ;
		
	}
	/**
	 * Returns errorState unchanged when no case applies. The storage checks come first, so a
	 * shared, unmounted or removed volume takes precedence over a missing track name.
	 */
	private CharSequence getErrorState(Resources res, CharSequence track,
			CharSequence errorState) {
		final String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_SHARED)
				|| status.equals(Environment.MEDIA_UNMOUNTED)) {
			errorState = res.getText(R.string.sdcard_busy_title_nosdcard);
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			errorState = res.getText(R.string.sdcard_missing_title_nosdcard);
		} else if (track == null) {
			errorState = res.getText(R.string.emptyplaylist);
		}
		return errorState;
	}

	/**
	 * partiallyUpdateAppWidget merges only the actions recorded in views into what each instance
	 * already shows, so text, art and color that are not set here stay as they are. Null ids mean
	 * every instance of this provider.
	 */
	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		if (appWidgetIds != null) {
			gm.partiallyUpdateAppWidget(appWidgetIds, views);
		} else {
			gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(new ComponentName(context, this.getClass())), views);
		}
	}

	/**
	 * Check against {@link AppWidgetManager} if there are any instances of this
	 * widget.
	 */
	private boolean hasInstances(Context context) {
		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		final int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, this.getClass()));
		return appWidgetIds.length > 0;
	}

	/**
	 * Update all active widget instances by pushing changes
	 */
	public void notifyChange(PlaybackService service, String what) {
		// Only META_CHANGED and PLAYSTATE_CHANGED lead to a redraw, and nothing is done when no
		// widget is placed.
		if (hasInstances(service)) {
			if (PlaybackService.META_CHANGED.equals(what)
					|| PlaybackService.PLAYSTATE_CHANGED.equals(what)) {
				performUpdate(service, null);
			}
		}
	}
	
	public void notifyChange(EQPresetPopupActivity equalizer, String what) {
		if (hasInstances(equalizer)) {
			if (PlaybackService.EFFECT_CHANGED.equals(what)) {
				performUpdate(equalizer, null);
			}
		}
	}
	
	/**
	 * The channels are stored in the fields first, because performUpdate reads the fields rather
	 * than taking arguments. Nothing is saved here; the next updateUI reloads the channels from
	 * SaveModule.
	 */
	public void setWidgetBackgroundColor(WidgetBGSettingActivity widgetBGSettingActivity, int red, int green, int blue, int alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		if (hasInstances(widgetBGSettingActivity)) {
			performUpdate(widgetBGSettingActivity, null);
		}
	}
	
	/**
	 * Sends only a background color change through a partial update; saveModule is rebuilt but not
	 * read in this method.
	 */
	public void performUpdate(WidgetBGSettingActivity widgetBGSettingActivity, int[] appWidgetIds) {
		final SharedPreferences sharedPreferences = widgetBGSettingActivity.getSharedPreferences("SaveModule", Context.MODE_PRIVATE);
		saveModule = new SaveModule(sharedPreferences);
	        
		final RemoteViews views = new RemoteViews(widgetBGSettingActivity.getPackageName(), R.layout.album_appwidget_4x2);
		views.setInt(R.id.album_appwidget_4x2, "setBackgroundColor", Color.argb(alpha, red, green, blue));
			
		pushUpdate(widgetBGSettingActivity, appWidgetIds, views);
	}
	
	public void notifyChange(EffectHotkeyActivity equalizer, String what) {
		if (hasInstances(equalizer)) {
			if (PlaybackService.EFFECT_CHANGED.equals(what)) {
				performUpdate(equalizer, null);
			}
		}
	}
	
	/**
	 * Rewires every button to its service command while leaving text, art and icons as last drawn.
	 * The true argument has no effect, because linkButtons does not read it.
	 */
	public void performUpdate(EffectHotkeyActivity effectHotkeyActivity, int[] appWidgetIds) {
		final SharedPreferences sharedPreferences = effectHotkeyActivity.getSharedPreferences("SaveModule", Context.MODE_PRIVATE);
		saveModule = new SaveModule(sharedPreferences);
		
		RemoteViews views = new RemoteViews(effectHotkeyActivity.getPackageName(), R.layout.album_appwidget_4x2);
		
		linkButtons(effectHotkeyActivity, views, true);
		
		pushUpdate(effectHotkeyActivity, appWidgetIds, views);
	}
	
	public void performUpdate(EQPresetPopupActivity equalizer, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(equalizer.getPackageName(), R.layout.album_appwidget_4x2);
		pushUpdate(equalizer, appWidgetIds, views);
	}
	

	public void notifyChange(EffectSettingActivity effectSettingActivity, String what) {
		if (hasInstances(effectSettingActivity)) {
			if (PlaybackService.EFFECT_CHANGED.equals(what)) {
				performUpdate(effectSettingActivity, null);
			}
		}
	}
	
	/**
	 * Same as the hotkey variant: a partial update that only rewires the buttons to service
	 * commands.
	 */
	public void performUpdate(EffectSettingActivity effectSettingActivity, int[] appWidgetIds) {
		final SharedPreferences sharedPreferences = effectSettingActivity.getSharedPreferences("SaveModule", Context.MODE_PRIVATE);
		saveModule = new SaveModule(sharedPreferences);
		
		RemoteViews views = new RemoteViews(effectSettingActivity.getPackageName(), R.layout.album_appwidget_4x2);
		
		linkButtons(effectSettingActivity, views, true);
		
		pushUpdate(effectSettingActivity, appWidgetIds, views);
	}
	
	/**
	 * Update a specific set of appWidgetIds given cursor data and service
	 */
	public void performUpdate(PlaybackService service, int[] appWidgetIds) {
		// Live counterpart of updateUI, reading track, art, modes and state from the service.
		// Because the update is partial, the background color and anything not set here keep their
		// last drawn values.
		final Resources res = service.getResources();
		final RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.album_appwidget_4x2);

		final SharedPreferences sharedPreferences = service.getSharedPreferences("SaveModule", Context.MODE_PRIVATE);
		saveModule = new SaveModule(sharedPreferences);

		CharSequence titleName = service.getTrackName();
		CharSequence artistName = service.getArtistName();
		CharSequence errorState = null;
		Bitmap bm = service.getAlbumArt();

		// Same precedence as getErrorState: storage problems are checked before a missing title.
		final String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_SHARED)
				|| status.equals(Environment.MEDIA_UNMOUNTED)) {
			errorState = res.getText(R.string.sdcard_busy_title_nosdcard);
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			errorState = res.getText(R.string.sdcard_missing_title_nosdcard);
		} else if (titleName == null) {
			errorState = res.getText(R.string.emptyplaylist);
		}

		if (errorState != null) {
			// Show error state to user
			views.setViewVisibility(R.id.title_4x2, View.GONE);
			// The message takes the artist line; the album art is not touched, so the last image
			// stays.
			views.setTextViewText(R.id.artist_4x2, errorState);
		} else {		
			views.setViewVisibility(R.id.title_4x2, View.VISIBLE);
			views.setTextViewText(R.id.title_4x2, titleName);
			views.setTextViewText(R.id.artist_4x2, artistName);
			// Null art leaves the previous image in place rather than showing the placeholder used
			// by updateUI.
			if (bm !=null) {
				views.setImageViewBitmap(R.id.albumart_4x2, bm);
			}
		}
		boolean playing = service.isPlaying();
		boolean init = service.isInitialized();
		
		// Unlike updateUI, there is no MediaStore existence check here, so the icon depends only
		// on init and playing.
		if (init) {
            if (playing) { 
            	views.setImageViewResource(R.id.control_play_4x2, R.drawable.selector_lockscreen_pause);
            } else {
            	views.setImageViewResource(R.id.control_play_4x2, R.drawable.selector_lockscreen_play);
            }
        } else {
        	views.setImageViewResource(R.id.control_play_4x2, R.drawable.selector_lockscreen_play);
        }
		int playMode = service.getPlayMode();
		boolean shuffleMode = service.getShuffleMode();
		
		// Same value-to-icon mapping as in updateUI; any value other than 0 to 3 leaves the
		// current icon.
		switch (playMode) {
			case 0 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_none);
				break;
			case 1 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_one);
				break;
			case 2 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_all);
				break;
			case 3 :
				views.setImageViewResource(R.id.btnWidgetPlayMode_4x2, R.drawable.main_loop_none_list);
				break;
			default :
				break;
		}
		if (shuffleMode) {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x2, R.drawable.main_shuffle_on);
		} else {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x2, R.drawable.main_shuffle_off);
		}
		
		// Link actions buttons to intents			
		linkButtons(service, views, playing);

		// Null ids make pushUpdate target every instance of this provider.
		pushUpdate(service, appWidgetIds, views);
	}

	/**
	 * Link the widget's buttons to {@link MainActivity} and {@link PlaybackService} commands.
	 * 
	 * @param context
	 *            The context to use.
	 * @param views
	 *            The RemoteViews to update.
	 * @param playerActive
	 *            Not used.
	 */
	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("SaveModule", Context.MODE_PRIVATE);
		saveModule = new SaveModule(sharedPreferences);

		// Connect up various buttons and touch events
		
		Intent intent;
		PendingIntent pendingIntent;
		final ComponentName serviceName = new ComponentName(context,
				PlaybackService.class);
		
		intent = new Intent(context, MainActivity.class);
		// Tapping the album area or the title opens MainActivity.
		pendingIntent = PendingIntent.getActivity(context, 0 , intent, 0);
		views.setOnClickPendingIntent(R.id.album_widget_4x2, pendingIntent);
		views.setOnClickPendingIntent(R.id.title_appwidget_4x2, pendingIntent);
		
		//back_change_4x2
		intent = new Intent(PlaybackService.WIDGET_ACTION);
		intent.setComponent(serviceName);
		intent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE);
		// PendingIntents are matched by action, component, data and request code, but not by
		// extras. Both WIDGET_ACTION intents differ only in their "what" extra, so using the view
		// ids as request codes keeps them apart; with one shared code, both buttons would get the
		// first intent's extra.
		pendingIntent = PendingIntent.getService(context, R.id.back_change_4x2, intent, 0);
		views.setOnClickPendingIntent(R.id.back_change_4x2, pendingIntent);
		
		//btnEffect_4x2
		intent = new Intent(PlaybackService.WIDGET_ACTION);
		intent.setComponent(serviceName);
		intent.putExtra("what", PlaybackService.WIDGET_ACTION_EFFECT_CHANGE);
		pendingIntent = PendingIntent.getService(context, R.id.btnEffect_4x2, intent, 0);
		views.setOnClickPendingIntent(R.id.btnEffect_4x2, pendingIntent);
		
		// Each of these five intents has its own action, so the shared request code 0 still yields
		// five separate PendingIntents.
		intent = new Intent(PlaybackService.TOGGLEPAUSE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.control_play_4x2, pendingIntent);

		intent = new Intent(PlaybackService.NEXT_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.control_next_4x2, pendingIntent);

		intent = new Intent(PlaybackService.PREV_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.control_prev_4x2, pendingIntent);
		
		intent = new Intent(PlaybackService.PLAYMODE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_4x2, pendingIntent);
		
		intent = new Intent(PlaybackService.SHUFFLEMODE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_4x2, pendingIntent); 
	}
	
	/**
	 * Every control except back_change opens MainActivity. back_change keeps the same request code
	 * and extra as in linkButtons, so it matches the existing PendingIntent, and flags 0 reuse it.
	 * playerActive is not read.
	 */
	private void unLinkButtons(Context context, RemoteViews views,
			boolean playerActive) {

		// Without a playable track, the controls just open the app
		Intent intent;
		PendingIntent pendingIntent;
		final ComponentName serviceName = new ComponentName(context,
				PlaybackService.class);

		intent = new Intent(context, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0 , intent, 0);
		views.setOnClickPendingIntent(R.id.title_appwidget_4x2, pendingIntent);
		views.setOnClickPendingIntent(R.id.album_widget_4x2, pendingIntent);
		views.setOnClickPendingIntent(R.id.control_play_4x2, pendingIntent);
		views.setOnClickPendingIntent(R.id.control_next_4x2, pendingIntent);
		views.setOnClickPendingIntent(R.id.control_prev_4x2, pendingIntent);
		
		views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_4x2, pendingIntent);
		views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_4x2, pendingIntent);

		intent = new Intent(PlaybackService.WIDGET_ACTION);
		intent.setComponent(serviceName);
		intent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE);
		pendingIntent = PendingIntent.getService(context, R.id.back_change_4x2, intent, 0);
		views.setOnClickPendingIntent(R.id.back_change_4x2, pendingIntent);
	}
}

/*
 * Drives a 5x2 home-screen player widget by building a RemoteViews for album_appwidget_5x2 and
 * pushing it to every placed instance of this provider. Broadcasts reaching onReceive redraw the
 * widget from the track snapshot saved in the "widgetSP" preferences (updateUI), while
 * PlaybackService and the effect and background screens call the shared instance's notifyChange or
 * performUpdate methods to push partial updates through pushUpdate. Buttons are bound to
 * PendingIntents that send actions to PlaybackService, or all point at MainActivity when the saved
 * track is not found in the media store. The red, green, blue and alpha fields are shared between
 * setWidgetBackgroundColor, updateUI and performUpdate(WidgetBGSettingActivity).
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
import android.text.TextUtils;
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

public class MediaAppWidgetProvider_5x2 extends AppWidgetProvider {

	public final static String CMDAPPWIDGETUPDATE = "appwidgetupdate_5x2";


	private static MediaAppWidgetProvider_5x2 sInstance;

	/**
	 * Lazily creates one shared instance; synchronized so concurrent first callers get the same
	 * object. Broadcasts go to whatever provider object the system creates, so field values set on
	 * this instance are seen only through getInstance callers.
	 */
	public static synchronized MediaAppWidgetProvider_5x2 getInstance() {
		if (sInstance == null) {
			sInstance = new MediaAppWidgetProvider_5x2();
		}
		return sInstance;
	}

	private SaveModule saveModule;
	/**
	 * Background color components, each meant to be 0..255. updateUI overwrites them from
	 * preferences; setWidgetBackgroundColor sets them before
	 * performUpdate(WidgetBGSettingActivity) reads them.
	 */
	private int red, green, blue, alpha;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();			
		
		// Resize, update, scan-finished, unmount, play-state and shuffle/repeat broadcasts all
		// redraw through onUpdate with null arguments, which is safe only because onUpdate ignores
		// them and updateUI looks up the widget ids itself.
		if (action.equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")
				|| action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			onUpdate(context, null, null);	
		} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
			// After a shutdown the saved init flag is false, so updateUI shows the play icon until
			// init is written as true again.
			SharedPreferences preferences = context.getSharedPreferences("widgetSP", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("init", false);
			editor.commit();	
		} else if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
			onUpdate(context, null, null);
			
		} else if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
	        // A storage card was unmounted.        
			onUpdate(context, null, null);         

		} else if (action.equals(PlaybackService.PLAYSTATE_CHANGED)) {
			onUpdate(context, null, null);	
			
		} else if (action.equals(PlaybackService.SHUFFLE_AND_REPEAT_CHANGED)) {
			onUpdate(context, null, null);
			
		} else {
			// Any other action, such as enable, disable or delete, goes to AppWidgetProvider's own
			// dispatching.
			super.onReceive(context, intent);	
		}							
	}
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {			
		// The manager and id arguments are ignored; updateUI redraws every instance of this
		// provider.
		updateUI(context);
	}

	
	/**
	 * Rebuilds the whole widget from persisted state alone, without touching PlaybackService, so
	 * it works when the service is not running.
	 */
	public void updateUI(Context context) {

		//Get an instance of your widget view to update
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.album_appwidget_5x2);

		// The background color is read through the default shared preferences here, while the
		// performUpdate variants and linkButtons build SaveModule over the "SaveModule"
		// preferences file.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
		// get background color
		saveModule = new SaveModule(SP);
		red = saveModule.getWidgetBackground("widgetBGred");
		green = saveModule.getWidgetBackground("widgetBGgreen");
		blue = saveModule.getWidgetBackground("widgetBGblue");
		alpha = saveModule.getWidgetBackground("widgetBGalpha");

		// Color.argb packs the four components into one int; for example alpha 128 with red, green
		// and blue 0 gives 0x80000000, a half-transparent black.
		views.setInt(R.id.album_appwidget_5x2, "setBackgroundColor", Color.argb(alpha, red, green, blue));

			

		// Snapshot of the last track; -1 ids, null strings and -1 playmode mean nothing has been
		// saved.
		SharedPreferences widgetSP = context.getSharedPreferences("widgetSP", 0);
		long id = widgetSP.getLong("id", -1);
		CharSequence artistName = widgetSP.getString("artist", null);
		CharSequence titleName = widgetSP.getString("track", null);
		long albumId = widgetSP.getLong("albumId", -1);
		int playMode = widgetSP.getInt("playmode", -1);
		boolean shuffleMode = widgetSP.getBoolean("shuffleMode", false); 		
		boolean playing = widgetSP.getBoolean("playing", false);
		boolean init = widgetSP.getBoolean("init", false);
		
		
		// 저장된 곡이 미디어 DB에 있는지 확인한다.
		
		int listSize = 0;
		// listSize ends as the number of media-store rows with the saved id, so it stays 0 when no
		// id was saved, the query returns null, or the file is gone; 0 later hides the track and
		// unlinks the playback buttons.
		if (id != -1) {  
			Cursor mCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
				    MediaStore.Audio.Media._ID, }, MediaStore.Audio.Media._ID + "=" + id, null, null);
			if (mCursor != null) {			
				listSize = mCursor.getCount();
				mCursor.close();
			}
		}


		CharSequence errorState = null;
		Resources r = context.getResources();	
		Bitmap mAlbumArt = null;			
						
			// Album art is fetched at 200x200 only when an album id was saved and the track still
			// exists, so a stale album id is never looked up.
			if (albumId != -1 && listSize > 0) {
				mAlbumArt = MusicUtils.getWidgetArtWork(context, albumId, 200, 200);
			} 
		

		// The track text is hidden and placeholder art shown when storage is unavailable, no title
		// was saved, or the track is missing from the store.
		if (getErrorState(r, titleName, errorState) != null || listSize == 0) {
			views.setViewVisibility(R.id.title_5x2, View.GONE);
			views.setViewVisibility(R.id.artist_5x2, View.GONE);
			views.setImageViewResource(R.id.albumart_5x2, R.drawable.albumart_mp_unknown);
		}
					
		else { 
					
			views.setViewVisibility(R.id.title_5x2, View.VISIBLE);
			// The name is HTML-escaped before going inside the font tag so characters such as < or
			// & show literally instead of being parsed as markup.
			views.setTextViewText(R.id.title_5x2,
					Html.fromHtml("<font color=#ffffff>" + TextUtils.htmlEncode(String.valueOf(titleName)) + "</font>"));
		
			views.setViewVisibility(R.id.artist_5x2, View.VISIBLE);
			views.setTextViewText(R.id.artist_5x2, 
					Html.fromHtml("<font color=#00d5cf>" + TextUtils.htmlEncode(String.valueOf(artistName)) + "</font>"));
			
			
			
			if (mAlbumArt != null)
				views.setImageViewBitmap(R.id.albumart_5x2, mAlbumArt);
			else 
				views.setImageViewResource(R.id.albumart_5x2, R.drawable.albumart_mp_unknown);
		}		 
						
		// Every branch of the init check below sets this view again, and RemoteViews applies its
		// actions in order, so the later icon is the one shown.
		views.setImageViewResource(R.id.control_play_5x2, R.drawable.selector_lockscreen_pause);
			
			
		// 반복모드 변경
		switch (playMode) {
			
		case 0:			
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_none);				
			break;

		case 1:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_one);				
			break;

		case 2:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_all);
			break;

		case 3:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_none_list);				
			break;			
		}
		
		// 셔플 변경
		if (shuffleMode) 
			views.setImageViewResource(R.id.btnWidgetShuffleMode_5x2, R.drawable.main_shuffle_on);			
		else
			views.setImageViewResource(R.id.btnWidgetShuffleMode_5x2, R.drawable.main_shuffle_off);			
		
		// The pause icon shows only when the service was initialized, the saved state says
		// playing, and the track still exists; e.g. playing true but listSize 0 shows play.
		if (init) {
			
			if (playing && listSize > 0) 
				views.setImageViewResource(R.id.control_play_5x2, R.drawable.selector_lockscreen_pause);				
			else 
				views.setImageViewResource(R.id.control_play_5x2, R.drawable.selector_lockscreen_play);											
		} else {
			views.setImageViewResource(R.id.control_play_5x2, R.drawable.selector_lockscreen_play);
		}


		
		// Link actions buttons to intents
		if (listSize > 0)		
			linkButtons(context, views, playing);
		else 
			unLinkButtons(context, views, playing);
		
		// updateAppWidget replaces each instance's views completely, unlike the partial merges
		// done by pushUpdate.
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		
		gm.updateAppWidget(gm.getAppWidgetIds(new ComponentName(context, getClass())), views);
		
	}
	
	

	
	/**
	 * Returns a message only for storage shared, unmounted or removed, or a null title; storage is
	 * checked first, so an unmounted card reports busy even when a title exists. The errorState
	 * argument is only a holder, so a caller passing null gets null when nothing is wrong.
	 */
	private CharSequence getErrorState(Resources r, CharSequence titleName, CharSequence errorState) {

		// Show an appropriate message if there is no media, the sdcard is
		// busy, etc.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_SHARED)
				|| status.equals(Environment.MEDIA_UNMOUNTED)) {
			return errorState = r.getText(R.string.sdcard_busy_title_nosdcard);
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			return errorState = r.getText(R.string.sdcard_missing_title_nosdcard);
		} else if (titleName == null) {
			return errorState = r.getText(R.string.emptyplaylist);
		}
		return errorState;
	}
	
	
	/**
	 * Partial updates merge these actions into what each instance already shows, so views not
	 * touched here keep their earlier content; null ids mean every instance of this provider.
	 */
	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		if (appWidgetIds != null) {
			gm.partiallyUpdateAppWidget(appWidgetIds, views);
		} else {
			gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(new ComponentName(context, getClass())), views);
		}
	}
	
	// Have we been used or are we redundant?
	private boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] mAppWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, getClass()));
		return mAppWidgetIds.length > 0;
	}

	// Refresh the widget if any instance of it has been placed
	public void notifyChange(PlaybackService service, String what) {

		// Only metadata and play-state changes redraw; other service notifications are ignored
		// here.
		if (hasInstances(service)) {
			if (PlaybackService.META_CHANGED.equals(what)
					|| PlaybackService.PLAYSTATE_CHANGED.equals(what)) {
				performUpdate(service, null);
			}
		}
	}
	
	// EQ Preset
	public void notifyChange(EQPresetPopupActivity activity, String what) {

		if (hasInstances(activity)) {
			if (PlaybackService.EFFECT_CHANGED.equals(what)) {
				performUpdate(activity, null);
			}
		}
	}
	
	// Background Setting
	public void setWidgetBackgroundColor(WidgetBGSettingActivity activity, int red, int green, int blue, int alpha) {

		// Stored on this instance so performUpdate can build the color without rereading
		// preferences.
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	
		if (hasInstances(activity)) {
			
				performUpdate(activity, null);
			
		}
	}
	
	// Effect hotkey
	public void notifyChange(EffectHotkeyActivity activity, String what) {

		if (hasInstances(activity)) {
		
			if (PlaybackService.EFFECT_CHANGED.equals(what)) {
				performUpdate(activity, null);
			}
		}
	}
	
	public void notifyChange(EffectSettingActivity activity, String what) {

		if (hasInstances(activity)) {
		
			if (PlaybackService.EFFECT_CHANGED.equals(what)) {
				performUpdate(activity, null);
			}
		}
	}
	
	/**
	 * Pushes only the background color. If no color was ever set or loaded on this instance, the
	 * fields are 0 and Color.argb(0,0,0,0) makes the background fully transparent.
	 */
	public void performUpdate(WidgetBGSettingActivity activity, int[] appWidgetIds) {
		
		
		saveModule = new SaveModule(activity.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
				
		RemoteViews views = new RemoteViews(activity.getPackageName(),
				R.layout.album_appwidget_5x2);					
				
		views.setInt(R.id.album_appwidget_5x2, "setBackgroundColor", Color.argb(alpha, red, green, blue));		
		
		pushUpdate(activity, appWidgetIds, views);
	}
	
	/**
	 * Only rebinds the button PendingIntents; no text, art or icons change.
	 */
	public void performUpdate(EffectHotkeyActivity activity, int[] appWidgetIds) {
		
		saveModule = new SaveModule(activity.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
				
		RemoteViews views = new RemoteViews(activity.getPackageName(),
				R.layout.album_appwidget_5x2);
				
				
		linkButtons(activity, views, true);	
		
		pushUpdate(activity, appWidgetIds, views);
	}
	
	public void performUpdate(EQPresetPopupActivity activity, int[] appWidgetIds) {
		
				
		RemoteViews views = new RemoteViews(activity.getPackageName(),
				R.layout.album_appwidget_5x2);
				
		pushUpdate(activity, appWidgetIds, views);
	}
	
	public void performUpdate(EffectSettingActivity activity, int[] appWidgetIds) {
		
		saveModule = new SaveModule(activity.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
				
		RemoteViews views = new RemoteViews(activity.getPackageName(),
				R.layout.album_appwidget_5x2);
				
				
		linkButtons(activity, views, true);	
		
		pushUpdate(activity, appWidgetIds, views);
	}
	
	
	// Update all active widget instances by pushing changes
	public void performUpdate(PlaybackService service, int[] appWidgetIds) {

		Resources r = service.getResources();
		RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.album_appwidget_5x2);
		
		saveModule = new SaveModule(service.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));		

		CharSequence titleName = service.getTrackName();
		CharSequence artistName = service.getArtistName();
		Bitmap mAlbumArt = service.getAlbumArt();
		CharSequence errorState = null;

		// Show an appropriate message if there is no media, the sdcard is
		// busy, etc.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_SHARED)
				|| status.equals(Environment.MEDIA_UNMOUNTED)) {
			errorState = r.getText(R.string.sdcard_busy_title_nosdcard);
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			errorState = r.getText(R.string.sdcard_missing_title_nosdcard);
		} else if (titleName == null) {
			errorState = r.getText(R.string.emptyplaylist);
		}

		if (errorState != null) {
			views.setViewVisibility(R.id.title_5x2, View.GONE);
			views.setTextViewText(R.id.artist_5x2, errorState);
		} else {
			views.setViewVisibility(R.id.title_5x2, View.VISIBLE);
			views.setTextViewText(R.id.title_5x2, titleName);
			views.setTextViewText(R.id.artist_5x2, artistName);

			if (mAlbumArt != null)
				views.setImageViewBitmap(R.id.albumart_5x2, mAlbumArt);
		}

		// As in updateUI, pause shows only when the service is both initialized and playing.
		boolean playing = service.isPlaying();
		boolean init = service.isInitialized();
		
		if (init) {
			if (playing) {
				views.setImageViewResource(R.id.control_play_5x2, R.drawable.selector_lockscreen_pause);
			} else {
				views.setImageViewResource(R.id.control_play_5x2, R.drawable.selector_lockscreen_play);			
			}
		} else {
			views.setImageViewResource(R.id.control_play_5x2, R.drawable.selector_lockscreen_play);
		}
		
		// playmode
		int playMode = service.getPlayMode();	
		boolean shuffleMode = service.getShuffleMode();
		
		// 반복모드 변경
		switch (playMode) {
			
		case 0:			
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_none);				
			break;

		case 1:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_one);				
			break;

		case 2:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_all);
			break;

		case 3:
			views.setImageViewResource(R.id.btnWidgetPlayMode_5x2, R.drawable.main_loop_none_list);				
			break;			
		}
		
		// 셔플 변경
		if (shuffleMode) 
			views.setImageViewResource(R.id.btnWidgetShuffleMode_5x2, R.drawable.main_shuffle_on);			
		else
			views.setImageViewResource(R.id.btnWidgetShuffleMode_5x2, R.drawable.main_shuffle_off);			

		// Link actions buttons to intents
		linkButtons(service, views, playing);
		
		
		pushUpdate(service, appWidgetIds, views);
	}
	
	/**
	 * The background and effect intents share one action and component and differ only in the
	 * "what" extra, which PendingIntent matching ignores; giving each its view id as request code
	 * keeps them from collapsing into one PendingIntent. The other service intents differ by
	 * action, so they can share request code 0. With flags 0, an existing matching PendingIntent
	 * is reused as is.
	 */
	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {

		saveModule = new SaveModule(context.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));	
		
		// Connect up various buttons and touch events
		Intent intent;
		PendingIntent pendingIntent;

		final ComponentName serviceName = new ComponentName(context,
				PlaybackService.class);

		// Tapping the album area or the title opens the main screen.
		intent = new Intent(context, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		views.setOnClickPendingIntent(R.id.album_widget_5x2, pendingIntent);		
		views.setOnClickPendingIntent(R.id.title_appwidget_5x2, pendingIntent); 

		
		// Background change
		intent = new Intent(PlaybackService.WIDGET_ACTION);
        intent.setComponent(serviceName);	
        intent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE); 
        pendingIntent = PendingIntent.getService(context, R.id.back_change_5x2,
                intent, 0 /* no flags */);				
		views.setOnClickPendingIntent(R.id.back_change_5x2, pendingIntent);
		
		
		// Effect change
		intent = new Intent(PlaybackService.WIDGET_ACTION);
        intent.setComponent(serviceName);	
        intent.putExtra("what", PlaybackService.WIDGET_ACTION_EFFECT_CHANGE); 
        pendingIntent = PendingIntent.getService(context, R.id.btnEffect_5x2,
                intent, 0 /* no flags */);	       	
		views.setOnClickPendingIntent(R.id.btnEffect_5x2, pendingIntent);

		// Play and pause
		intent = new Intent(PlaybackService.TOGGLEPAUSE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,
                intent, 0 /* no flags */);
		views.setOnClickPendingIntent(R.id.control_play_5x2, pendingIntent);

		// Skip forward
		intent = new Intent(PlaybackService.NEXT_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,
                intent, 0 /* no flags */);
		views.setOnClickPendingIntent(R.id.control_next_5x2, pendingIntent);

		// Skip backward
		intent = new Intent(PlaybackService.PREV_ACTION);
		intent.setComponent(serviceName);
		
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,intent, 0 /* no flags */);			
		views.setOnClickPendingIntent(R.id.control_prev_5x2, pendingIntent);
		
		// Play Mode
		intent = new Intent(PlaybackService.PLAYMODE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,intent, 0 /* no flags */);			
		views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_5x2, pendingIntent);

		// Shuffle Mode
		intent = new Intent(PlaybackService.SHUFFLEMODE_ACTION);
		intent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,intent, 0 /* no flags */);			
		views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_5x2, pendingIntent);

	}
	
	// 곡이 없을 때는 재생 버튼들이 앱을 열도록 연결한다.
	private void unLinkButtons(Context context, RemoteViews views, boolean playerActive) {
		
		final ComponentName serviceName = new ComponentName(context,
				PlaybackService.class);
				
		// Connect up various buttons and touch events
		Intent intent;
		PendingIntent pendingIntent;


		intent = new Intent(context, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		views.setOnClickPendingIntent(R.id.title_appwidget_5x2, pendingIntent);
		views.setOnClickPendingIntent(R.id.album_widget_5x2, 		pendingIntent);
										
		views.setOnClickPendingIntent(R.id.control_play_5x2, 	pendingIntent);
		views.setOnClickPendingIntent(R.id.control_next_5x2, 	pendingIntent);
		views.setOnClickPendingIntent(R.id.control_prev_5x2, 	pendingIntent);
		
		views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_5x2, 		pendingIntent);
		views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_5x2, 		pendingIntent);
		
		// Background change
		intent = new Intent(PlaybackService.WIDGET_ACTION);
        intent.setComponent(serviceName);	
        intent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE); 

        pendingIntent = PendingIntent.getService(context, R.id.back_change_5x2,
                intent, 0 /* no flags */);			
		views.setOnClickPendingIntent(R.id.back_change_5x2, pendingIntent);

	}

	
}

/*
 * Drives a 4x1 home-screen widget that shows the current track and artist, album art, a play/pause
 * button, loop and shuffle buttons and a tinted title background. There are two update paths. In
 * the first, broadcasts arriving in onReceive call onUpdate and then updateUI, which rebuilds the
 * whole widget from values stored in the "widgetSP" preferences and checks MediaStore that the
 * stored track still exists. In the second, the playback service and the background setting screen
 * call notifyChange or setWidgetBackgroundColor on the instance from getInstance, which push
 * partial updates through performUpdate and pushUpdate. The red, green, blue and alpha fields are
 * shared between these paths: updateUI reloads them from SaveModule and setWidgetBackgroundColor
 * overwrites them.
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

public class MediaAppWidgetProvider_4x1 extends AppWidgetProvider {
    public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate_4x1";
    /**
     * Shared instance handed out by getInstance; objects the framework creates to deliver
     * broadcasts are separate, so colour fields set on this one are not seen by them.
     */
    private static MediaAppWidgetProvider_4x1 sInstance;  
    private SaveModule saveModule;
	/**
	 * Channel values passed to Color.argb, which expects each in the range 0 to 255.
	 */
	private int red, green, blue, alpha;
	
	/**
	 * Created lazily on first call; synchronized so two threads calling at once still share a
	 * single instance.
	 */
	public static synchronized MediaAppWidgetProvider_4x1 getInstance() {
        if (sInstance == null) {
            sInstance = new MediaAppWidgetProvider_4x1();
        }
        return sInstance;
    }
	
	@Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("actions", "   " + action);
        // Every update-like action, including a launcher resize broadcast, leads to a full
        // rebuild; null manager and ids are fine because onUpdate ignores both.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        		|| action.equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
        	onUpdate(context, null, null);
        } else if(action.equals(Intent.ACTION_SHUTDOWN)){
            // Clearing "init" makes the next rebuild show the play icon whatever "playing" holds.
            SharedPreferences pref = context.getSharedPreferences("widgetSP", 0);
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("init", false);
            ed.commit();
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
        	onUpdate(context, null, null);
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
        	onUpdate(context, null, null);
    	} else if(action.equals(PlaybackService.PLAYSTATE_CHANGED)  
    			|| action.equals(PlaybackService.SHUFFLE_AND_REPEAT_CHANGED)){
        	onUpdate(context, null, null);
    	} else {
    		// The base class dispatches the remaining widget actions to onEnabled, onDeleted and
    		// the other callbacks.
    		super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    
    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // updateUI looks up the widget ids itself, so both arguments may be null.
        updateUI(context);
    }
    
    /**
     * A partial update applies only the actions recorded in views and keeps everything else
     * already on screen; null ids mean every placed instance of this provider.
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
    
    /**
     * True when at least one 4x1 widget is placed, so no views are built when none would be shown.
     */
    private boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, getClass()));
        return (appWidgetIds.length > 0);
    }


    /**
     * Only metadata and play-state changes redraw; any other value of what is ignored here.
     */
    public void notifyChange(PlaybackService service, String what) {
        if (hasInstances(service)) {
            if (PlaybackService.META_CHANGED.equals(what) 
            		|| PlaybackService.PLAYSTATE_CHANGED.equals(what)) {
                performUpdate(service, null);
            }
        }
    }
    
    
    /**
     * The new colour is kept only in these fields; a later updateUI replaces it with the values
     * saved through SaveModule.
     */
    public void setWidgetBackgroundColor(WidgetBGSettingActivity service, int mRed, int mGreen, int mBlue, int mAlpha) {
    	red = mRed;
    	green = mGreen;
    	blue = mBlue;
    	alpha = mAlpha;
    	if (hasInstances(service)) {
        	performUpdate(service, null);
        }
    }
 
    /**
     * The RemoteViews carry only the background colour, so the partial push leaves the title, art
     * and buttons as they were.
     */
    public void performUpdate(WidgetBGSettingActivity service,
            int[] appWidgetIds) {
    	saveModule = new SaveModule(service.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
    	RemoteViews views =
 		       new RemoteViews(service.getPackageName(), R.layout.album_appwidget_4x1);
    	views.setInt(R.id.title_appwidget_4x1, "setBackgroundColor", Color.argb(alpha, red, green, blue));
    	pushUpdate(service, appWidgetIds, views);
    }
    
    /**
     * Full rebuild: every element is set because updateAppWidget at the end replaces the previous
     * views entirely.
     */
    public void updateUI(Context context) {
		RemoteViews views = new RemoteViews(
				context.getPackageName(), R.layout.album_appwidget_4x1);
		long albumId = -1;
		boolean shuffleMode = false;
        String artistName = null, trackName = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        saveModule = new SaveModule(prefs);
        // Reads the saved colour channels from the default preferences through SaveModule.
        red = saveModule.getWidgetBackground("widgetBGred");
        green = saveModule.getWidgetBackground("widgetBGgreen");
        blue = saveModule.getWidgetBackground("widgetBGblue");
        alpha = saveModule.getWidgetBackground("widgetBGalpha");
		views.setInt(R.id.title_appwidget_4x1, "setBackgroundColor", Color.argb(alpha, red, green, blue));
		
		// Missing keys fall back to -1, null or false; an id of -1 means no track has been stored.
		long id = context.getSharedPreferences("widgetSP", 0).getLong("id", -1);
		artistName = context.getSharedPreferences("widgetSP", 0).getString("artist", null);
		trackName = context.getSharedPreferences("widgetSP", 0).getString("track", null);
		albumId = context.getSharedPreferences("widgetSP", 0).getLong("albumId", -1);
		int playmode = context.getSharedPreferences("widgetSP", 0).getInt("playmode", -1);
		shuffleMode = context.getSharedPreferences("widgetSP", 0).getBoolean("shuffleMode", false);
		boolean isPlaying = context.getSharedPreferences("widgetSP", 0).getBoolean("playing", false);
		boolean init = context.getSharedPreferences("widgetSP", 0).getBoolean("init", false);
		// Number of media entries that still exist for the stored track id
		int artistNameCount = 0;
		// The query selects rows whose _ID equals the stored id, and _ID is unique, so the count
		// is 0 or 1; a null cursor leaves it at 0. For example, a deleted track gives 0, which
		// hides the title, shows the unknown art and unlinks the controls.
		if (id != -1) {
			Cursor mCursor = 
		       	 MusicUtils.query(context,
	   						  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	   						  new String[] {
	   	       			  MediaStore.Audio.Media._ID
	   				},
	   				MediaStore.Audio.Media._ID + "=" + id,
	    	   		null,
	   				null);
			if (mCursor != null) {
				artistNameCount = mCursor.getCount();
				mCursor.close();
			}
		}
		
		Bitmap bm = null;
        CharSequence errorState = null;
        Resources res = context.getResources();
        // Art is loaded at 150 by 150 only when the track still exists and an album id was stored.
        if (artistNameCount != 0) {
        	if (albumId != -1) {
        		bm = MusicUtils.getWidgetArtWork(context, 
								   				 albumId, 150, 150);
        	}
        }
        // getErrorState receives null as its fallback, so the title is hidden when storage is
        // shared, unmounted or removed, when no track name is stored, or when the track is gone.
        if (getErrorState(res, trackName, errorState) != null || artistNameCount == 0) {
        	views.setViewVisibility(R.id.title_4x1, View.GONE);
        	views.setImageViewResource(R.id.albumart_4x1, R.drawable.albumart_mp_unknown);
        } else {
    		views.setViewVisibility(R.id.title_4x1, View.VISIBLE);
    		views.setTextViewText(R.id.title_4x1, 
       			 			 Html.fromHtml("<font color=#ffffff>"
       			 		    		+ trackName + "</font>"
       			 		    		+ " - " +
       			 		    		"<font color=#00d5cf>"
       			 		    		+ artistName + "</font>"));
       			
            if (bm != null) {
            	views.setImageViewBitmap(R.id.albumart_4x1, bm);
            } else {
            	views.setImageViewResource(R.id.albumart_4x1, R.drawable.albumart_mp_unknown);
            }
        }
 	    views.setImageViewResource(R.id.control_play_4x1, R.drawable.selector_lockscreen_pause);
 	    // Mapping: 0 no loop, 1 repeat one, 2 repeat all, 3 the list variant; -1 or any other
 	    // value sets nothing, so the layout's own image shows.
 	    switch (playmode) {
		case 2:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_all);
			break;
		case 1:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_one);
			break;
		case 0:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_none);
			break;
		case 3:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_none_list);
			break;
		}
		if (shuffleMode == true) {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x1, R.drawable.main_shuffle_on);
		} else {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x1, R.drawable.main_shuffle_off);
		}
        // Pause appears only when the state is initialised, playback is on and the track exists;
        // every other case shows play.
        if (init) {
            if(isPlaying && artistNameCount > 0)
         	   views.setImageViewResource(R.id.control_play_4x1, R.drawable.selector_lockscreen_pause);
            else
         	   views.setImageViewResource(R.id.control_play_4x1, R.drawable.selector_lockscreen_play);
        } else { 
    	   views.setImageViewResource(R.id.control_play_4x1, R.drawable.selector_lockscreen_play);
        }

        // With an existing track the buttons send service commands; otherwise they open the main
        // activity.
        if (artistNameCount > 0) {
            linkButtons(context, views, isPlaying);
        } else {
            unLinkButtons(context, views, isPlaying);
        }
		
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = gm.getAppWidgetIds(
                new ComponentName(context, getClass()));
        // Unlike pushUpdate, this replaces the views of every placed instance in full.
        gm.updateAppWidget(appWidgetIds, views);
	}

    
    /**
     * Takes live state from the service instead of preferences, with no MediaStore check, so the
     * buttons are always linked to service commands.
     */
    public void performUpdate(PlaybackService service,
                               int[] appWidgetIds) {
        Resources res = service.getResources();
        RemoteViews views =
		       new RemoteViews(service.getPackageName(), R.layout.album_appwidget_4x1);
        CharSequence errorState = null;
        CharSequence titleName = service.getTrackName();
        CharSequence artistName = service.getArtistName();
    	Bitmap bm = service.getAlbumArt();
        // On an error only the title is hidden; the partial update leaves the previous album art
        // in place, as it also does when bm is null.
        if (getErrorState(res, titleName, errorState) != null) {
        	views.setViewVisibility(R.id.title_4x1, View.GONE);
        } else {
    		views.setViewVisibility(R.id.title_4x1, View.VISIBLE);
    		views.setTextViewText(R.id.title_4x1, 
       			 			 Html.fromHtml("<font color=#ffffff>"
       			 		    		+ titleName + "</font>"
       			 		    		+ " - " +
       			 		    		"<font color=#00d5cf>"
       			 		    		+ artistName + "</font>"));
       			
            if (bm != null) {
            	views.setImageViewBitmap(R.id.albumart_4x1, bm);
            } 
        }

        boolean playing = service.isPlaying();
        boolean init = service.isInitialized();

       // Same rule as in updateUI, but without the track-exists condition.
       if(init) {
           if(playing)
        	   views.setImageViewResource(R.id.control_play_4x1, R.drawable.selector_lockscreen_pause);
           else
        	   views.setImageViewResource(R.id.control_play_4x1, R.drawable.selector_lockscreen_play);
       } else { 
    	   views.setImageViewResource(R.id.control_play_4x1, R.drawable.selector_lockscreen_play);
       }
		// Same playmode mapping as in updateUI; an unknown value leaves the current button image
		// unchanged on screen.
		int playmode = service.getPlayMode();
		boolean shuffleMode = service.getShuffleMode();
		switch (playmode) {
		case 2:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_all);
			break;
		case 1:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_one);
			break;
		case 0:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_none);
			break;
		case 3:
			views.setImageViewResource(R.id.btnWidgetPlayMode_4x1, R.drawable.main_loop_none_list);
			break;
		}
		if (shuffleMode == true) {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x1, R.drawable.main_shuffle_on);
		} else {
			views.setImageViewResource(R.id.btnWidgetShuffleMode_4x1, R.drawable.main_shuffle_off);
		}
        linkButtons(service, views, playing);
        // notifyChange passes null, which targets all placed instances.
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Storage states are checked before the track name, so shared storage yields the busy text
     * even when a track name is set. When nothing matches, the errorState argument is returned
     * unchanged, so callers passing null get null for no error.
     */
    private CharSequence getErrorState(Resources res, CharSequence trackName, CharSequence errorState) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_SHARED)
                || status.equals(Environment.MEDIA_UNMOUNTED)) {
            errorState = 	res.getText(R.string.sdcard_busy_title_nosdcard);
        } else if (status.equals(Environment.MEDIA_REMOVED)) {
            errorState = res.getText(R.string.sdcard_missing_title_nosdcard);
        } else if (trackName == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }
        return errorState;
    }

    /**
     * Link up the widget buttons to the main activity and the playback
     * service commands using {@link PendingIntent}s.
     *
     * @param playerActive whether the player is currently playing (unused)
     */
    private void linkButtons(Context context, RemoteViews views, boolean playerActive) {
        // Connect up our widget and service
        ComponentName serviceName = new ComponentName(context, PlaybackService.class);
        Intent intent;
        PendingIntent pendingIntent;
        // Home page
        intent = new Intent(context, MainActivity.class); 
        // Flags 0 reuse any matching PendingIntent. Matching compares action and component but not
        // extras, so the differing actions below keep each one distinct even with request code 0.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.title_widget_4x1, pendingIntent);
        views.setOnClickPendingIntent(R.id.album_widget_4x1, pendingIntent);
	
	    //setting
        intent = new Intent(PlaybackService.WIDGET_ACTION);
        // An explicit component delivers the command straight to PlaybackService whatever the
        // action string.
        intent.setComponent(serviceName);
        intent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE);
        pendingIntent = PendingIntent.getService(
                context, R.id.back_change_4x1, intent, 0);
        views.setOnClickPendingIntent(R.id.back_change_4x1, pendingIntent);

        // Play and pause button
        intent = new Intent(PlaybackService.TOGGLEPAUSE_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.control_play_4x1, pendingIntent);
        
        // Next button
        intent = new Intent(PlaybackService.NEXT_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.control_next_4x1, pendingIntent);

        // Previous button
        intent = new Intent(PlaybackService.PREV_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.control_prev_4x1, pendingIntent);

        // Loop-mode and shuffle taps go to the service; the new icons appear only after the
        // service state changes and the widget is redrawn.
        intent = new Intent(PlaybackService.PLAYMODE_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_4x1, pendingIntent);
        
        intent = new Intent(PlaybackService.SHUFFLEMODE_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_4x1, pendingIntent);
    }
    
    /**
     * Used when the stored track no longer exists: only the background-change button still reaches
     * the service.
     */
    private void unLinkButtons(Context context, RemoteViews views, boolean playerActive) {
        // Connect up our widget and service
        ComponentName serviceName = new ComponentName(context, PlaybackService.class);
        Intent intent;
        PendingIntent pendingIntent;
        // Home page
        intent = new Intent(context, MainActivity.class); 
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.title_widget_4x1, pendingIntent);
        views.setOnClickPendingIntent(R.id.album_widget_4x1, pendingIntent);

        // Without a playable track every control opens the main activity
        views.setOnClickPendingIntent(R.id.control_play_4x1, pendingIntent);
        views.setOnClickPendingIntent(R.id.control_next_4x1, pendingIntent);
        views.setOnClickPendingIntent(R.id.control_prev_4x1, pendingIntent);
        views.setOnClickPendingIntent(R.id.btnWidgetPlayMode_4x1, pendingIntent);
        views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode_4x1, pendingIntent);
        
        //setting
        intent = new Intent(PlaybackService.WIDGET_ACTION);
        intent.setComponent(serviceName);
        intent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE);
        pendingIntent = PendingIntent.getService(
                context, R.id.back_change_4x1, intent, 0);
        views.setOnClickPendingIntent(R.id.back_change_4x1, pendingIntent);

    }
}

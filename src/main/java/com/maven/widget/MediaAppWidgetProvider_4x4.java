/*
 * Drives a 4x4 home-screen music widget by building RemoteViews and pushing them to every placed
 * instance of this provider. updateUI does a full redraw from a track snapshot cached in the
 * "widgetSP" preferences, and it is reached from onReceive and onUpdate.
 * performUpdate(PlaybackService, ...) redraws from live service state, while the effect and
 * background-setting screens send partial updates that change only some views. The colour fields
 * are shared: setWidgetBackgroundColor must fill them before
 * performUpdate(WidgetBGSettingActivity, ...) reads them, and updateUI overwrites them from stored
 * preferences. Full redraws replace the layout, whereas partial updates merge into what the
 * launcher already shows.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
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

public class MediaAppWidgetProvider_4x4 extends AppWidgetProvider {
    public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate_4x4";

    /**
     * Lazily created shared instance used by the service and activities; the framework creates its
     * own receiver object per broadcast, so fields set through this instance are not seen by
     * onReceive.
     */
    private static MediaAppWidgetProvider_4x4 sInstance;
    private SaveModule saveModule;
    
    /**
     * Background colour channels, expected in 0..255 for Color.argb; written by updateUI from
     * stored preferences and by setWidgetBackgroundColor from the settings screen.
     */
    private int red;
    private int green;
    private int blue;
    private int alpha;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized MediaAppWidgetProvider_4x4 getInstance() {
        if (sInstance == null) {
            sInstance = new MediaAppWidgetProvider_4x4();
        }
        
        return sInstance;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every redraw-worthy broadcast funnels into updateUI through onUpdate; anything else goes
        // to the base class, which dispatches the standard widget callbacks.
        String action = intent.getAction();
        if (action.equals("com.sec.android.widgetapp.APPWIDGET_RESIZE") ||
        		action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
        	// Nulls are fine because onUpdate ignores both the manager and the ids and always
        	// redraws every instance.
        	onUpdate(context, null, null);
        } else if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
        	SharedPreferences widgetSP = context.getSharedPreferences("widgetSP", 0);
        	SharedPreferences.Editor edit = widgetSP.edit();
    		// Clearing "init" makes the next updateUI draw the play icon whatever the stored
    		// "playing" flag says.
    		edit.putBoolean("init", false);
    		edit.commit();
        } else if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
            onUpdate(context, null, null);
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            onUpdate(context, null, null);
        } else if (action.equals(PlaybackService.PLAYSTATE_CHANGED) ||
        		action.equals(PlaybackService.SHUFFLE_AND_REPEAT_CHANGED)) {
        	onUpdate(context, null, null);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted (Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    
    /**
     * The given ids are ignored; updateUI looks up all instances itself.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        updateUI(context);
    }
    
    /**
     * Full redraw from the cached snapshot: it checks that the stored track still exists, draws
     * art, title and mode icons, then wires the controls by that result, and finally replaces the
     * whole layout on every instance.
     */
    public void updateUI(Context context) {
    	
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.album_appwidget_4x4);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        saveModule = new SaveModule(sp);
        red = saveModule.getWidgetBackground("widgetBGred");
		green = saveModule.getWidgetBackground("widgetBGgreen");
		blue = saveModule.getWidgetBackground("widgetBGblue");
		alpha = saveModule.getWidgetBackground("widgetBGalpha");
		
		// Example: alpha 128 with red, green and blue 0 gives 0x80000000, a half-transparent black
		// background.
		views.setInt(R.id.rl_widgetback_4x4, "setBackgroundColor", 
				Color.argb(alpha, red, green, blue));
		
		SharedPreferences widgetSP = context.getSharedPreferences("widgetSP", 0);
		// A default of -1 means no track was ever stored; the query below is then skipped and
		// count stays 0.
		long id = widgetSP.getLong("id", -1);
    	CharSequence artistName = widgetSP.getString("artist", null);
        CharSequence titleName = widgetSP.getString("track", null);
        long albumId =  widgetSP.getLong("albumId", -1);
        int playMode = widgetSP.getInt("playmode", -1);
        boolean shuffleMode = widgetSP.getBoolean("shuffleMode", false);
        boolean playing = widgetSP.getBoolean("playing", false);
        boolean init = widgetSP.getBoolean("init", false);
        
        int count = 0;
        // Only the row count matters: 1 if the stored id is still in MediaStore (selection
        // "_id=42" for id 42), 0 if the track was deleted or the query returned null.
        if(id != -1){
	        Cursor mCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	            	new String[] {MediaStore.Audio.Media._ID}, 
	            	MediaStore.Audio.Media._ID + "=" + id,
	            	null, null);
	        if(mCursor != null){
	        	count = mCursor.getCount();
	        	mCursor.close();
	        }
        }
        
        CharSequence errorState = null;
        Resources res = context.getResources();
        Bitmap bm = null;
        // Art is requested at 400x400 and only when an album id was stored, so bm stays null
        // otherwise.
        if(albumId != -1){
		 	bm = MusicUtils.getWidgetArtWork(context, albumId, 400, 400);
        }
        // errorState is null going in, so the result depends only on storage state and a null
        // title. A storage problem, no title, or a missing track all hide the title and show
        // placeholder art.
        if (getErrorState(res, titleName, errorState) != null || count == 0) {
            views.setViewVisibility(R.id.title_4x4, View.GONE);
        	views.setImageViewResource(R.id.albumart_4x4, R.drawable.albumart_mp_unknown);
        } else {
            views.setViewVisibility(R.id.title_4x4, View.VISIBLE);
            // The title is white and the artist cyan, joined by " - " through HTML font tags.
            views.setTextViewText(R.id.title_4x4,
            		Html.fromHtml("<font color=#ffffff>" + titleName + "</font>" + " - " +
					"<font color=#00d5cf>" + artistName + "</font>"));
            if (bm != null) {
                views.setImageViewBitmap(R.id.albumart_4x4, bm);
            } else {
                views.setImageViewResource(R.id.albumart_4x4,
                        R.drawable.albumart_mp_unknown);
            }
        }
        views.setImageViewResource(R.id.btnWidgetPlay_4x4, R.drawable.selector_lockscreen_pause);

		// Values outside 0..3 (including the -1 default) match no case, so the play-mode button
		// keeps the layout's own image.
		switch (playMode) {
			case 0 :
				views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_none);
				break;
			case 1 :
				views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_one);
				break;
			case 2 :
				views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_all);
				break;
			case 3 :
				views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_none_list);
				break;
		}

		if (shuffleMode) {
			views.setImageViewResource(R.id.btnWidgetShuffleMode, R.drawable.main_shuffle_on);
		} else {
			views.setImageViewResource(R.id.btnWidgetShuffleMode, R.drawable.main_shuffle_off);
		}
		
		// Pause shows only when all three hold: init, playing and the track still present. For
		// example, init true, playing true and count 0 still gives the play icon.
		if (init) {
			if(playing && count > 0){
				views.setImageViewResource(R.id.btnWidgetPlay_4x4, R.drawable.selector_lockscreen_pause);
			} else {
				views.setImageViewResource(R.id.btnWidgetPlay_4x4, R.drawable.selector_lockscreen_play);
			}
		} else {
			views.setImageViewResource(R.id.btnWidgetPlay_4x4, R.drawable.selector_lockscreen_play);
		}

		Log.d("count", "" + count);
        // Without an existing track every control opens MainActivity, so no playback command is
        // sent for a track that cannot be found.
        if(count > 0)
        	linkButtons(context, views, playing);
        else
        	unLinkButtons(context, views, playing);
        
        // updateAppWidget replaces all views, unlike the partial pushes used elsewhere, so this
        // method must set everything the widget needs.
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        gm.updateAppWidget(gm.getAppWidgetIds(new ComponentName(context,
                getClass())), views);
    }
    
    /**
     * Storage state is checked before the title, so a shared, unmounted or removed card is
     * reported even when a title exists. If nothing matches, the passed-in value is returned
     * unchanged.
     */
    private CharSequence getErrorState(Resources res, CharSequence titleName, 
    		CharSequence errorState) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_SHARED)
                || status.equals(Environment.MEDIA_UNMOUNTED)) {
            errorState = res.getText(R.string.sdcard_busy_title_nosdcard);
        } else if (status.equals(Environment.MEDIA_REMOVED)) {
            errorState = res.getText(R.string.sdcard_missing_title_nosdcard);
        } else if (titleName == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }
        return errorState;
    }
    
    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        context.getResources();
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.album_appwidget_4x4);
        
        saveModule = new SaveModule(context.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
      
        views.setViewVisibility(R.id.title_4x4, View.GONE);
        // set default button listeners
        linkButtons(context, views, false);
        pushUpdate(context, appWidgetIds, views);
    }

    /**
     * partiallyUpdateAppWidget merges only the actions recorded in views into the widget already
     * shown, so a RemoteViews that sets just the background keeps the current title, art and click
     * handlers.
     */
    private void pushUpdate(Context context, int[] appWidgetIds,
    		RemoteViews views) {
        // Update specific list of appWidgetIds if given,
        // otherwise default to all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            gm.partiallyUpdateAppWidget(appWidgetIds, views);
        } else {
            gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(new ComponentName(context, this.getClass())), views);
        }
    }
    
    /**
     * Lets the notify and colour methods skip building views when no widget of this class is on
     * the home screen.
     */
    private boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        ComponentName thisAppWidgetComponentName = new ComponentName(context,
                getClass());
        int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(thisAppWidgetComponentName);
        return appWidgetIds.length > 0;
    }
    
    /**
     * Only metadata and play-state changes trigger a redraw; any other notification from the
     * service is ignored.
     */
    public void notifyChange(PlaybackService service, String what) {
        if (hasInstances(service)) {
            if (PlaybackService.META_CHANGED.equals(what) ||
            		PlaybackService.PLAYSTATE_CHANGED.equals(what)) {
                performUpdate(service, null);
            }
        }
    }
    
    /**
     * The effect screens redraw only on EFFECT_CHANGED.
     */
    public void notifyChange(EQPresetPopupActivity act, String what) {
    	if (hasInstances(act)) {
            if (PlaybackService.EFFECT_CHANGED.equals(what)) {
                performUpdate(act, null);
            }
        }
    }
    
    public void notifyChange(EffectHotkeyActivity act, String what) {
    	if (hasInstances(act)) {
            if (PlaybackService.EFFECT_CHANGED.equals(what)) {
                performUpdate(act, null);
            }
        }
    }
    
    public void notifyChange(EffectSettingActivity act, String what) {
    	if (hasInstances(act)) {
            if (PlaybackService.EFFECT_CHANGED.equals(what)) {
                performUpdate(act, null);
            }
        }
    }
    
    /**
     * The colours live only in these fields until the push, which is why they are assigned before
     * performUpdate reads them. A later updateUI replaces them with the values read from the
     * default preferences.
     */
    public void setWidgetBackgroundColor(WidgetBGSettingActivity act, int red2, int green2,
			int blue2, int alpha2) {
    	red = red2;
    	green = green2;
    	blue = blue2;
    	alpha = alpha2;
    	
    	if (hasInstances(act)) {
            performUpdate(act, null);
        }
	}
    
    /**
     * Sends a RemoteViews holding only the background colour, applied over the widget's views.
     */
    public void performUpdate(WidgetBGSettingActivity act, int[] appWidgetIds) {
		saveModule = new SaveModule(act.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
		
		RemoteViews views = new RemoteViews(act.getPackageName(), R.layout.album_appwidget_4x4);
		views.setInt(R.id.rl_widgetback_4x4, "setBackgroundColor", 
				Color.argb(alpha, red, green, blue));
		
		pushUpdate(act, appWidgetIds, views);
	}
    
    /**
     * Decodes "<external storage>/MAVEN_IMG/<album_id>.jpg" as ARGB_8888. BitmapFactory.decodeFile
     * returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getAlbumArt(long album_id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/MAVEN_IMG/" + album_id + ".jpg", opts);
	}
    
    public void performUpdate(EQPresetPopupActivity act, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(act.getPackageName(), R.layout.album_appwidget_4x4);
        pushUpdate(act, appWidgetIds, views);        
    }
    
    /**
     * Re-wires all the service-bound click handlers as a partial update, leaving text and images
     * as they were.
     */
    public void performUpdate(EffectHotkeyActivity act, int[] appWidgetIds) {
		saveModule = new SaveModule(act.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
		
		RemoteViews views = new RemoteViews(act.getPackageName(), R.layout.album_appwidget_4x4);
		
		linkButtons(act, views, true);
		
		pushUpdate(act, appWidgetIds, views);
	}
    
    public void performUpdate(EffectSettingActivity act, int[] appWidgetIds) {
		saveModule = new SaveModule(act.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
		
		RemoteViews views = new RemoteViews(act.getPackageName(), R.layout.album_appwidget_4x4);
		
		linkButtons(act, views, true);
		
		pushUpdate(act, appWidgetIds, views);
	}
    
    /**
     * Live redraw from the service's own state. Unlike updateUI, it does not check MediaStore, and
     * it always wires controls to the service. Because the push is partial, a null bitmap leaves
     * the previously shown art in place.
     */
    public void performUpdate(PlaybackService service, int[] appWidgetIds) {
        Resources res = service.getResources();
        RemoteViews views = new RemoteViews(service.getPackageName(),
                R.layout.album_appwidget_4x4);
        
        CharSequence titleName = service.getTrackName();
        CharSequence artistName = service.getArtistName();
        Bitmap bm = service.getAlbumArt();
        CharSequence errorState = null;
        
        errorState = getErrorState(res, titleName, errorState);
        
        // The error text goes into the title view, but its visibility is not set here; a title
        // that updateUI hid stays hidden after this partial update.
        if (errorState != null) {
            views.setTextViewText(R.id.title_4x4, errorState);
        } else {
            views.setViewVisibility(R.id.title_4x4, View.VISIBLE);
            views.setTextViewText(R.id.title_4x4,
            		Html.fromHtml("<font color=#ffffff>" + titleName + "</font>" + " - " +
							"<font color=#00d5cf>" + artistName + "</font>"));
            if (bm != null)
                views.setImageViewBitmap(R.id.albumart_4x4, bm);
        }
        
        boolean playing = service.isPlaying();
        boolean init = service.isInitialized();
        // An uninitialized player always shows play, even if isPlaying reports true.
        if (init) {
	        if (playing) {
	            views.setImageViewResource(R.id.btnWidgetPlay_4x4, R.drawable.selector_lockscreen_pause);
	        } else {
	            views.setImageViewResource(R.id.btnWidgetPlay_4x4, R.drawable.selector_lockscreen_play);
	        }
        } else {
        	views.setImageViewResource(R.id.btnWidgetPlay_4x4, R.drawable.selector_lockscreen_play);
        }
        
        int playMode = service.getPlayMode();
		boolean shuffleMode = service.getShuffleMode();
	
		// The mapping is the same as in updateUI, and values outside 0..3 leave the current icon
		// untouched.
		switch(playMode) {
		case 0:
			views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_none);
			break;
		case 1:
			views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_one);
			break;
		case 2:
			views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_all);
			break;
		case 3:
			views.setImageViewResource(R.id.btnWidgetPlayMode, R.drawable.main_loop_none_list);
			break;
		}
		
		if (shuffleMode) {
			views.setImageViewResource(R.id.btnWidgetShuffleMode, R.drawable.main_shuffle_on);
		} else {
			views.setImageViewResource(R.id.btnWidgetShuffleMode, R.drawable.main_shuffle_off);
		}
		
        // Link actions buttons to intents
        linkButtons(service, views, playing);
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Builds one PendingIntent per control: the title and container open MainActivity, and the
     * rest send commands to PlaybackService.
     */
    private void linkButtons(Context context, RemoteViews views,
            boolean playerActive) {
        
        saveModule = new SaveModule(context.getSharedPreferences("SaveModule", Context.MODE_PRIVATE));
        
        ComponentName serviceName = new ComponentName(context,
        		PlaybackService.class);

        // Open MainActivity in the standard way.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0 /* no requestCode */, intent, 0 /* no flags */);
        // The whole widget container and the title area both open the app.
        views.setOnClickPendingIntent(R.id.album_appwidget_4x4, pendingIntent);
        views.setOnClickPendingIntent(R.id.title_appwidget_4x4, pendingIntent);
        
        Intent backChangeIntent = new Intent(PlaybackService.WIDGET_ACTION);
        backChangeIntent.setComponent(serviceName);
        backChangeIntent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE);
        // Both WIDGET_ACTION intents differ only in the "what" extra, which PendingIntent matching
        // ignores. The view ids are used as distinct request codes; with a shared code and flags
        // 0, the second getService would return the first PendingIntent with its old extra.
        pendingIntent = PendingIntent.getService(context, R.id.back_change_4x4, backChangeIntent, 0);
        views.setOnClickPendingIntent(R.id.back_change_4x4, pendingIntent);
        
        Intent effectChangeIntent = new Intent(PlaybackService.WIDGET_ACTION);
        effectChangeIntent.setComponent(serviceName);
        effectChangeIntent.putExtra("what", PlaybackService.WIDGET_ACTION_EFFECT_CHANGE);
        pendingIntent = PendingIntent.getService(context, R.id.btnEffect_4x4, effectChangeIntent, 0);
        views.setOnClickPendingIntent(R.id.btnEffect_4x4, pendingIntent);
        
        // Now the buttons
        Intent interactIntent = new Intent(PlaybackService.TOGGLEPAUSE_ACTION);
        interactIntent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, interactIntent, 0 /* flags */);
        views.setOnClickPendingIntent(R.id.btnWidgetPlay_4x4, pendingIntent);

        interactIntent = new Intent(PlaybackService.NEXT_ACTION);
        interactIntent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, interactIntent, 0 /* flags */);
        views.setOnClickPendingIntent(R.id.btnWidgetNext_4x4, pendingIntent);

        interactIntent = new Intent(PlaybackService.PREV_ACTION);
        interactIntent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, interactIntent, 0 /* flags */);
        views.setOnClickPendingIntent(R.id.btnWidgetPrev_4x4, pendingIntent);
        
        interactIntent = new Intent(PlaybackService.PLAYMODE_ACTION);
        interactIntent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, interactIntent, 0 /* flags */);
        views.setOnClickPendingIntent(R.id.btnWidgetPlayMode, pendingIntent);
        
        interactIntent = new Intent(PlaybackService.SHUFFLEMODE_ACTION);
        interactIntent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, interactIntent, 0 /* flags */);
        views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode, pendingIntent);
    }

    /**
     * Fallback wiring for when no playable track exists. Transport, mode and art taps open
     * MainActivity, while the background-change button still reaches the service.
     */
    private void unLinkButtons(Context context, RemoteViews views,
            boolean playerActive) {
        ComponentName serviceName = new ComponentName(context,
        		PlaybackService.class);

        // Every control opens MainActivity instead of sending a playback command.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0 /* no requestCode */, intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.title_appwidget_4x4, pendingIntent);
        views.setOnClickPendingIntent(R.id.albumart_4x4, pendingIntent);
        
        views.setOnClickPendingIntent(R.id.btnWidgetPlay_4x4, pendingIntent);
        views.setOnClickPendingIntent(R.id.btnWidgetNext_4x4, pendingIntent);
        views.setOnClickPendingIntent(R.id.btnWidgetPrev_4x4, pendingIntent);
        views.setOnClickPendingIntent(R.id.btnWidgetPlayMode, pendingIntent);
        views.setOnClickPendingIntent(R.id.btnWidgetShuffleMode, pendingIntent);
        
        Intent backChangeIntent = new Intent(PlaybackService.WIDGET_ACTION);
        backChangeIntent.setComponent(serviceName);
        backChangeIntent.putExtra("what", PlaybackService.WIDGET_ACTION_BACK_CHANGE);
        // Uses the same request code as in linkButtons, so this matches the PendingIntent already
        // created there rather than making a new one.
        pendingIntent = PendingIntent.getService(context, R.id.back_change_4x4, backChangeIntent, 0);
        views.setOnClickPendingIntent(R.id.back_change_4x4, pendingIntent);
    }
}

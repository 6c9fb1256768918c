/*
 * Keeps one static handle to the playback service and wraps media-store access for the screens.
 * bindToService starts and binds PlaybackService for each caller. Every binding's connection
 * writes the shared sService on connect and clears it on disconnect, and unbindFromService clears
 * it once the last binding is gone, so callers must treat sService as possibly null. Artwork is
 * read through a content URI and decoded in two passes: first its size, then its pixels, sampled
 * down to the size asked for. The other helpers (loading dialog, settings hand-off, dialogs,
 * intents and Base64 object serialization) use that state or stand alone.
 */
package com.maven.list;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeIntents;
import com.maven.InfoClass.SongInfoActivity;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;

/**
 * Static helpers shared by the screens: the binding to PlaybackService, media library queries,
 * album art, the loading dialog and a few actions started from the menus.
 */
public class MusicUtils {

	public interface Defs {
	}

	/**
	 * Set by ServiceBinder when any binding connects, and cleared on disconnect or when the last
	 * binding is released; while it is null no service call can be made.
	 */
	public static IPlaybackService sService = null;

	/**
	 * One entry per bound context, keyed by the wrapper kept in the token; when the map becomes
	 * empty, sService is cleared.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	/**
	 * Only one loading dialog is held at a time; startLoading ends the previous one first.
	 */
	private static ProgressDialog sLoading;
	private static String sSearchStr = "";

	/**
	 * The handle a caller passes back to unbindFromService; it holds the wrapper the binding was
	 * made with.
	 */
	public static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	/**
	 * Starts PlaybackService and binds to it; sService is set when it connects, then the caller's
	 * connection is told. Returns null when the service can't be bound.
	 */
	public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		// A child activity binds through its parent when it has one, so the binding belongs to the
		// parent's context.
		Activity realActivity = context.getParent();
		if (realActivity == null)
			realActivity = context;
		ContextWrapper cw = new ContextWrapper(realActivity);
		// The service is started before it is bound, and the bind uses flags 0, which doesn't
		// create the service; so the started service keeps running after this binding is released.
		cw.startService(new Intent(cw, PlaybackService.class));
		ServiceBinder sb = new ServiceBinder(callback);
		if (cw.bindService(new Intent(cw, PlaybackService.class), sb, 0)) {
			// The binding is recorded only when the bind succeeds, so a failed bind returns a null
			// token and leaves nothing in the map.
			sConnectionMap.put(cw, sb);
			return new ServiceToken(cw);
		}
		return null;
	}

	/**
	 * A null token, or one already unbound, is ignored, so calling this twice does nothing the
	 * second time.
	 */
	public static void unbindFromService(ServiceToken token) {
		if (token == null)
			return;
		ContextWrapper cw = token.mWrappedContext;
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null)
			return;
		cw.unbindService(sb);
		// sService is shared by every binding, so it is cleared only when none remains.
		if (sConnectionMap.isEmpty())
			sService = null;
	}

	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		/**
		 * The shared field is set before the caller's callback runs, so the callback can already
		 * use sService.
		 */
		public void onServiceConnected(ComponentName className, IBinder service) {
			sService = IPlaybackService.Stub.asInterface(service);
			if (mCallback != null)
				mCallback.onServiceConnected(className, service);
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null)
				mCallback.onServiceDisconnected(className);
			// Cleared only after the callback has run, so the callback still sees the old handle.
			sService = null;
		}
	}

	/**
	 * Returns null instead of throwing when there is no resolver or the provider throws
	 * UnsupportedOperationException; callers must check for null and close the cursor.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
				return null;
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
	}

	/** Every music id of the media library, or null when there is none. */
	public static long[] getAllSongs(Context context) {
		Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
		try {
			// Returns null rather than an empty array when the library has no music, so callers
			// must test for null.
			if (c == null || c.getCount() == 0)
				return null;
			long[] list = new long[c.getCount()];
			// The array is sized from getCount and filled one id per row as the cursor advances.
			for (int i = 0; c.moveToNext(); i++)
				list[i] = c.getLong(0);
			return list;
		} finally {
			// Runs on every return path, including the early null return for an empty library.
			if (c != null)
				c.close();
		}
	}

	/**
	 * The album's art, or with albumId -1 the art in the song's own file; null when there is none,
	 * so each caller puts its own default in its place. The lock screen asks for full size (large),
	 * the others get it sampled down.
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId, boolean skinApplied, boolean large) {
		// A negative albumId selects the song's own art path, built from the song id, instead of
		// the album-art table.
		Uri uri = albumId < 0 ? Uri.parse("content://media/external/audio/media/" + songId + "/albumart")
				: ContentUris.withAppendedId(sArtworkUri, albumId);
		// A size of 0 turns sampling off in decodeArtwork and gives full size; otherwise the art
		// is sampled toward 600 x 600.
		return decodeArtwork(context, uri, large ? 0 : 600, large ? 0 : 600);
	}

	/**
	 * Same scaled album art as getKitkatLockScreenAlbumArt and getWidgetArtWork; all three go
	 * through getScaledAlbumArt.
	 */
	public static Bitmap getArtworkQuick(Context context, long albumId, int w, int h) {
		return getScaledAlbumArt(context, albumId, w, h);
	}

	public static Bitmap getKitkatLockScreenAlbumArt(Context context, long albumId, int w, int h) {
		return getScaledAlbumArt(context, albumId, w, h);
	}

	public static Bitmap getWidgetArtWork(Context context, long albumId, int w, int h) {
		return getScaledAlbumArt(context, albumId, w, h);
	}

	private static Bitmap getScaledAlbumArt(Context context, long albumId, int w, int h) {
		// There is no per-song fallback here: a negative album id simply gives null.
		if (albumId < 0)
			return null;
		Bitmap bm = decodeArtwork(context, ContentUris.withAppendedId(sArtworkUri, albumId), w, h);
		// Sampling only halves in whole steps, so the result is then scaled to exactly w x h. For
		// example, a 1000 x 1000 picture asked for at 300 x 300 is sampled to 500 x 500, then
		// scaled down.
		if (bm != null && (bm.getWidth() != w || bm.getHeight() != h))
			bm = Bitmap.createScaledBitmap(bm, w, h, true);
		return bm;
	}

	/** Decodes the image behind uri, sampled down to about w x h (0 = full size); null if none. */
	private static Bitmap decodeArtwork(Context context, Uri uri, int w, int h) {
		ParcelFileDescriptor pfd = null;
		try {
			pfd = context.getContentResolver().openFileDescriptor(uri, "r");
			if (pfd == null)
				return null;
			FileDescriptor fd = pfd.getFileDescriptor();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the picture's dimensions into opts, without allocating
			// pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, opts);
			int sample = 1;
			// The sample size doubles while halving once more still leaves at least w x h, and w
			// of 0 skips the loop. For example, 1200 x 1200 asked for at 600: 1200/2 = 600 gives a
			// sample of 2, 1200/4 = 300 stops it, so the picture decodes at 600 x 600.
			while (w > 0 && opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
				sample *= 2;
			// The second pass decodes the pixels with the chosen sample size.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFileDescriptor(fd, null, opts);
		} catch (Exception ex) {
			return null;
		} finally {
			// The descriptor is closed on every path; a failure to close is ignored.
			try {
				if (pfd != null)
					pfd.close();
			} catch (IOException e) {
			}
		}
	}

	public static void setUIImmersiveMode(View decorView) {
		// Hides the status and navigation bars; with the sticky flag, a swipe shows them only
		// briefly without leaving the mode.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void setUIDefaultMode(View decorView) {
		// 0 clears every flag set by setUIImmersiveMode.
		decorView.setSystemUiVisibility(0);
	}

	/** Shows the loading dialog; one activity may start it and another end it. */
	public static void startLoading(Context context) {
		// Ending any earlier dialog first keeps a single dialog in sLoading.
		endLoading();
		// Indeterminate and cancelable, with no title or message.
		sLoading = ProgressDialog.show(context, null, null, true, true);
	}

	public static void endLoading() {
		if (sLoading != null && sLoading.isShowing()) {
			try {
				sLoading.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone
			}
		}
		// Cleared even when the dialog was already hidden, so the next call starts fresh.
		sLoading = null;
	}

	/** Shows the title bar's progress while the media scanner runs. */
	public static void setSpinnerState(Activity a) {
		Cursor c = query(a, MediaStore.getMediaScannerUri(), new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
		// Exactly one row counts as scanning; no cursor, or any other count, leaves the spinner
		// off.
		boolean scanning = c != null && c.getCount() == 1;
		if (c != null)
			c.close();
		a.setProgressBarIndeterminateVisibility(scanning);
	}

	/** Press feedback for the now-playing bar; the touch is left to the click and the panel drag. */
	public static View.OnTouchListener otl_albumArt = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.6f);
				break;
			case MotionEvent.ACTION_UP:
			// Cancel also restores full opacity, so a press that turns into a drag doesn't leave
			// the view dimmed.
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
			}
			return false;
		}
	};

	/** Plays an audio file opened from another app: finds (or adds) it in the media library. */
	public static void CompleteActionUsing(Activity context, String filePath) {
		// Does nothing until the service is bound, or when no path is given.
		if (sService == null || filePath == null)
			return;
		ContentResolver resolver = context.getContentResolver();
		Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		long id = -1;
		// Finds the file by its path in the DATA column; only the first match is used.
		Cursor c = query(context, media, new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
				new String[] { filePath }, null);
		if (c != null) {
			if (c.moveToFirst())
				id = c.getLong(0);
			c.close();
		}
		// An unknown file is inserted with only its path, and its id is read from the returned
		// URI; if the insert fails, the call ends.
		if (id < 0) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, filePath);
			Uri added = resolver.insert(media, values);
			if (added == null)
				return;
			id = ContentUris.parseId(added);
		}
		try {
			// The queue is replaced by this one song, and playback starts at it.
			sService.setSongList(new long[] { id });
			sService.setSongIndex(0);
			if (sService.getIsShuffle())
				sService.setIsShuffle(true);
			sService.play();
		} catch (RemoteException e) {
		}
	}

	/** Hands one changed setting to the running service. */
	public static void applySetting(SharedPreferences sp, String key) {
		// Nothing is sent while the service is unbound; refreshSettings can send every setting
		// later.
		if (sService == null)
			return;
		try {
			// Each branch reads its key with its own default, which applies when the preference
			// was never saved; keys not listed are ignored.
			if (key.equals("use_autopause"))
				sService.setUseAutoPause(sp.getBoolean(key, true));
			else if (key.equals("use_mediabutton"))
				sService.setUseMediaButton(sp.getBoolean(key, true));
			else if (key.equals("use_fadeout"))
				sService.setUseFadeout(sp.getBoolean(key, true));
			else if (key.equals("use_lockscreen_S"))
				sService.setUseLockScreen(sp.getString(key, "2"));
			else if (key.equals("use_lastposition"))
				sService.setUseLastPosition(sp.getBoolean(key, false));
			else if (key.equals("use_prevToZeroPosition"))
				sService.setUsePrevToZeroPosition(sp.getBoolean(key, false));
			else if (key.equals("list_select"))
				sService.setListFormat(sp.getString(key, "TAG Name"));
		} catch (RemoteException e) {
		}
	}

	/** Hands every setting the service keeps to the running service. */
	public static void refreshSettings(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The same seven keys that applySetting handles, sent one by one.
		for (String key : new String[] { "use_autopause", "use_mediabutton", "use_fadeout", "use_lockscreen_S", "use_lastposition",
				"use_prevToZeroPosition", "list_select" })
			applySetting(sp, key);
	}

	/** Asks before the screen is left for good. */
	public static AlertDialog.Builder createExitDialog(final Activity activity) {
		// Cancel only closes the dialog and OK finishes the given activity; the caller shows the
		// returned builder.
		return new AlertDialog.Builder(activity).setMessage(R.string.exit_confirm).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
	}

	public static void displaySongInfo(Context context, long songId) {
		Intent intent = new Intent(context, SongInfoActivity.class);
		intent.putExtra("songId", songId);
		context.startActivity(intent);
	}

	/** Marks the song as a ringtone and makes it the phone's ringtone. */
	public static void setRingtone(Context context, long songId) {
		// The song's content URI is both the row updated and the ringtone set.
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
		try {
			ContentValues values = new ContentValues(2);
			// The song is flagged as an alarm sound as well as a ringtone.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
			values.put(MediaStore.Audio.Media.IS_ALARM, "1");
			context.getContentResolver().update(uri, values, null, null);
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		} catch (RuntimeException ex) {
			// the song is gone, or the settings can't be written
			return;
		}
		// The title toast is reached only after both writes have succeeded.
		Cursor c = query(context, uri, new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				Toast.makeText(context, c.getString(0), Toast.LENGTH_SHORT).show();
			c.close();
		}
	}

	/** Asks before the EQ user set at combinedIndex (13 and up) is deleted, then closes the popup. */
	public static AlertDialog.Builder deleteConfirm(final Activity activity, final int combinedIndex) {
		return new AlertDialog.Builder(activity).setMessage(R.string.eq_userset_delete)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// With no service the deletion is skipped, but the broadcast and
							// finish still happen, so the popup closes.
							if (sService != null)
								sService.deleteEqUserset(combinedIndex);
						} catch (RemoteException e) {
						}
						// Receivers of EFFECT_CHANGED learn that the effect settings changed.
						activity.sendBroadcast(new Intent(PlaybackService.EFFECT_CHANGED));
						activity.finish();
					}
				});
	}

	public static void setSearchStr(String str) {
		// Null is stored as an empty string, so getSearchStr never returns null.
		sSearchStr = str == null ? "" : str;
	}

	public static String getSearchStr() {
		return sSearchStr;
	}

	public static void startYouTubeSearch(Context context, String artist, String title) {
		try {
			// When no app handles the YouTube intent, this falls back to a web search URL. The
			// query is the artist and title joined by a space, URL-encoded there.
			context.startActivity(YouTubeIntents.createSearchIntent(context, artist + " " + title));
		} catch (android.content.ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query="
					+ Uri.encode(artist + " " + title))));
		}
	}

	/** Opens the store page of the companion SingPlayer app. */
	public static void linkSingPlayer(Activity activity) {
		try {
			// Without an app for market links, the exception is ignored and nothing opens.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=singplayer")));
		} catch (android.content.ActivityNotFoundException e) {
		}
	}

	public static String serialize(Serializable obj) throws IOException {
		// Java serialization wrapped in Base64 without line breaks, so the object fits in a
		// preferences string; deserialize reverses it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String str) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// Rethrown as IOException so callers handle a single exception type.
			throw new IOException(e);
		} finally {
			// The stream is closed whether reading succeeds or fails.
			in.close();
		}
	}
}

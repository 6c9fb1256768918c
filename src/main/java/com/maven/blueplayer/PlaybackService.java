/*
 * Runs music playback in the background for a queue of MediaStore audio ids, loading the current
 * song into one of two player objects and publishing its state to clients, widgets, the
 * notification and the lock screen. Bound clients call the IPlaybackService stub, and intents from
 * notification buttons, widgets and media keys arrive through onStartCommand or registered
 * receivers; both paths end in the same stub methods. Player state callbacks post messages to
 * mHandler, which advances the queue, reports failures to registered callbacks and stops once
 * every song has failed. The queue (mSongList), its position (mSongIndex), the one-row cursor for
 * the current song (mCursor) and the active player (mPlayer) are shared by all of these paths.
 * onCreate must run first, because it restores the queue, index, modes and effects from SaveModule
 * and registers the receivers.
 */
package com.maven.blueplayer;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.maven.EffectActivities.EffectHotkeyActivity;
import com.maven.EffectActivities.VolumeEffectActivity;
import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;
import com.maven.ctrl.MavenInterface;
import com.maven.ctrl.MavenMediaPlayer;
import com.maven.ctrl.MyMediaPlayer;
import com.maven.effects.EQ;
import com.maven.effects.SerialEQ;
import com.maven.etc.ListController;
import com.maven.etc.LockScreenActivity2;
import com.maven.etc.WidgetBGSettingActivity;
import com.maven.list.CustomSongsShuffler;
import com.maven.list.MusicUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * Both external commands and the internal handlers call mPlaybackBinder rather than repeating
 * playback logic, so a change to a stub method affects notification buttons, widgets, media keys
 * and bound clients alike.
 */
public class PlaybackService extends Service {

	public static final String LICENSE_FAIL = "com.maven.blueplayer.license.fail";
	public static final String SERVICECMD = "com.maven.blueplayer.musicservicecommand";
	/**
	 * Name of the extra whose value is compared with the CMD constants below; onStartCommand and
	 * mIntentReceiver accept either a matching command extra or a matching action.
	 */
	public static final String CMDNAME = "command";
	public static final String CMDTOGGLEPAUSE = "togglepause";
	public static final String CMDSTOP = "stop";
	public static final String CMDPAUSE = "pause";
	public static final String CMDPREVIOUS = "previous";
	public static final String CMDNEXT = "next";
	/**
	 * These action strings are registered in onCreate's commandFilter and are also set on the
	 * notification button intents in setNotificationIntent, so they reach the service both as
	 * broadcasts and as service start intents.
	 */
	public static final String TOGGLEPAUSE_ACTION = "com.maven.blueplayer.musicservicecommand.togglepause";
	public static final String PAUSE_ACTION = "com.maven.blueplayer.musicservicecommand.pause";
	public static final String PREV_ACTION = "com.maven.blueplayer.musicservicecommand.prev";
	public static final String NEXT_ACTION = "com.maven.blueplayer.musicservicecommand.next";
	/**
	 * Not in commandFilter, so only onStartCommand handles it; it pauses without rebuilding the
	 * notification and then removes the foreground notification.
	 */
	public static final String NOTIFICATION_CTRL_CANCEL = "com.maven.blueplayer.musicservicecommand.noticancel";
	/**
	 * A widget start intent carries an extra "what" whose value is one of the next two constants
	 * and picks the settings screen to open.
	 */
	public static final String WIDGET_ACTION = "com.maven.blueplayer.musicservicecommand.widget";
	public static final String WIDGET_ACTION_BACK_CHANGE = "widget_action_back_change";
	public static final String WIDGET_ACTION_EFFECT_CHANGE = "widget_effect_change";

	/**
	 * Broadcast by notifyChange with the current track metadata as extras; QUEUE_CHANGED is not
	 * sent by this service.
	 */
	public static final String META_CHANGED = "com.maven.blueplayer.metachanged";
	public static final String QUEUE_CHANGED = "com.maven.blueplayer.queuechanged";
	public static final String PLAYSTATE_CHANGED = "com.maven.blueplayer.playstatechanged";
	/**
	 * Sent without extras by setPlayMode and setIsShuffle after the new value has been persisted.
	 */
	public static final String SHUFFLE_AND_REPEAT_CHANGED = "com.maven.blueplayer.shuffle_and_repeat_changed";
	public static final String EFFECT_CHANGED = "com.maven.blueplayer.effectchanged";
	public static final String EXIT_BROADCAST = "com.maven.blueplayer.exit";
	/**
	 * Broadcast through notifyChange when a song completes and the play mode says playback should
	 * end there.
	 */
	public static final String STOP_PLAYING = "com.maven.blueplayer.stopplaying";

	/**
	 * PLAYMODE_ACTION and SHUFFLEMODE_ACTION are acted on by onStartCommand; SLEEP_ACTION is only
	 * handled there and stops playback.
	 */
	public static final String SHUFFLEMODE_ACTION = "com.maven.blueplayer.musicservicecommand.shufflemode";
	public static final String SLEEP_ACTION = "com.maven.blueplayer.musicservicecommand.sleeptimer";
	public static final String PLAYMODE_ACTION = "com.maven.blueplayer.musicservicecommand.playmode";
	public static final String EFFECT_ACTION = "com.maven.blueplayer.musicservicecommand.effect";
	public static final String NO_ACTION = "com.maven.blueplayer.musicservicecommand.noaction";

	/**
	 * Action and extra read by headSetConnectReceiver; an extra value of 0 or 1 selects the effect
	 * output path just as a wired headset plug event does.
	 */
	private static final String BLUETOOTH_HEADSET_ACTION = "android.bluetooth.headset.action.STATE_CHANGED";
	private static final String BLUETOOTH_HEADSET_STATE = "android.bluetooth.headset.extra.STATE";

	/**
	 * Rewritten from the "skin_select" preference each time setLargeNotification runs; it defaults
	 * to this app's own package.
	 */
	public static String SKIN_Package = null;
	/**
	 * Counts consecutive songs that failed to load; a successful play resets it, and when it
	 * reaches the queue size the CANNOT_PLAY handler stops playback and resets it.
	 */
	public static int canNotPlaySongcount = 0;
	private Resources mResources;
	/**
	 * Cleared by LICENSE_FAIL; once false, play() does nothing for the rest of the service's life.
	 */
	private boolean licenseUser = true;
	/**
	 * Lyrics cache folder, created with mkdirs at the end of onCreate if missing.
	 */
	private static final String DEFAULT_FOLDERPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maven3D/LyricsCache";

	SaveModule saveModule;
	SharedPreferences sp;
	TelephonyManager tm;

	/**
	 * Preference flags loaded in onCreate and changed at runtime by the stub setters:
	 * use_autopause gates the noisy-audio pause, use_mediabutton drops key-derived commands,
	 * use_fadeout is passed to the Maven player, and use_lockscreen comes from
	 * getLockScreenEnabled.
	 */
	boolean use_autopause, use_lockscreen, use_mediabutton, use_fadeout;
	/**
	 * When set, the first successful play of the service seeks to the saved position if the song
	 * path matches the saved path.
	 */
	private boolean use_lastposition;
	/**
	 * When set, prev() restarts the current song from 0 if playback is more than 5 into it,
	 * instead of moving back.
	 */
	private boolean use_prevToZeroPosition;

	/**
	 * Message codes for mHandler; message 0x01 and NOTIFY are handled there as well.
	 */
	public static final int NEXT_PLAYING = 0x0a;
	public static final int SLEEP_PLAYING = 0x09;
	public static final int CANNOT_PLAY = 0x03;
	public static final int EARPHONE_OFF = 0x0c;

	/**
	 * Direction of the last step through the queue; the CANNOT_PLAY handler skips a failing song
	 * in this same direction.
	 */
	private boolean isForward = true;
	private int errorNum = 0;
	/**
	 * Changed only by setEqualizerEnabled; hasEQEffect and getEqualizerEnabled both report it.
	 */
	private boolean mIsEqualizerOn = false;

	/**
	 * Each message opens a broadcast over mCallbacks and closes it at the end, so every case can
	 * loop over the N registered clients.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// beginBroadcast must always be paired with the finishBroadcast at the end, which runs
			// for every message including unknown ones.
			final int N = mCallbacks.beginBroadcast();

			switch (msg.what) {
			// Sent on start of playback, on the sleep timer and on a single headset hook pause; it
			// resets the direction and asks every client to refresh its screen.
			case SLEEP_PLAYING:
			case 0x01:
				isForward = true;
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).setScreen();
					} catch (RemoteException e) {
					}
				}
				break;
			// Failure path: clients are told, the failed id is recorded, the index steps on in the
			// last direction and play is retried; each retry that fails posts this message again.
			case CANNOT_PLAY:
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).cannotPlay(errorNum);
					} catch (RemoteException e) {
					}
				}

				// An empty queue has no song to skip, so only a toast is shown.
				if (mSongList.size() > 0) {
					long id = mSongList.get(mSongIndex);
					mCannotPlayListID.add(id);

					// setIndexOfNowSong also calls setSongIndex, which reloads the cursor and
					// broadcasts META_CHANGED before the retry.
					mSongIndex = setIndexOfNowSong(isForward);
					canNotPlaySongcount++;

					// 다음 또는 이전곡으로 넘어갔는데 그게 모두 실패했을 경우 그냥 정지시켜야한다.
					if (canNotPlaySongcount == mSongList.size()) {
						try {
							mPlaybackBinder.stop(true, true);
							canNotPlaySongcount = 0;
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else
						try {
							mPlaybackBinder.play();
						} catch (RemoteException e) {
						}

				} else {
					Toast.makeText(PlaybackService.this, "not playable on the NowPlayList", Toast.LENGTH_SHORT).show();
				}
				break;
			// Posted when a song completes and the mode continues; in play mode 1 the index is
			// left as is, so the same song is loaded again.
			case NEXT_PLAYING:
				try {
					// Stops without notifying, because the following play() broadcasts the new
					// state itself.
					realStop(true, false);
					if (mPlayMode != 1)
						mSongIndex = setIndexOfNowSong(true);
					mPlaybackBinder.play();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Posted by the noisy-audio branch of headSetConnectReceiver after it has paused
			// playback.
			case EARPHONE_OFF:
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).earphoneChange(false);
					} catch (RemoteException e) {
					}
				}
				break;
			// Posted from the player's reload state so notifyChange runs on this handler instead
			// of inside the listener call; obj holds the action string.
			case NOTIFY:
				notifyChange((String) msg.obj, true);
				break;
			default:
				super.handleMessage(msg);
			}
			mCallbacks.finishBroadcast();
		}
	};

	/**
	 * Posted at the end of every notifyChange, which sets mLastSongMetaIntent before posting, so
	 * the intent read here is always present.
	 */
	private Handler mHandlerAVRCP = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Passing false allows lock-screen artwork only while the device is locked or the
			// screen is off.
			setRemoteControlForLockScreen(false);
			// Rebroadcasts artist, album and track under the stock music app's metadata action so
			// listeners of that name see the current song.
			Intent i = new Intent(AVRCP_META_CHANGED);
			
			String artist = mLastSongMetaIntent.getStringExtra("artist");
			String track = mLastSongMetaIntent.getStringExtra("track");
			String album = mLastSongMetaIntent.getStringExtra("album");

			i.putExtra("artist", artist);
			i.putExtra("album", album);
			i.putExtra("track", track);
			PlaybackService.this.sendBroadcast(i);
		}

	};

	/**
	 * RemoteCallbackList drops callbacks of dead client processes; clients add and remove
	 * themselves through the stub's register and unregister methods.
	 */
	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();
	private NotificationManager mNM;

	/**
	 * Album-art clients receive scanComplete when albumArtScanRequest has finished saving images.
	 */
	final RemoteCallbackList<IAlbumArtCallback> mAlbumArtCallbacks = new RemoteCallbackList<IAlbumArtCallback>();
	private final Handler mAlbumArtCallbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int N = mAlbumArtCallbacks.beginBroadcast();

			switch (msg.what) {
			// 153 is the code albumArtScanRequest posts once every album has been processed.
			case 153:
				for (int i = 0; i < N; i++) {
					try {
						mAlbumArtCallbacks.getBroadcastItem(i).scanComplete();
					} catch (RemoteException e) {
						e.printStackTrace();
						// This break leaves only the for loop, so after one client throws, the
						// remaining clients are not called in this round.
						break;
					}
				}
				break;
			}
			mAlbumArtCallbacks.finishBroadcast();
		}
	};

	/**
	 * initPlayer results; REINIT means mPlayer was switched to the other player and play() must
	 * call initPlayer again.
	 */
	public static final int INIT_RESULT_FAIL = -1;
	public static final int INIT_RESULT_SUCCES = 1;
	public static final int INIT_RESULT_REINIT = 2;

	/**
	 * Message codes for mShuffleHandler, each forwarded to the matching CustomSongsShuffler
	 * method.
	 */
	public static final int SHUFFLE_initAndRefresh = 0;
	public static final int SHUFFLE_songIndexChange = 1;
	public static final int SHUFFLE_addList = 2;
	public static final int SHUFFLE_setNowIndexToLast = 3;
	public static final int SHUFFLE_deleteSongIndices = 4;

	private static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	/**
	 * Action name of the stock Android music app's metadata broadcast, used by mHandlerAVRCP.
	 */
	private static final String AVRCP_META_CHANGED = "com.android.music.metachanged";

	/**
	 * Two players share one MavenEffect; mPlayer points at the active one, normally the Maven
	 * player, and play() resets it to the Maven player before each fresh load.
	 */
	private MavenInterface mMavenPlayer;
	private MyMediaPlayer mMediaPlayer;
	private MavenInterface mPlayer;

	/**
	 * Position of the current song in mSongList; clamped into range in onCreate and set to -1 when
	 * the last track is removed.
	 */
	private int mSongIndex = 0;
	/**
	 * True only when the lock-screen option is 0; it also forces the lock-screen control state to
	 * stopped.
	 */
	private boolean mIsNotDisplayLockScreenMetaData;

	/**
	 * PLAYMODE_ACTION cycles this value as (saved + 1) % 4.
	 */
	private int mPlayMode = 2; // 0.재생후 멈춤 1.한곡 반복 2.전체 반복 3 전곡재생하고 멈춤

	/**
	 * Cached by the stub's getCurrentPosition; pause and onDestroy save it multiplied by 1000.
	 */
	private float mCurrentPosition;

	/**
	 * Once true, play() no longer tries to restore the saved position; it is also set up front
	 * when the startup song cannot be found.
	 */
	private boolean mIsLastPositionUsed;

	private boolean mIsShuffle = false;

	private PowerManager mPowerManager;
	private KeyguardManager mKeyguardManager;
	/**
	 * Set by initPlayer from the cursor's DATA column; compared with the saved path for position
	 * restore and copied into broadcasts and widget preferences.
	 */
	private String mSongPath = "";
	/**
	 * Last metadata intent built by notifyChange; the lock-screen controls and the stock-action
	 * rebroadcast read their values from it.
	 */
	private Intent mLastSongMetaIntent;

	/**
	 * Partial wake lock created in onCreate without reference counting, so a single release in
	 * onDestroy frees it however often it was acquired.
	 */
	private static PowerManager.WakeLock sWakeLock = null;

	/**
	 * Tells setLargeNotification whether to only update the notification or also start the
	 * foreground state.
	 */
	private boolean isNotificationRunning;

	private String mAlbumName;
	private String mSongName;

	/**
	 * Created only on Ice Cream Sandwich and later by initRemoteControlClient.
	 */
	private RemoteControlClient mRemoteControlClient;
	private ComponentName mRemoteControlResponder;
	private AudioManager mAudioManager;

	/**
	 * audioFile and tag are set during the MP3 tag rewrite in initPlayer.
	 */
	private AudioFile audioFile;

	private Tag tag;

	/**
	 * mkdir creates only the last level, so this relies on the external storage root existing.
	 */
	public void makeDirectory() {
		String sdcardPath = Environment.getExternalStorageDirectory().toString();

		File directory = new File(sdcardPath + "/MAVEN_IMG");
		if (!directory.isDirectory())
			directory.mkdir();
	}

	/**
	 * Copies the provider's album art for album_id into MAVEN_IMG/<album_id>.jpg in 1024-byte
	 * chunks; an album without art throws FileNotFoundException, which is ignored, so no file is
	 * written for it.
	 */
	public void saveAlbumArtImage(long album_id) {
		ContentResolver res = this.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

		if (uri != null) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				byte[] buffer = new byte[1024];
				in = res.openInputStream(uri);
				out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/MAVEN_IMG/" + album_id + ".jpg");

				int readcount = 0;
				while ((readcount = in.read(buffer)) != -1) {
					out.write(buffer, 0, readcount);
				}
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			} finally {
				// Both streams are closed here whatever happened while copying; errors on close
				// are ignored.
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mStartId = startId;
		super.onStart(intent, startId);
	}

	/**
	 * Notification objects rebuilt on each setLargeNotification call and kept in fields between
	 * calls.
	 */
	private Notification notification;
	private int notificationCount;
	private RemoteViews contentView;

	/**
	 * Screen size is used to scale lock-screen artwork; notification_album_size is the square size
	 * requested for notification art.
	 */
	private int deviceWidth, deviceHeight, notification_album_size;
	private BitmapDrawable D_albumart_mp_unknown_list;
	/**
	 * Compared with SDK_INT in play(): below API level 13 the plain small notification is used,
	 * while notifyChange builds the custom one from Honeycomb MR2 (13) on.
	 */
	private final int notificaion_level = 13;

	private boolean notify_able = false;
	/**
	 * Stays true while the service was only created or bound; the first onStartCommand clears it,
	 * and playIfNotStartedBySystem otherwise consumes it once.
	 */
	private boolean isStartedBySystem = true;
	private String ListFormat = null;

	/**
	 * isPSC mirrors the speed-control switch; firstPCSset stays true until the first initPlayer
	 * has converted the saved speed into setPSC.
	 */
	private boolean isPSC = false, firstPCSset = true;
	/**
	 * Saved speed step from the "speed" preference, default 5.
	 */
	private int spPSC;
	private int setPSC;

	/**
	 * Handles notification buttons, widgets and timer intents; a null intent keeps START_STICKY,
	 * while an action matched by no branch returns START_NOT_STICKY.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Marks the service as explicitly started, so a later playIfNotStartedBySystem call plays
		// instead of only clearing the flag.
		isStartedBySystem = false;
		int ret = START_STICKY;
		boolean isUnknownAction = false;
		if (intent != null) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");

			try {
				if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action)) {
					mPlaybackBinder.next();
				} else if (CMDPREVIOUS.equals(cmd) || PREV_ACTION.equals(action)) {
					mPlaybackBinder.prev();
				} else if (NOTIFICATION_CTRL_CANCEL.equals(action)) {
					if (mPlaybackBinder.isPlaying())
						mPlaybackBinder.pause(false, false);
					stopForegroundWithNotify(true);
				} else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action)) {
					if (mPlaybackBinder.isPlaying()) {
						// The second argument true rebuilds the notification so its button shows
						// the paused state.
						mPlaybackBinder.pause(false, true);
					} else {
						mPlaybackBinder.play();
					}
				} else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action)) {
					mPlaybackBinder.pause(false, true);
				} else if (CMDSTOP.equals(cmd)) {
					mPlaybackBinder.stop(true, true);
				} else if (SLEEP_ACTION.equals(action)) {
					mPlaybackBinder.stop(true, true);
					mHandler.sendEmptyMessage(0x01);
				}

				else if (PLAYMODE_ACTION.equals(action)) {
					// Cycles from the saved mode: 0 to 1, 1 to 2, 2 to 3, and 3 back to 0.
					mPlaybackBinder.setPlayMode((saveModule.getPlayMode() + 1) % 4);
				} else if (SHUFFLEMODE_ACTION.equals(action)) {
					// Flips the saved shuffle flag; turning it on rebuilds the shuffle order
					// through setIsShuffle.
					mPlaybackBinder.setIsShuffle(!saveModule.getIsShuffle());
				}

				else if (LICENSE_FAIL.equals(action)) {
					// Pauses now and sets licenseUser false, which makes every later play() a
					// no-op.
					mPlaybackBinder.pause(false, true);
					licenseUser = false;
				} else if (SERVICECMD.equals(action)) {
					// Republishes the current state so a newly added widget or client can pick it
					// up.
					notify_able = true;
					notifyChange(PLAYSTATE_CHANGED, true);
				} else if ("com.maven.blueplayer.startwidget4x1".equals(action)) {
					Intent i1 = new Intent();
					i1.setClass(this, VolumeEffectActivity.class);
					i1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i1);

				} else if (WIDGET_ACTION.equals(action)) {

					// The "what" extra chooses between the widget background settings screen and
					// the effect hotkey screen.
					String what = intent.getExtras().getString("what");
					Intent i1 = new Intent();
					if (what.equals(WIDGET_ACTION_BACK_CHANGE))
						i1.setClass(this, WidgetBGSettingActivity.class);
					else if (what.equals(WIDGET_ACTION_EFFECT_CHANGE))
						i1.setClass(this, EffectHotkeyActivity.class);
					i1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i1);
				} else
					isUnknownAction = true;

				if (isUnknownAction)
					ret = START_NOT_STICKY;
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Order matters: effects and players are built before any stub call, the queue and index are
	 * restored before the cursor query, and shuffle is initialised only after the queue is filled.
	 */
	@Override
	public void onCreate() {
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		mResources = getResources();
		Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		deviceWidth = mDisplay.getWidth();
		deviceHeight = mDisplay.getHeight();

		// Converted from the dimension resource to whole pixels by the int cast.
		notification_album_size = (int) mResources.getDimension(R.dimen.notification_album_size);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		// "TAG Name" makes getTrackName use the title column; any other value makes it use the
		// file name.
		ListFormat = sp.getString("list_select", "TAG Name");
		spPSC = sp.getInt("speed", 5);

		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonReceiver.class));

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// SaveModule wraps the private "SaveModule" preferences that hold the queue, index, modes,
		// effect settings and last position.
		saveModule = new SaveModule(getSharedPreferences("SaveModule", MODE_PRIVATE));

		use_autopause = sp.getBoolean("use_autopause", true);
		use_mediabutton = sp.getBoolean("use_mediabutton", true);
		use_fadeout = sp.getBoolean("use_fadeout", true);

		// The preference holds "0", "1" or "2" as text; getLockScreenEnabled parses it and also
		// sets mIsNotDisplayLockScreenMetaData.
		use_lockscreen = getLockScreenEnabled(sp.getString("use_lockscreen_S", "2"));
		use_lastposition = sp.getBoolean("use_lastposition", false);
		use_prevToZeroPosition = sp.getBoolean("use_prevToZeroPosition", false);

		// Commands arriving as broadcasts, including those mediaButtonReceiver re-sends from key
		// events, reach mIntentReceiver through this filter.
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICECMD);
		commandFilter.addAction(TOGGLEPAUSE_ACTION);
		commandFilter.addAction(PAUSE_ACTION);
		commandFilter.addAction(NEXT_ACTION);
		commandFilter.addAction(PREV_ACTION);
		commandFilter.addAction(PLAYMODE_ACTION);
		commandFilter.addAction(SHUFFLEMODE_ACTION);
		commandFilter.addAction(LICENSE_FAIL);
		

		registerReceiver(mIntentReceiver, commandFilter);

		// One MavenEffect is shared by both players and by every effect setter in the stub, so
		// effect changes apply whichever player is active.
		mavenEffect = new MavenEffect();

		mMediaPlayer = new MyMediaPlayer(mavenEffect);
		mMavenPlayer = new MavenMediaPlayer(mavenEffect);
		mPlayer = mMavenPlayer;

		mMavenPlayer.setFade(use_fadeout);

		// Both players report to the same listener, so completion and error handling do not depend
		// on which one is active.
		mMavenPlayer.setOnStateListener(playerOnStateListener);
		mMediaPlayer.setOnStateListener(playerOnStateListener);

		// MavenInit gets the saved state before sub-volume and balance are applied on top of it.
		mavenEffect.MavenInit(saveModule);
		mavenEffect.setSubVolumeStep(saveModule.getSubVolumeStep());
		mavenEffect.setBalanceMode(saveModule.getBalanceStep());

		// Re-applies the saved effect: indices 0 to 3 also run the serial EQ, 4 reapplies the EQ
		// preset for the saved mode index, 5 runs Normal, and any other value applies nothing.
		final int index = saveModule.getCurrentEffectIndex();
		switch (index) {
		case 0:
			MavenEffect.Xome.Process();
			MavenEffect.SerialEq.Process();
			break;
		case 1:
			MavenEffect.Mex.Process();
			MavenEffect.SerialEq.Process();
			break;
		case 2:
			MavenEffect.Live.Process();
			MavenEffect.SerialEq.Process();
			break;
		case 3:
			MavenEffect.Xtx.Process();
			MavenEffect.SerialEq.Process();
			break;
		case 4:
			MavenEffect.Eq.setParams(MavenEffect.Eq.getParams(EQ.PARAMS_MODE_INDEX, true));
			MavenEffect.Eq.Process();
			break;
		case 5:
			MavenEffect.Normal.Process();
			break;
		}

		try {
			// Goes through the stub so mIsEqualizerOn is updated; a saved false does nothing
			// because the field already starts false.
			mPlaybackBinder.setEqualizerEnabled(saveModule.getIsEqualizerOn());
		} catch (RemoteException e1) {
		}

		// The saved queue under "songList" is used first; without one, the queue becomes every
		// song returned by MusicUtils.getAllSongs.
		mSongListTemp = saveModule.getSongList("songList");
		if (mSongListTemp == null) {
			mSongListTemp = MusicUtils.getAllSongs(PlaybackService.this);
		}
		
		if (mSongListTemp != null) {
			mSongList.clear();
			mSongList.addArrays(mSongListTemp);
		}

		// Example: with 10 songs a saved index of 12 becomes 9 and -1 becomes 0, so the query
		// below always names an id from the queue.
		mSongIndex = saveModule.getSongIndex();

		final int size = mSongList.size();
		if (size != 0) {
			if (mSongIndex >= size)
				mSongIndex = size - 1;
			if (mSongIndex < 0)
				mSongIndex = 0;

			// One-row cursor holding the songQuery columns for the current id.
			mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songQuery,
					"_id=" + mSongList.get(mSongIndex), null, null);
		}

		// If the startup song cannot be found, the saved position is marked as used so play()
		// never seeks into a different song.
		if (use_lastposition) {
			if (mCursor == null || mCursor.getCount() <= 0) {
				mIsLastPositionUsed = true;
			} else {
				mCurrentPosition = saveModule.getLastPosition();
			}
		}

		// Posted to mShuffleHandler, so the shuffler is built later on the handler with the queue
		// size and index as they were here.
		shuffleInit();
		mPlayMode = saveModule.getPlayMode();
		mIsShuffle = saveModule.getIsShuffle();

		// Headset, Bluetooth headset, noisy-audio and screen events go to headSetConnectReceiver,
		// registered on the application context with the highest priority.
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_HEADSET_PLUG);
		f.addAction(BLUETOOTH_HEADSET_ACTION);
		f.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		f.addAction(Intent.ACTION_SCREEN_OFF);
		f.addAction(Intent.ACTION_SCREEN_ON);

		f.setPriority(Integer.MAX_VALUE);
		getApplicationContext().registerReceiver(headSetConnectReceiver, f);

		IntentFilter mediaButtonFilter = new IntentFilter();
		mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonFilter.setPriority(Integer.MAX_VALUE);
		// Turns raw media-button broadcasts into this service's command actions.
		registerReceiver(mediaButtonReceiver, mediaButtonFilter);

		IntentFilter MountFilter = new IntentFilter();
		MountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		registerReceiver(MountReceiver, MountFilter);

		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call state changes pause and resume playback and are also recorded in callState for
		// headset hook handling.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Registers the media-button component, requests audio focus and builds the lock-screen
		// remote control client.
		setAudioManager();

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		sWakeLock.setReferenceCounted(false);

		File lyricPath = new File(DEFAULT_FOLDERPATH);
		if (!lyricPath.isDirectory())
			lyricPath.mkdirs();
	}

	/**
	 * Maps the option to a flag: 0 turns the lock screen off and hides metadata, 1 turns it on, 2
	 * turns it off from Ice Cream Sandwich on but on below it, and any other number turns it on;
	 * non-numeric text throws NumberFormatException.
	 */
	private boolean getLockScreenEnabled(String useLockScreen) {
		int selectedItem = Integer.parseInt(useLockScreen);
		boolean isLockScreenEnabled = true;
		switch (selectedItem) {
		case 0:
		case 2:
			isLockScreenEnabled = false;
			break;
		}

		mIsNotDisplayLockScreenMetaData = selectedItem == 0;

		if (selectedItem == 2)
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				isLockScreenEnabled = true;

		return isLockScreenEnabled;

	}

	/**
	 * Called at the start of every play(), so playback always asks for full music-stream focus
	 * with oafcl as listener.
	 */
	private void requestAudioFocus() {
		if (mAudioManager != null && oafcl != null)
			mAudioManager.requestAudioFocus(oafcl, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same stub instance.
		return mPlaybackBinder;
	}

	@Override
	public void onDestroy() {
		
		// Saves the position and path only if something has played, using the same times-1000
		// scaling as pause().
		if (isPlayedOnceMore) {
			saveModule.setLastPosition(mCurrentPosition * 1000);
			saveModule.setLastSongPath(mSongPath);
		}
		
		if (isNotificationRunning)
			stopForegroundWithNotify(true);
		mAudioManager.abandonAudioFocus(oafcl);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);

		if (sWakeLock != null)
			sWakeLock.release();

		unregisterReceiver(mIntentReceiver);
		unregisterReceiver(mediaButtonReceiver);
		unregisterReceiver(MountReceiver);

		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		mCallbacks.kill();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;

		}

		ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		aManager.restartPackage(getPackageName() + ":remote");

		aManager.restartPackage(getPackageName());
		System.exit(0);
		super.onDestroy();
	}

	/**
	 * On permanent focus loss, playback pauses and playingOnCall remembers that it was playing; on
	 * gain, it resumes only if that flag is set; other focus changes are ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener oafcl = new AudioManager.OnAudioFocusChangeListener() {

		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				try {
					if (mPlaybackBinder.isPlaying()) {
						mPlaybackBinder.pause(false, true);
						playingOnCall = true;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				try {
					if (!mPlaybackBinder.isPlaying() && playingOnCall) {
						mPlaybackBinder.play();
						playingOnCall = false;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * callState is recorded first for the headset hook logic; ringing marks an incoming call and
	 * offhook without ringing marks an outgoing one, each only when music was playing, and idle
	 * resumes play if either flag is set.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			callState = state;

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (mIsCalling || mIsOutgoingCall)
					try {
						mPlaybackBinder.play();
					} catch (RemoteException e1) {
					}
				mIsCalling = false;
				mIsOutgoingCall = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				mIsCalling = true;
				try {
					if (mPlaybackBinder.isPlaying()) {
						mPlaybackBinder.pause(false, true);
					} else
						mIsCalling = false;
				} catch (RemoteException e) {
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (mIsCalling == false) {
					mIsOutgoingCall = true;
					try {
						if (mPlaybackBinder.isPlaying()) {
							mPlaybackBinder.pause(false, true);
						} else
							mIsOutgoingCall = false;
					} catch (RemoteException e) {
					}
				}
				break;

			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	BroadcastReceiver MountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {

				} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

				}
			}
		}
	};

	/**
	 * Forwards key-down events as action broadcasts to mIntentReceiver, adding the key's down time
	 * and code so repeated headset hook presses can be counted; key-up events are dropped so each
	 * press counts once.
	 */
	BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
				return;
			}
			String action = "noaction";
			final int keyCode = event.getKeyCode();
			switch (keyCode) {
			// Play, pause, play/pause and the headset hook all become a toggle; other keys send
			// nothing.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				action = TOGGLEPAUSE_ACTION;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				action = NEXT_ACTION;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				action = PREV_ACTION;
				break;
			}

			if (action.equals("noaction") == false) {
				Intent i = new Intent(action);
				i.putExtra("isFromMediaButton", true);
				i.putExtra("keyEventDownTime", event.getDownTime());
				i.putExtra("keyEventKeyCode", keyCode);

				context.sendBroadcast(i);
			}
		}
	};

	/**
	 * On noisy audio with auto-pause on, a playing song is paused, the notification is rebuilt and
	 * clients are told the earphone is off; headset plug states also switch the effect output
	 * path.
	 */
	BroadcastReceiver headSetConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (use_autopause) {
				if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
					try {
						if (mPlaybackBinder.isPlaying()) {
							mPlaybackBinder.pause(true, true);
							hArtwork.sendEmptyMessage(0);
							mHandler.sendEmptyMessage(EARPHONE_OFF);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			// Stays -1 for actions without a headset state, so the output path is only changed by
			// plug events: state 0 selects path 1 and state 1 selects path 0.
			int headSetState = -1;
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// If the state is 0, the headset is unplugged. If the state is 1, the headset is plugged in.
				headSetState = intent.getExtras().getInt("state");
			} else if (action.equals(BLUETOOTH_HEADSET_ACTION)) {
				headSetState = intent.getExtras().getInt(BLUETOOTH_HEADSET_STATE);
			}

			if (headSetState == 0)
				mavenEffect.setOutputPath(1);
			else if (headSetState == 1)
				mavenEffect.setOutputPath(0);
			
			// Screen-off is the only event here that touches the lock screen.
			if (action.equals(Intent.ACTION_SCREEN_OFF))
				setLockScreen();

		}	
			// Opens the app's lock screen only while the option is on and music plays, and in
			// every case refreshes the system lock-screen controls with artwork allowed.
			private void setLockScreen() {
				boolean isLockScreenEnableCase = false;
				try {
					isLockScreenEnableCase = use_lockscreen && mPlaybackBinder.isPlaying();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				if (isLockScreenEnableCase) {
					Intent i = new Intent(PlaybackService.this, LockScreenActivity2.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				setRemoteControlForLockScreen(true);
			}
	};

	/**
	 * Reopens the one-row cursor for mSongIndex and broadcasts META_CHANGED; callers must keep the
	 * index inside the queue, as setSongIndex checks.
	 */
	private synchronized void resetCursorService() {
		if (mCursor != null)
			mCursor.close();
		mCursor = MusicUtils.query(PlaybackService.this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songQuery, "_id=" + mSongList.get(mSongIndex), null,
				null);
		mCursor.moveToFirst();
		notifyChange(META_CHANGED, true);
	}

	/**
	 * Loads the current song into mPlayer: FAIL for an empty queue or an id missing from the media
	 * store, REINIT after switching a failed WMA to the other player, and SUCCES once a source
	 * loads, possibly after an MP3 tag rewrite; other failures also post CANNOT_PLAY.
	 */
	private synchronized int initPlayer() throws RemoteException {

		if (mSongList.size() <= 0)
			return INIT_RESULT_FAIL;
		if (mCursor != null)
			mCursor.close();
		mCursor = MusicUtils
				.query(PlaybackService.this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songQuery, "_id=" + mSongList.get(mSongIndex), null, null);

		if (mCursor.getCount() < 1)
			return INIT_RESULT_FAIL;

		mCursor.moveToFirst();
		mSongPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

		// A return value of 0 means the source loaded; any other value is one of the player's
		// error codes.
		int retSetDataSource = mPlayer.setDataSource(mSongPath);

		// The first load converts the saved step, so step 5 gives 0, step 10 gives 50 and step 0
		// gives -50; later loads reuse setPSC, which setSpeed may have changed.
		if (firstPCSset) {
			// 속도조절 설정값을 -50부터 50 범위로 변환.
			mPlayer.initSpeed(setPSC = spPSC * 10 - 50);
			firstPCSset = false;
		} else
			mPlayer.initSpeed(setPSC);

		if (retSetDataSource != 0) { // 해당 Audio가 Play가 되지 않을 때

			// Text after the last dot; a path without a dot yields the whole path, which matches
			// neither "wma" nor "mp3".
			String format = mSongPath.substring(mSongPath.lastIndexOf('.') + 1, mSongPath.length());
			boolean isWMA = format.equalsIgnoreCase("wma");

			//예외처리를 Maven 플레이어에서 Default 로 마이미디어플레이어로 넘어간다.
				if (isWMA && mPlayer instanceof MavenMediaPlayer) {
					// Only a load or not-supported error on a WMA file switches to the other
					// player; play() then calls initPlayer once more, and since mPlayer is no
					// longer the Maven player, a second failure does not switch again.
					switch (retSetDataSource) {
					case MavenInterface.ERROR_SetDataSource_Load:
					case MavenInterface.ERROR_SetDataSource_NotSupported:
						mPlayer = mMediaPlayer;
						return INIT_RESULT_REINIT;
					}
				}
				
			switch (retSetDataSource) {
			case MavenInterface.ERROR_SetDataSource_Load:
				// MP3 태깅처리 (not support mp3 메타데이터 입혀서 리로딩)
			if (format.toLowerCase().equals("mp3")) {
				// Reading the file and writing it back through jaudiotagger rewrites its tag in
				// place before a single retry; any jaudiotagger or I/O exception falls through to
				// CANNOT_PLAY below.
				File file = new File(mSongPath);
					try {
						audioFile = AudioFileIO.read(file);
						tag = audioFile.getTag();
						AudioFileIO.write(audioFile);
						retSetDataSource = mPlayer.setDataSource(mSongPath);
							if (retSetDataSource != 0) {		
								mHandler.sendEmptyMessage(CANNOT_PLAY);
								return INIT_RESULT_FAIL;
							}
							saveModule.setSongIndex(mSongIndex);
							return INIT_RESULT_SUCCES;
 					} catch (CannotReadException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TagException e) {
						e.printStackTrace();
					} catch (ReadOnlyFileException e) {
						e.printStackTrace();
					} catch (InvalidAudioFrameException e) {
						e.printStackTrace();
					} catch (CannotWriteException e) {
						e.printStackTrace();
					}
				}
			}
			// Every failure not returned above ends here and starts the skip-and-retry handling in
			// mHandler.
			mHandler.sendEmptyMessage(CANNOT_PLAY);
			return INIT_RESULT_FAIL;
		}

		// The index is persisted only after a source loaded.
		saveModule.setSongIndex(mSongIndex);
		return INIT_RESULT_SUCCES;
	}

	/**
	 * Rebuilds the notification on this handler; posted by notifyChange and by the noisy-audio
	 * pause.
	 */
	private Handler hArtwork = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setLargeNotification();
		}
	};

	private boolean notiUpdate = false;
	/**
	 * Each hook press posts a delayed message whose what is the press count at that moment; a
	 * message acts only if no later press raised headsetControlCase, and then only while no call
	 * is active.
	 */
	private Handler hHeadsetControlTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what >= headsetControlCase) {
				if (callState == TelephonyManager.CALL_STATE_IDLE) {
					try {
						// Final count 1 toggles play, 2 goes to the next song and 3 to the
						// previous one; higher counts do nothing. Example: two presses 600 apart
						// post what 1 and what 2, the first is ignored because 1 < 2, and the
						// second calls next().
						switch (headsetControlCase) {
						case 1:
							if (mPlaybackBinder.isPlaying()) {
								mPlaybackBinder.pause(false, true);
								mHandler.sendEmptyMessage(0x01);
							} else {
								mPlaybackBinder.play();
							}
							break;
						case 2:
							mPlaybackBinder.next();
							break;
						case 3:
							mPlaybackBinder.prev();
						}
					} catch (RemoteException e) {
					}
				}
			}
		}
	};

	/**
	 * Array copy of the queue, used for persisting it and returned by getSongList; rebuilt when
	 * the queue size changes.
	 */
	private long[] mSongListTemp = null;
	/**
	 * Queue of MediaStore audio ids in list order; shuffle order is kept separately by mShuffler.
	 */
	private ListController mSongList = new ListController();
	/**
	 * Ids that failed to load, added by the CANNOT_PLAY handler and reported by
	 * getCannotSongListID.
	 */
	private ListController mCannotPlayListID = new ListController();

	/**
	 * One-row cursor for the current song, rewound by every getter; null before the first query
	 * and after the last track is removed.
	 */
	private Cursor mCursor = null;

	/**
	 * Shuffle state changes only through mShuffleHandler messages, while setIndexOfNowSong reads
	 * getNextSongIndex directly.
	 */
	private CustomSongsShuffler mShuffler = new CustomSongsShuffler();
	private Cursor mNextCursor = null;
	/**
	 * Base URI of the media provider's album art; an album id is appended to address one image.
	 */
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	/**
	 * Columns requested for the current song in every cursor query of this service.
	 */
	public static String[] songQuery = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ARTIST_ID };

	/**
	 * Handles broadcast commands; commands derived from media keys are dropped while
	 * use_mediabutton is off, and headset hook presses are counted and handed to
	 * hHeadsetControlTimer instead of acting at once.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra(CMDNAME);
			final boolean isFromMediaButton = intent.getBooleanExtra("isFromMediaButton", false);

			if (isFromMediaButton && !use_mediabutton)
				return;

			final long eventTime = intent.getLongExtra("keyEventDownTime", -1L);
			final int eventKeyCode = intent.getIntExtra("keyEventKeyCode", -1);

			boolean isHeadsetHook = false;
			if (eventTime != -1 && eventKeyCode != -1) {
				// A press at least resetTerm (1000) after the previous one starts a new sequence.
				// Example: presses at 0 and 600 give count 2, and a press at 2000 resets the
				// count, so that press counts as 1.
				if ((pastTime + resetTerm) <= eventTime) {
					count = 0;
					headsetControlCase = -1;
				}
				pastTime = eventTime;
				switch (eventKeyCode) {
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					// Play and pause keys are counted too, but only the hook is deferred; the
					// others fall through and toggle immediately.
					count++;
					if (eventKeyCode == KeyEvent.KEYCODE_HEADSETHOOK)
						isHeadsetHook = true;
					break;
				}

				// Hook presses always return here; during a call no timer message is posted, so
				// the press has no effect.
				if (isHeadsetHook) {
					headsetControlCase = count;
					if (callState == TelephonyManager.CALL_STATE_IDLE)
						hHeadsetControlTimer.sendEmptyMessageDelayed(count, resetTerm);
					return;
				}
			}

			// Same mapping as onStartCommand for the commands that can arrive as broadcasts.
			try {

				if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action)) {
					mPlaybackBinder.next();
				} else if (CMDPREVIOUS.equals(cmd) || PREV_ACTION.equals(action)) {
					mPlaybackBinder.prev();
				} else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action)) {
					if (mPlaybackBinder.isPlaying()) {
						mPlaybackBinder.pause(false, true);
					} else {
						mPlaybackBinder.play();
					}
				} else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action)) {
					mPlaybackBinder.pause(false, true);
				} else if (CMDSTOP.equals(cmd)) {
					mPlaybackBinder.stop(true, true);
				} else if (LICENSE_FAIL.equals(action)) {
					mPlaybackBinder.pause(false, true);
					licenseUser = false;
				}
			} catch (RemoteException e) {
			}
		}	
	};

	private void setAudioManager() {
		mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
		mAudioManager.requestAudioFocus(oafcl, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		initRemoteControlClient();
	}

	/**
	 * Only Ice Cream Sandwich and later; the pending intent targets the MediaButtonReceiver
	 * component, and the flags enable play, pause, play/pause, next, previous and stop on the lock
	 * screen.
	 */
	private void initRemoteControlClient() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(mRemoteControlResponder);

			PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
			mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);

			mAudioManager.registerRemoteControlClient(mRemoteControlClient);
			mRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
		}
	}

	/**
	 * Pushes the last broadcast metadata to the system lock-screen controls, re-registering the
	 * client each time; with the app lock screen on or option 0 the state is shown as stopped and
	 * the artwork cleared.
	 */
	private void setRemoteControlForLockScreen(boolean isPutBitmapCase) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mLastSongMetaIntent != null) {
				boolean isNotDisplay = use_lockscreen || mIsNotDisplayLockScreenMetaData;

				mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
				mAudioManager.registerRemoteControlClient(mRemoteControlClient);

				// Title, artist, album, play state and album id are taken from mLastSongMetaIntent
				// rather than from the cursor.
				MusicMetaData mmd = new MusicMetaData(mLastSongMetaIntent);

				RemoteControlClient.MetadataEditor metaEdit = mRemoteControlClient.editMetadata(true);
				metaEdit.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mmd.title);
				metaEdit.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, mmd.artist);
				metaEdit.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mmd.artist);
				metaEdit.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, mmd.album);

				int state = mmd.isPlaying ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED;
				if (isNotDisplay) {
					state = RemoteControlClient.PLAYSTATE_STOPPED;
				}
				mRemoteControlClient.setPlaybackState(state);

				// Artwork is set only while playing and shown, and only when the keyguard is up,
				// the screen is off or the caller asks for it.
				if (mmd.isPlaying && !isNotDisplay && (mKeyguardManager.inKeyguardRestrictedInputMode() || !mPowerManager.isScreenOn() || isPutBitmapCase)) {

					Bitmap bm = MusicUtils.getKitkatLockScreenAlbumArt(this, mmd.albumId, deviceWidth, deviceHeight);
					SharedPreferences sp_remote = getSharedPreferences("sp_remoteControl", MODE_MULTI_PROCESS);
					String skinPackageName = sp_remote.getString("skin_select", getPackageName());
					if (bm == null) {

						boolean isOtherSkinDefaultImageApplyCase = false;
						// Pro builds with a different skin selected use that skin's
						// "albumart_mp_unknown" drawable when it exists; otherwise the bundled
						// image is used.
						if (com.maven.etc.BuildConfig.IS_PRO) {
							if (skinPackageName.equals(getPackageName()) == false) {
								Resources skinResources = getSkinPackageResources(skinPackageName);
								if (skinResources != null) {
									int drawableId = skinResources.getIdentifier("albumart_mp_unknown", "drawable", skinPackageName);
									if (drawableId != 0) {
										isOtherSkinDefaultImageApplyCase = true;
										Drawable d = skinResources.getDrawable(drawableId);
										bm = drawableToBitmap(d);
									}
								}
							}
						}
						if (isOtherSkinDefaultImageApplyCase == false) {
							bm = BitmapFactory.decodeResource(getResources(), R.drawable.albumart_mp_unknown);
						}
						// Default images are scaled to the screen size minus 100 in each
						// direction, e.g. 1080 by 1920 becomes 980 by 1820; art found by
						// MusicUtils is used as returned.
						bm = Bitmap.createScaledBitmap(bm, deviceWidth - 100, deviceHeight - 100, false);
					} 

					metaEdit.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bm);

				} else if (isNotDisplay) {
					metaEdit.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, null);
				}

				metaEdit.apply();
			}
		}
	}

	/**
	 * Clears the metadata, shows a stopped state, and abandons then requests audio focus again.
	 */
	private void clearRemoteControlForLockScreen() {

		RemoteControlClient.MetadataEditor metaEdit = mRemoteControlClient.editMetadata(true);
		metaEdit.clear();
		mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		metaEdit.apply();
		mAudioManager.abandonAudioFocus(oafcl);
		mAudioManager.requestAudioFocus(oafcl, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	private MavenEffect mavenEffect;

	/**
	 * Set after the first successful Play; gates saving the position in onDestroy and is stored as
	 * "init" for widgets.
	 */
	protected boolean isPlayedOnceMore;

	/**
	 * Publishes state: optionally rebuilds the notification, builds an intent from the stub
	 * getters, mirrors it into the "widgetSP" preferences when a cursor exists, keeps it as
	 * mLastSongMetaIntent, broadcasts it and posts the lock-screen refresh; a RemoteException
	 * skips all of it.
	 */
	private synchronized void notifyChange(String what, boolean setNotification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && setNotification)
			hArtwork.sendEmptyMessage(0);

		Intent i = new Intent(what);

		try {
			Long id = mPlaybackBinder.getSongId();
			String artist = mPlaybackBinder.getArtistName();
			String album = mPlaybackBinder.getAlbumName();
			String track = mPlaybackBinder.getTrackName();
			// "playing" comes from the player's own isPlaying, while "isPlaying" comes from the
			// service method that only checks it is neither paused nor stopped, so the two extras
			// can differ.
			boolean playing = mPlaybackBinder.isPlaying();
			boolean isPlaying = isPlaying();
			Uri albumart = getAlbumArtUri();
			int playmode = getPlayMode();
			boolean shuffleMode = getShuffleMode();

			i.putExtra("id", id);
			i.putExtra("artist", artist);
			i.putExtra("album", album);
			i.putExtra("track", track);
			i.putExtra("playing", playing);
			i.putExtra("isPlaying", isPlaying);
			i.putExtra("albumart", albumart);
			i.putExtra("playmode", playmode);
			i.putExtra("shuffleMode", shuffleMode);
			i.putExtra("lastPlayedPath", mSongPath);
			// The album id and the widget mirror need a row, so both are skipped when no cursor is
			// open.
			if (mCursor != null) {
				long albumId = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				SharedPreferences widgetSP = getSharedPreferences("widgetSP", MODE_PRIVATE);
				SharedPreferences.Editor edit = widgetSP.edit();

				edit.putString("path", mSongPath);
				edit.putLong("id", id);
				edit.putString("artist", artist);
				edit.putString("album", album);
				edit.putString("track", track);
				edit.putString("lastPlayedPath", mSongPath);
				edit.putBoolean("playing", isPlaying());
				edit.putBoolean("isPlaying", false);
				edit.putBoolean("init", isInitialized());
				edit.putLong("albumId", albumId);
				i.putExtra("albumId", albumId);

				edit.putInt("playmode", playmode);
				edit.putBoolean("shuffleMode", shuffleMode);
				edit.commit();

			}

			// Stored before the broadcast and the handler message, because mHandlerAVRCP reads
			// this intent when it runs.
			mLastSongMetaIntent = i;

			sendBroadcast(i);

			mHandlerAVRCP.sendEmptyMessage(0);

		} catch (RemoteException ex) {
		}
	}

	/**
	 * Used below API level 13: a plain notification opening MainActivity, shown and made the
	 * foreground notification under the same id as the custom one.
	 */
	public void setSmallNotifications() {

		CharSequence text = getTrackName();

		Notification notificationSmall = new Notification(R.drawable.icon_notification, text, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).putExtra("isFromNotification", true), 0);

		notificationSmall.setLatestEventInfo(this, getArtistName(), text, contentIntent);
		notificationSmall.flags = Notification.FLAG_ONGOING_EVENT;
		mNM.notify(R.string.remote_service_started, notificationSmall);

		startForeground(R.string.remote_service_started, notificationSmall);

	}

	/**
	 * Builds the custom notification with previous, play, next and cancel buttons, album art or
	 * the skin's default image, title and artist; when it is already running it is only updated,
	 * otherwise the service also enters the foreground.
	 */
	public void setLargeNotification() {
		ComponentName serviceName = new ComponentName(this.getPackageName(), this.getClass().getName());
		CharSequence text = getTrackName();

		if (isNotificationRunning) {
			if (contentView == null) {
				isNotificationRunning = false;
				setLargeNotification();
			}

			contentView = new RemoteViews(getPackageName(), R.layout.notification_small_layout);
			setNotificationIntent(serviceName);

			PendingIntent contentIntent;
			// The button shows the pause image while playing and the play image otherwise; the
			// content intent opens MainActivity with isFromNotification in both cases.
			if (isPlaying()) {
				contentView.setImageViewResource(R.id.notification_play, R.drawable.selector_notification_pause);
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).putExtra("isFromNotification", true), 0);
			} else {
				contentView.setImageViewResource(R.id.notification_play, R.drawable.selector_notification_play);
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).putExtra("isFromNotification", true), 0);
			}

			sp = PreferenceManager.getDefaultSharedPreferences(this);
			SKIN_Package = sp.getString("skin_select", getPackageName());

			Context context;
			try {
				// Loads the selected skin's resources; if that package is not installed, this
				// service's own resources are used.
				context = createPackageContext(SKIN_Package, CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				context = this;
			}
			Resources res = context.getResources();
			// The skin's default list image replaces the cached one when found; otherwise the
			// cached image, or the bundled one if none is cached, is used.
			int drawableId = res.getIdentifier("albumart_mp_unknown_list", "drawable", SKIN_Package);
			if (drawableId != 0)
				D_albumart_mp_unknown_list = (BitmapDrawable) res.getDrawable(drawableId);
			if (D_albumart_mp_unknown_list == null)
				D_albumart_mp_unknown_list = (BitmapDrawable) mResources.getDrawable(R.drawable.albumart_mp_unknown_list);

			// Requests artwork as a notification_album_size square; null means the album has no
			// art and the default image is shown.
			Bitmap notifyAlbum = MusicUtils.getArtworkQuick(context, getAlbumId(), notification_album_size, notification_album_size);
			if (notifyAlbum == null) {
				Bitmap bitmap_defaultAlbum = D_albumart_mp_unknown_list.getBitmap();
				contentView.setImageViewBitmap(R.id.notify_album, bitmap_defaultAlbum);
			} else
				contentView.setImageViewBitmap(R.id.notify_album, notifyAlbum);

			contentView.setTextViewText(R.id.notification_title, text);
			contentView.setTextViewText(R.id.notification_artist, getArtistName());

			notification = new NotificationCompat.Builder(getApplicationContext()).setContentText(getArtistName()).setContentTitle(text)
					.setSmallIcon(R.drawable.icon_notification).setContentIntent(contentIntent).build();
			notification.contentView = contentView;

			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// Every notification call here uses the id R.string.remote_service_started, so each
			// replaces the previous one.
			mNM.notify(R.string.remote_service_started, notification);

			if (mAudioManager == null)
				mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			// The media-button component is registered again on every rebuild.
			if (mAudioManager != null)
				mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

			isNotificationRunning = true;
		} else {
			// First display: same layout and data as above, and additionally startForeground,
			// which keeps the service in the foreground while the notification is shown.
			contentView = new RemoteViews(getPackageName(), R.layout.notification_small_layout);
			setNotificationIntent(serviceName);

			PendingIntent contentIntent;
			if (isPlaying()) {
				contentView.setImageViewResource(R.id.notification_play, R.drawable.selector_notification_pause);
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).putExtra("isFromNotification", true), 0);
			} else {
				contentView.setImageViewResource(R.id.notification_play, R.drawable.selector_notification_play);
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).putExtra("isFromNotification", true), 0);
			}

			sp = PreferenceManager.getDefaultSharedPreferences(this);
			SKIN_Package = sp.getString("skin_select", getPackageName());

			Context context;
			try {
				context = createPackageContext(SKIN_Package, CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				context = this;
			}
			Resources res = context.getResources();
			int drawableId = res.getIdentifier("albumart_mp_unknown_list", "drawable", SKIN_Package);
			if (drawableId != 0)
				D_albumart_mp_unknown_list = (BitmapDrawable) res.getDrawable(drawableId);
			if (D_albumart_mp_unknown_list == null)
				D_albumart_mp_unknown_list = (BitmapDrawable) mResources.getDrawable(R.drawable.albumart_mp_unknown_list);

			Bitmap bitmap_defaultAlbum = D_albumart_mp_unknown_list.getBitmap();

			Bitmap notifyAlbum = MusicUtils.getArtworkQuick(context, getAlbumId(), notification_album_size, notification_album_size);
			if (notifyAlbum == null)
				contentView.setImageViewBitmap(R.id.notify_album, bitmap_defaultAlbum);
			else
				contentView.setImageViewBitmap(R.id.notify_album, notifyAlbum);

			contentView.setTextViewText(R.id.notification_title, text);
			contentView.setTextViewText(R.id.notification_artist, getArtistName());

			notification = new NotificationCompat.Builder(getApplicationContext()).setContentText(getArtistName()).setContentTitle(text)
					.setSmallIcon(R.drawable.icon_notification).setContentIntent(contentIntent).build();
			notification.contentView = contentView;

			notification.flags = Notification.FLAG_ONGOING_EVENT;
			mNM.notify(R.string.remote_service_started, notification);

			startForeground(R.string.remote_service_started, notification);
			isNotificationRunning = true;

			if (mAudioManager == null)
				mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			if (mAudioManager != null)
				mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
		}
	}

	/**
	 * Each button targets this service explicitly, so clicks arrive in onStartCommand; all four
	 * use request code 0 but different actions, so they remain distinct pending intents, and
	 * FLAG_UPDATE_CURRENT refreshes their extras.
	 */
	private void setNotificationIntent(ComponentName serviceName) {

		// Create the service to perform the buttons
		Intent playIntent = new Intent(TOGGLEPAUSE_ACTION);
		playIntent.setComponent(serviceName);
		Intent nextIntent = new Intent(NEXT_ACTION);
		nextIntent.setComponent(serviceName);
		Intent prevIntent = new Intent(PREV_ACTION);
		prevIntent.setComponent(serviceName);
		Intent cnclIntent = new Intent(NOTIFICATION_CTRL_CANCEL);
		cnclIntent.setComponent(serviceName);

		PendingIntent playPIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent nextPIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent prevPIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent cnclPIntent = PendingIntent.getService(this, 0, cnclIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Attach actions to the play, prev, and next buttons.
		contentView.setOnClickPendingIntent(R.id.notification_prev, prevPIntent);
		contentView.setOnClickPendingIntent(R.id.notification_play, playPIntent);
		contentView.setOnClickPendingIntent(R.id.notification_next, nextPIntent);
		contentView.setOnClickPendingIntent(R.id.notification_small_cancel, cnclPIntent);
	}

	/**
	 * mIsCalling and mIsOutgoingCall are set only when a call interrupted playback, so the idle
	 * state knows to resume.
	 */
	boolean mIsCalling = false;
	boolean mIsOutgoingCall = false;
	int callState = TelephonyManager.CALL_STATE_IDLE;
	private int mStartId;
	private boolean callDestroyed = false;
	/**
	 * Window in milliseconds for counting repeated hook presses; also the delay before
	 * hHeadsetControlTimer acts.
	 */
	private final long resetTerm = 1000;
	/**
	 * pastTime is the down time of the last counted key, count the presses in the current window,
	 * and headsetControlCase the count at the latest hook press, or -1 after a reset.
	 */
	private long pastTime = 0;
	private int count = 0;
	private int headsetControlCase = -1;

	/**
	 * Passing true removes the notification with the foreground state, and only then is it marked
	 * as not running.
	 */
	private void stopForegroundWithNotify(boolean notifyClose) {
		stopForeground(notifyClose);
		if (notifyClose)
			isNotificationRunning = false;
	}

	/**
	 * Songs completed in play-all mode with shuffle on; playback stops once this reaches the queue
	 * size, and the count then starts again from 0.
	 */
	private int shuffleCount = 0;

	/**
	 * Binder interface used by clients and by the service itself; its synchronized methods lock
	 * the stub object, while the service's own synchronized methods such as initPlayer lock the
	 * service.
	 */
	private final IPlaybackService.Stub mPlaybackBinder = new IPlaybackService.Stub() {

		public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
			if (cb != null)
				mCallbacks.register(cb);
		}

		public void unregisterAlbumArtCallback(IAlbumArtCallback cb) throws RemoteException {
			if (cb != null)
				mAlbumArtCallbacks.unregister(cb);
		}

		public void registerAlbumArtCallback(IAlbumArtCallback cb) throws RemoteException {
			if (cb != null)
				mAlbumArtCallbacks.register(cb);
		}

		// Saves the art of every album, sorted by album key, into MAVEN_IMG and then posts message
		// 153 so album-art clients get scanComplete; the whole scan runs on the caller's thread.
		public void albumArtScanRequest() throws RemoteException {

			String[] cols = new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART };
			makeDirectory();

			String id = null;

			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

			final Cursor ret = MusicUtils.query(PlaybackService.this, uri, cols, null, null, MediaStore.Audio.Albums.ALBUM_KEY);

			while (ret.moveToNext()) {
				id = ret.getString(ret.getColumnIndex(MediaStore.Audio.Albums._ID));
				saveAlbumArtImage(Long.parseLong(id));
			}
			mAlbumArtCallbackHandler.sendEmptyMessage(153);
		}

		// Requests focus, then either resumes a paused song or loads the current index afresh,
		// starts the player and publishes the new state; nothing happens after a license failure.
		public synchronized void play() {

			requestAudioFocus();
			int initResult;
			mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

			if (licenseUser) {
				initResult = INIT_RESULT_SUCCES;
				// A paused player resumes the loaded source; any other state pauses and loads the
				// current song again.
				if (!mPlayer.isPause()) { // INIT ALL..
					mPlayer.Pause();
					try {

						// Each fresh load starts from the Maven player; only a WMA failure in
						// initPlayer switches it.
						if (mPlayer instanceof MyMediaPlayer)
							mPlayer = mMavenPlayer;

						initResult = initPlayer();

						// The second call runs with the other player after a WMA fallback.
						if (initResult == INIT_RESULT_REINIT)
							initResult = initPlayer();

					} catch (RemoteException e) {
						e.printStackTrace();
					}

					// On failure the player is stopped; initPlayer has already posted CANNOT_PLAY
					// for load errors, and that path retries other songs.
					if (initResult == INIT_RESULT_FAIL) {
						mPlayer.Stop();
					}
				}
				if (initResult == INIT_RESULT_SUCCES) {
					if (mPlayer.Play()) {
						isPlayedOnceMore = true;
						// Below API level 13 the plain notification is set here; from level 13 on,
						// notifyChange rebuilds the custom one.
						if (Build.VERSION.SDK_INT < notificaion_level)
							setSmallNotifications();
						notifyChange(PLAYSTATE_CHANGED, true);
						canNotPlaySongcount = 0;

						// Runs at most once per service life: the first successful play seeks to
						// the saved position only if the same path was saved, and otherwise just
						// marks the position as used.
						if (use_lastposition && !mIsLastPositionUsed) {
							if (mSongPath.equals(saveModule.getLastSongPath())) {
								if (mPlayer != null) {
									final int lastPosition = saveModule.getLastPosition();
									mPlayer.seekTo(lastPosition);
									mIsLastPositionUsed = true;
								}
							} else {
								mIsLastPositionUsed = true;
							}
						}
					}
				}
			}
		}

		// The first call after the service was created without a start command only clears the
		// flag; later calls play.
		public void playIfNotStartedBySystem() {
			if (isStartedBySystem)
				isStartedBySystem = false;
			else {
				play();
			}
		}

		public synchronized void stop(boolean doFade, boolean doNotify) {
			realStop(doFade, doNotify);
		}

		// Does nothing unless playing; the position (times 1000) and path are saved so a restart
		// can resume, and updateNotification decides whether the notification is rebuilt.
		public synchronized void pause(boolean isForSeeking, boolean updateNotification) {
			if (mPlayer.isStop() == false && mPlayer.isPause() == false) {
				mPlayer.Pause();
				saveModule.setLastPosition(mCurrentPosition * 1000);
				saveModule.setLastSongPath(mSongPath);
				notifyChange(PLAYSTATE_CHANGED, updateNotification);
			}
		}

		// With the option on and more than 5 into the song, it restarts the song and sends
		// PLAYSTATE_CHANGED without extras; otherwise it stops and moves back one song.
		public synchronized void prev() {
			if (use_prevToZeroPosition && getCurrentPosition() > 5) {
				seekTo(0);
				sendBroadcast(new Intent(PLAYSTATE_CHANGED));
			} else {
				realStop(true, false);
				isForward = false;
				mSongIndex = setIndexOfNowSong(false);

				play();
			}

		}

		// Stops without notifying, advances through setIndexOfNowSong, which also reloads the
		// cursor and broadcasts META_CHANGED, then plays.
		public synchronized void next() {
			realStop(true, false);
			mSongIndex = setIndexOfNowSong(true);

			play();
		}

		public int getNowSong() {
			return mSongIndex;
		}

		public boolean isPlaying() {
			return mPlayer.isPlaying();
		}

		public boolean isPause() {
			return mPlayer.isPause();
		}

		public void seekTo(int position) {
			mPlayer.seekTo(position);
		}

		// Also caches the value for pause() and onDestroy to save.
		public float getCurrentPosition() {
			mCurrentPosition = mPlayer.getCurrentPosition();
			return mCurrentPosition;
		}

		// Stored in SaveModule and in the widget preferences with no range check;
		// setIndexOfNowSong only handles 0 to 3.
		public void setPlayMode(int playMode) {
			mPlayMode = playMode;
			saveModule.setPlayMode(mPlayMode);
			SharedPreferences widgetSP = getSharedPreferences("widgetSP", MODE_PRIVATE);
			SharedPreferences.Editor edit = widgetSP.edit();
			edit.putInt("playmode", mPlayMode);
			edit.commit();
			sendBroadcast(new Intent(SHUFFLE_AND_REPEAT_CHANGED));
		}

		public int getPlayMode() {
			return mPlayMode;
		}

		// The shuffle order is rebuilt only when turning shuffle on; turning it off keeps the old
		// order for later.
		public void setIsShuffle(boolean isOn) {
			mIsShuffle = isOn;
			saveModule.setIsShuffle(mIsShuffle);

			if (isOn)
				shuffleInit();

			SharedPreferences widgetSP = getSharedPreferences("widgetSP", MODE_PRIVATE);
			SharedPreferences.Editor edit = widgetSP.edit();
			edit.putBoolean("shuffleMode", mIsShuffle);
			edit.commit();
			sendBroadcast(new Intent(SHUFFLE_AND_REPEAT_CHANGED));

		}

		public boolean getIsShuffle() {
			return mIsShuffle;
		}

		// Changes only the index, without reloading the cursor or broadcasting, unlike
		// setSongIndex.
		public void setIndexOfSong(int index) {
			mSongIndex = index;
		}

		// Returns the current song's file path, the same value as getSongPath.
		public String getAlsongFullLyrics() {
			return mSongPath;
		}

		// Maven Related...

		public int getCurrentEffectIndex() throws RemoteException {
			return saveModule.getCurrentEffectIndex();
		}

		// Effect setters below write one parameter and then call Complete(true); getters read the
		// live effect values.
		public int getXomeDepth() throws RemoteException {
			return MavenEffect.Xome.getDepth();
		}

		public void setXomeDepth(int depth) throws RemoteException {
			MavenEffect.Xome.setDepth(depth);
			MavenEffect.Xome.Complete(true);
		}

		public int getMexDepth() throws RemoteException {
			return MavenEffect.Mex.getDepth();
		}

		public int getMexBass() throws RemoteException {
			return MavenEffect.Mex.getBass();
		}

		public void setMexDepth(int depth) throws RemoteException {
			MavenEffect.Mex.setDepth(depth);
			MavenEffect.Mex.Complete(true);
		}

		public void setMexBass(int bass) throws RemoteException {
			MavenEffect.Mex.setBass(bass);
			MavenEffect.Mex.Complete(true);
		}

		public int getLiveDepth() throws RemoteException {
			return MavenEffect.Live.getDepth();
		}

		public void setLiveDepth(int depth) throws RemoteException {
			MavenEffect.Live.setDepth(depth);
			MavenEffect.Live.Complete(true);
		}

		public int getLiveWide() throws RemoteException {
			return MavenEffect.Live.getWide();
		}

		public void setLiveWide(int depth) throws RemoteException {
			MavenEffect.Live.setWide(depth);
			MavenEffect.Live.Complete(true);
		}

		public int getXtxDepth() throws RemoteException {
			return MavenEffect.Xtx.getDepth();
		}

		public void setXtxDepth(int depth) throws RemoteException {
			MavenEffect.Xtx.setDepth(depth);
			MavenEffect.Xtx.Complete(true);
		}

		public int getNormalDepth() throws RemoteException {
			return MavenEffect.Normal.getDepth();
		}

		public int getNormalTreble() throws RemoteException {
			return MavenEffect.Normal.getTreble();
		}

		public int getNormalBass() throws RemoteException {
			return MavenEffect.Normal.getBass();
		}

		public void setNormalDepth(int depth) throws RemoteException {
			MavenEffect.Normal.setDepth(depth);
			MavenEffect.Normal.Complete(true);
		}

		public void setNormalTreble(int treble) throws RemoteException {
			MavenEffect.Normal.setTreble(treble);
			MavenEffect.Normal.Complete(true);
		}

		public void setNormalBass(int bass) throws RemoteException {
			MavenEffect.Normal.setBass(bass);
			MavenEffect.Normal.Complete(true);
		}

		// Reruns the EQ with its current parameters.
		public void setEqProcess() throws RemoteException {
			MavenEffect.Eq.Process();
		}

		// Returns the same flag as getEqualizerEnabled.
		public boolean hasEQEffect() throws RemoteException {
			return mIsEqualizerOn;
		}

		public int getEQIndex() throws RemoteException {
			return MavenEffect.Eq.getParams(EQ.PARAMS_MODE_INDEX, true);
		}

		public void setIsEqSaved(boolean isEqSaved) {
			saveModule.setIsEqSaved(isEqSaved);
		}

		public boolean getIsEqSaved() {
			return saveModule.getIsEqSaved();
		}

		public int getEqUsersetIndex() throws RemoteException {
			return saveModule.getEqUsersetIndex();
		}

		public void setEqUsersetIndex(int eqUsersetIndex) throws RemoteException {
			saveModule.setEqUsersetIndex(eqUsersetIndex);
		}

		public int getEqBand(int index) throws RemoteException {
			return MavenEffect.Eq.getParams(index, true);
		}

		public void setEQIndex(int index) throws RemoteException {
			MavenEffect.Eq.setParams(index);
			MavenEffect.Eq.Complete(true);
		}

		// Slot 0 of the EQ parameters holds the mode, so USERSET_INDEX goes there and bands 1 to
		// PARAM_LEN are copied from the input; an input shorter than PARAM_LEN throws
		// ArrayIndexOutOfBoundsException.
		public void setEqualizerBands(int[] _eqParams) {
			int[] eqParams = new int[EQ.PARAM_LEN + 1];
			eqParams[0] = EQ.USERSET_INDEX;
			for (int i = 1; i <= EQ.PARAM_LEN; i++)
				eqParams[i] = _eqParams[i - 1];

			MavenEffect.Eq.setParams(eqParams);
			MavenEffect.Eq.Complete(true);
		}

		// The band index is shifted by one to skip the mode slot.
		public void setEqualizerBand(int index, int y) {
			MavenEffect.Eq.setParams(index + 1, y);
			MavenEffect.Eq.Complete(true);
		}

		// The serial EQ has no mode slot, so indices are passed unchanged.
		public void setSerialEqualizerBands(int[] _eqParams) {
			MavenEffect.SerialEq.setParams(_eqParams);
			MavenEffect.SerialEq.Complete(true);
		}

		public void setSerialEqualizerBand(int index, int y) {
			MavenEffect.SerialEq.setParams(index, y);
			MavenEffect.SerialEq.Complete(true);
		}

		public int[] getSerialEqParams() {
			return saveModule.getSerialEqValueParams();
		}

		// Reloads the saved serial EQ values into the effect.
		public void setSerialEQ() {
			int[] eqParams = new int[SerialEQ.PARAM_LEN];
			saveModule.getSerialEqParams(eqParams);
			MavenEffect.SerialEq.setParams(eqParams);
			MavenEffect.SerialEq.Complete(true);
		}

		// Ignored when the state does not change; enabling reinitialises the effect and reapplies
		// the preset for the current mode index, while disabling only clears the flag.
		public void setEqualizerEnabled(boolean isOn) throws RemoteException {
			if (isOn == mIsEqualizerOn)
				return;

			if (isOn) {
				if (mIsEqualizerOn == false)
					mavenEffect.MavenInit();
				mIsEqualizerOn = true;
				MavenEffect.Eq.setParams(MavenEffect.Eq.getParams(EQ.PARAMS_MODE_INDEX, true));
				MavenEffect.Eq.Process();
			} else {
				mIsEqualizerOn = false;
			}

		}

		public boolean getEqualizerEnabled() throws RemoteException {
			return mIsEqualizerOn;
		}

		public void saveEqParamValues() throws RemoteException {
			MavenEffect.Eq.saveParamValues();
		}

		// Without saving, the parameters are first reset from the current mode index; Complete
		// receives doSave either way.
		public void saveEQEffectActivity(boolean doSave) {
			if (doSave == false)
				MavenEffect.Eq.setParams(MavenEffect.Eq.getParams(EQ.PARAMS_MODE_INDEX, true));
			MavenEffect.Eq.Complete(doSave);
		}

		// Without saving, the current bands are kept but marked as the user set; Complete(true)
		// runs in both cases.
		public void saveEQEffectPopup(boolean doSave) {
			int[] eqParams;
			if (!doSave) {
				eqParams = MavenEffect.Eq.getParams(true);
				eqParams[0] = EQ.USERSET_INDEX;
				MavenEffect.Eq.setParams(eqParams);

			}

			MavenEffect.Eq.Complete(true);
		}

		// Returns 0 when the index is past the end or the queue is empty.
		public long getSongId() {
			if (mSongList.size() > mSongIndex && mSongList.size() > 0)
				return mSongList.get(mSongIndex);
			else
				return 0;
		}

		public int getSongListSize() throws RemoteException {
			return mSongList.size();
		}

		// Returns null until the array copy exists; otherwise the copy is refreshed from the
		// queue, reallocated first if its size differs.
		public long[] getSongList() {
			final int mListSize = mSongList.size();

			if (mSongListTemp == null)
				return null;

			if (mListSize != mSongListTemp.length)
				mSongListTemp = new long[mListSize];

			mSongList.getArrays(mSongListTemp);
			return mSongListTemp;
		}

		// Replaces the queue and persists it; the index and shuffle order are left as they are.
		public void setSongList(long[] list) {
			mSongListTemp = list;
			mSongList.clear();
			mSongList.addArrays(mSongListTemp);
			saveModule.setSongList("songList", mSongListTemp);
		}

		// Returns null rather than an empty array when no song has failed.
		public long[] getCannotSongListID() {
			long[] mCannotPlayTemp = new long[mCannotPlayListID.size()];

			if (mCannotPlayListID.size() == 0) // 캔낫플레이 없을경우...
				mCannotPlayTemp = null;
			else
				for (int i = 0; i < mCannotPlayListID.size(); i++)
					mCannotPlayTemp[i] = mCannotPlayListID.get(i);

			return mCannotPlayTemp;
		}

		// Returns whether the index changed; an index past the end skips the cursor reload but
		// still broadcasts META_CHANGED.
		public boolean setSongIndex(int index) {
			isForward = true;
			boolean isChanged = index != mSongIndex;

			mSongIndex = index;
			// The broadcast tells of the new song, so the cursor moves to it first.
			if (index < mSongList.size())
				resetCursorService();
			else
				notifyChange(META_CHANGED, true);

			return isChanged;
		}

		public int getSongIndex() {
			return mSongIndex;
		}

		// Each getter rewinds the one-row cursor and returns null or -1 when none is open.
		public String getArtistName() {
			synchronized (this) {
				if (mCursor == null) {
					return null;
				}
				mCursor.moveToFirst();
				return mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
			}
		}

		public long getArtistId() {
			synchronized (this) {
				if (mCursor == null) {
					return -1;
				}
				mCursor.moveToFirst();
				return mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID));
			}
		}

		public String getAlbumName() {
			synchronized (this) {
				if (mCursor == null) {
					return null;
				}
				mCursor.moveToFirst();
				return mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
			}
		}

		public long getAlbumId() {
			synchronized (this) {
				if (mCursor == null) {
					return -1;
				}
				mCursor.moveToFirst();
				return mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
			}
		}

		// With "TAG Name" the title column is returned; otherwise the file name without folder and
		// extension, e.g. "/x/a.b.mp3" gives "a.b".
		public String getTrackName() {
			synchronized (this) {
				if (mCursor == null) {
					return null;
				}
				mCursor.moveToFirst();

				if (ListFormat.equals("TAG Name"))
					return mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
				else {
					String FileName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
					return FileName.substring(FileName.lastIndexOf('/') + 1, FileName.lastIndexOf('.'));
				}
			}
		}

		public void setListFormat(String name) {
			ListFormat = name;
		}

		// Uses the media store duration when it is non-zero and differs from the player's by more
		// than 5000, e.g. player 180000 and database 240000 gives 240000.
		public int getDuration() {
			final int durationFF = (int) mPlayer.getDuration();

			synchronized (this) {
				if (mCursor == null) {
					return durationFF;
				}
				mCursor.moveToFirst();
				final int durationDB = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));

				if (durationDB != 0 && Math.abs(durationFF - durationDB) > 5000)
					return durationDB;
				return durationFF;
			}
		}

		// Moves one entry and keeps mSongIndex on the same song. Example: [A,B,C,D] at index 2
		// (C), moving 0 to 3 gives [B,C,D,A] with index 1; moving 3 to 1 from index 1 (B) gives
		// [A,D,B,C] with index 2.
		public void moveQueueItem(int from, int to, boolean notify) {
			final int playListLength = mSongList.size();
			if (from >= playListLength) {
				from = playListLength - 1;
			}
			if (to >= playListLength) {
				to = playListLength - 1;
			}
			if (from < to) {
				long tmp = mSongList.get(from);
				for (int i = from; i < to; i++) {
					mSongList.set(i, mSongList.get(i + 1));
				}
				mSongList.set(to, tmp);
				if (mSongIndex == from) {
					mSongIndex = to;
				} else if (mSongIndex >= from && mSongIndex <= to) {
					mSongIndex--;
				}
			} else if (to < from) {
				long tmp = mSongList.get(from);
				for (int i = from; i > to; i--) {
					mSongList.set(i, mSongList.get(i - 1));
				}
				mSongList.set(to, tmp);
				if (mSongIndex == from) {
					mSongIndex = to;
				} else if (mSongIndex >= to && mSongIndex <= from) {
					mSongIndex++;
				}
			}
			// The shuffler is told after mSongIndex has been adjusted, because that value is
			// passed with the message.
			shuffleSongIndexChange(from, to);
		}

		// The shuffler is told the added count before the ids are appended; the queue is then
		// persisted.
		public void addToCurrentPlaylist(long[] list) {
			final int listLen = list.length;
			shuffleAddList(listLen);

			mSongList.addArrays(list);

			mSongListTemp = new long[mSongList.size()];
			mSongList.getArrays(mSongListTemp);

			saveModule.setSongList("songList", mSongListTemp);
		}

		// Always returns 1.
		public synchronized int removeTrack(int which) {
			return removeTracksInternal(which);
		}

		public long getNextAlbumId() throws RemoteException {
			synchronized (this) {

				if (mNextCursor == null) {
					return -1;
				}
				mNextCursor.moveToFirst();
				return mNextCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
			}
		}

		// Next id in list order, ignoring shuffle; 0 at the end of the queue.
		public long getNextSongId() throws RemoteException {
			if (mSongList.size() <= mSongIndex + 1)
				return 0;
			else
				return mSongList.get(mSongIndex + 1);
		}

		@Override
		public String[] getEqUsersetList() throws RemoteException {
			return saveModule.getEqUsersetList();
		}

		// Copies the band values, skipping the mode slot 0, into the named user set.
		@Override
		public void setEqUserset(String name) throws RemoteException {
			int[] eqValueParams = new int[EQ.PARAM_LEN];

			int[] eqParams = MavenEffect.Eq.getParams(false);

			for (int i = 0; i < eqValueParams.length; i++) {
				eqValueParams[i] = eqParams[i + 1];
			}
			saveModule.setEqUserset(name, eqValueParams);
		}

		@Override
		public int[] getEqUsersetParams(String name) throws RemoteException {
			return saveModule.getEqUserset(name);
		}

		@Override
		public void deleteEqUserset(int eqUsersetIndex) {
			saveModule.deleteEqUserset(eqUsersetIndex);
		}

		// Applied to the effect first, then persisted; setSubVolumeStep works the same way.
		@Override
		public void setBalanceStep(int balanceStep) {
			mavenEffect.setBalanceMode(balanceStep);
			saveModule.setBalanceStep(balanceStep);
		}

		@Override
		public int getBalanceStep() {
			return saveModule.getBalanceStep();
		}

		@Override
		public void setSubVolumeStep(int subVolumeStep) {
			mavenEffect.setSubVolumeStep(subVolumeStep);
			saveModule.setSubVolumeStep(subVolumeStep);
		}

		@Override
		public int getSubVolumeStep() {
			return saveModule.getSubVolumeStep();
		}

		@Override
		public String getEffectName() {
			return saveModule.getCurrentEffect();
		}

		// These setters change the runtime flags only; they do not persist anything.
		@Override
		public void setUseAutoPause(boolean useAutoPause) throws RemoteException {
			use_autopause = useAutoPause;
		}

		@Override
		public void setUseMediaButton(boolean useMediaButton) throws RemoteException {
			use_mediabutton = useMediaButton;
		}

		@Override
		public void setUseFadeout(boolean useFadeout) throws RemoteException {
			use_fadeout = useFadeout;
			mMavenPlayer.setFade(use_fadeout);
		}

		// Recomputes the flag from the option text and refreshes the lock-screen controls right
		// away.
		@Override
		public void setUseLockScreen(String useLockScreen) throws RemoteException {
			use_lockscreen = getLockScreenEnabled(useLockScreen);
			setRemoteControlForLockScreen(false);
		}

		// Index 0 is treated as 5 before stepping, so effect 0 is never a target. Example: forward
		// from 5 gives 1; backward from 1 gives (1 + 3) % 5 + 1 = 5; backward from 3 gives 2; the
		// new effect is re-applied through its setters.
		@Override
		public void changeEffectInLockscreen(boolean isNext) {

			int effectIndex = saveModule.getCurrentEffectIndex();
			if (effectIndex == 0)
				effectIndex = 5;

			// cycles through effects 1..5
			int newEffectIndex = isNext ? effectIndex % 5 + 1 : (effectIndex + 3) % 5 + 1;
			switch (newEffectIndex) {
			case 1:
				try {
					setMexDepth(getMexDepth());
					setMexBass(getMexBass());
				} catch (RemoteException e) {
				}
				break;
			case 2:
				try {
					setLiveDepth(getLiveDepth());
				} catch (RemoteException e1) {
				}
				break;
			case 3:
				try {
					setXtxDepth(getXtxDepth());
				} catch (RemoteException e1) {
				}
				break;
			case 4:
				try {
					setEqProcess();
				} catch (RemoteException e) {
				}

				break;
			case 5:
				try {
					setNormalDepth(getNormalDepth());
					setNormalTreble(getNormalTreble());
					setNormalBass(getNormalBass());
				} catch (RemoteException e1) {
				}
				break;
			}

		}

		@Override
		public void setLyricsMode(boolean isLyricsOn) throws RemoteException {
			saveModule.setLyricsMode(isLyricsOn);
		}

		@Override
		public boolean getLyricsMode() throws RemoteException {
			return saveModule.getLyricsMode();
		}

		// Removes the notification and leaves the foreground state.
		public void distroyNotify() {
			stopForegroundWithNotify(true);
		}

		// Stops without fade, broadcasts without rebuilding the notification, cancels the
		// notification, then stops this service and the one with action package +
		// ".service.REMOTE_SERVICE".
		@Override
		public void doDestroy() throws RemoteException {
			callDestroyed = true;
			if (isPlaying()) {
				stop(false, true);
				notifyChange(PLAYSTATE_CHANGED, false);

			}
			mNM.cancel(R.string.remote_service_started);
			isNotificationRunning = false;
			stopSelf();
			stopService(new Intent(getPackageName() + ".service.REMOTE_SERVICE"));
		}

		@Override
		public void resetCursor() {
			resetCursorService();
		}

		// Applied to the Maven player now and kept in setPSC for the next initPlayer.
		@Override
		public void setSpeed(int speed) throws RemoteException {
			setPSC = speed;
			mMavenPlayer.setPSCSpeed(speed);

		}

		@Override
		public void enableSpeedControl(boolean isTimes) throws RemoteException {
			mMavenPlayer.setSpeedControlEnable(isTimes);

		}

		@Override
		public void SpeedControlOnOff(boolean isSpeedOn) throws RemoteException {
			isPSC = isSpeedOn;
			mMavenPlayer.setPSCOnOff(isSpeedOn);
		}

		@Override
		public boolean getSpeedControlOnOff() throws RemoteException {
			return isPSC;
		}

		// Creates the audio manager and responder component if missing, then registers the
		// media-button receiver.
		@Override
		public void setRemoteControl() throws RemoteException {
			if (mAudioManager == null)
				mAudioManager = (AudioManager) PlaybackService.this.getSystemService(Context.AUDIO_SERVICE);

			if (mRemoteControlResponder == null)
				mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

			mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

		}

		// The argument is ignored; only the broadcast is sent.
		@Override
		public void setUseFolderSelect(boolean useFolderSelect) throws RemoteException {
			sendBroadcast(new Intent("CHANGE_FOLDER_SELECT"));
		}

		@Override
		public boolean isNotificationRunning() throws RemoteException {
			return isNotificationRunning;
		}

		@Override
		public String getSongPath() throws RemoteException {
			return mSongPath;
		}

		@Override
		public void setNowIndexToLast(int nowIndex) throws RemoteException {
			shuffleSetNowIndexToLast(nowIndex);
		}

		// Marks the position as used, so changing the option mid-session never makes play() seek.
		@Override
		public void setUseLastPosition(boolean useLastPosition) throws RemoteException {
			use_lastposition = useLastPosition;
			mIsLastPositionUsed = true;
		}

		@Override
		public int getLastPosition() throws RemoteException {
			return saveModule.getLastPosition();
		}

		@Override
		public boolean getUseLastPosition() throws RemoteException {
			return use_lastposition;
		}

		@Override
		public void setUsePrevToZeroPosition(boolean usePrev) throws RemoteException {
			use_prevToZeroPosition = usePrev;
		}
	};

	/**
	 * Locks the queue; removing the current song keeps the index, so the next song moves under it,
	 * and removing an earlier song shifts the index down.
	 */
	private int removeTracksInternal(int index) {
		synchronized (mSongList) {
			shuffleDeleteSongIndices(index);
			boolean gotonext = false;
			if (mSongIndex == index) {

				gotonext = true;
				mSongIndex = index;

			} else if (index < mSongIndex) {

				mSongIndex--;
			}
			mSongList.remove(index);
			final int playListLen = mSongList.size();

			if (gotonext) {
				// An emptied queue stops playback, sets the index to -1 and closes the cursor, so
				// getters return null or -1.
				if (playListLen == 0) {
					try {
						mPlaybackBinder.stop(true, false);
					} catch (RemoteException e) {
					}
					mSongIndex = -1;
					if (mCursor != null) {
						mCursor.close();
						mCursor = null;
					}
				} else {
					// Example: [A,B,C] at index 2, remove 2: size 2 is not above 2, so the index
					// wraps to 0; a playing song is then stopped.
					if (playListLen <= mSongIndex)
						mSongIndex = 0;

					try {
						final boolean wasPlaying = mPlaybackBinder.isPlaying();
						if (wasPlaying) {
							mPlaybackBinder.stop(true, true);
						}
					} catch (RemoteException e) {
					}
				}
			}
		}
		return 1;
	}

	/**
	 * Same logic as the stub's getTrackName but locking the service instead of the stub.
	 */
	public String getTrackName() {
		synchronized (this) {
			if (mCursor == null) {
				return null;
			}
			mCursor.moveToFirst();

			if (ListFormat.equals("TAG Name"))
				return mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
			else {
				String FileName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
				return FileName.substring(FileName.lastIndexOf('/') + 1, FileName.lastIndexOf('.'));
			}
		}
	}

	public String getArtistName() {
		synchronized (this) {
			if (mCursor == null) {
				return null;
			}
			mCursor.moveToFirst();
			return mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
		}
	}

	/**
	 * Ids are read while holding the lock, and the artwork is loaded after it is released.
	 */
	public Bitmap getAlbumArt() {
		// Returns the album art for the current song.
		Bitmap bm = null;
		long lID = -1;
		long lAlbumID = -1;
		synchronized (this) {
			if (mCursor == null) {
				return bm;
			}
			mCursor.moveToFirst();
			lID = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			lAlbumID = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
		}
		if (lID != -1 && lAlbumID != -1)
			bm = MusicUtils.getArtwork(PlaybackService.this, lID, lAlbumID, false, false);
		return bm;
	}

	public long getAlbumId() {
		synchronized (this) {
			if (mCursor == null) {
				return -1;
			}
			mCursor.moveToFirst();
			return mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
		}
	}

	/**
	 * Returns the URI to the album art for this track.
	 */
	public Uri getAlbumArtUri() {
		// Builds the URI from the album id whether or not art exists for it.
		synchronized (this) {
			if (mCursor == null) {
				return null;
			}
			mCursor.moveToFirst();
			long album_id = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
			return ContentUris.withAppendedId(sArtworkUri, album_id);
		}
	}

	/**
	 * True when neither paused nor stopped; the stub's isPlaying asks the player directly instead.
	 */
	public boolean isPlaying() {
		return !(mPlayer.isPause() || mPlayer.isStop());
	}

	/**
	 * Reports whether any song has played since the service was created.
	 */
	public boolean isInitialized() {
		return isPlayedOnceMore;
	}

	/**
	 * Falls back to "Effect" if the stub call throws.
	 */
	public String getEffectName() {
		String effectName = "Effect";
		try {
			effectName = mPlaybackBinder.getEffectName();
		} catch (RemoteException e) {
		}

		return effectName;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public boolean getShuffleMode() {
		return mIsShuffle;
	}

	/**
	 * These helpers post to mShuffleHandler, so shuffler updates run later, in the order they were
	 * posted.
	 */
	private void shuffleDeleteSongIndices(int index) {
		Message msg = mShuffleHandler.obtainMessage();
		msg.what = SHUFFLE_deleteSongIndices;
		msg.arg1 = index;
		msg.sendToTarget();
	}

	private void shuffleSetNowIndexToLast(int nowIndex) {
		Message msg = mShuffleHandler.obtainMessage();
		msg.what = SHUFFLE_setNowIndexToLast;
		msg.arg1 = nowIndex;
		msg.sendToTarget();
	}

	private void shuffleAddList(int listLen) {
		Message msg = mShuffleHandler.obtainMessage();
		msg.what = SHUFFLE_addList;
		msg.arg1 = listLen;
		msg.sendToTarget();
	}

	private void shuffleSongIndexChange(int from, int to) {
		Message msg = mShuffleHandler.obtainMessage();
		msg.what = SHUFFLE_songIndexChange;
		msg.arg1 = from;
		msg.arg2 = to;
		// mSongIndex is boxed here after moveQueueItem has adjusted it.
		msg.obj = mSongIndex;
		msg.sendToTarget();
	}

	private void shuffleInit() {
		Message msg = mShuffleHandler.obtainMessage();
		msg.what = SHUFFLE_initAndRefresh;
		msg.arg1 = mSongList.size();
		msg.arg2 = mSongIndex;
		// The third argument passed to initAndRefresh is false.
		msg.obj = false;
		msg.sendToTarget();
	}

	/**
	 * Applies queued shuffle changes on the main looper and is the only place that sends updates
	 * to mShuffler.
	 */
	public Handler mShuffleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHUFFLE_initAndRefresh:
				mShuffler.initAndRefresh(msg.arg1, msg.arg2, (Boolean) msg.obj);
				break;
			case SHUFFLE_songIndexChange:
				mShuffler.songIndexChange(msg.arg1, msg.arg2, (Integer) msg.obj);
				break;
			case SHUFFLE_addList:
				mShuffler.addList(msg.arg1);
				break;
			case SHUFFLE_setNowIndexToLast:
				mShuffler.setNowIndexToLast(msg.arg1);
				break;
			case SHUFFLE_deleteSongIndices:
				mShuffler.deleteSongIndices(msg.arg1);
				break;
			}

		}
	};

	/**
	 * Stop is skipped when the player has already completed; notification is optional because next
	 * and prev broadcast through play().
	 */
	private synchronized void realStop(boolean doFade, boolean doNotify) {
		if (mPlayer.isCompletion() == false) {
			mPlayer.Stop();
		}
		if (doNotify)
			notifyChange(PLAYSTATE_CHANGED, true);
	}

	/**
	 * Computes the neighbouring index, stores it through setSongIndex (which reloads the cursor
	 * and broadcasts) and returns it. Example with 4 songs in mode 2: next from 3 gives 0,
	 * previous from 0 gives 3; in modes 0 and 3, previous from 0 stays 0.
	 */
	private int setIndexOfNowSong(boolean isNext) {

		int tempSongIndex = mSongIndex;
		final int numOfSongs = mSongList.size();

		if (isNext) {
			if (mIsShuffle == false) {
				tempSongIndex++;
				switch (mPlayMode) {
				case 0:
					if (tempSongIndex == numOfSongs)
						tempSongIndex = 0;
					break;
				case 1:
				case 2:
					if (numOfSongs != 0)
						tempSongIndex = tempSongIndex % numOfSongs;

					break;
				case 3:
					if (tempSongIndex == numOfSongs)
						tempSongIndex = 0;
					break;
				}

			} else {
				// With shuffle on, the shuffler chooses the song for both directions; with one
				// song or none the index is kept.
				if (numOfSongs > 1) {
					tempSongIndex = mShuffler.getNextSongIndex();
				}
			}
		} else { // 이전곡 // PRE_SONG
			if (mIsShuffle == false) {
				tempSongIndex--;
				switch (mPlayMode) {
				case 0:
					if (tempSongIndex == -1)
						tempSongIndex = 0;

					break;
				case 1:
				case 2:
					if (tempSongIndex == -1)
						tempSongIndex += numOfSongs;
					else
						tempSongIndex = tempSongIndex % numOfSongs;

					break;

				case 3:
					if (tempSongIndex == -1)
						tempSongIndex = 0;
					break;
				}

			} else if (numOfSongs > 1) {
				tempSongIndex = mShuffler.getNextSongIndex();
			}
		}

		try {
			mPlaybackBinder.setSongIndex(tempSongIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// setSongIndex sets isForward for a chosen song; a step keeps its own direction.
		isForward = isNext;

		return tempSongIndex;
	}

	/**
	 * Returns a BitmapDrawable's own bitmap; any other drawable is drawn into a new ARGB_8888
	 * bitmap of its intrinsic size.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Returns null when the skin package is not installed.
	 */
	private Resources getSkinPackageResources(String skinName) {

		Resources skinResources = null;
		try {
			skinResources = createPackageContext(skinName, CONTEXT_IGNORE_SECURITY).getResources();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return skinResources;
	}

	/**
	 * mHandler code for running notifyChange with the action string in msg.obj.
	 */
	public static final int NOTIFY = 100;

	/**
	 * Shared by both players; load errors post CANNOT_PLAY, playback start posts message 0x01,
	 * completion follows the play mode, and reload posts NOTIFY with META_CHANGED.
	 */
	private MavenInterface.OnStateListener playerOnStateListener = new MavenInterface.OnStateListener() {

		@Override
		public void onState(int state) {
			switch (state) {

			case MavenInterface.STATE_CANNOT_PLAY:
				mHandler.sendEmptyMessage(CANNOT_PLAY);
				break;

			case MavenInterface.STATE_START_PLAYING:
				mHandler.sendEmptyMessage(0x01);
				break;

			case MavenInterface.STATE_COMPLETE:
				isForward = true;
				// Mode 0 ends after each song; mode 3 ends after the last song, or with shuffle
				// after as many completions as the queue has songs; modes 1 and 2 always continue.
				if (mPlayMode == 0) {
					notifyChange(STOP_PLAYING, true);
				} else if (mPlayMode == 3) {
					if (mIsShuffle) {
						final int listSize = mSongList.size();
						// Example with 3 songs: the first two completions raise the count to 1 and
						// 2 and continue, the third makes it 3, so playback ends and the count
						// resets.
						if (listSize > ++shuffleCount)
							mHandler.sendEmptyMessage(NEXT_PLAYING);
						else {
							notifyChange(STOP_PLAYING, true);
							shuffleCount = 0;
						}

					} else {

						if (mSongList.size() - 1 == mSongIndex) {
							notifyChange(STOP_PLAYING, true);
						} else {
							mHandler.sendEmptyMessage(NEXT_PLAYING);
						}
					}
				} else {
					mHandler.sendEmptyMessage(NEXT_PLAYING);
				}
				break;

			case MavenInterface.STATE_RELOAD:
				Message msgReload = new Message();
				msgReload.what = NOTIFY;
				msgReload.obj = META_CHANGED;
				mHandler.sendMessage(msgReload);
				break;
			}

		}

	};

	/**
	 * Set when focus loss paused playback, so regaining focus resumes only music that had been
	 * playing.
	 */
	private boolean playingOnCall = false;

	private int currentVolume;

}

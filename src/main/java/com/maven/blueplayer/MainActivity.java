/*
 * Hosts the player's main screen: a drawer that swaps library, folder and playlist fragments, a
 * sliding panel with the full playback controller, a lyric view, skin theming and, in non-pro
 * builds, ad banners. onCreate finds views, registers receivers and binds to IPlaybackService, and
 * onServiceConnected copies the service state into the controls and starts a 300 ms polling loop
 * that moves the seek bars and the highlighted lyric line. Service broadcasts and binder callbacks
 * feed updateTrackInfo and small UI-thread handlers, which post album art requests and start lyric
 * reads on a worker thread. onResume reapplies preferences, the selected skin package and
 * orientation, and onDestroy unregisters receivers and unbinds.
 */
package com.maven.blueplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.alsongmodule.maven.lyric.GetLyric;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.maven.Decoder.Decoder;
import com.maven.EffectActivities.EffectHotkeyActivity;
import com.maven.EffectActivities.EffectSettingActivity;
import com.maven.EffectActivities.VolumeEffectActivity;
import com.maven.InfoClass.CompanyInfoActivity;
import com.maven.InfoClass.SaveModule;
import com.maven.InfoClass.SettingsActivity;
import com.maven.category.library.AlbumBrowserFragment;
import com.maven.category.library.ArtistAlbumBrowserFragment;
import com.maven.category.library.FolderBrowserFragment;
import com.maven.category.library.FragmentMainLibrary;
import com.maven.category.library.PlaylistBrowserFragment;
import com.maven.category.library.TrackBrowserFragment;
import com.maven.display.ReverseImageView;
import com.maven.etc.BuildConfig;
import com.maven.etc.LyricSettingActivity;
import com.maven.etc.SleepTimerActivity;
import com.maven.etc.SpeedContollerActivity;
import com.maven.etc.ViewUtils;
import com.maven.etc.alsongLyricSearchActivty;
import com.maven.interfaces.CategoryInter;
import com.maven.interfaces.MenuItemInter;
import com.maven.list.MusicUtils;
import com.maven.list.TrackBrowserActivityForPlayList;
import com.maven.menu.CustomMenu;
import com.maven.menu.CustomMenuItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, CategoryInter, MenuItemInter, CustomMenu.OnMenuItemSelectedListener {
	/**
	 * Action broadcast when multiselect ends, from onBackPressed and from setMultiselectMode when
	 * needDeselectAll is set, so that list fragments can drop their selections.
	 */
	public static final String CANCEL_MULTISELECT_MODE = "cancel_multi_select";
	/**
	 * Action broadcast by sendSearchWord, with the query text under the "value" extra, on each
	 * change of the search field.
	 */
	public static final String SEARCH_WORD_INPUTED = "com.maven.player.SEARCH_WORD_INPUTED";
	/**
	 * Message codes: mCallback sends CANNOT_PLAY, JOB_COMPLETE and EARPHONE_OFF to mHandler, and
	 * GET_ALBUM_ART is the only code mHandlerForAlbumArt draws for.
	 */
	private static final int CANNOT_PLAY = 3;
	private static final int JOB_COMPLETE = 10;
	private static final int EARPHONE_OFF = 12;
	private static final int GET_ALBUM_ART = 103;
	/**
	 * Page id (PAGE_* or DRAWER_*) that makeMenu turns into a menu style; it is static, so the
	 * value outlives a recreated activity.
	 */
	public static int mCurrentPage;
	/**
	 * Set by PlaceholderFragment.newInstance; processOptionsItem casts it to FolderBrowserFragment
	 * while the folder page is shown.
	 */
	private static Fragment mNowMainFragment;
	/**
	 * When true at service connection, playback is started if the service is not already playing,
	 * and the flag is then cleared, so this happens once per set.
	 */
	public static boolean initCreate = false;
	/**
	 * Cache directory handed to every GetLyric instance through SetCacheDirectory.
	 */
	private static final String LYSIC_FOLDERPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maven3D/LyricsCache";
	/**
	 * One shared 400x400 bitmap; setSkin paints the skin's unknown-album drawable into it through
	 * canvas, and the album art handler uses it when a skin is active and no artwork exists.
	 */
	private static Bitmap mDefaultCoverBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
	/**
	 * Package that skin resources are read from; onResume falls back to this app's own package
	 * when the chosen one is not installed.
	 */
	public static String SKIN_Package = null;

	/**
	 * Only printNowTimeLog reads or writes startTime and lastTime.
	 */
	long startTime = 0;
	long lastTime = 0;
	/**
	 * Menu resource picked by makeMenu, or -1 when none; onCreateOptionsMenu inflates it only when
	 * positive, and processOptionsItem switches on it to give each menu id its meaning.
	 */
	private int mMenuXml;
	private DrawerLayout mDrawerLayout;
	/**
	 * Page that was showing before the panel expanded; onPanelCollapsed restores the page from the
	 * "drawer_lastVisibleItem" preference instead.
	 */
	protected int mTempPage;
	protected boolean isStartedSearch;
	private Fragment mMultiselectedFrag;
	private Toolbar mToolbar;
	private boolean mIsPortrait;
	/**
	 * Null until onServiceConnected and again after disconnection or setControllerOnDestroy; most
	 * callers test it before use, and SeekbarThread stops rescheduling itself once it is null.
	 */
	IPlaybackService mPlaybackService = null;
	/**
	 * Lock shared by the play, prev and next handlers; each holds it while checking isClickable
	 * and calling lockController, so two quick taps cannot both pass the clickable check.
	 */
	Object btnDoubleMutex = new Object();
	/**
	 * True while the user drags the sub seek bar; SeekbarThread then leaves the progress alone so
	 * the thumb is not pulled back under the finger.
	 */
	boolean isTouchingSeekBar = false;
	int mSongIndex;
	/**
	 * Filled from the launch intent in onCreate and replaced by the service's list on connection.
	 */
	long[] mSongList;
	/**
	 * Play mode 0 to 3; the mode button cycles it with (mode + 1) % 4 and each value has its own
	 * icon.
	 */
	int mPlayMode = 2; // MODE_LOOP_ALL
	boolean mIsShuffle = false;
	boolean mGoNext = true;
	/**
	 * Gate for SeekbarThread updates; lockController(true, ...) clears it, and click handlers and
	 * PLAYSTATE_CHANGED set it again.
	 */
	boolean doSeekBarUpdate = true;
	/**
	 * Lets onStartTrackingTouch set the drag state once; onStopTrackingTouch clears it.
	 */
	boolean mEventLock = false;
	private boolean mIsFavoriteSongCheck;
	protected boolean mIsDefaultCover;
	/**
	 * True only after setLyricScreen has built the lyric rows; alsongRead and onStop clear it, and
	 * SeekbarThread syncs lyrics only while it is set.
	 */
	private boolean mIsAlsongSeekReady;
	private boolean mIsStartPopupShow;
	private BitmapDrawable mDefaultNowPlayIcon;
	private AudioManager mAudioManager;
	private ComponentName mRemoteControlResponder;
	private Menu mOptionsMenu;
	/**
	 * Menu style 0 to 3 from makeMenu; styles 2 and 3 get no search view in onCreateOptionsMenu.
	 */
	private int mCurrentMenuStyle = -1;
	private lyricViewAdapter mLyricViewAdapter = null;
	/**
	 * Set by the lyric mode buttons so the next SeekbarThread tick redraws even when paused; the
	 * tick clears it.
	 */
	private boolean lyricModeChange = false;
	/**
	 * Together with exitBroadCast, decides whether setControllerOnDestroy calls restartPackage.
	 */
	boolean mApplicationDestroy = false;
	private SearchTimerTask mTask;
	protected Timer mTimer;
	boolean mIsFromNotification = false;
	SaveModule saveModule;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to learn which
	 * screen returned.
	 */
	final int REQUEST_PRESET_SETTING_CODE = 1101;
	final int REQUEST_EQ_SETTING_CODE = 1103;
	final int NOT_SAVED_USERSET = 1202;
	final int LYRIC_SETTING = 1208;
	final int LYRIC_SEARRCH = 9214;
	private boolean isMultiSelectMode;
	public GetLyric lyricReceiver = null;
	/**
	 * Lyric path given to alsongRead or id3TagRead; it comes from the service's
	 * getAlsongFullLyrics or from the lyric search result.
	 */
	String mAlsongLastProcessedPath = "";
	/**
	 * Result code from GetLyric; GetLyric.FAILED_NONE allows the one-line and three-line modes and
	 * lyric sync, and id3TagRead sets it to 300 before reading tags.
	 */
	int failedReason;
	boolean doUseAlsong = false;
	boolean doReversing = false;
	/**
	 * Draws into mDefaultCoverBitmap, so anything setSkin paints with it changes the shared
	 * default cover.
	 */
	private Canvas canvas = new Canvas(mDefaultCoverBitmap);
	private boolean overlayEnable = false;
	private final int PSC_level = 13;
	/**
	 * Launch intent; for ACTION_VIEW with data, its path becomes filePath.
	 */
	Intent mIntent = null;
	/**
	 * filePath and isActionUsing hand a file opened from outside to MusicUtils.CompleteActionUsing
	 * once: onResume does it if the service is already bound, or else onServiceConnected does it,
	 * and isActionUsing stops a second hand-off.
	 */
	private String filePath = null;
	private boolean isActionUsing = false;
	/**
	 * Lyric layout: 0 is the scrolling list, 1 is one line and 2 is three lines; saved under the
	 * "LyricMode" preference.
	 */
	private int alsongLyricMode = 0;
	private String lyricType = null;
	/**
	 * Set by exitReceiver when the service broadcasts EXIT_BROADCAST; read at destroy time.
	 */
	public boolean exitBroadCast = false;
	private int lyricTextSize = 0;
	/**
	 * Set in onPause so that the next setControllerOnResume pulls shuffle and play mode from the
	 * service again.
	 */
	private boolean isResumedAfterPause = false;
	private boolean isKoreanLocale = true;

	private Drawable D_albumart_mp_unknown;
	private Drawable D_albumart_mp_unknown_list;
	private Drawable D_menu_ic_effect;
	private Drawable D_menu_ic_effect_selection;
	private AdView adView;
	private AdView adView_2;
	ImageView btnEffectActivity;
	ImageView btnGoLibrary;
	private ImageView btnListGo;
	private ImageView btnLyrics;
	ImageView btnNext;
	ImageView btnPlay;
	ImageView btnPlayMode;
	ImageView btnPrev;
	ImageView btnShuffleMode;
	private ImageView btnSingplayer;
	private ImageView btnSpeedActivity;
	ImageView btnVolumeActivity;
	/**
	 * Skin drawables; they stay null until setSkin finds them, and check_setskin decides whether
	 * these or the built-in resources are used.
	 */
	private Drawable dShuffle_on, dShuffle_off, dLoop_one, dLoop_all;
	private Drawable dLoop_none_list;
	private Drawable dPlay, dPause;
	private Drawable dLoop_none;
	private Drawable d_now_pause, d_now_play;
	private Drawable d_main_bookmark, d_main_bookmark_selection;
	private LinearLayout dragView;
	String[] equalizerList;
	/**
	 * Favorite song ids, serialized into the "favorite" preference after each toggle; it stays
	 * null if deserializing in onCreate throws IOException.
	 */
	private ArrayList<Long> favoriteList;
	/**
	 * Set for 600 ms after a mini-player toggle so that repeated taps send no more toggles;
	 * guarded by controlMutex.
	 */
	protected boolean isControlLocked;
	ImageView ivAlbumArt;
	ImageView ivAlsongSearch;
	private ImageView ivFavorite;
	private ImageView ivGoOverlay;
	ImageView ivLyricOneLine, ivLyricThreeLine, ivLyricFullLine;
	private ImageView iv_menu, iv_nowPlayAlbum, iv_nowPlayTogglePlay;
	LinearLayout llAlsongSearch;
	private LinearLayout llControlWindow;
	private LinearLayout llReAlbumartBG_2;
	LinearLayout llTOneLineLyric, llThreeLineLyric;
	private LinearLayout ll_controllerButtonArea, ll_ivAlbumArtParent, ll_nowPlayContainer, ll_nowPlayExContainer;
	ListView lvAlbumArtLyrics;
	private Thread mAlsongThread;
	/**
	 * Retry count used by startAlsongInvalidate; reset to 0 after a finished read.
	 */
	protected int mAlsongTimeOutCount;
	/**
	 * Retained ConfigHolder, non-null only when the activity was recreated by a configuration
	 * change; onResume uses it once and clears it, and until then onNavigationDrawerItemSelected
	 * skips positions above 2.
	 */
	private ConfigHolder mConfig;
	private String mCurrentTitle;
	private View mDecorView;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private Resources mResources;
	private SearchView mSearchView;
	private SlidingUpPanelLayout mSliding;
	private String mSongPath;
	SharedPreferences mSp;
	private CharSequence mTitle;
	Toast mToast;
	private MusicUtils.ServiceToken mToken;
	public TextView multiselect_tab, multiplay_tab, multiadd_tab, multidelete_tab, multishare_tab;
	private TabWidget multiselect_bar;
	private boolean nm_playing;
	public String packageName;
	/**
	 * Resources of the skin package context made in setSkin; the getSkin* helpers and
	 * getMenuBGColor read it, so they can only run after setSkin.
	 */
	private Resources resource;
	ReverseImageView rivAlbumArt;
	RelativeLayout rlLyricScroll;
	private RelativeLayout rl_coverBackground;
	SeekBar sbMusicPosition, sbMusicPositionSub;
	private String[] sectionItems;
	private int spPSC;
	TextView tvOneLyrics, text1, text2, text3;
	TextView tvDuration, tvCurrentEffect, tvEQPreset, tvNowTime;
	/**
	 * Current lyric rows, rebuilt by id3TagRead, setAlsongTimeOutScreen and setLyricScreen;
	 * SeekbarThread indexes it with the line number from GetCurrentIndex.
	 */
	TextView[] tvLyricsArray;
	private TextView tv_nowPlayTitle, tv_nowPlayArtist;
	/**
	 * Album and song ids of the newest album art request, written by the album art handler.
	 */
	private long mLastPlayedAlbumId = -1;
	private long mLastPlayedSongId = -1;
	/**
	 * Row that lyricViewAdapter highlights; SeekbarThread moves it and alsongRead resets it to 0.
	 */
	private int sycLyricIndex = 0;

	public final int MENU_ITEM_1 = 1;
	public final int MENU_ITEM_2 = 2;
	public final int MENU_ITEM_3 = 3;
	public final int MENU_ITEM_4 = 4;
	public final int MENU_ITEM_5 = 5;
	public final int MENU_ITEM_6 = 6;
	public final int MENU_ITEM_7 = 7;

	/**
	 * onResume compares nowSkin with beforeSkin so that setSkin runs only when the skin package
	 * changes; beforeSkin starts null, so the first resume always runs it.
	 */
	private String nowSkin = null;
	private String beforeSkin = null;
	private boolean check_setskin = false;
	/**
	 * beforeList and nowList hold the "list_select" preference; a change is pushed to the
	 * service's list format in onResume.
	 */
	private boolean check_list = false;
	private String nowList = null;
	private String beforeList = null;
	private String orientation = null;
	private String exSearch = "";
	private boolean listTemp = false;
	/**
	 * Guards isControlLocked in the mini-player toggle handler.
	 */
	protected Object controlMutex = new Object();

	// Receivers
	BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag only takes effect in setControllerOnDestroy, where it leads to
			// restartPackage.
			exitBroadCast = true;
		}
	};

	/**
	 * Receives the overlay controller broadcast and clears overlayEnable.
	 */
	BroadcastReceiver mIntentOverlay = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			overlayEnable = false;
		}
	};

	BroadcastReceiver MountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				}
			}
		}
	};

	/**
	 * Reacts to service broadcasts by action: track change, stop, play-state change, lyric lookup
	 * result and cover size change.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On a new track the index is read again before updateTrackInfo, so both stay on the
			// same song; a failed remote call keeps the old index.
			if (action.equals(PlaybackService.META_CHANGED)) {
				// redraw the artist/title info and
				// set new max for progress bar
				try {
					mSongIndex = mPlaybackService.getSongIndex();
				} catch (RemoteException e1) {
				}
				updateTrackInfo();
			} else if (action.equals(PlaybackService.STOP_PLAYING)) {
				btnPlay.setImageDrawable(dPlay);
				sbMusicPosition.setProgress(0);
				sbMusicPosition.setEnabled(false);
				sbMusicPositionSub.setProgress(0);
				sbMusicPositionSub.setEnabled(false);
				tvNowTime.setText(Decoder.formattingTime(0));
			} else if (action.equals(PlaybackService.PLAYSTATE_CHANGED)) {
				setPauseButtonImage();
				lockController(false, true);
				doSeekBarUpdate = true;
				SeekbarEnableThread.sendEmptyMessageDelayed(0, 100);
			} else if (action.equals("com.maven.check_alsong_result")) {
				if (doUseAlsong)
					alsongRead(mAlsongLastProcessedPath);
			} else if (action.equals("coverart_size_change")) {
				setCoverArtSize(true);
			}
		}
	};

	// IPlaybackService interface
	private ServiceConnection mPlaybackConnection = new ServiceConnection() {
		// When the service connects: pro builds get a lyric reader, the binder is wrapped and the
		// callback registered, a pending outside file is played, and then the play, mode and
		// shuffle icons, durations, polling loop and track info are set from the service state.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// lyricReceiver is created here for pro builds and again after a lyric search in
			// onActivityResult; setLyricScreen checks it for null.
			if (BuildConfig.IS_PRO) {
				lyricReceiver = new GetLyric();
				lyricReceiver.SetCacheDirectory(LYSIC_FOLDERPATH);
			}
			mPlaybackService = IPlaybackService.Stub.asInterface(service);
			try {
				mPlaybackService.setRemoteControl();
				mPlaybackService.registerCallback(mCallback);
				// If onResume saw an ACTION_VIEW file before the service was bound, filePath is
				// set but not handed over yet, and it is handed over here.
				if (!isActionUsing) {
					if (filePath != null) {
						Log.d("aaa", "\uc5ec\uae30\ud568? \uc561\uc158 \uc720\uc9d5 \uba54\uc778\uc561\ud2f0\ube44\ud2f01111");
						MusicUtils.CompleteActionUsing(MainActivity.this, filePath);
						isActionUsing = true;
					}
				}
				mSongList = mPlaybackService.getSongList();
				mSongIndex = mPlaybackService.getSongIndex();

				// Any queued request is dropped so that only the newest album and song pair is
				// drawn.
				mHandlerForAlbumArt.removeMessages(GET_ALBUM_ART);
				mHandlerForAlbumArt.obtainMessage(GET_ALBUM_ART, new AlbumSongIdWrapper(mPlaybackService.getAlbumId(), mPlaybackService.getSongId())).sendToTarget();

				// Only the first connection after initCreate was set may start playback, and
				// playIfNotStartedBySystem runs only when nothing is playing.
				if (initCreate) {
					if (!mPlaybackService.isPlaying()) {
						mPlaybackService.playIfNotStartedBySystem();
					}
					initCreate = false;
				}

				// If getDuration fails, duration stays 0 and both seek bars get a max of 0.
				int duration = 0;
				{
					try {
						duration = mPlaybackService.getDuration();
						tvDuration.setText(Decoder.formattingTime(duration));
						tvNowTime.setText(Decoder.formattingTime(0));
					} catch (RemoteException e) {
					}
				}
				// Seek bars count milliseconds: duration is used as is, while the position in
				// SeekbarThread is multiplied by 1000, so 12.5 becomes a progress of 12500.
				sbMusicPosition.setMax(duration);
				sbMusicPositionSub.setMax(duration);

				// A paused service shows the play icon and otherwise the pause icon;
				// setPauseButtonImage at the end of this method sets the icon again from
				// isPlaying.
				if (mPlaybackService.isPause()) {
					if (check_setskin) {
						btnPlay.setImageDrawable(dPlay);
					} else {
						btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_play));
					}
				} else {
					if (check_setskin) {
						btnPlay.setImageDrawable(dPause);
					} else {
						btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_pause));
					}
				}

				// Icons for play modes 0 to 3: loop none, loop one, loop all and loop none list;
				// any other value leaves the icon as it was.
				mPlayMode = mPlaybackService.getPlayMode();
				switch (mPlayMode) {
				case 0:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_none);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_none);
					}
					break;
				case 1:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_one);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_one);
					}
					break;
				case 2:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_all);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_all);
					}
					break;
				case 3:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_none_list);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_none_list);
					}
					break;
				default:
					break;
				}
				mIsShuffle = mPlaybackService.getIsShuffle();
				if (mIsShuffle) {
					if (check_setskin) {
						btnShuffleMode.setImageDrawable(dShuffle_on);
					} else {
						btnShuffleMode.setImageResource(R.drawable.main_shuffle_on);
					}
				} else {
					if (check_setskin) {
						btnShuffleMode.setImageDrawable(dShuffle_off);
					} else {
						btnShuffleMode.setImageResource(R.drawable.main_shuffle_off);
					}
				}
				// The lyric panel follows the lyrics mode stored in the service.
				rlLyricScroll.setVisibility((mPlaybackService.getLyricsMode()) ? View.VISIBLE : View.GONE);
				// Starts the polling loop, which sends itself a new message every 300 ms while
				// mPlaybackService is non-null.
				SeekbarThread.sendEmptyMessage(0);
				updateTrackInfo(); // init

				// When the service restores a saved position, both seek bars show it at once
				// instead of waiting for the first poll.
				if (mPlaybackService.getUseLastPosition()) {
					int lastPosition = mPlaybackService.getLastPosition();
					sbMusicPosition.setProgress(lastPosition);
					sbMusicPositionSub.setProgress(lastPosition);
				}
				setPauseButtonImage();
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mPlaybackService = null;
		}
	};
	/**
	 * Built in the constructor, so it uses the looper of the thread that creates the activity;
	 * mCallback sends its messages here so that views are touched on that thread.
	 */
	private Handler mHandler;

	// And finally the remote that we'll use to talk to the service mHandler
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		// Binder callbacks arrive on a binder thread, so each one only posts a message to mHandler
		// instead of touching views.
		@Override
		public void cannotPlay(int reasonCode) {
			mHandler.sendMessage(mHandler.obtainMessage(CANNOT_PLAY, reasonCode, 0));
		}

		@Override
		public void setScreen() {
			mHandler.sendMessage(mHandler.obtainMessage(JOB_COMPLETE));
		}

		@Override
		public void earphoneChange(boolean isEarphoneOn) {
			// Only the earphone being unplugged is acted on; plugging in sends nothing.
			if (!isEarphoneOn)
				mHandler.sendMessage(mHandler.obtainMessage(EARPHONE_OFF));
		}
	};

	/**
	 * Loads and shows album art for GET_ALBUM_ART messages; updateTrackInfo and onServiceConnected
	 * clear the queue before posting, so only the latest request runs.
	 */
	private final Handler mHandlerForAlbumArt;

	/**
	 * Despite its name this is a Handler on the UI thread, not a thread: each message reads the
	 * position, updates the time label, seek bar and lyric highlight, and sends itself another
	 * message 300 ms later.
	 */
	Handler SeekbarThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPlaybackService != null) {
				if (doSeekBarUpdate) {
					try {
						// The position is treated as seconds and multiplied by 1000 below to get
						// milliseconds.
						float _current = mPlaybackService.getCurrentPosition();

						// && binds tighter than ||, so lyricModeChange alone forces a redraw even
						// while paused or while the user drags; otherwise the service must be
						// playing, the position nonzero and no drag in progress.
						if (mPlaybackService.isPause() == false && _current != 0 && isTouchingSeekBar == false || lyricModeChange == true) {
							lyricModeChange = false;
							tvNowTime.setText(Decoder.formattingTime((long) (_current * 1000)));
							sbMusicPosition.setProgress((int) (_current * 1000));

							// Lyric sync runs only in the pro build, after setLyricScreen has
							// marked the lines ready, with the lyric panel shown, AlSong in use
							// and no failure code.
							if (BuildConfig.IS_PRO && mIsAlsongSeekReady && rlLyricScroll.getVisibility() == View.VISIBLE && doUseAlsong && failedReason == GetLyric.FAILED_NONE) {
								// GetCurrentIndex maps the millisecond position to a lyric row and
								// returns -1 when no row applies, in which case nothing changes.
								int candidatePos = lyricReceiver.GetCurrentIndex((int) (_current * 1000));
								if (candidatePos != -1) {
									// List mode: at 45000 ms with row 7 current, row 6 turns
									// white, row 7 turns cyan, sycLyricIndex becomes 7 so the
									// adapter highlights it, and the list scrolls to row 7.
									if (alsongLyricMode == 0) {
										if (candidatePos > 0) {
											tvLyricsArray[candidatePos - 1].setTextColor(Color.WHITE);
										}
										if (candidatePos > 0 && candidatePos < tvLyricsArray.length) {
											tvLyricsArray[candidatePos].setTextColor(0xFF84EFFF);
										}
										sycLyricIndex = candidatePos;
										mLyricViewAdapter.notifyDataSetChanged();

										lvAlbumArtLyrics.smoothScrollToPosition(candidatePos);
									} else if (alsongLyricMode == 1) {
										llTOneLineLyric.removeAllViews();
										tvOneLyrics.setTextColor(0xFF84EFFF);
										tvOneLyrics.setVisibility(View.VISIBLE);
										llTOneLineLyric.setGravity(Gravity.BOTTOM);
										tvOneLyrics.setTextSize(lyricTextSize);
										tvOneLyrics.setText((String) tvLyricsArray[candidatePos].getText());
										llTOneLineLyric.addView(tvOneLyrics);
									} else {
										llThreeLineLyric.removeAllViews();
										if (candidatePos > 0) {
											text1.setTextColor(Color.WHITE);
											text1.setTextSize(lyricTextSize);
											text1.setText((String) tvLyricsArray[candidatePos - 1].getText());
											llThreeLineLyric.addView(text1);
										}
										text2.setTextColor(0xFF84EFFF);
										text2.setTextSize(lyricTextSize);
										text2.setText((String) tvLyricsArray[candidatePos].getText());
										llThreeLineLyric.addView(text2);

										if (tvLyricsArray.length - 1 > candidatePos) {
											text3.setTextColor(Color.WHITE);
											text3.setTextSize(lyricTextSize);
											text3.setText((String) tvLyricsArray[candidatePos + 1].getText());
											llThreeLineLyric.addView(text3);
										}
									}
								}

								// During the first two seconds of a track the list goes back to
								// the top, so the lyrics start from the beginning again after a
								// restart.
								if (_current < 2)
									lvAlbumArtLyrics.smoothScrollToPosition(0);
							}
						}
					} catch (RemoteException e) {
					}
				}
				// The loop keeps running even while doSeekBarUpdate is false, so updates resume as
				// soon as the gate opens again.
				sendMessageDelayed(obtainMessage(), 300);
			}
		}
	};

	/**
	 * Enables both seek bars again; it is sent with a delay after a play-state change (100 ms) and
	 * after a track update (2000 ms), since lockController disables the sub seek bar and does not
	 * enable it again.
	 */
	Handler SeekbarEnableThread;

	/**
	 * The library pager reports a new category here; the page is stored and the menu is rebuilt
	 * for it.
	 */
	private BroadcastReceiver mPagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CATEGORY_CHANGED)) {
				int position = intent.getExtras().getInt("position");
				mCurrentPage = position;
				makeMenu(mCurrentPage);
			}
		}
	};

	/**
	 * Forwards clicks on the multiselect tabs, by view id, to the fragment that started
	 * multiselect; other fragment types, or a null one, get nothing.
	 */
	private View.OnClickListener oclMultiSelect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mMultiselectedFrag instanceof TrackBrowserFragment)
				((TrackBrowserFragment) mMultiselectedFrag).procMultiselect(id);
			else if (mMultiselectedFrag instanceof AlbumBrowserFragment)
				((AlbumBrowserFragment) mMultiselectedFrag).procMultiselect(id);
			else if (mMultiselectedFrag instanceof ArtistAlbumBrowserFragment)
				((ArtistAlbumBrowserFragment) mMultiselectedFrag).procMultiselect(id);
			else if (mMultiselectedFrag instanceof FolderBrowserFragment)
				((FolderBrowserFragment) mMultiselectedFrag).procMultiselect(id);
		}
	};

	/**
	 * Registered only by rescanMedia and removed by itself when the scan finishes, so
	 * unregisterReceivers must allow for it not being registered.
	 */
	private final BroadcastReceiver mRescanReceiver;
	private Handler ScanToast;

	/**
	 * UI-thread target for the lyric worker thread: any message rebuilds the lyric rows through
	 * setLyricScreen.
	 */
	public Handler mAlsongScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setLyricScreen();
		}
	};

	/**
	 * All handlers and the rescan receiver are built here, so each handler is bound to the looper
	 * of the thread constructing the activity.
	 */
	public MainActivity() {
		mHandlerForAlbumArt = new Handler() {
			// Album id drawn last; a request for the same album is skipped so the cover is not
			// decoded again for every track.
			private long mAlbumId = -1;

			@Override
			public void handleMessage(Message msg) {

				printNowTimeLog("mHandlerForAlbumArt start");

				// The newest ids are stored before the skip check, so these fields always show the
				// latest request even when nothing is redrawn.
				mLastPlayedAlbumId = ((AlbumSongIdWrapper) msg.obj).albumid;
				mLastPlayedSongId = ((AlbumSongIdWrapper) msg.obj).songid;

				// Two tracks from album 42 in a row: the second message finds mAlbumId equal to 42
				// and draws nothing; an album id below 0 is drawn every time.
				if (msg.what == GET_ALBUM_ART && (mAlbumId != mLastPlayedAlbumId || mLastPlayedAlbumId < 0)) {
					Bitmap bm = null;

					// With a skin active, a null artwork is replaced by the skin-painted default
					// cover, and mIsDefaultCover records which one is shown so that setSkin can
					// recolor the gradient later.
					if (check_setskin) {
						bm = MusicUtils.getArtwork(MainActivity.this, mLastPlayedSongId, mLastPlayedAlbumId, true, false);
						if (bm == null) {
							bm = mDefaultCoverBitmap;
							mIsDefaultCover = true;
						} else {
							mIsDefaultCover = false;
						}
					} else {
						bm = MusicUtils.getArtwork(MainActivity.this, mLastPlayedSongId, mLastPlayedAlbumId, false, false);
					}

					printNowTimeLog("mHandlerForAlbumArt checkSkin");

					// Fallback: artwork is requested again by song id alone; the album id is set
					// to -1 so the next request is never skipped, and the cover is marked as
					// default.
					if (bm == null) {
						bm = MusicUtils.getArtwork(MainActivity.this, mLastPlayedSongId, -1, false, false);
						mLastPlayedAlbumId = -1;
						mIsDefaultCover = true;
					}

					printNowTimeLog("mHandlerForAlbumArt reverse");

					// The gradient behind the cover is drawn only in portrait layout.
					if (mIsPortrait)
						setCoverGradation(bm);

					BitmapDrawable mBackgroundBitmapDrawable = new BitmapDrawable(bm);
					ivAlbumArt.setBackgroundDrawable(mBackgroundBitmapDrawable);
					printNowTimeLog("mHandlerForAlbumArt bitmapDrawable1");

					// doReversing comes from the "use_reversing" preference; when it is off, the
					// second image view is cleared.
					if (doReversing) {
						rivAlbumArt.setDrawing(true);
						rivAlbumArt.setImageDrawable(mBackgroundBitmapDrawable);
						rivAlbumArt.setDrawing(false);
					} else {
						rivAlbumArt.setImageDrawable(null);
					}
					printNowTimeLog("mHandlerForAlbumArt bitmapDrawable2");

					// Recording the drawn album id is what makes the skip check above work.
					mAlbumId = mLastPlayedAlbumId;
				}
				printNowTimeLog("mHandlerForAlbumArt end");
			}
		};
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Any reason code gets the same handling: seek bars zeroed and disabled, play
				// button disabled and a toast shown; updateTrackInfo enables the play button again
				// on the next track.
				case CANNOT_PLAY: {
					switch (msg.arg1) {
					default: {
						sbMusicPosition.setProgress(0);
						sbMusicPosition.setEnabled(false);
						sbMusicPositionSub.setProgress(0);
						sbMusicPositionSub.setEnabled(false);
						btnPlay.setEnabled(false);
						tvNowTime.setText(Decoder.formattingTime(0));
						Toast.makeText(MainActivity.this, "this file can not be played.", Toast.LENGTH_SHORT).show();
						sbMusicPosition.setEnabled(false);
						sbMusicPositionSub.setEnabled(false);
					}
						break;
					}
				}
					break;
				// Completion messages need no UI change.
				case JOB_COMPLETE:
					break;
				// Shows the play icon after the earphones are unplugged.
				case EARPHONE_OFF:
					btnPlay.setImageDrawable(dPlay);
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
		SeekbarEnableThread = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				sbMusicPosition.setEnabled(true);
				sbMusicPositionSub.setEnabled(true);
			}
		};
		// Toasts show the scanned path from the broadcast data and, once the scan finishes, the
		// receiver unregisters itself.
		mRescanReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
					String f = getString(R.string.rescan_start);
					Toast.makeText(MainActivity.this, String.format(f, intent.getData().getPath()), Toast.LENGTH_SHORT).show();
				} else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
					String f = getString(R.string.rescan_finish);
					Toast.makeText(MainActivity.this, String.format(f, intent.getData().getPath()), Toast.LENGTH_SHORT).show();
					unregisterReceiver(this);
				}
			}
		};
		// Rescan progress messages: what 0 starts the loading indicator and shows the start toast,
		// 1 shows the progress toast and 2 ends the indicator and shows the finish toast.
		ScanToast = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast mToast = null;
				switch (msg.what) {
				case 0:
					String f = getString(R.string.rescan_start);
					MusicUtils.startLoading(MainActivity.this);
					mToast = Toast.makeText(MainActivity.this, String.format(f, "" + Environment.getExternalStorageDirectory()), Toast.LENGTH_SHORT);
					break;
				case 1:
					String fSent = getString(R.string.rescanning);
					mToast = Toast.makeText(MainActivity.this, String.format(fSent, "" + Environment.getExternalStorageDirectory()), Toast.LENGTH_SHORT);
					break;
				case 2:
					String fFinish = getString(R.string.rescan_finish);
					MusicUtils.endLoading();
					mToast = Toast.makeText(MainActivity.this, String.format(fFinish, "" + Environment.getExternalStorageDirectory()), Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
				mToast.show();
			}
		};
	}

	/**
	 * Only stamps startTime on the first call and lastTime on each call; nothing is logged or
	 * returned.
	 */
	private void printNowTimeLog(String msg) {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
		}
		long tempTime = System.currentTimeMillis();
		lastTime = tempTime;
	}

	/**
	 * Samples eight pixels of the cover and paints them as a vertical gradient over
	 * rl_coverBackground; bm must be non-null.
	 */
	private void setCoverGradation(Bitmap bm) {
		int[] colors = new int[8];
		int width = bm.getWidth(), height = bm.getHeight();
		// Sample points are fractions of width and height: for a 400x400 cover the first is pixel
		// (80, 80), the fourth (200, 80) and the last (320, 320).
		float[][] bitPoints = { { 0.2f, 0.2f }, { 0.2f, 0.5f }, { 0.2f, 0.8f }, { 0.5f, 0.2f }, { 0.5f, 0.8f }, { 0.8f, 0.2f }, { 0.8f, 0.5f }, { 0.8f, 0.8f } };
		// Gradient stops for the eight colors, top to bottom, so the first sample sits at the top
		// edge and the last at the bottom.
		float[] graPoints = { 0f, 0.2f, 0.3f, 0.4f, 0.5f, 0.7f, 0.9f, 1f };

		for (int i = 0; i < 8; i++) {
			int pixel = bm.getPixel((int) (width * bitPoints[i][0]), (int) (height * bitPoints[i][1]));
			colors[i] = pixel;
		}

		// The gradient height is the background's current height, so it needs a laid-out view.
		int h = rl_coverBackground.getHeight();
		ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
		mDrawable.getPaint().setShader(new LinearGradient(0, 0, 0, h, colors, graPoints, Shader.TileMode.REPEAT));
		rl_coverBackground.setBackgroundDrawable(mDrawable);
	}

	/**
	 * Turns a page id into a menu: page to style (song 0; album, artist and folder 1; playlist 2;
	 * controller 3), style to menu resource, an expanded panel forcing the controller style, and
	 * then the menu is inflated again and the toolbar title set.
	 */
	private void makeMenu(int currentShow) {
		int tempStyle = 0;
		switch (currentShow) {
		case PAGE_SONG:
			tempStyle = 0;
			break;
		case PAGE_ALBUM:
		case PAGE_ARTIST:
		case DRAWER_FOLDER:
			tempStyle = 1;
			break;
		case DRAWER_PLAYLIST:
			tempStyle = 2;
			break;
		case DRAWER_CONTROLLER:
			tempStyle = 3;
			break;
		default:
			break;
		}
		// The controller page is never stored, so collapsing the panel brings back the last
		// library page read from this preference.
		if (currentShow != DRAWER_CONTROLLER) {
			mSp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = mSp.edit();
			edit.putInt("drawer_lastVisibleItem", currentShow);
			edit.apply();
		}

		mMenuXml = -1;
		switch (tempStyle) {
		case 0:
			mMenuXml = R.menu.style_songtab;
			break;
		case 1:
			mMenuXml = R.menu.style_album_artist_tab;
			break;
		case 2:
			mMenuXml = R.menu.style_playlist;
			break;
		case 3:
			mMenuXml = R.menu.style_controller;
			break;
		default:
			break;
		}

		if (mSliding != null && mSliding.getPanelState() == PanelState.EXPANDED) { // panel controller menu priority
			tempStyle = 3;
			mMenuXml = R.menu.style_controller;
		}
		// Example: PAGE_ARTIST gives style 1 and style_album_artist_tab, but with the panel
		// expanded both become the controller style.
		mCurrentMenuStyle = tempStyle;
		// mOptionsMenu is null until the system first creates the menu; onCreateOptionsMenu then
		// does nothing but store null.
		onCreateOptionsMenu(mOptionsMenu);

		if (mToolbar != null)
			setToolBarTitle(currentShow);
	}

	/**
	 * Leaving the screen stops lyric sync; onStart turns it on again only when the "AlSong" lyric
	 * setting is active.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mIsAlsongSeekReady = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (doUseAlsong)
			mIsAlsongSeekReady = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The retained object from onRetainCustomNonConfigurationInstance is read first; it exists
		// only after a configuration change.
		mConfig = (ConfigHolder) getLastCustomNonConfigurationInstance();

		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main);

		// findViews must run before the toolbar title, the drawer setup and the panel listener,
		// since they use mToolbar, mDrawerLayout and mSliding.
		findViews();

		mResources = getResources();

		int orientation = mResources.getConfiguration().orientation;
		mIsPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mTitle = getTitle();
		setSupportActionBar(mToolbar);
		// The toolbar title follows the page that was shown last, which makeMenu saves.
		int itemIdx = mSp.getInt("drawer_lastVisibleItem", 0);
		setToolBarTitle(itemIdx);

		// Each receiver registered here is removed in unregisterReceivers from onDestroy.
		registerReceivers();
		beforeList = mSp.getString("list_select", "TAG Name");
		sectionItems = mResources.getStringArray(R.array.section_items);
		try {
			// The default value is a serialized empty list, so a first run gives an empty
			// favorites list.
			favoriteList = (ArrayList<Long>) MusicUtils.deserialize(mSp.getString("favorite", MusicUtils.serialize(new ArrayList<Long>())));
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);

		mSliding.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override public void onPanelHidden(View panel) {}
			// Expanding switches to the controller menu and locks the drawer shut; the page is
			// saved in mTempPage, and the album art touch listener is removed from the mini-player
			// bar.
			@Override public void onPanelExpanded(View panel) {
				setNowPlayContainerItem(true);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				mTempPage = mCurrentPage;
				mCurrentPage = DRAWER_CONTROLLER;
				makeMenu(mCurrentPage);
				ll_nowPlayContainer.setOnTouchListener(null);
			}
			@Override
			public void onPanelCollapsed(View panel) {
				setNowPlayContainerItem(false);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				mCurrentPage = mSp.getInt("drawer_lastVisibleItem", DRAWER_LIB);
				makeMenu(mCurrentPage);
				ll_nowPlayContainer.setOnTouchListener(MusicUtils.otl_albumArt);
				// In portrait, the overlay strip and, for the "AlSong" setting, the lyric search
				// bar are moved back by the ViewUtils calls.
				if (mIsPortrait) {
					ViewUtils.slideToBottom(llReAlbumartBG_2);
					if (doUseAlsong)
						ViewUtils.slideToTop2(llAlsongSearch);
				}
			}
			@Override public void onPanelAnchored(View panel) {}
		});
		setNowControllerListener();

		doReversing = mSp.getBoolean("use_reversing", false);
		mIntent = getIntent();
		// Intent values are only a starting point; onServiceConnected replaces list and index with
		// the service's own.
		mSongList = mIntent.getLongArrayExtra("songList");
		mSongIndex = mIntent.getIntExtra("index", 0);
		spPSC = mSp.getInt("speed", 5);
		equalizerList = getResources().getStringArray(R.array.EQList);
		mToast = Toast.makeText(this, getResources().getString(R.string.paid_only), Toast.LENGTH_SHORT);
		mSongIndex = getIntent().getIntExtra("index", 0);

		// Binding is asynchronous; onServiceConnected runs later on the main thread, after
		// onCreate has set up the views it uses. The token is kept for unbindFromService.
		mToken = MusicUtils.bindToService(this, mPlaybackConnection);

		mIsFromNotification = mIntent.getBooleanExtra("isFromNotification", false);
		setControllerViews();

		// Fills the mini-player from the service if MusicUtils already holds it, or else from the
		// widget's cached preferences.
		updateNowPlayMetadata();
		initAd();
	}

	/**
	 * Non-pro builds only: two banners are created, and each listener hides its placeholder image
	 * once an ad arrives; onResume and onPause load and stop these same banners.
	 */
	private void initAd() {
		if (!BuildConfig.IS_PRO) {
			final ImageView ivDefaultAd = (ImageView) findViewById(R.id.ivDefaultAd);
			final ImageView ivDefaultAd_2 = (ImageView) findViewById(R.id.ivDefaultAd_2);
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			adView_2 = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			adView.setAdListener(new AdListener() {
				@Override
				public void onDismissScreen(Ad arg0) { }
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { }
				@Override
				public void onLeaveApplication(Ad arg0) { }
				@Override
				public void onPresentScreen(Ad arg0) { }
				@Override
				public void onReceiveAd(Ad arg0) {
					ivDefaultAd.setVisibility(View.GONE);
				}
			});
			adView_2.setAdListener(new AdListener() {
				@Override
				public void onDismissScreen(Ad arg0) { }
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { }
				@Override
				public void onLeaveApplication(Ad arg0) { }
				@Override
				public void onPresentScreen(Ad arg0) { }
				@Override
				public void onReceiveAd(Ad arg0) {
					ivDefaultAd_2.setVisibility(View.GONE);
				}
			});
			LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
			LinearLayout adLayout_2 = (LinearLayout) findViewById(R.id.adLayout_2);
			// The Play Store build shows the ad banners; other markets hide both banners and their
			// placeholder images.
			if (BuildConfig.IS_MARKET == BuildConfig.MARKET_PLAYSTORE) {
				layout.addView(adView);
				adLayout_2.addView(adView_2);
				layout.setVisibility(View.VISIBLE);
				adLayout_2.setVisibility(View.VISIBLE);
			} else {
				ivDefaultAd.setVisibility(View.GONE);
				ivDefaultAd_2.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
				adLayout_2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The three library tabs share one title; ids without a case, such as the controller, keep the
	 * current title.
	 */
	private void setToolBarTitle(int idx) {
		String nowTitle = null;

		switch (idx) {
		case PAGE_SONG:
		case PAGE_ALBUM:
		case PAGE_ARTIST:
			nowTitle = getString(R.string.drawer_title_library);
			break;
		case DRAWER_FOLDER:
			nowTitle = getString(R.string.folders_title);
			break;
		case DRAWER_PLAYLIST:
			nowTitle = getString(R.string.playlists_title);
			break;
		}
		if (nowTitle != null)
			mToolbar.setTitle(nowTitle);
	}

	/**
	 * Wires the mini-player and controller panel: touch catchers, album tap to expand, menu,
	 * now-playing list and the play toggle.
	 */
	private void setNowControllerListener() {
		// Consumes every touch on the expanded header so touches do not fall through to views
		// behind it.
		ll_nowPlayExContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Asks dragView not to intercept touches on the button row, so touches there are not taken
		// by dragView.
		ll_controllerButtonArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dragView.requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});

		iv_nowPlayAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSliding.setPanelState(PanelState.EXPANDED);
			}

		});

		// The album art touch listener is removed while the panel is expanded and restored when it
		// collapses.
		ll_nowPlayContainer.setOnTouchListener(MusicUtils.otl_albumArt);
		iv_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		btnListGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setClass(getApplicationContext(), TrackBrowserActivityForPlayList.class);
				intent.putExtra("playlist", "nowplaying");
				startActivity(intent);
			}
		});

		// Sends the toggle action to the service through startService and then ignores taps for
		// 600 ms; only the toggle view's id sets an action.
		View.OnClickListener oclNowPlayControl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (controlMutex) {
					if (!isControlLocked) {
						Intent i = new Intent();
						ComponentName serviceName = new ComponentName(MainActivity.this, PlaybackService.class);
						i.setComponent(serviceName);

						switch (v.getId()) {
							case R.id.iv_nowPlayTogglePlay:
								i.setAction(PlaybackService.TOGGLEPAUSE_ACTION);
								break;
						}
						startService(i);
						isControlLocked = true;
						// Created on the UI thread, so the unlock runs there 600 ms later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isControlLocked = false;
							}
						}, 600);
					}
				}
			}
		};
		iv_nowPlayTogglePlay.setOnClickListener(oclNowPlayControl);
	}

	/**
	 * Portrait only: preference "coverart_size" 0 keeps a square cover inside ll_ivAlbumArtParent,
	 * and 1 moves it to fill the background layout.
	 */
	private void setCoverArtSize(boolean isBroadCastReceive) {
		if (mIsPortrait) {
			// The preference is stored as a string, so it is parsed; a non-numeric value would
			// throw NumberFormatException.
			int selectMode = Integer.parseInt(mSp.getString("coverart_size", "0"));
			if (selectMode == 0) {
				// An empty parent means mode 1 had moved the image into the background, so it is
				// moved back first.
				if (ll_ivAlbumArtParent.getChildCount() <= 0) {
					rl_coverBackground.removeView(ivAlbumArt);
					ll_ivAlbumArtParent.addView(ivAlbumArt, 0);
				}
				int w, h;
				if (isBroadCastReceive) {
					w = ll_ivAlbumArtParent.getWidth();
					h = ll_ivAlbumArtParent.getHeight();
				} else {
					w = ivAlbumArt.getWidth();
					h = ivAlbumArt.getHeight();
				}
				// The square side is the shorter side: a parent of 1080x900 gives a 900x900 cover.
				int result = w > h ? h : w;
				ivAlbumArt.getLayoutParams().height = result;
				ivAlbumArt.getLayoutParams().width = result;
			} else if (selectMode == 1) {
				// Index 0 puts the cover under the background's other children, since a ViewGroup
				// draws children in order.
				if (ll_ivAlbumArtParent.getChildCount() > 0) {
					ll_ivAlbumArtParent.removeView(ivAlbumArt);
					rl_coverBackground.addView(ivAlbumArt, 0);
					ivAlbumArt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				}
			}
		}
	}

	/**
	 * Finds the controller views and attaches all their listeners; it must run before any handler
	 * or the service connection touches these fields.
	 */
	private void setControllerViews() {
		if (mIsPortrait) {
			btnSingplayer = (ImageView) findViewById(R.id.btnSingplayer);
			btnSingplayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicUtils.linkSingPlayer(MainActivity.this);
				}
			});
		}

		ivAlbumArt = (ImageView) findViewById(R.id.ivAlbumArt);
		ll_ivAlbumArtParent = (LinearLayout) findViewById(R.id.ll_ivAlbumArtParent);
		rl_coverBackground = (RelativeLayout) findViewById(R.id.rl_coverBackground);
		if (mIsPortrait) {
			// A one-shot layout listener: the cover is sized once real sizes are known, and then
			// the listener removes itself.
			ivAlbumArt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					setCoverArtSize(false);
					ivAlbumArt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		llReAlbumartBG_2 = (LinearLayout) findViewById(R.id.llReAlbumartBG_2);
		tvDuration = (TextView) findViewById(R.id.tvSongDuration);
		tvNowTime = (TextView) findViewById(R.id.tvNowTime);
		sbMusicPosition = (SeekBar) findViewById(R.id.sbMusicPosition);
		sbMusicPositionSub = (SeekBar) findViewById(R.id.sbMusicPositionSub);

		ivFavorite = (ImageView) findViewById(R.id.btnFavorite);
		// Toggles the current song in favorites and saves the list; without MusicUtils.sService
		// nothing changes and the icon shows unselected.
		ivFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isError = false;
				boolean isSelected = false;
				if (MusicUtils.sService != null) {
					try {
						long songId = MusicUtils.sService.getSongId();
						SharedPreferences.Editor edit = mSp.edit();
						if (favoriteList.isEmpty() == false && favoriteList.contains(songId)) { // it's favorite song
							// A Long object is passed so that List.remove(Object) is chosen; a
							// bare long would select remove(int index).
							favoriteList.remove(new Long(songId));
						} else {
							favoriteList.add(songId);
							isSelected = true;
						}
						edit.putString("favorite", MusicUtils.serialize(favoriteList));
						edit.commit();
					} catch (RemoteException e) {
						e.printStackTrace();
						isError = true;
					} catch (IOException e) {
						e.printStackTrace();
						isError = true;
					}
				}

				// A failed remote call or serialize leaves the icon as it is.
				if (isError == false)
					setFavoriteImage(isSelected);
			}
		});
		llAlsongSearch = (LinearLayout) findViewById(R.id.llAlsongSearch);
		rlLyricScroll = (RelativeLayout) findViewById(R.id.rlLyricScroll);

		llTOneLineLyric = (LinearLayout) findViewById(R.id.llOneLineLyric);
		llThreeLineLyric = (LinearLayout) findViewById(R.id.llThreeLineLyric);

		lvAlbumArtLyrics = (ListView) findViewById(R.id.lvAlbumArtLyrics);
		// A finger lifted on the lyric list toggles the overlay strip in portrait; returning false
		// lets the list still scroll.
		lvAlbumArtLyrics.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					if (mIsPortrait) {
						if (llReAlbumartBG_2.getVisibility() == View.VISIBLE) {
							ViewUtils.slideToBottom(llReAlbumartBG_2);
							if (doUseAlsong)
								ViewUtils.slideToTop2(llAlsongSearch);
						} else {
							ViewUtils.slideToTop(llReAlbumartBG_2);
							if (doUseAlsong)
								ViewUtils.slideToBottom2(llAlsongSearch);
						}
					}
					break;
				}
				return false;
			}
		});

		ivAlsongSearch = (ImageView) findViewById(R.id.ivAlsongSearch);
		// Opens the lyric search with the current title and artist; the chosen path comes back
		// under LYRIC_SEARRCH.
		ivAlsongSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, alsongLyricSearchActivty.class);
				try {
					intent.putExtra("searchTitle", mPlaybackService.getTrackName());
					intent.putExtra("searchArtist", mPlaybackService.getArtistName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				startActivityForResult(intent, LYRIC_SEARRCH);
			}
		});

		ivLyricOneLine = (ImageView) findViewById(R.id.ivLyricOneLine);
		ivLyricThreeLine = (ImageView) findViewById(R.id.ivLyricThreeLine);
		ivLyricFullLine = (ImageView) findViewById(R.id.ivLyricFullLine);

		// Each mode button sets alsongLyricMode, shows only its container, forces a redraw through
		// lyricModeChange and saves the mode.
		ivLyricOneLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One-line and three-line modes are allowed only when the last lyric lookup
				// succeeded; the full list is always allowed.
				if (failedReason == GetLyric.FAILED_NONE) {
					alsongLyricMode = 1;
					llTOneLineLyric.setVisibility(View.VISIBLE);
					llThreeLineLyric.setVisibility(View.GONE);
					lvAlbumArtLyrics.setVisibility(View.GONE);
					lyricModeChange = true;
					SharedPreferences.Editor editor = mSp.edit();
					editor.putInt("LyricMode", alsongLyricMode);
					editor.commit();
				}
			}
		});
		ivLyricThreeLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (failedReason == GetLyric.FAILED_NONE) {
					alsongLyricMode = 2;
					llThreeLineLyric.setVisibility(View.VISIBLE);
					llTOneLineLyric.setVisibility(View.GONE);
					lvAlbumArtLyrics.setVisibility(View.GONE);
					lyricModeChange = true;
					SharedPreferences.Editor editor = mSp.edit();
					editor.putInt("LyricMode", alsongLyricMode);
					editor.commit();
				}
			}
		});
		// The full list is allowed in any state; it also reloads the rows, because the one-line
		// and three-line modes do not use the list.
		ivLyricFullLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alsongLyricMode = 0;
				llThreeLineLyric.setVisibility(View.GONE);
				llTOneLineLyric.setVisibility(View.GONE);
				lvAlbumArtLyrics.setVisibility(View.VISIBLE);
				// Only the pro build creates the lyric reader; the chosen lyric source is read.
				if (BuildConfig.IS_PRO) {
					if (doUseAlsong)
						alsongRead(mAlsongLastProcessedPath);
					else
						id3TagRead(mAlsongLastProcessedPath);
				}

				lyricModeChange = true;
				SharedPreferences.Editor editor = mSp.edit();
				editor.putInt("LyricMode", alsongLyricMode);
				editor.commit();
			}
		});
		tvOneLyrics = (TextView) findViewById(R.id.tvOneLyrics);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		// Gesture area over the cover: touches that start in the bottom quarter are ignored,
		// leaving them for the seek bar; otherwise a horizontal move of more than 20% of the width
		// changes track, and a shorter move toggles the overlay.
		rl_coverBackground.setOnTouchListener(new View.OnTouchListener() {

			float initX = 0, finalX = 0;
			boolean isInSeekBarArea = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getY() > (((v.getHeight()) * 3) / 4)) {
						isInSeekBarArea = true;
					} else {
						isInSeekBarArea = false;
						initX = event.getX();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && !isInSeekBarArea) {
					finalX = event.getX();
					float distance = finalX - initX;
					// Width 1000, down at x 100 and up at x 350: distance 250 > 200 gives
					// previous; down at 600 and up at 300 gives -300, which is next.
					if (distance > v.getWidth() * 0.2) {
						btnPrev.performClick();
					} else if (-distance > v.getWidth() * 0.2) {
						btnNext.performClick();
					} else {
						if (mIsPortrait) {
							if (llReAlbumartBG_2.getVisibility() == View.VISIBLE) {
								ViewUtils.slideToBottom(llReAlbumartBG_2);
								if (doUseAlsong)
									ViewUtils.slideToTop2(llAlsongSearch);
							} else {
								ViewUtils.slideToTop(llReAlbumartBG_2);
								if (doUseAlsong)
									ViewUtils.slideToBottom2(llAlsongSearch);
							}
						}
					}
				}
				return true;
			}
		});

		rivAlbumArt = (ReverseImageView) findViewById(R.id.rivAlbumArt);

		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnNext = (ImageView) findViewById(R.id.btnNext);

		btnShuffleMode = (ImageView) findViewById(R.id.btnShuffleMode);
		// Flips shuffle locally, sends it to the service, and then sets the icon and toast from
		// the local value.
		btnShuffleMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlaybackService != null) {
					mIsShuffle = !mIsShuffle;
					try {
						mPlaybackService.setIsShuffle(mIsShuffle);
					} catch (RemoteException e) {
					}
					if (mIsShuffle) {
						if (check_setskin) {
							btnShuffleMode.setImageDrawable(dShuffle_on);
						} else {
							btnShuffleMode.setImageResource(R.drawable.main_shuffle_on);
						}
						Toast.makeText(MainActivity.this, getResources().getString(R.string.shufflemode_on), Toast.LENGTH_SHORT).show();

					} else {
						if (check_setskin) {
							btnShuffleMode.setImageDrawable(dShuffle_off);
						} else {
							btnShuffleMode.setImageResource(R.drawable.main_shuffle_off);
						}
						Toast.makeText(MainActivity.this, getResources().getString(R.string.shufflemode_off), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btnPlayMode = (ImageView) findViewById(R.id.btnPlayMode);
		btnPlayMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0, 1, 2, 3 and back to 0; the service gets the new mode before the icon
				// changes.
				mPlayMode = (mPlayMode + 1) % 4;
				try {
					mPlaybackService.setPlayMode(mPlayMode);
				} catch (RemoteException e) {
				}
				switch (mPlayMode) {
				case 0: // MODE_LOOP_NONE
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_none);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_none);
					}
					Toast.makeText(MainActivity.this, getResources().getString(R.string.playmode_loop_none), Toast.LENGTH_SHORT).show();
					break;
				case 1: // MODE_LOOP_ONE
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_one);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_one);
					}
					Toast.makeText(MainActivity.this, getResources().getString(R.string.playmode_loop_one), Toast.LENGTH_SHORT).show();
					break;
				case 2: // MODE_LOOP_ALL
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_all);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_all);
					}
					Toast.makeText(MainActivity.this, getResources().getString(R.string.playmode_loop_all), Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_none_list);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_none_list);
					}
					Toast.makeText(MainActivity.this, getResources().getString(R.string.playmode_loop_list), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		// The sub seek bar is the one the user drags; its progress is copied into the main bar,
		// whose listener updates the time label.
		sbMusicPositionSub.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progressValue = seekBar.getProgress();
				// A release inside the last second is pulled back by 1000 ms: max 200000 and
				// release at 199500 seeks to 198500.
				if (progressValue > seekBar.getMax() - 1000)
					progressValue -= 1000;
				try {
					mPlaybackService.seekTo(progressValue);
					sbMusicPosition.setProgress(progressValue);
				} catch (RemoteException e) {
				}
				isTouchingSeekBar = false;
				mEventLock = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// mEventLock makes the drag setup run once until onStopTrackingTouch clears it.
				if (!mEventLock) {
					mEventLock = true;
					isTouchingSeekBar = true;
					sbMusicPositionSub.setClickable(false);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sbMusicPosition.setProgress(progress);
			}
		});

		sbMusicPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is in milliseconds, so each change moves the time label too, whether it
				// came from polling or from a drag.
				tvNowTime.setText(Decoder.formattingTime(progress));
			}
		});

		btnEffectActivity = (ImageView) findViewById(R.id.btnEffectActivity);
		btnEffectActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, EffectSettingActivity.class);
				startActivity(intent);
			}
		});
		ivGoOverlay = (ImageView) findViewById(R.id.ivGoOverlay);
		// Pro builds start the overlay service and go to the home screen; setControllerOnResume
		// stops the overlay again when the player comes back.
		ivGoOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BuildConfig.IS_PRO) {
					Intent intent = new Intent(getBaseContext(), OverlayControl.class);
					startService(intent);
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
				} else {
					mToast.show();
				}
			}
		});

		// Under btnDoubleMutex and only while clickable: the controls are locked without resetting
		// the position, and the service plays the current index or pauses. The lock is released by
		// the PLAYSTATE_CHANGED broadcast, or at once when there is no service.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (btnDoubleMutex) {
					if (btnPlay.isClickable()) {
						lockController(true, true);
						if (mPlaybackService != null) {
							try {
								// Playing starts from mSongIndex, which tracks the service through
								// META_CHANGED and the prev and next handlers.
								if (!mPlaybackService.isPlaying()) {
									mPlaybackService.setSongIndex(mSongIndex);
									mPlaybackService.play();
									if (check_setskin) {
										btnPlay.setImageDrawable(dPause);
									} else {
										btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_pause));
									}
								} else {
									mPlaybackService.pause(false, true);
									if (check_setskin) {
										btnPlay.setImageDrawable(dPlay);
									} else {
										btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_play));
									}
								}
							} catch (RemoteException e) {
							}
						} else {
							lockController(false, true);
						}
						doSeekBarUpdate = true;
					}
				}
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPlayPrev();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPlayNext();
			}
		});

		tvEQPreset = (TextView) findViewById(R.id.tvEQPreset);

		btnVolumeActivity = (ImageView) findViewById(R.id.btnVolumeActivity);
		btnVolumeActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, VolumeEffectActivity.class);
				startActivityForResult(intent, 1234);
			}
		});
		tvCurrentEffect = (TextView) findViewById(R.id.tvCurrentEffect);
		tvCurrentEffect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, EffectHotkeyActivity.class);
				intent.putExtra("currentEffect", tvCurrentEffect.getText());
				startActivity(intent);
			}
		});
		llControlWindow = (LinearLayout) findViewById(R.id.llControlWindow);
		btnLyrics = (ImageView) findViewById(R.id.btnLyrics);
		btnLyrics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BuildConfig.IS_PRO) {
					mToast.show();
				} else {
					Intent intent = new Intent(MainActivity.this, LyricSettingActivity.class);
					startActivityForResult(intent, LYRIC_SETTING);
				}
			}
		});

		btnSpeedActivity = (ImageView) findViewById(R.id.btnSpeedActivity);
		btnSpeedActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BuildConfig.IS_PRO) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, SpeedContollerActivity.class);
					startActivity(intent);
				} else {
					mToast.show();
				}
			}
		});
	}

	/**
	 * Back is handled in priority order: collapse the panel, then leave multiselect, then close
	 * the drawer, and only then the default behavior.
	 */
	@Override
	public void onBackPressed() {
		if (mSliding.getPanelState() == PanelState.EXPANDED) {
			mSliding.setPanelState(PanelState.COLLAPSED);
		} else if (isMultiSelectMode) {
			setMultiselectMode(!isMultiSelectMode, false, null);
			sendBroadcast(new Intent(MainActivity.CANCEL_MULTISELECT_MODE));
		} else if (mNavigationDrawerFragment.isDrawerOpen()) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * On API levels above JELLY_BEAN_MR2, the "use_immersive" preference picks immersive or
	 * default system UI; then the media button receiver is registered, which happens on each
	 * resume.
	 */
	private void setDefaultSettings() {
		// Default Setting
		boolean isImmersiveSelected = mSp.getBoolean("use_immersive", false);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final View decorView = getWindow().getDecorView();
			if (isImmersiveSelected)
				MusicUtils.setUIImmersiveMode(decorView);
			else MusicUtils.setUIDefaultMode(decorView);
		}
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
	}

	/**
	 * A skin counts as present when the package manager finds its application info.
	 */
	private boolean checkSkin(String skin) {
		boolean findSkin = false;
		try {
			getPackageManager().getApplicationInfo(skin, 0);
			findSkin = true;
		} catch (PackageManager.NameNotFoundException e) {
			findSkin = false;
		}
		return findSkin;
	}

	/**
	 * Titles are set only for a real song id (greater than 0); a failed remote call closes the
	 * activity.
	 */
	private void setNowPlayTitleAndArtist() {
		if (MusicUtils.sService != null) {
			try {
				if (MusicUtils.sService.getSongId() > 0) {
					tv_nowPlayTitle.setText(MusicUtils.sService.getTrackName());
					tv_nowPlayArtist.setText(MusicUtils.sService.getArtistName());
				}
			} catch (RemoteException ex) {
				finish();
			}
		}
	}

	/**
	 * Resume order: ads, system UI and media buttons, panel state after rotation, list format,
	 * skin, controller settings, and finally the orientation lock.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!BuildConfig.IS_PRO) {
			adView.loadAd(new AdRequest());
			adView_2.loadAd(new AdRequest());
		}
		setDefaultSettings();

		// After a rotation the mini-player and menu match the saved panel state, and mConfig is
		// cleared so this runs once.
		if (mConfig != null && mConfig.isOrientationChanged) {
			setNowPlayContainerItem(mSliding.getPanelState() == PanelState.EXPANDED);
			if (mConfig.isPanelExpanded)
				mCurrentPage = DRAWER_CONTROLLER;
			makeMenu(mCurrentPage);
			ll_nowPlayContainer.setOnTouchListener(null);
			mConfig = null;
		}

		// The list format is sent to the service and the titles redrawn only when "list_select"
		// changed since the last resume.
		if (MusicUtils.sService != null) {
			nowList = mSp.getString("list_select", "TAG Name");
			if (!beforeList.equals(nowList)) {
				try {
					MusicUtils.sService.setListFormat(nowList);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				setNowPlayTitleAndArtist();
			}
			beforeList = nowList;
		}
		MusicUtils.setSpinnerState(this);

		// check whether selected skin is installed or not
		SKIN_Package = mSp.getString("skin_select", getPackageName());
		// An uninstalled skin falls back to this package, so setSkin always has a package to read.
		if (!checkSkin(SKIN_Package)) {
			SKIN_Package = getPackageName();
		}

		nowSkin = SKIN_Package;
		// setSkin sets check_setskin even for this app's own package, so after the first resume
		// the skin drawable fields are used for the icons.
		if (!nowSkin.equals(beforeSkin)) setSkin();
		beforeSkin = nowSkin;

		nowList = mSp.getString("list_select", "TAG Name");
		setControllerOnResume();

		// "Automatic" leaves orientation free, "Portrait" locks portrait and any other value locks
		// landscape.
		orientation = mSp.getString("screen_orientation", "Portrait");
		if (orientation.equals("Automatic")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation.equals("Portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else { // landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Returned object reaches the new instance through getLastCustomNonConfigurationInstance in
	 * onCreate.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return new ConfigHolder(true, mSliding.getPanelState() == PanelState.EXPANDED);
	}

	/**
	 * Ads stop loading while paused, and the flag makes the next resume read shuffle and play mode
	 * again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!BuildConfig.IS_PRO) {
			adView.stopLoading();
			adView_2.stopLoading();
		}
		isResumedAfterPause = true;
	}

	/**
	 * Applies preferences on each resume: lyric source, reversing, effect label, lyric layout,
	 * play mode icons after a pause, and any pending ACTION_VIEW file.
	 */
	private void setControllerOnResume() {
		// "AlSong" turns on the networked lyric source; in portrait its search bar is left to the
		// overlay toggles.
		lyricType = mSp.getString("use_alsong", "Off");

		if (lyricType.equals("AlSong")) {
			doUseAlsong = true;
			if (!mIsPortrait)
				llAlsongSearch.setVisibility(View.VISIBLE);
		} else {
			doUseAlsong = false;
			llAlsongSearch.setVisibility(View.GONE);
		}

		doReversing = mSp.getBoolean("use_reversing", false);

		saveModule = new SaveModule(getSharedPreferences("SaveModule", MODE_PRIVATE));
		String currentEffect = "";
		// Effect index 0 to 3 and 5 map to fixed labels, 4 uses the saved EQ effect name, and any
		// other index leaves the label empty.
		switch (saveModule.getCurrentEffectIndex()) {
		case 0:
			currentEffect = "XOME-i";
			break;
		case 1:
			currentEffect = "MEX";
			break;
		case 2:
			currentEffect = "LIVE";
			break;
		case 3:
			currentEffect = "eVS";
			break;
		case 4:
			currentEffect = saveModule.getEqEffectName();
			break;
		case 5:
			currentEffect = "NORMAL";
			break;
		}
		tvCurrentEffect.setText(currentEffect);
		// Returning to the player removes the floating overlay controller that ivGoOverlay
		// started.
		stopService(new Intent(getBaseContext(), OverlayControl.class));

		// Pro builds restore the saved lyric layout; any lyric setting other than "AlSong" always
		// uses the full list.
		if (BuildConfig.IS_PRO) {
			alsongLyricMode = mSp.getInt("LyricMode", 0);
			if (lyricType.equals("AlSong")) {
				if (alsongLyricMode == 0) {
					lvAlbumArtLyrics.setVisibility(View.VISIBLE);
					llTOneLineLyric.setVisibility(View.GONE);
					llThreeLineLyric.setVisibility(View.GONE);
				} else if (alsongLyricMode == 1) {
					lvAlbumArtLyrics.setVisibility(View.GONE);
					llTOneLineLyric.setVisibility(View.VISIBLE);
					llThreeLineLyric.setVisibility(View.GONE);
				} else {
					lvAlbumArtLyrics.setVisibility(View.GONE);
					llTOneLineLyric.setVisibility(View.GONE);
					llThreeLineLyric.setVisibility(View.VISIBLE);
				}
			} else {
				lvAlbumArtLyrics.setVisibility(View.VISIBLE);
				llTOneLineLyric.setVisibility(View.GONE);
				llThreeLineLyric.setVisibility(View.GONE);
			}
		}

		// returning after onPause: refresh shuffle and play mode from the service
		if (isResumedAfterPause) {
			// The service may have changed shuffle or play mode while the activity was paused, so
			// both are read again and their icons redrawn.
			try {
				if (mPlaybackService != null) {
					mIsShuffle = mPlaybackService.getIsShuffle();
					mPlayMode = mPlaybackService.getPlayMode();
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			if (mIsShuffle) {
				if (check_setskin) {
					btnShuffleMode.setImageDrawable(dShuffle_on);
				} else {
					btnShuffleMode.setImageResource(R.drawable.main_shuffle_on);
				}
			} else {
				if (check_setskin) {
					btnShuffleMode.setImageDrawable(dShuffle_off);
				} else {
					btnShuffleMode.setImageResource(R.drawable.main_shuffle_off);
				}
			}

			switch (mPlayMode) {
				case 0:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_none);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_none);
					}
					break;
				case 1:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_one);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_one);
					}
					break;
				case 2:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_all);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_all);
					}
					break;
				case 3:
					if (check_setskin) {
						btnPlayMode.setImageDrawable(dLoop_none_list);
					} else {
						btnPlayMode.setImageResource(R.drawable.main_loop_none_list);
					}
					break;
			}

			isResumedAfterPause = false;
		}

		// A file opened from outside is handed over here only if the service is already bound;
		// otherwise onServiceConnected does it with filePath.
		if (!isActionUsing) { // Intent not handled yet
			if (mIntent.getAction() != null && mIntent.getAction().equals(Intent.ACTION_VIEW) && mIntent.getData() != null) {
				filePath = mIntent.getData().getPath();
				if (mPlaybackService != null && filePath != null) {
					MusicUtils.CompleteActionUsing(this, filePath);
					isActionUsing = true;
				}
			}
		}

		lyricTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
		// The value kept is 15, which TextView.setTextSize treats as scaled pixels.
		lyricTextSize = 15;
	}

	/**
	 * Receivers go first, and then the service callback and binding are released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		setControllerOnDestroy();
	}

	/**
	 * Unregisters the callback before unbinding, then drops the service reference, and restarts
	 * the package if an exit was requested.
	 */
	private void setControllerOnDestroy() {
		if (mPlaybackService != null) {
			try {
				if (!mPlaybackService.isPlaying() && !mPlaybackService.isPause()) {
					mApplicationDestroy = mApplicationDestroy;
				}
			} catch (RemoteException e) {
			}
			if (mPlaybackConnection != null)
				try {
					mPlaybackService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
				}
			MusicUtils.unbindFromService(mToken);
			mPlaybackService = null;
		}

		// exitBroadCast from the service, or mApplicationDestroy, leads to restartPackage on this
		// app.
		if (mApplicationDestroy || exitBroadCast) {
			ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(this.getPackageName());
		}
	}

	/**
	 * Removes exactly the receivers registerReceivers added; the rescan receiver is tried
	 * separately because it may already be gone.
	 */
	private void unregisterReceivers() {
		unregisterReceiver(mPagerReceiver);
		unregisterReceiver(mStatusListener);
		unregisterReceiver(exitReceiver);
		unregisterReceiver(mIntentOverlay);
		unregisterReceiver(MountReceiver);
		// A rescan that never reported its end still has its receiver registered.
		try {
			unregisterReceiver(mRescanReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Registers the pager, status, overlay, mount and exit receivers; each needs a matching
	 * unregister in unregisterReceivers.
	 */
	private void registerReceivers() {
		IntentFilter f = new IntentFilter();
		f.addAction(ACTION_CATEGORY_CHANGED);
		registerReceiver(mPagerReceiver, f);

		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction(PlaybackService.META_CHANGED);
		statusFilter.addAction(PlaybackService.STOP_PLAYING);
		// TOGGLEPAUSE_ACTION is in the filter, but mStatusListener has no branch for it.
		statusFilter.addAction(PlaybackService.TOGGLEPAUSE_ACTION);
		statusFilter.addAction(PlaybackService.PLAYSTATE_CHANGED);
		statusFilter.addAction("com.maven.check_alsong_result");
		statusFilter.addAction("coverart_size_change");
		registerReceiver(mStatusListener, statusFilter);

		IntentFilter mOverlayFilter = new IntentFilter();
		mOverlayFilter.addAction("com.maven.blueplayer.overlaycontroller");
		registerReceiver(mIntentOverlay, mOverlayFilter);

		IntentFilter mountFilter = new IntentFilter();
		mountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Mount actions carry a file URI, so the filter needs the "file" data scheme to match
		// them.
		mountFilter.addDataScheme("file");
		registerReceiver(MountReceiver, mountFilter);

		IntentFilter exitFilter = new IntentFilter(PlaybackService.EXIT_BROADCAST);
		registerReceiver(exitReceiver, exitFilter);
	}

	/**
	 * Skin lookups find a resource by name in SKIN_Package through resource; an id of 0 means the
	 * skin does not define it, and then null is returned.
	 */
	private String getSkinString(String mResourcesName) {
		int stringID = resource.getIdentifier(mResourcesName, "string", SKIN_Package);
		if (stringID != 0) {
			return resource.getString(stringID);
		} else {
			return null;
		}
	}

	/**
	 * Returns 0 when the color is absent; callers treat 0 as absent, so a skin color of 0 (fully
	 * transparent) is never applied.
	 */
	private int getSkinColor(String mResourcesName) {
		int colorID = resource.getIdentifier(mResourcesName, "color", SKIN_Package);
		if (colorID != 0) {
			return resource.getColor(colorID);
		} else {
			return 0; // transparent
		}
	}

	/**
	 * Null when the skin has no drawable of that name; setSkin then keeps the current image.
	 */
	private Drawable getSkinDrawable(String mResourcesName) {

		int drawableID = resource.getIdentifier(mResourcesName, "drawable", SKIN_Package);
		if (drawableID != 0) {
			return resource.getDrawable(drawableID);
		} else {
			return null;
		}
	}

	/**
	 * Same lookup as getSkinColor, but it returns the whole state list, or null.
	 */
	private ColorStateList getColorSelector(String mResourcesName) {
		int colorSelectorID = resource.getIdentifier(mResourcesName, "color", SKIN_Package);
		if (colorSelectorID != 0) {
			return resource.getColorStateList(colorSelectorID);
		} else {
			return null;
		}
	}

	/**
	 * Expanded shows the header strip and hides the mini toggle and album thumbnail; collapsed
	 * does the reverse.
	 */
	protected void setNowPlayContainerItem(boolean isExpanded) {
		if (isExpanded) {
			iv_nowPlayTogglePlay.setVisibility(View.GONE);
			iv_nowPlayAlbum.setVisibility(View.GONE);
			ll_nowPlayExContainer.setVisibility(View.VISIBLE);
		} else {
			iv_nowPlayTogglePlay.setVisibility(View.VISIBLE);
			iv_nowPlayAlbum.setVisibility(View.VISIBLE);
			ll_nowPlayExContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the mini-player title, artist, thumbnail, toggle icon and favorite mark from the
	 * service, or from the widget's cached preferences when the service is not bound yet.
	 */
	protected void updateNowPlayMetadata() {
		nm_playing = false;
		long nm_albumId = -1;
		long nm_audioId = -1;
		String nm_track = "";
		String nm_artist = "";
		SharedPreferences widgetSP = getSharedPreferences("widgetSP", 0);

		if (MusicUtils.sService != null) {
			try {
				nm_playing = MusicUtils.sService.isPlaying();
				nm_albumId = MusicUtils.sService.getAlbumId();
				nm_track = MusicUtils.sService.getTrackName();
				nm_artist = MusicUtils.sService.getArtistName();
				nm_audioId = MusicUtils.sService.getSongId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// Cached widget values let the mini-player show the last track before the binding
			// completes.
			nm_playing = widgetSP.getBoolean("playing", false);
			nm_albumId = widgetSP.getLong("albumId", -1);
			nm_track = widgetSP.getString("track", "");
			nm_artist = widgetSP.getString("artist", "");
			nm_audioId = widgetSP.getLong("id", -1);
		}

		// The last played path is always read from the widget cache, even when the service is
		// bound.
		mSongPath = widgetSP.getString("lastPlayedPath", "");

		if (d_now_pause != null && d_now_play != null)
			if (nm_playing)
				iv_nowPlayTogglePlay.setImageDrawable(d_now_pause);
			else
				iv_nowPlayTogglePlay.setImageDrawable(d_now_play);

		// Artwork is fetched only for a known album id; otherwise mDefaultNowPlayIcon, painted by
		// setSkin, is shown.
		Bitmap nm_bm = null;
		if (nm_albumId != -1) {
			int w = (int) mResources.getDimension(R.dimen.now_play_album_width);
			int h = (int) mResources.getDimension(R.dimen.now_play_album_height);
			nm_bm = MusicUtils.getWidgetArtWork(this, nm_albumId, w, h);
		}
		if (nm_bm != null) {
			iv_nowPlayAlbum.setImageBitmap(nm_bm);
		} else {
			iv_nowPlayAlbum.setImageDrawable(mDefaultNowPlayIcon);
		}

		if (nm_albumId != -1) {
			MusicUtils.getWidgetArtWork(this, nm_albumId, 300, 300);
		}

		// The favorite mark is set only when a song id is known.
		if (nm_audioId != -1) {
			// check favorite
			setFavoriteImage(favoriteList.contains(nm_audioId));
		}

		tv_nowPlayTitle.setText(nm_track);
		tv_nowPlayArtist.setText(nm_artist);
	}

	/**
	 * Stores the state so setSkin can redraw it, and uses the skin icons only when both exist,
	 * otherwise the built-in pair.
	 */
	private void setFavoriteImage(boolean isFavorite) {
		mIsFavoriteSongCheck = isFavorite;
		if (d_main_bookmark != null && d_main_bookmark_selection != null) {
			if (isFavorite) {
				ivFavorite.setImageDrawable(d_main_bookmark_selection);
			} else {
				ivFavorite.setImageDrawable(d_main_bookmark);
			}
		} else {
			if (isFavorite) {
				ivFavorite.setImageResource(R.drawable.main_bookmark_selection);
			} else {
				ivFavorite.setImageResource(R.drawable.main_bookmark);
			}
		}
	}

	/**
	 * Finds drawer, toolbar, panel and mini-player views; setControllerViews finds the controller
	 * views separately.
	 */
	private void findViews() {
		dragView = (LinearLayout) findViewById(R.id.dragView);
		ll_controllerButtonArea = (LinearLayout) findViewById(R.id.ll_controllerButtonArea);
		// The drawer fragment comes from the layout, so setContentView must already have run.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		multiselect_bar = (TabWidget) findViewById(R.id.multiselect_bar);
		multiselect_tab = (TextView) findViewById(R.id.multiselect_tab);
		multiplay_tab = (TextView) findViewById(R.id.multiplay_tab);
		multiadd_tab = (TextView) findViewById(R.id.multiadd_tab);
		multidelete_tab = (TextView) findViewById(R.id.multidelete_tab);
		multishare_tab = (TextView) findViewById(R.id.multishare_tab);

		multiselect_tab.setOnClickListener(oclMultiSelect);
		multiplay_tab.setOnClickListener(oclMultiSelect);
		multiadd_tab.setOnClickListener(oclMultiSelect);
		multidelete_tab.setOnClickListener(oclMultiSelect);
		multishare_tab.setOnClickListener(oclMultiSelect);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		mSliding = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		iv_nowPlayAlbum = (ImageView) findViewById(R.id.iv_nowPlayAlbum);
		tv_nowPlayTitle = (TextView) findViewById(R.id.tv_nowPlayTitle);
		tv_nowPlayArtist = (TextView) findViewById(R.id.tv_nowPlayArtist);
		iv_nowPlayTogglePlay = (ImageView) findViewById(R.id.iv_nowPlayTogglePlay);

		ll_nowPlayContainer = (LinearLayout) findViewById(R.id.ll_nowPlayContainer);
		ll_nowPlayExContainer = (LinearLayout) findViewById(R.id.ll_nowPlayExContainer);
		btnListGo = (ImageView) findViewById(R.id.btnListGo);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
	}

	/**
	 * Broadcasts the query so that library fragments can filter their lists.
	 */
	protected void sendSearchWord(CharSequence s) {
		Intent i = new Intent(SEARCH_WORD_INPUTED);
		i.putExtra("value", s.toString());
		this.sendBroadcast(i);
	}

	/**
	 * Drawer positions 0 to 2 replace the main fragment; position 3 is a divider, so higher
	 * positions are shifted down by one and trigger actions instead.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		if (position < 3) {
			// The fragment is added with the tag "fragment", which processOptionsItem uses to find
			// the library.
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fl_mainContainer, PlaceholderFragment.newInstance(position), "fragment").commitAllowingStateLoss();
		} else position--; // for Navigation Drawer Divider

		// Just after recreation (mConfig non-null), positions above 2 are skipped, so a rotation
		// does not launch an action again; tapping position 4 becomes 3 and opens company info.
		switch (mConfig != null && position > 2 ? -1 : position) {
		case 0: // the library's menu follows the tab it shows
			mCurrentPage = PreferenceManager.getDefaultSharedPreferences(this).getInt("pager_lastVisible", 0);
			makeMenu(mCurrentPage);
			break;
		case 1:
			mCurrentPage = DRAWER_FOLDER;
			makeMenu(mCurrentPage);
			break;
		case 2:
			mCurrentPage = DRAWER_PLAYLIST;
			makeMenu(mCurrentPage);
			break;
		case 3: // show Company Info
			Intent intent = new Intent(this, CompanyInfoActivity.class);
			startActivity(intent);
			break;
		case 4: // send e-mail
			Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
			sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
			sendEmailIntent.setType("text/html");

			// Among the apps that can send mail, the last one whose package ends with ".gm" or
			// whose activity name matches the checked text is chosen; with no match the system
			// chooser handles the intent.
			final List<ResolveInfo> mInfo = getPackageManager().queryIntentActivities(sendEmailIntent, 0);
			ResolveInfo best = null;
			for (final ResolveInfo info : mInfo)
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
					best = info;
			if (best != null)
				sendEmailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

			sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "the subject");
			sendEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("the content"));
			startActivity(sendEmailIntent);

			break;
		// Searches the store through a market: URI for skin packages.
		case 5:  // go install maven skin
			Intent skinIntent = new Intent(Intent.ACTION_VIEW);
			skinIntent.setData(Uri.parse("market://search?q=mavenplayer skin"));
			startActivity(skinIntent);
			break;
		case 6: // go market for pro
			// Each store build opens its own store: a market: URI, a store app started by class
			// name if its data folder exists, or the appstore: scheme if something handles it, and
			// otherwise an install toast and an install page.
			switch (BuildConfig.IS_MARKET) {
			case BuildConfig.MARKET_PLAYSTORE:
				Intent goMarket = new Intent(Intent.ACTION_VIEW);
				goMarket.setData(Uri.parse("market://details?id=com.maven.player3"));
				startActivity(goMarket);
				break;
			case BuildConfig.MARKET_TSTORE:
				File f = new File("/data/data/com.skt.skaf.A000Z00040");
				boolean isExist = f.isDirectory();
				if (isExist) {
					Intent intentTstore = new Intent();
					intentTstore.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentTstore.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
					intentTstore.setAction("COLLAB_ACTION");
					intentTstore.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/0000408979/0".getBytes());
					intentTstore.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
					startActivity(intentTstore);
				} else {
					final String tstoreInstallMsg = "\ud2f0\uc2a4\ud1a0\uc5b4\ub97c \uc124\uce58\ud574\uc8fc\uc138\uc694.";
					Toast.makeText(getApplicationContext(), tstoreInstallMsg, Toast.LENGTH_SHORT).show();
					Intent intentTstore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skt.skaf.TSLAUNCHER"));
					startActivity(intentTstore);
				}
				break;
			case BuildConfig.MARKET_NSTORE:
				Intent intentNaver = new Intent(Intent.ACTION_VIEW, Uri.parse("appstore://"));
				intentNaver.addCategory(Intent.CATEGORY_BROWSABLE);
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intentNaver, PackageManager.MATCH_DEFAULT_ONLY);
				boolean isInstalled = true;
				if (list.isEmpty())
					isInstalled = false;
				if (isInstalled) {
					intentNaver = new Intent(Intent.ACTION_VIEW, Uri.parse("appstore://store?packageName=com.maven.player3"));
					intentNaver.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intentNaver);
				} else {
					final String naverInstallMsg = "\ub124\uc774\ubc84 \uc571\uc2a4\ud1a0\uc5b4\ub97c \uc124\uce58\ud574\uc8fc\uc138\uc694.";
					Toast.makeText(getApplicationContext(), naverInstallMsg, Toast.LENGTH_SHORT).show();
					intentNaver = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=25041"));
					intentNaver.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intentNaver);
				}
				break;
			}
			break;
		}

		// Any drawer selection ends multiselect, without the deselect broadcast.
		setMultiselectMode(false, false, null);
	}

	/**
	 * Section numbers start at 1, so number 1 gives sectionItems[0].
	 */
	public void onSectionAttached(int number) {
		int itemIndex = number - 1;
		mTitle = sectionItems[itemIndex];
	}

	/**
	 * Shows mTitle, as set by onSectionAttached, in the support action bar.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	/**
	 * Clears the menu and inflates mMenuXml again; the library styles get a search view whose text
	 * changes are broadcast, and the menu is stored for makeMenu to reuse.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// makeMenu calls this directly, with null before the system first made the menu.
		if (menu != null) {
			menu.clear();
			if (mMenuXml > 0) {
				getMenuInflater().inflate(mMenuXml, menu);

				// Get the SearchView and set the searchable configuration
				if (mCurrentMenuStyle != 2 && mCurrentMenuStyle != 3) {
					// The search view is configured from this activity's searchable info.
					SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
					// Assumes current activity is the searchable activity
					MenuItem searchItem = menu.findItem(R.id.action_search);
					SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
					searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

					// The search plate and text are looked up by name in this package, and they
					// are colored white only if found.
					int searchPlateId = searchView.getContext().getResources().getIdentifier("search_plate", "id", getPackageName());
					View searchPlate = searchView.findViewById(searchPlateId);
					if (searchPlate != null) {
						int searchTextId = searchPlate.getContext().getResources().getIdentifier("search_src_text", "id", getPackageName());
						TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
						if (searchText != null) {
							searchText.setTextColor(Color.WHITE);
							searchText.setHintTextColor(Color.WHITE);
						}
					}

					// Each keystroke is stored in MusicUtils and broadcast; submit is consumed and
					// does nothing more.
					searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							return true;
						}
						@Override
						public boolean onQueryTextChange(String newText) {
							MusicUtils.setSearchStr(newText);
							sendSearchWord(newText);
							return true;
						}
					});
				}
			}
		}
		mOptionsMenu = menu;
		return true;
	}

	/**
	 * Returning true keeps the menu as makeMenu built it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * menu1 opens settings here; every other id goes to processOptionsItem, which reads it
	 * according to the current menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		// Handle item selection
		if (menuId == R.id.menu1) {
			Intent intent = new Intent();
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			return super.onOptionsItemSelected(item);
		} else {
			processOptionsItem(menuId);
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The same menu id means different things in each menu, so the handler switches on mMenuXml
	 * first and then on the id.
	 */
	@Override
	public void processOptionsItem(int menuId) {
		FragmentManager manager = getSupportFragmentManager();
		switch (mMenuXml) {
		case R.menu.style_controller:
			switch (menuId) {
			case R.id.menu1:
				Intent intent = new Intent();
				intent.setClass(this, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.menu2:
				intent = new Intent();
				intent.setClass(this, SleepTimerActivity.class);
				startActivity(intent);
				break;
			case R.id.menu7:
				String artistString = tv_nowPlayArtist.getText().toString();
				String titleString = tv_nowPlayTitle.getText().toString();
				MusicUtils.startYouTubeSearch(this, artistString, titleString);
				break;
			case R.id.menu5: // set ringtone
				try {
					MusicUtils.setRingtone(this, mPlaybackService.getSongId());
				} catch (RemoteException e) {
				}
				break;
			case R.id.menu4:
				// show song info
				try {
					MusicUtils.displaySongInfo(this, mPlaybackService.getSongId());
				} catch (RemoteException e) {
				}
				break;
			case R.id.menu6:
				if (!BuildConfig.IS_PRO)
					mToast.show();
				else {
					intent = new Intent(this, LyricSettingActivity.class);
					startActivityForResult(intent, LYRIC_SETTING);
				}
				break;
			case R.id.menu8:
				exitByMenu();
				break;
			case R.id.menu3:
				intent = new Intent(this, CompanyInfoActivity.class);
				startActivity(intent);
				break;
			}
			break;
		case R.menu.style_songtab:
			// The song tab's fragment is found through the library fragment tagged "fragment" and
			// the pager's current page.
			FragmentMainLibrary mainFragLib = (FragmentMainLibrary) manager.findFragmentByTag("fragment");
			// FragmentMainLibrary.mCurrentPage is the library's own page, not this activity's
			// mCurrentPage.
			TrackBrowserFragment fragTrack = (TrackBrowserFragment) mainFragLib.mFragmentList.get(FragmentMainLibrary.mCurrentPage);
			switch (menuId) {
			case R.id.menu2:
				boolean multiMode = fragTrack.mAdapter.isMultiselectModeNow();
				fragTrack.mAdapter.setMultiselectMode(!multiMode);
				setMultiselectMode(!isMultiSelectMode, false, fragTrack);
				break;
			case R.id.menu3:
				rescanMedia();
				break;
			case R.id.menu5: // Sort
				fragTrack.openSortOderDialog();
				break;
			case R.id.menu4: // company info
				Intent intent = new Intent(this, CompanyInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.menu6:
				exitByMenu();
				break;
			}
			break;
		case R.menu.style_album_artist_tab:
			switch (menuId) {
			case R.id.menu2:
				// Multiselect is toggled on the adapter of the fragment for the current page, and
				// that fragment receives the tab clicks.
				switch (mCurrentPage) {
				case PAGE_ALBUM:
					FragmentMainLibrary mainFrag = (FragmentMainLibrary) manager.findFragmentByTag("fragment");
					AlbumBrowserFragment frag = (AlbumBrowserFragment) mainFrag.mFragmentList.get(FragmentMainLibrary.mCurrentPage);
					boolean multiMode = frag.mAdapter.isMultiselectModeNow();
					frag.mAdapter.setMultiselectMode(!multiMode);
					setMultiselectMode(!isMultiSelectMode, false, frag);
					break;
				case PAGE_ARTIST:
					mainFrag = (FragmentMainLibrary) manager.findFragmentByTag("fragment");
					ArtistAlbumBrowserFragment frag2 = (ArtistAlbumBrowserFragment) mainFrag.mFragmentList.get(FragmentMainLibrary.mCurrentPage);
					multiMode = frag2.mAdapter.isMultiselectModeNow();
					frag2.mAdapter.setMultiselectMode(!multiMode);
					setMultiselectMode(!isMultiSelectMode, false, frag2);
					break;
				case DRAWER_FOLDER:
					// Folders are not inside the library pager, so the fragment saved by
					// newInstance is used.
					FolderBrowserFragment frag3 = (FolderBrowserFragment) mNowMainFragment;
					multiMode = frag3.mAdapter.isMultiselectModeNow();
					frag3.mAdapter.setMultiselectMode(!multiMode);
					setMultiselectMode(!isMultiSelectMode, false, frag3);
					break;
				}
				break;
			case R.id.menu3:
				rescanMedia();
				break;
			case R.id.menu4: // company info
				Intent intent = new Intent(this, CompanyInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.menu5:
				exitByMenu();
				break;
			}
			break;
		case R.menu.style_playlist:
			switch (menuId) {
			case R.id.menu1:
				Intent intent = new Intent();
				intent.setClass(this, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.menu3:
				rescanMedia();
				break;
			case R.id.menu2: // effect
				intent = new Intent();
				intent.setClass(this, EffectSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.menu4: // company info
				intent = new Intent(this, CompanyInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.menu5:
				exitByMenu();
				break;
			}
			break;
		}
	}

	/**
	 * Handles results from the EQ screens, the lyric settings and the lyric search.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_PRESET_SETTING_CODE:
			case REQUEST_EQ_SETTING_CODE:
				try {
					// A saved EQ shows its preset name; otherwise the bands are read and the label
					// shows "USERSET".
					if (mPlaybackService.getIsEqSaved()) {
						setEQPreset();
					} else {
						setEqNotSaved();
					}
				} catch (RemoteException e) {}
				break;
			case LYRIC_SETTING:
				// Lyric settings: "Off" shows the favorite button and turns lyrics off in the
				// service; any other value shows the lyric panel, turns lyrics on, gets the lyric
				// path and reads it with the chosen source.
				if (resultCode != RESULT_CANCELED) {
					lyricType = mSp.getString("use_alsong", "Off");
					if (lyricType.equals("Off")) {
						ivFavorite.setVisibility(View.VISIBLE);
						if (rlLyricScroll.getVisibility() == View.VISIBLE) {
							rlLyricScroll.setVisibility(View.GONE);
							if (mPlaybackService != null)
								try {
									mPlaybackService.setLyricsMode(false);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
						}
					} else {
						ivFavorite.setVisibility(View.GONE);
						if (rlLyricScroll.getVisibility() != View.VISIBLE) {
							rlLyricScroll.setVisibility(View.VISIBLE);
						}
						if (mPlaybackService != null)
							try {
								mPlaybackService.setLyricsMode(true);
								mAlsongLastProcessedPath = mPlaybackService.getAlsongFullLyrics();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						if (lyricType.equals("AlSong")) {
							doUseAlsong = true;
							llAlsongSearch.setVisibility(View.VISIBLE);

							alsongRead(mAlsongLastProcessedPath);
						} else {
							doUseAlsong = false;
							id3TagRead(mAlsongLastProcessedPath);
						}
					}

					try {
						mPlaybackService.getLyricsMode();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case LYRIC_SEARRCH:
				// A chosen lyric file gets a fresh GetLyric that loads it, and it is then read
				// again through alsongRead.
				if (resultCode == Activity.RESULT_OK) {
					mAlsongLastProcessedPath = data.getStringExtra("selLyricPath");
					lyricReceiver = new GetLyric();
					lyricReceiver.SetCacheDirectory(LYSIC_FOLDERPATH);
					lyricReceiver.GetLyricsFromPath(mAlsongLastProcessedPath);
					alsongRead(mAlsongLastProcessedPath);
				}
			break;
		}
	}

	/**
	 * Stops the service, hides and finishes the activity, and then ends the process.
	 */
	private void exitByMenu() {
		if (MusicUtils.sService != null) {
			try {
				MusicUtils.sService.doDestroy();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		moveTaskToBack(true);  // background로 전환
		finish(); // back 버튼을 눌러져도 resume 안되게 액티비티 종료
		System.exit(0);
	}

	/**
	 * Registers the scanner receiver and then either shows toasts (API levels above
	 * JELLY_BEAN_MR2) or broadcasts ACTION_MEDIA_MOUNTED for external storage.
	 */
	private void rescanMedia() {
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addDataScheme("file");
		registerReceiver(mRescanReceiver, iFilter);

		// On the newer path, messages 0 and 2 go out back to back, so the loading indicator starts
		// and ends at once.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ScanToast.sendEmptyMessage(0);
			ScanToast.sendEmptyMessage(2);
		} else {
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * No change when the mode is already in that state; turning it on hides the mini-player,
	 * disables the panel and records the fragment that receives tab clicks.
	 */
	@Override
	public void setMultiselectMode(boolean isOn, boolean needDeselectAll, Fragment frag) {
		if (isOn != this.isMultiSelectMode) {
			this.isMultiSelectMode = isOn;
			if (isOn) {
				multiselect_bar.setVisibility(View.VISIBLE);
				ll_nowPlayContainer.setVisibility(View.GONE);
				mSliding.setEnabled(false);
				mMultiselectedFrag = frag;
			} else {
				multiselect_bar.setVisibility(View.GONE);
				ll_nowPlayContainer.setVisibility(View.VISIBLE);
				mSliding.setEnabled(true);
				if (needDeselectAll)
					sendBroadcast(new Intent(MainActivity.CANCEL_MULTISELECT_MODE));
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

	}

	private void setMenuBySongTab(ArrayList<CustomMenuItem> menuItems, Resources res) {
	}

	private void setMenuByAlbumTab(ArrayList<CustomMenuItem> menuItems, Resources res) {
	}

	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
	}

	@Override
	public void MenuItemSelectedEvent(Fragment mFragment, CustomMenuItem selection) {
	}

	/**
	 * Locks the controls and resets the position display, then asks the service for the previous
	 * track; the controls are unlocked when updateTrackInfo runs for the new track, or at once
	 * when there is no service.
	 */
	private void setPlayPrev() {
		synchronized (btnDoubleMutex) {
			if (btnPrev.isClickable()) {
				lockController(true, false);
				if (mPlaybackService != null) {
					try {
						mPlaybackService.prev();
						mSongIndex = mPlaybackService.getSongIndex();
					} catch (RemoteException e1) {
					}
				} else {
					lockController(false, false);
				}
				doSeekBarUpdate = true;
			}
		}
	}

	/**
	 * Same as setPlayPrev, with next.
	 */
	private void setPlayNext() {
		synchronized (btnDoubleMutex) {
			if (btnNext.isClickable()) {
				lockController(true, false);
				if (mPlaybackService != null) {
					try {
						mPlaybackService.next();
						mSongIndex = mPlaybackService.getSongIndex();
					} catch (RemoteException e1) {
					}
				} else {
					lockController(false, false);
				}
				doSeekBarUpdate = true;
			}
		}
	}

	/**
	 * Same steps as setPlayPrev and setPlayNext, chosen by view id.
	 */
	private void setTogglePrevNext(int viewId) {
		switch (viewId) {
			case R.id.btnPrev:
				synchronized (btnDoubleMutex) {
					if (btnPrev.isClickable()) {
						lockController(true, false);
						if (mPlaybackService != null) {
							try {
								mPlaybackService.prev();
								mSongIndex = mPlaybackService.getSongIndex();
							} catch (RemoteException e) {
							}
						} else {
							lockController(false, false);
						}
						doSeekBarUpdate = true;
					}
				}
				break;
			case R.id.btnNext:
				synchronized (btnDoubleMutex) {
					if (btnNext.isClickable()) {
						lockController(true, false);
						if (mPlaybackService != null) {
							try {
								mPlaybackService.next();
								mSongIndex = mPlaybackService.getSongIndex();
							} catch (RemoteException e) {
							}
						} else {
							lockController(false, false);
						}
						doSeekBarUpdate = true;
					}
				}
				break;
		}
	}

	/**
	 * Locking makes the buttons unclickable, stops seek updates and disables the sub seek bar;
	 * when isPlayButton is false, the time and progress are also reset to zero for a track change.
	 */
	private void lockController(boolean isLocked, boolean isPlayButton) {
		if (isLocked) {
			btnPrev.setClickable(false);
			btnNext.setClickable(false);
			btnPlay.setClickable(false);
			doSeekBarUpdate = false;
			if (!isPlayButton) {
				tvNowTime.setText(Decoder.formattingTime(0));
				sbMusicPosition.setProgress(0);
				sbMusicPositionSub.setProgress(0);
			}
			sbMusicPosition.setClickable(false);
			sbMusicPositionSub.setEnabled(false);
		} else {
			btnPrev.setClickable(true);
			btnNext.setClickable(true);
			btnPlay.setClickable(true);
			sbMusicPosition.setClickable(true);
			sbMusicPositionSub.setClickable(true);
		}
	}

	/**
	 * The hardware menu key opens the options menu; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	/**
	 * Loads the skin package's resources and applies every color and drawable it defines; absent
	 * entries leave the current look. Ends by redrawing the play, shuffle and mode icons from the
	 * new drawables.
	 */
	private void setSkin() {
		Context context = MainActivity.this;
		try {
			// If the package cannot be opened, this activity's own context is used, so the lookups
			// go to this app.
			context = createPackageContext(SKIN_Package, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		resource = context.getResources();

		// Set before any lookup so that the icon code below and everywhere else uses the skin
		// drawable fields.
		check_setskin = true;
		int IDColor = getSkinColor("list_bg_color");
		if (IDColor != 0) {
			mDrawerLayout.setBackgroundColor(IDColor);
		}
		Drawable d = getSkinDrawable("list_bg");
		if (d != null) {
			mDrawerLayout.setBackgroundDrawable(d);
		}

		IDColor = getSkinColor("text_color_song_time");
		if (IDColor != 0) {
			tvNowTime.setTextColor(IDColor);
			tvDuration.setTextColor(IDColor);
		}
		d = getSkinDrawable("albumart_mp_unknown");
		if (d != null) {
			D_albumart_mp_unknown = d;
			// The shared default cover is erased and repainted at 400x400; if it is on screen in
			// portrait, its gradient is redrawn.
			mDefaultCoverBitmap.eraseColor(Color.TRANSPARENT);
			D_albumart_mp_unknown.setBounds(0, 0, 400, 400);
			D_albumart_mp_unknown.draw(canvas);
			if (mIsPortrait && mIsDefaultCover)
				setCoverGradation(mDefaultCoverBitmap);
		}

		IDColor = getSkinColor("text_color_main_songname");
		if (IDColor != 0) {
			tv_nowPlayTitle.setTextColor(IDColor);
		}

		IDColor = getSkinColor("text_color_main_albumname");
		if (IDColor != 0) {
			tv_nowPlayArtist.setTextColor(IDColor);
		}

		d = getSkinDrawable("selector_main_nowplaying");
		if (d != null) {
			btnListGo.setImageDrawable(d);
		}

		d = getSkinDrawable("main_bg_top");
		if (d != null) {
			ll_nowPlayContainer.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("more_dot");
		if (d != null) {
			iv_menu.setImageDrawable(d);
		}

		d = getSkinDrawable("main_bookmark");
		if (d != null) {
			d_main_bookmark = d;
		}

		d = getSkinDrawable("main_bookmark_selection");
		if (d != null) {
			d_main_bookmark_selection = d;
		}

		setFavoriteImage(mIsFavoriteSongCheck);

		d = getSkinDrawable("main_title_bg");
		if (d != null) {
			mToolbar.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("selector_main_control_play");
		if (d != null) {
			d_now_play = d;
		}

		d = getSkinDrawable("selector_main_control_pause");
		if (d != null) {
			d_now_pause = d;
		}

		if (d_now_pause != null && d_now_play != null)
			if (nm_playing)
				iv_nowPlayTogglePlay.setImageDrawable(d_now_pause);
			else
				iv_nowPlayTogglePlay.setImageDrawable(d_now_play);

		// The mini-player default icon is drawn into a bitmap sized from the now_play_album
		// dimensions, without filtering or dithering.
		d = getSkinDrawable("albumart_mp_unknown_list");
		if (d != null) {
			D_albumart_mp_unknown_list = d;
			int w = (int) mResources.getDimension(R.dimen.now_play_album_width);
			int h = (int) mResources.getDimension(R.dimen.now_play_album_height);
			Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			D_albumart_mp_unknown_list.setBounds(0, 0, w, h);
			D_albumart_mp_unknown_list.draw(canvas);
			mDefaultNowPlayIcon = new BitmapDrawable(mResources, mBitmap);
			mDefaultNowPlayIcon.setFilterBitmap(false);
			mDefaultNowPlayIcon.setDither(false);
		}

		IDColor = getSkinColor("text_color_main_songname");
		if (IDColor != 0) {
			tv_nowPlayTitle.setTextColor(IDColor);
			if (!mIsPortrait) {
				tvCurrentEffect.setTextColor(IDColor);
			}
		}

		IDColor = getSkinColor("text_color_main_albumname");
		if (IDColor != 0) {
			tv_nowPlayArtist.setTextColor(IDColor);
		}

		d = getSkinDrawable("selector_main_nowplaying");
		if (d != null) {
			btnListGo.setImageDrawable(d);
		}

		d = getSkinDrawable("main_bg_top");
		if (d != null) {
			ll_nowPlayContainer.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("more_dot");
		if (d != null) {
			iv_menu.setImageDrawable(d);
		}

		d = getSkinDrawable("bg_pattern");
		if (d != null) {
			llControlWindow.setBackgroundDrawable(d);
		}

		d = getSkinDrawable("selector_main_control_prev");
		if (d != null) {
			btnPrev.setImageDrawable(d);
		}

		d = getSkinDrawable("selector_main_control_next");
		if (d != null) {
			btnNext.setImageDrawable(d);
		}

		getSkinDrawable("selector_main_library");

		d = getSkinDrawable("selector_main_effect");
		if (d != null) {
			btnEffectActivity.setImageDrawable(d);
		}

		if (!mIsPortrait) {
			d = getSkinDrawable("selector_main_lyrics");
			if (d != null) {
				btnLyrics.setImageDrawable(d);
			}

			d = getSkinDrawable("selector_main_speed");
			if (d != null) {
				btnSpeedActivity.setImageDrawable(d);
			}

			d = getSkinDrawable("selector_main_overlay");
			if (d != null) {
				ivGoOverlay.setImageDrawable(d);
			}

			d = getSkinDrawable("selector_main_volume");
			if (d != null) {
				btnVolumeActivity.setImageDrawable(d);
			}
		}
		d = getSkinDrawable("selector_main_control_play");
		if (d != null) {
			dPlay = d;
		}

		d = getSkinDrawable("selector_main_control_pause");
		if (d != null) {
			dPause = d;
		}

		d = getSkinDrawable("main_loop_all");
		if (d != null) {
			dLoop_all = d;
		}

		d = getSkinDrawable("main_loop_none");
		if (d != null) {
			dLoop_none = d;
		}
		d = getSkinDrawable("main_loop_none_list");
		if (d != null) {
			dLoop_none_list = d;
		}

		d = getSkinDrawable("main_loop_one");
		if (d != null) {
			dLoop_one = d;
		}

		d = getSkinDrawable("main_shuffle_on");
		if (d != null) {
			dShuffle_on = d;
		}

		d = getSkinDrawable("main_shuffle_off");
		if (d != null) {
			dShuffle_off = d;
		}

		// The new progress drawable takes the current drawable's bounds, so it draws in the same
		// area.
		d = getSkinDrawable("progress_horizontal");
		if (d != null) {
			Rect bounds = sbMusicPosition.getProgressDrawable().getBounds();
			d.setBounds(bounds);
			sbMusicPosition.setProgressDrawable(d);
		}

		// Icons are redrawn now because the drawables they use may have just changed.
		setPauseButtonImage();
		if (mIsShuffle) {
			if (check_setskin) {
				btnShuffleMode.setImageDrawable(dShuffle_on);
			} else {
				btnShuffleMode.setImageResource(R.drawable.main_shuffle_on);
			}
		} else {
			if (check_setskin) {
				btnShuffleMode.setImageDrawable(dShuffle_off);
			} else {
				btnShuffleMode.setImageResource(R.drawable.main_shuffle_off);
			}
		}

		switch (mPlayMode) {
		case 0: // MODE_LOOP_NONE
			if (check_setskin) {
				btnPlayMode.setImageDrawable(dLoop_none);
			} else {
				btnPlayMode.setImageResource(R.drawable.main_loop_none);
			}
			break;
		case 1: // MODE_LOOP_ONE
			if (check_setskin) {
				btnPlayMode.setImageDrawable(dLoop_one);
			} else {
				btnPlayMode.setImageResource(R.drawable.main_loop_one);
			}
			break;
		case 2: // MODE_LOOP_ALL
			if (check_setskin) {
				btnPlayMode.setImageDrawable(dLoop_all);
			} else {
				btnPlayMode.setImageResource(R.drawable.main_loop_all);
			}
			break;
		case 3:
			if (check_setskin) {
				btnPlayMode.setImageDrawable(dLoop_none_list);
			} else {
				btnPlayMode.setImageResource(R.drawable.main_loop_none_list);
			}
			break;
		}
	}

	/**
	 * Returns the named skin string, or null when the skin has none.
	 */
	private String getMenuBGColor(String resourceName) {
		String mString = null;
		int IDColor = resource.getIdentifier(resourceName, "string", SKIN_Package);
		if (IDColor != 0) {
			mString = resource.getString(IDColor);
		}
		return mString;
	}

	/**
	 * Shows the file's embedded lyrics tag as one row of the lyric list; ".wav" files and files
	 * without a tag or lyrics field show the no-info text.
	 */
	private void id3TagRead(String CurrentFile_s) {
		// 300 is stored as the result code before reading; the one-line and three-line buttons
		// compare this field with GetLyric.FAILED_NONE.
		failedReason = 300;
		llAlsongSearch.setVisibility(View.GONE);
		File mFileID3 = null;
		AudioFile f = null;
		Tag tag = null;
		String mLyric = "";
		mFileID3 = new File(CurrentFile_s);
		// The extension is taken after the last dot and compared in lower case: "song.WAV" gives
		// "wav"; with no dot, lastIndexOf gives -1 and the whole path is compared.
		int mLyricLength = CurrentFile_s.lastIndexOf(".");
		int cc = CurrentFile_s.length();
		if ("wav".equals(CurrentFile_s.substring(mLyricLength + 1, cc).toLowerCase())) {
			mLyric = getResources().getString(R.string.lyric_noinfo);
		} else {
			try {
				f = AudioFileIO.read(mFileID3);
				tag = f.getTag();
				if (tag != null) {
					// An empty lyrics field falls back to the no-info text; a read exception
					// leaves the text empty.
					String taglyric = tag.getFirst(FieldKey.LYRICS);
					if (!"".equals(taglyric)) {
						mLyric = taglyric;
					} else {
						mLyric = getResources().getString(R.string.lyric_noinfo);
					}
				} else {
					mLyric = getResources().getString(R.string.lyric_noinfo);
				}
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
			}
		}
		// One row holds the whole lyric text, so SeekbarThread has no lines to step through.
		tvLyricsArray = new TextView[1];
		tvLyricsArray[0] = new TextView(MainActivity.this);

		tvLyricsArray[0].setGravity(Gravity.CENTER);
		tvLyricsArray[0].setText(mLyric);
		tvLyricsArray[0].setTextColor(Color.WHITE);
		tvLyricsArray[0].setTextSize(lyricTextSize);

		mLyricViewAdapter = new lyricViewAdapter(MainActivity.this, tvLyricsArray);
		lvAlbumArtLyrics.setAdapter(mLyricViewAdapter);
		lvAlbumArtLyrics.setDividerHeight(0);
		lvAlbumArtLyrics.scrollTo(0, 0);
	}

	/**
	 * Reads lyrics on a worker thread with 1000 ms connection and read timeouts; on success it
	 * messages mAlsongScreenHandler to build rows, and on an exception it posts the timeout
	 * screen. Lyric sync stays off until the rows exist.
	 */
	private void alsongRead(final String getid3) {
		mIsAlsongSeekReady = false;
		sycLyricIndex = 0;
		mAlsongThread = null;
		mAlsongThread = new Thread() {
			@Override
			public void run() {
				lyricReceiver.SetConnectionTimeout(1000);
				lyricReceiver.SetSoTimeout(1000);
				try {
					lyricReceiver.GetLyricsFromPath(getid3);
					lyricReceiver.GetFullLyricString();
				} catch (Exception e) {
					e.printStackTrace();
					failedReason = lyricReceiver.GetFailedReason();
					// views may only be touched on the UI thread
					mAlsongScreenHandler.post(new Runnable() {
						@Override
						public void run() {
							setAlsongTimeOutScreen();
						}
					});
					return;
				}
				// Read on the worker thread, so the field changes before the UI thread rebuilds
				// the rows.
				failedReason = lyricReceiver.GetFailedReason();
				mAlsongTimeOutCount = 0;
				mAlsongScreenHandler.sendEmptyMessage(0);
			}
		};
		mAlsongThread.start();
	}

	/**
	 * Two seconds later, if the read thread is still alive, it is retried up to twice (counts 1
	 * and 2), pausing any running lyric thread first; on the third check the timeout screen is
	 * shown.
	 */
	private void startAlsongInvalidate() {
		mAlsongScreenHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAlsongThread != null && mAlsongThread.isAlive()) {
					if (++mAlsongTimeOutCount <= 2) {
						if (lyricReceiver.IsLyricThreadRunning()) {
							lyricReceiver.pauseCurrentLyricThread();
						}
						alsongRead(mAlsongLastProcessedPath);
					} else {
						setAlsongTimeOutScreen();
					}
				} else {
					mAlsongTimeOutCount = 0;
				}
			}
		}, 2000);
	}

	/**
	 * Replaces the rows with the no-info text and a credit row, shows the full list, and fills the
	 * one-line and three-line containers from the same rows so every mode shows the message.
	 */
	protected void setAlsongTimeOutScreen() {
		tvLyricsArray = new TextView[2];
		String mLyric = getResources().getString(R.string.lyric_noinfo);
		tvLyricsArray[0] = new TextView(this);
		tvLyricsArray[0].setGravity(Gravity.CENTER);
		tvLyricsArray[0].setText(mLyric);
		tvLyricsArray[0].setTextColor(Color.WHITE);
		tvLyricsArray[0].setTextSize(lyricTextSize);
		tvLyricsArray[1] = new TextView(this);
		tvLyricsArray[1].setGravity(Gravity.CENTER);
		tvLyricsArray[1].setText("Provided By Alsong");
		tvLyricsArray[1].setTextColor(Color.WHITE);
		tvLyricsArray[1].setTextSize(lyricTextSize);
		llTOneLineLyric.setVisibility(View.GONE);
		llThreeLineLyric.setVisibility(View.GONE);
		lvAlbumArtLyrics.setVisibility(View.VISIBLE);
		// The list was just made visible, so this branch always runs.
		if (lvAlbumArtLyrics.getVisibility() == View.VISIBLE) {
			mLyricViewAdapter = new lyricViewAdapter(this, tvLyricsArray);
			lvAlbumArtLyrics.setAdapter(mLyricViewAdapter);
			lvAlbumArtLyrics.setDividerHeight(0);
			lvAlbumArtLyrics.setBackgroundColor(0xFFFFFF);
		}
		llTOneLineLyric.removeAllViews();
		tvOneLyrics.setTextColor(Color.WHITE);
		tvOneLyrics.setVisibility(View.VISIBLE);
		llTOneLineLyric.setGravity(Gravity.BOTTOM);
		tvOneLyrics.setTextSize(lyricTextSize);
		tvOneLyrics.setText((String) tvLyricsArray[0].getText());
		llTOneLineLyric.addView(tvOneLyrics);
		llThreeLineLyric.removeAllViews();
		text2.setTextColor(Color.WHITE);
		text2.setTextSize(lyricTextSize);
		text2.setText((String) tvLyricsArray[0].getText());
		llThreeLineLyric.addView(text2);
		text3.setTextColor(Color.WHITE);
		text3.setTextSize(lyricTextSize);
		text3.setText((String) tvLyricsArray[1].getText());
		llThreeLineLyric.addView(text3);
	}

	/**
	 * Builds one row per lyric set plus a blank row and a credit row; a null set turns everything
	 * into the timeout screen. Finally sets mIsAlsongSeekReady so SeekbarThread can start
	 * highlighting.
	 */
	private void setLyricScreen() {
		if (lyricReceiver != null) {
			String template = "";
			int numOfLyrics = lyricReceiver.GetNumOfLyricSet();
			boolean bHasLyric = lyricReceiver.HasLyric();
			if (bHasLyric && numOfLyrics > 0) {
				// Example: 3 lyric sets give 5 rows, with rows 0 to 2 the lyrics, row 3 blank and
				// row 4 the credit.
				tvLyricsArray = new TextView[numOfLyrics + 2];
				for (int i = 0; i < numOfLyrics; i++) {
					tvLyricsArray[i] = new TextView(this);
					tvLyricsArray[i].setGravity(Gravity.CENTER);
					// Each line of a set is followed by a newline and the set becomes one row; the
					// list is cleared after use and the text reset for the next set.
					ArrayList<String> specificTime = lyricReceiver.GetLyricWithOffset(i);
					if (specificTime == null) {
						mIsAlsongSeekReady = false;
						setAlsongTimeOutScreen();
						return;
					}
					for (int j = 0; j < specificTime.size(); j++) {
						template += specificTime.get(j) + "\n";
					}
					tvLyricsArray[i].setText(template);
					tvLyricsArray[i].setTextColor(Color.WHITE);
					tvLyricsArray[i].setTextSize(lyricTextSize);
					specificTime.clear();
					template = "";
				}
				tvLyricsArray[numOfLyrics] = new TextView(this);
				tvLyricsArray[numOfLyrics].setGravity(Gravity.CENTER);
				tvLyricsArray[numOfLyrics].setText(" ");
				tvLyricsArray[numOfLyrics].setTextColor(Color.WHITE);
				tvLyricsArray[numOfLyrics].setTextSize(lyricTextSize);
				tvLyricsArray[numOfLyrics + 1] = new TextView(this);
				tvLyricsArray[numOfLyrics + 1].setGravity(Gravity.CENTER);
				tvLyricsArray[numOfLyrics + 1].setText("Provided By Alsong");
				tvLyricsArray[numOfLyrics + 1].setTextColor(Color.WHITE);
				tvLyricsArray[numOfLyrics + 1].setTextSize(lyricTextSize);
			} else {
				tvLyricsArray = new TextView[2];
				String mLyric = getResources().getString(R.string.lyric_noinfo);
				tvLyricsArray[0] = new TextView(this);
				tvLyricsArray[0].setGravity(Gravity.CENTER);
				tvLyricsArray[0].setText(mLyric);
				tvLyricsArray[0].setTextColor(Color.WHITE);
				tvLyricsArray[0].setTextSize(lyricTextSize);
				tvLyricsArray[1] = new TextView(this);
				tvLyricsArray[1].setGravity(Gravity.CENTER);
				tvLyricsArray[1].setText("Provided By Alsong");
				tvLyricsArray[1].setTextColor(Color.WHITE);
				tvLyricsArray[1].setTextSize(lyricTextSize);
				llTOneLineLyric.setVisibility(View.GONE);
				llThreeLineLyric.setVisibility(View.GONE);
				lvAlbumArtLyrics.setVisibility(View.VISIBLE);
			}

			// The adapter is replaced only while the full list is shown; the one-line and
			// three-line containers are filled below either way.
			if (lvAlbumArtLyrics.getVisibility() == View.VISIBLE) {
				mLyricViewAdapter = new lyricViewAdapter(this, tvLyricsArray);
				lvAlbumArtLyrics.setAdapter(mLyricViewAdapter);
				lvAlbumArtLyrics.setDividerHeight(0);
				lvAlbumArtLyrics.setBackgroundColor(0xFFFFFF);
			}

			// The one-line and three-line containers start at row 0, until SeekbarThread moves
			// them on.
			llTOneLineLyric.removeAllViews();
			tvOneLyrics.setTextColor(Color.WHITE);
			tvOneLyrics.setVisibility(View.VISIBLE);
			llTOneLineLyric.setGravity(Gravity.BOTTOM);
			tvOneLyrics.setTextSize(lyricTextSize);
			tvOneLyrics.setText((String) tvLyricsArray[0].getText());
			llTOneLineLyric.addView(tvOneLyrics);

			llThreeLineLyric.removeAllViews();
			text2.setTextColor(Color.WHITE);
			text2.setTextSize(lyricTextSize);
			text2.setText((String) tvLyricsArray[0].getText());
			llThreeLineLyric.addView(text2);
			text3.setTextColor(Color.WHITE);
			text3.setTextSize(lyricTextSize);
			text3.setText((String) tvLyricsArray[1].getText());
			llThreeLineLyric.addView(text3);

			mIsAlsongSeekReady = true;
		}
	}

	/**
	 * Refreshes everything tied to the current track: mini-player, album art request, lyrics for
	 * pro builds, duration and position, and the unlocked play controls; a failed remote call
	 * closes the activity.
	 */
	private void updateTrackInfo() {
		if (mPlaybackService != null) {
			try {
				updateNowPlayMetadata();
				long songid = mPlaybackService.getSongId();
				// A negative song id still posts a request with -1 ids, so the art handler falls
				// back to its default cover.
				if (songid < 0) {
					mHandlerForAlbumArt.removeMessages(GET_ALBUM_ART);
					mHandlerForAlbumArt.obtainMessage(GET_ALBUM_ART, new AlbumSongIdWrapper(-1, -1)).sendToTarget();
				} else {
					mPlaybackService.getArtistName();
					long albumid = mPlaybackService.getAlbumId();
					mHandlerForAlbumArt.removeMessages(GET_ALBUM_ART);
					mHandlerForAlbumArt.obtainMessage(GET_ALBUM_ART, new AlbumSongIdWrapper(albumid, songid)).sendToTarget();

					/* for Alsong */
					if (BuildConfig.IS_PRO) {
						// The lyric path is read on each track change, but lyrics are only loaded
						// while the lyric panel is shown.
						mAlsongLastProcessedPath = mPlaybackService.getAlsongFullLyrics();
						if (rlLyricScroll.getVisibility() == View.VISIBLE) {
							ivFavorite.setVisibility(View.GONE);
							if (doUseAlsong) {
								alsongRead(mAlsongLastProcessedPath);
							} else {
								id3TagRead(mAlsongLastProcessedPath);
							}
						}
					}
					/* End Alsong */
				}

				// Set the total time
				int duration = mPlaybackService.getDuration();
				tvDuration.setText(Decoder.formattingTime(duration));
				// Position is multiplied by 1000 to match the millisecond seek bars.
				sbMusicPosition.setProgress((int) (mPlaybackService.getCurrentPosition() * 1000));
				sbMusicPositionSub.setProgress((int) (mPlaybackService.getCurrentPosition() * 1000));
				sbMusicPosition.setMax(duration);
				sbMusicPositionSub.setMax(duration);

			} catch (RemoteException ex) {
				finish();
			}
			// A new track ends the lock that prev, next or play had set.
			btnPrev.setClickable(true);
			btnNext.setClickable(true);
			btnPlay.setClickable(true);
			btnPlay.setEnabled(true);
			if (mPlaybackService != null) {
				try {
					if (!mPlaybackService.isPlaying()) {
						if (check_setskin) {
							btnPlay.setImageDrawable(dPlay);
						} else {
							btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_play));
						}
					} else {
						if (check_setskin) {
							btnPlay.setImageDrawable(dPause);
						} else {
							btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_pause));
						}
					}

				} catch (RemoteException e) {
				} catch (Resources.NotFoundException e) {
				}
			}
			// The seek bars are enabled again two seconds after a track change.
			SeekbarEnableThread.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * Index below the built-in preset count names a built-in preset; higher indexes select a user
	 * set. With 10 built-ins, index 12 shows user set [2] and sends its band values to the
	 * service.
	 */
	private void setEQPreset() {
		try {
			int nowPosition = mPlaybackService.getEqUsersetIndex();

			if (nowPosition >= equalizerList.length) {
				String[] userFileList = mPlaybackService.getEqUsersetList();
				tvEQPreset.setText(userFileList[nowPosition - equalizerList.length]);
				int[] eqValueParams = mPlaybackService.getEqUsersetParams(userFileList[nowPosition - equalizerList.length]);
				mPlaybackService.setEqualizerBands(eqValueParams);
			} else {
				tvEQPreset.setText(equalizerList[nowPosition]);
			}
		} catch (RemoteException e) {}
	}

	/**
	 * Reads bands 1 through 9 from the service and labels the preset "USERSET".
	 */
	private void setEqNotSaved() {
		int[] eqValueParams = new int[9];
		try {
			for (int i = 0; i < eqValueParams.length; i++) {
				eqValueParams[i] = mPlaybackService.getEqBand(i + 1);
			}
		} catch (RemoteException e) {}
		tvEQPreset.setText("USERSET");
	}

	/**
	 * Sets both the controller and mini-player toggle icons from isPlaying; with no service the
	 * play icons are shown.
	 */
	private void setPauseButtonImage() {
		try {
			if (mPlaybackService != null && mPlaybackService.isPlaying()) {
				if (check_setskin) {
					btnPlay.setImageDrawable(dPause);
					iv_nowPlayTogglePlay.setImageDrawable(d_now_pause);
				} else {
					btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_pause));
					iv_nowPlayTogglePlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_pause));
				}
			} else {
				if (check_setskin) {
					btnPlay.setImageDrawable(dPlay);
					iv_nowPlayTogglePlay.setImageDrawable(d_now_play);
				} else {
					btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_play));
					iv_nowPlayTogglePlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_main_control_play));
				}
			}
		} catch (RemoteException ex) {}
	}

	///////////////////////////////////////////////////////
	// Classes
	///////////////////////////////////////////////////////

	// get albumid and songid
	private static class AlbumSongIdWrapper {
		/**
		 * Carries an album and song id pair in Message.obj to the album art handler; -1 stands for
		 * unknown.
		 */
		public long albumid;
		public long songid;

		AlbumSongIdWrapper(long aid, long sid) {
			albumid = aid;
			songid = sid;
		}
	}

	/**
	 * Retained across configuration changes: that a change happened and whether the panel was
	 * expanded, which onResume uses to restore the controller menu.
	 */
	class ConfigHolder {
		boolean isOrientationChanged = false;
		private boolean isPanelExpanded;

		public ConfigHolder(boolean isOrientationChanged, boolean isPanelExpanded) {
			this.isOrientationChanged = isOrientationChanged;
			this.isPanelExpanded = isPanelExpanded;
		}
	}

	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Positions 0, 1 and 2 give the library, folder and playlist fragments; any other value
		 * gives null. The result is also stored in mNowMainFragment.
		 */
		public static Fragment newInstance(int sectionNumber) {
			Fragment fragment = null;
			switch (sectionNumber) {
			case 0:
				fragment = new FragmentMainLibrary();
				break;
			case 1:
				fragment = new FolderBrowserFragment();
				break;
			case 2:
				fragment = new PlaylistBrowserFragment();
				break;
			}
			mNowMainFragment = fragment;
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}

		/**
		 * Reports the ARG_SECTION_NUMBER argument to the activity, which uses it as a 1-based
		 * index into sectionItems.
		 */
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Timer task that jumps 5 seconds back or forward while playing, depending on the view id it
	 * was created with.
	 */
	class SearchTimerTask extends TimerTask {

		private int viewId;

		SearchTimerTask(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void run() {
			isStartedSearch = true;
			try {
				if (mPlaybackService != null && mPlaybackService.isPlaying()) {
					// The position is cut to whole seconds before the millisecond math, so 12.7
					// becomes 12 and back seeks to 7000 ms.
					int current = (int) mPlaybackService.getCurrentPosition();
					switch (viewId) {
						case R.id.btnPrev:
							int toDuration = current * 1000 - 5000;
							mPlaybackService.seekTo(toDuration);
							break;
						case R.id.btnNext:
							toDuration = current * 1000 + 5000;
							int totalDuration = mPlaybackService.getDuration();
							// Forward past the end seeks to the last millisecond and pauses:
							// position 178 s in a 180000 ms track gives 183000, so it seeks to
							// 179999.
							if (toDuration > totalDuration) {
								mPlaybackService.seekTo(totalDuration - 1);
								mPlaybackService.pause(true, true);
							} else {
								mPlaybackService.seekTo(toDuration);
							}
							break;
					}
				}
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * List adapter that shows the text of the given TextView array, one row each, and highlights
	 * the row at sycLyricIndex.
	 */
	public class lyricViewAdapter extends BaseAdapter {
		private ViewHolder vh = null;
		private LayoutInflater inflater = null;
		private Context mContext = null;
		private TextView[] showLyric;

		public lyricViewAdapter(Context c, TextView[] mLyricList) {
			mContext = c;
			inflater = LayoutInflater.from(c);
			showLyric = mLyricList;
		}

		@Override
		public int getCount() {
			return showLyric.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflated rows are reused through the ViewHolder in their tag, and each call resets text,
		 * gravity, color and size for the position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				vh = new ViewHolder();
				v = inflater.inflate(R.layout.lyrics_show, null);

				vh.tv_show_lyric = (TextView) v.findViewById(R.id.tv_show_lyric);

				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}

			vh.tv_show_lyric.setText(showLyric[position].getText());
			vh.tv_show_lyric.setGravity(Gravity.CENTER);

			// Only the "AlSong" setting highlights in cyan; lyricType is set in
			// setControllerOnResume and must be non-null before rows are drawn.
			if (sycLyricIndex == position) {
				if (lyricType.equals("AlSong"))
					vh.tv_show_lyric.setTextColor(0xFF84EFFF);
				else
					vh.tv_show_lyric.setTextColor(Color.WHITE);
			} else {
				vh.tv_show_lyric.setTextColor(Color.WHITE);
			}

			vh.tv_show_lyric.setTextSize(lyricTextSize);

			return v;
		}

		/**
		 * Holds the row's text view so that reused rows skip findViewById.
		 */
		class ViewHolder {
			private TextView tv_show_lyric = null;
		}
	}
}

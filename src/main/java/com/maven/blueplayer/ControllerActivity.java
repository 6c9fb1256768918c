/*
 * Drives the now-playing screen: it binds to the playback service, sends button, swipe and
 * seek-bar actions to it through IPlaybackService, and redraws song name, album, time, seek bar,
 * cover and effect labels from what it reports. The screen refreshes on META_CHANGED or
 * STOP_PLAYING broadcasts, on the service's setScreen callback, and in a two-second loop that
 * updatePlayerUi schedules on progressHandler. Position updates and cover decoding go through
 * PlaybackHandler on a worker thread. That handler returns text changes with runOnUiThread and
 * bitmaps through trackHandler. The service field is null until onServiceConnected and again after
 * onDestroy. Effect and equalizer screens are opened for a result, and onActivityResult then
 * refreshes the preset label.
 */
package com.maven.blueplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.maven.Decoder.Decoder;
import com.maven.InfoClass.CompanyInfoActivity;
import com.maven.InfoClass.SaveModule;
import com.maven.InfoClass.SettingsActivity;
import com.maven.menu.CustomMenu;
import com.maven.menu.CustomMenuItem;
import com.maven.etc.LockScreenActivity2;
import com.maven.etc.SleepTimerActivity;
import com.maven.etc.ViewFactory;
import com.maven.list.MusicUtils;
import com.maven.list.TrackBrowserActivityForPlayList;
import com.maven.EffectActivities.EQPresetPopupActivity;
import com.maven.EffectActivities.EffectSettingActivity;
import com.maven.EffectActivities.VolumeEffectActivity;

import java.util.ArrayList;

public class ControllerActivity extends Activity implements CustomMenu.OnMenuItemSelectedListener
{	
	/**
	 * Publisher id passed to the banner AdView created in onCreate.
	 */
	public static final String adPublisherId = "YOUR_ADMOB_PUBLISHER_ID";
	
	/**
	 * Registered in onCreate for META_CHANGED and STOP_PLAYING and unregistered in onDestroy; the
	 * two calls must stay paired.
	 */
	private BroadcastReceiver metaChangedReceiver;
	/**
	 * Remote playback service; set in onServiceConnected and cleared on disconnect and in
	 * onDestroy, so callers must allow for null.
	 */
	IPlaybackService service = null;
	
	/**
	 * Token from MusicUtils.bindToService, handed back to unbindFromService in onDestroy.
	 */
	private MusicUtils.ServiceToken serviceBinding;
	private ServiceConnection serviceConnection;

	IRemoteServiceCallback serviceCallback;

	/**
	 * What codes for messageHandler; ServiceCallbackImpl sends MSG_CANNOT_PLAY and
	 * MSG_EARPHONE_OFF.
	 */
	private final static int MSG_CANNOT_PLAY = 3;
	private final static int MSG_NEXT_PLAYING = 10;
	private final static int MSG_EARPHONE_OFF = 12;

	/**
	 * Worker thread whose looper runs PlaybackHandler; it is quit in onDestroy.
	 */
	private LockScreenActivity2.Worker albumArtWorker;
	
	/**
	 * MSG_PROGRESS goes to playbackHandler carrying a TimeInfo, MSG_TRACK goes to trackHandler
	 * carrying a decoded Bitmap.
	 */
	private static final int MSG_PROGRESS = 103;
	private static final int MSG_TRACK = 104;
	
	/**
	 * These four handlers are built in the constructor with no looper, and Android constructs
	 * activities on the main thread, so they run there and may touch views.
	 */
	final Handler messageHandler;
	Handler uiHandler;
	Handler trackHandler;
	Handler progressHandler;
	
	SaveModule prefs;
	
	/**
	 * Runs on albumArtWorker's looper, not the UI thread.
	 */
	PlaybackHandler playbackHandler;

	private AdView adView;
	
	boolean bound = false;

	int playMode = 2;
	/**
	 * True while the user drags the seek bar; ProgressHandler skips its refresh then, so
	 * updatePlayerUi does not reset the bar under the finger.
	 */
	boolean isSeeking = false;
	boolean isFirstLoad = true;
	boolean isVisible = true;
	boolean isTouched = false;

	TextView tvCurrentEffect;
	TextView tvEqPreset;

	TextView tvSongName;
	TextView tvAlbumName;
	ImageView ivAlbumArt;
	TextView tvNowTime;
	TextView tvSongDuration;

	SeekBar sbPosition;

	ImageView btnPlay;
	Button btnStop;
	ImageView btnPrev;
	ImageView btnNext;

	ImageView btnEffect;
	ImageView btnVolume;
	ImageView btnGoLibrary;
	ImageView btnListGo;

	ImageView ivShuffleMode;
	ImageView btnPlayMode;
	
	/**
	 * Built-in preset names from R.array.EQList; an EQ index at or past its length refers to a
	 * user set.
	 */
	String[] eqPresets;

	/**
	 * Song ids and start index from the launching intent; onServiceConnected hands them to the
	 * service and plays only when songList is not null.
	 */
	int startIndex;
	long[] songList;
	
	public CustomMenu menuManager;

	public ControllerActivity()
	{
		metaChangedReceiver = new MetaChangedReceiver(this);
		serviceConnection = new PlaybackServiceConnection(this);
		serviceCallback = new ServiceCallbackImpl(this);
		messageHandler = new MessageHandler(this); 
		uiHandler = new UiRefreshHandler(this);
		trackHandler = new TrackHandler(this);
		progressHandler = new ProgressHandler(this);
	}

	public final int menuSettingsId = 1;
	public final int menuCompanyInfoId = 2;
	public final int menuExitId = 3;
	public final int menuSleepTimerId = 4;
	public final int menuSongInfoId = 5;
	public final int menuRingtoneId = 6;
	
	/**
	 * Builds the overlay menu that the MENU key toggles; item ids 1 to 6 follow the order they are
	 * added here, and MenuItemSelectedEvent switches on those ids.
	 */
	private void initMenu()
	{
		menuManager = new CustomMenu(this, this, this.getLayoutInflater(), R.id.root_main_xml);

		ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();
		
		items.add(new CustomMenuItem(getResources().getString(R.string.menu_settings), R.drawable.ic_menu_settings, -1, 1));
		items.add(new CustomMenuItem(getResources().getString(R.string.menu_sleeptimer), R.drawable.ic_menu_sleeptimer, -1, 2));
		items.add(new CustomMenuItem(getResources().getString(R.string.menu_company_info), R.drawable.ic_menu_info, -1, 3));
		items.add(new CustomMenuItem(getResources().getString(R.string.song_information), R.drawable.ic_menu_songinfo, -1, 4));
		items.add(new CustomMenuItem(getResources().getString(R.string.ringtone_menu), R.drawable.ic_menu_ringtone, -1, 5));
		items.add(new CustomMenuItem(getResources().getString(R.string.menu_exit), R.drawable.ic_menu_exit, -1, 6));
		
		// Items are replaced only while the menu is hidden; an exception from setMenuItems is
		// shown in an error dialog rather than ending the activity.
		if(!menuManager.isShowing())
		{
			try
			{
				menuManager.setMenuItems(items);
			}
			catch(Exception e)
			{
				AlertDialog.Builder errorMsg = new AlertDialog.Builder(this);

				errorMsg.setTitle("Error");
				errorMsg.setMessage(e.getMessage());
				
				errorMsg.show();
			}
		}
	}
	
	/**
	 * Reads song id, names, position and duration from the service and fills the screen, passing
	 * position and cover work to playbackHandler. Each call also queues the next refresh. Nothing
	 * happens while service is null.
	 */
	final void updatePlayerUi()
	{
		if (service != null)
		{
			try
			{
				long audioId = service.getSongId();

				// A negative id means there is no current song: TimeInfo(-1, -1) makes
				// PlaybackHandler blank the time, zero the bar and skip loading a cover.
				if (audioId < 0)
				{
					// Dropping queued MSG_PROGRESS first leaves only the newest position pending
					// on the worker.
					playbackHandler.removeMessages(MSG_PROGRESS);
					playbackHandler.obtainMessage(MSG_PROGRESS,
							new TimeInfo(-1, -1)).sendToTarget();
				}
				else
				{
					String name = service.getAlbumName();
					// The position is multiplied by 1000 and truncated, so 12.5 becomes 12500;
					// PlaybackHandler sets this value as seek-bar progress, and the bar's max is
					// getDuration below.
					long pos = (long) (service.getCurrentPosition() * 1000);
					tvAlbumName.setText(name);
					tvSongName.setText(service.getTrackName());
					playbackHandler.removeMessages(MSG_PROGRESS);
					playbackHandler.obtainMessage(MSG_PROGRESS,
							new TimeInfo(pos, audioId)).sendToTarget();
				}

				int ms = service.getDuration();
				tvSongDuration.setText(Decoder.formattingTime(ms));
				sbPosition.setMax(ms);
			}
			catch (RemoteException ex)
			{
				// A failed remote call ends the screen, but the lines below still run on this
				// pass.
				finish();
			}

			btnPrev.setClickable(true);
			btnNext.setClickable(true);

			btnPlay.setClickable(true);
			btnPlay.setEnabled(true);

			if (service != null)
			{
				try
				{
					if (!service.isPlaying())
					{

						btnPlay.setImageDrawable(getResources().getDrawable(
								R.drawable.selector_main_control_play));
					}
					else
					{

						btnPlay.setImageDrawable(getResources().getDrawable(
								R.drawable.selector_main_control_pause));
					}
				}
				catch (RemoteException e1)
				{
				}
				catch (Resources.NotFoundException e)
				{
				}
			}

			// ProgressHandler calls back into this method, which forms the two-second loop. The
			// loop stops once a refresh is skipped during seeking or once service is null.
			progressHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * Shows the selected EQ preset name. Indexes below eqPresets.length are built-in presets.
	 * Higher ones index the user-set list: with 10 built-ins, index 12 shows names[2], and that
	 * set's gains are also sent to the equalizer. A RemoteException leaves the label unchanged.
	 */
	final void updateEffectLabel()
	{
		try
		{
			int id = service.getEqUsersetIndex();

			if (id >= eqPresets.length)
			{
				String[] names = service.getEqUsersetList();

				tvEqPreset.setText(names[id - eqPresets.length]);

				int[] gains = service.getEqUsersetParams(names[id - eqPresets.length]);

				service.setEqualizerBands(gains);
			}
			else
			{
				tvEqPreset.setText(eqPresets[id]);
			}
		}
		catch (RemoteException e)
		{
		}
	}
	
	/**
	 * Reads bands 1 to 9 from the service into gains and labels the preset USERSET; a
	 * RemoteException stops the reads, but the label is still set.
	 */
	final void loadUserEq()
	{
		int[] gains = new int[9];

		try
		{
			for (int i = 0; i < gains.length; i++)
			{
				gains[i] = service.getEqBand(i + 1);
			}
		}
		catch (RemoteException e)
		{
		}

		tvEqPreset.setText("USERSET");
	}

	/**
	 * Shows the play icon when the service is null or not playing, and the pause icon while
	 * playing.
	 */
	final void updatePlayButton()
	{
		try
		{
			if (service != null && service.isPlaying())
			{
				btnPlay.setImageDrawable(this.getResources().getDrawable(
						R.drawable.selector_main_control_pause));
			}
			else
			{
				btnPlay.setImageDrawable(getResources().getDrawable(
						R.drawable.selector_main_control_play));
			}
		}
		catch (RemoteException e)
		{
		}
	}

	/**
	 * Fragment variant of the menu callback; nothing is done for it.
	 */
	@Override
	public void MenuItemSelectedEvent(Fragment sender, CustomMenuItem item)
	{
	}

	/**
	 * Handles the overlay menu using the ids from initMenu (1 settings, 2 sleep timer, 3 company
	 * info, 4 song info, 5 ringtone, 6 exit), not the *_ID constants that the options menu uses.
	 */
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem item)
	{
		switch(item.getId())
		{
			case 1:
			{
				Intent intent = new Intent();
				
				intent.setClass(this, SettingsActivity.class);
				
				this.startActivity(intent);
				
				break;
			}
			case 2:
			{
				Intent intent = new Intent();

				intent.setClass(this, SleepTimerActivity.class);
				
				this.startActivity(intent);

				break;
			}
			case 3:
			{
				this.startActivity(new Intent(this, CompanyInfoActivity.class));
				
				break;
			}
			case 4:
			{
				// Song info and ringtone act on the current song id; if the remote call fails,
				// nothing opens.
				try 
				{
					MusicUtils.displaySongInfo(this, service.getSongId());
				} 
				catch (RemoteException e) 
				{
				}
					
				break;
			}
			case 5:
			{
				try
				{
					MusicUtils.setRingtone(this, service.getSongId());
				}
				catch(RemoteException e)
				{
					
				}
				
				break;
			}
			case 6:
			{
				// When there is an exit dialog, the exit broadcast goes out right after show()
				// without waiting for an answer; without one, the activity also finishes.
				AlertDialog.Builder builder = MusicUtils.createExitDialog(this);
    			Intent exit = new Intent(PlaybackService.EXIT_BROADCAST);
    			
    			if(builder != null)
    			{
            		builder.show();
            		sendBroadcast(exit);
    			}
    			else
    			{
    				sendBroadcast(exit);
    				finish();            					
    			}
    			
    			break;
			}
		}	
	}	
	
	/**
	 * menuManager is set by initMenu at the end of onCreate, so these methods need onCreate to
	 * have run.
	 */
	public boolean isMenuShown()
	{
		return menuManager.isShowing();
	}
	
	public void toggleMenu() 
    {
		if(menuManager.isShowing())
		{
			menuManager.hide();
		}
		else
		{
			menuManager.show(false);
		}
    }

    /**
     * LayoutInflater.setFactory throws IllegalStateException if a factory is already set, so this
     * may run at most once per activity.
     */
    protected void installMenuFactory()
	{
    	getLayoutInflater().setFactory(new ViewFactory(getLayoutInflater()));
	}
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on requestEq and
	 * requestEffect and ignores the others.
	 */
	final int requestEq = 1101;
	final int requestEffect = 1103;
	final int requestVolume = 1202;
	
	/*
	 * Handle results returned to this Activity by other Activities started with
	 * startActivityForResult().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case requestEq:
		case requestEffect:
		{
			try
			{
				// A saved EQ refreshes the label from the service's preset index; otherwise the
				// current bands are labelled as USERSET.
				if(service.getIsEqSaved())
				{
					updateEffectLabel();
				}
				else
				{
					loadUserEq();
				}
			}
			catch(RemoteException exception) {}
			
			break;
		}
		}

	}

	/**
	 * If the screen was opened from the notification, backing out flags a package restart, which
	 * onDestroy carries out.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		if (fromNotification)
			restartOnExit = true;
	}

	/**
	 * Set in onCreate from the isFromNotification extra.
	 */
	boolean fromNotification = false;
	
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();

		// songList is null when the intent carries none; the service's current queue is then left
		// unchanged.
		songList = intent.getLongArrayExtra("songList");
		startIndex = intent.getIntExtra("index", 0);

		albumArtWorker = new LockScreenActivity2.Worker("album art worker");
		// PlaybackHandler gets the worker's looper, so cover decoding stays off the UI thread.
		playbackHandler = new PlaybackHandler(this, albumArtWorker.getLooper());

		Activity current = this;
		
		current.setContentView(R.layout.main);
		
		ImageView defaultAd = (ImageView)findViewById(R.id.ivDefaultAd);
		
		adView = new AdView(current, AdSize.BANNER, ControllerActivity.adPublisherId);
        adView.setAdListener(new AdListenerImpl(this, defaultAd));
        
        LinearLayout ad = (LinearLayout) current.findViewById(R.id.adLayout);
        
        // Display height in pixels, used only to size the ad row on short screens.
        int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        
        // Give the ad area a larger weight on short screens
        if(height <= 508)
        {
        	// Integer weight rises as the screen shrinks: height 480 gives 40000/480 = 83, plus 3,
        	// so 86, and height 320 gives 128. The height of 0 lets the weight alone size the row.
        	int val = (40000 / height) + 3;
        	
        	ad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, val));
        }
        
        LinearLayout.LayoutParams p = 
        	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        
        adView.setLayoutParams(p);
        // The banner fills the ad layout; AdListenerImpl shows or hides the ivDefaultAd
        // placeholder.
        ad.addView(adView);

		eqPresets = current.getResources().getStringArray(R.array.EQList);

		btnGoLibrary = (ImageView) current.findViewById(R.id.btnGoLibrary);
		tvSongName = (TextView) current.findViewById(R.id.tvSongName);
		tvAlbumName = (TextView) current.findViewById(R.id.tvAlbumName);
		btnGoLibrary.setOnClickListener(new LibraryClickListener(this));

		tvSongDuration = (TextView) current.findViewById(R.id.tvSongDuration);
		tvNowTime = (TextView) current.findViewById(R.id.tvNowTime);
		sbPosition = (SeekBar) current.findViewById(R.id.sbMusicPosition);
		ivAlbumArt = (ImageView) current.findViewById(R.id.ivAlbumArt);
		ivAlbumArt.setOnTouchListener(new ArtTouchListener(this));
		
		btnPlay = (ImageView) current.findViewById(R.id.btnPlay);
		btnStop = (Button) current.findViewById(R.id.btnStop);
		btnPrev = (ImageView) current.findViewById(R.id.btnPrev);
		btnNext = (ImageView) current.findViewById(R.id.btnNext);

		ivShuffleMode = (ImageView) current.findViewById(R.id.btnShuffleMode);
		ivShuffleMode.setOnClickListener(new ShuffleClickListener(this));

		btnPlayMode = (ImageView) current.findViewById(R.id.btnPlayMode);
		btnPlayMode.setOnClickListener(new PlayModeClickListener(this));

		sbPosition.setOnSeekBarChangeListener(new SeekListener(this));

		btnEffect = (ImageView) current.findViewById(R.id.btnEffectActivity);
		btnEffect.setOnClickListener(new EffectClickListener(this));

		btnListGo = (ImageView) current.findViewById(R.id.btnListGo);
		btnListGo.setOnClickListener(new ListGoClickListener(this));

		// Play / Stop / Prev / Next
		btnPlay.setOnClickListener(new PlayClickListener(this));
		btnStop.setOnClickListener(new StopClickListener(this));

		btnPrev.setOnClickListener(new PrevClickListener(this));
		btnNext.setOnClickListener(new NextClickListener(this));

		// Effect Label
		tvEqPreset = (TextView) current.findViewById(R.id.tvEQPreset);

		btnVolume = (ImageView) current.findViewById(R.id.btnVolumeActivity);
		btnVolume.setOnClickListener(new VolumeClickListener(this));

		startIndex = getIntent().getIntExtra("index", 0);

		// Binding is asynchronous: service stays null until onServiceConnected, which also
		// registers the callback and fills the screen.
		serviceBinding = MusicUtils.bindToService(this, serviceConnection);

		fromNotification = intent.getBooleanExtra("isFromNotification", false);

		// A metadata change and a stop both trigger the same full refresh in MetaChangedReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlaybackService.META_CHANGED);
		filter.addAction(PlaybackService.STOP_PLAYING);

		registerReceiver(metaChangedReceiver, filter);

		tvCurrentEffect = (TextView) current.findViewById(R.id.tvCurrentEffect);
		tvCurrentEffect.setOnClickListener(new EffectLabelClickListener(this));
		
		// Built last; isMenuShown and toggleMenu need menuManager to exist.
		initMenu();
	}

	/**
	 * Options-menu ids; Menu.FIRST is 1, so these run 1 to 6 but in a different order from the
	 * overlay menu's ids.
	 */
	static final int SETTINGS_ID = Menu.FIRST;
	static final int COMPANY_INFO_ID = Menu.FIRST + 1;
	static final int EXIT_ID = Menu.FIRST + 2;
	static final int SLEEPTIMER_ID = Menu.FIRST + 3;
	static final int METADATA_ID = Menu.FIRST + 4;
	static final int RINGTONE_ID = Menu.FIRST + 5;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		installMenuFactory();
		
		menu.add(0, SETTINGS_ID, 0, R.string.menu_settings).setIcon(R.drawable.ic_menu_settings);
		menu.add(0, SLEEPTIMER_ID, 0, R.string.menu_sleeptimer).setIcon(R.drawable.ic_menu_sleeptimer);
		menu.add(0, COMPANY_INFO_ID, 0, R.string.menu_company_info).setIcon(R.drawable.ic_menu_info);
		menu.add(0, METADATA_ID, 0, R.string.song_information).setIcon(R.drawable.ic_menu_songinfo);
		menu.add(0, RINGTONE_ID, 0, R.string.ringtone_menu).setIcon(R.drawable.ic_menu_ringtone);
		menu.add(0, EXIT_ID, 0, R.string.menu_exit).setIcon(R.drawable.ic_menu_exit);

		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Stops the worker so PlaybackHandler takes no further messages.
		albumArtWorker.quit();
		
		unregisterReceiver(metaChangedReceiver);

		if (service != null)
		{
			try
			{
				if (!service.isPlaying())
				{
					if (!service.isPause())
					{
						restartOnExit = restartOnExit;
					}
				}
			}
			catch (RemoteException e)
			{
			}

			// The callback is unregistered while the binding is still live, before
			// unbindFromService releases it.
			if (serviceConnection != null)
			{
				try
				{
					service.unregisterCallback(serviceCallback);
				}
				catch (RemoteException e)
				{
				}
			}

			MusicUtils.unbindFromService(serviceBinding);
			
			service = null;
		}

		// restartOnExit is set by onBackPressed when the screen came from the notification; this
		// asks ActivityManager to restart this package.
		if (restartOnExit)
			((ActivityManager) getSystemService(ACTIVITY_SERVICE))
					.restartPackage(getPackageName());
	}

	/**
	 * Keys other than back and the volume keys return true without the default handling. Back
	 * first closes the overlay menu if it is open; MENU toggles the overlay menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isHandled = true;
		
		// These values equal KeyEvent.KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_MENU and
		// KEYCODE_BACK.
		final int VOL_UP = 24;
        final int VOL_DOWN = 25;
        
        final int KEY_MENU = 82;
        final int KEY_BACK = 4;
        
        
        if(keyCode == KEY_BACK)
        {
        	if(isMenuShown())
        	{
        		toggleMenu();
        	}
        	else
        	{
        		isHandled = super.onKeyDown(keyCode, event);
        	}
        }
        else if(keyCode == KEY_MENU)
        {
        	toggleMenu();
        }
        else if(keyCode == VOL_DOWN || keyCode == VOL_UP)
        {
        	isHandled = super.onKeyDown(keyCode, event);
        }
        
        return isHandled;
	}

	
	boolean restartOnExit = false;
	
	/**
	 * Song info and ringtone return true; the other handled items break and then return the
	 * superclass result. Exit behaves as it does in the overlay menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case SETTINGS_ID:
		{
			Intent intent = new Intent();

			intent.setClass(this, SettingsActivity.class);

			startActivity(intent);

			break;
		}

		case SLEEPTIMER_ID:
		{
			Intent intent = new Intent();

			intent.setClass(this, SleepTimerActivity.class);

			startActivity(intent);

			break;
		}

		case COMPANY_INFO_ID:
		{
			// CompanyInfoActivity
			Intent intent = new Intent(this, CompanyInfoActivity.class);

			startActivity(intent);

			break;
		}
		
		case RINGTONE_ID:
		{
			try
			{
				MusicUtils.setRingtone(this, service.getSongId());
			}
			catch(RemoteException e)
			{
				
			}
			
			return true;
		}

		case METADATA_ID:
		{
			try
			{
				MusicUtils.displaySongInfo(this, service.getSongId());
			}
			catch (RemoteException e)
			{
			}
			
			return true;
		}

		case EXIT_ID:
		{
			AlertDialog.Builder builder = MusicUtils.createExitDialog(this);
			
			Intent exit = new Intent(PlaybackService.EXIT_BROADCAST);
			
			if(builder != null)
			{
        		builder.show();
        		sendBroadcast(exit);
			}
			else
			{
				sendBroadcast(exit);
				finish();        					
			}
			
			break;
		}

		default:
		{
			return super.onOptionsItemSelected(item);
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Ad loading stops on pause and restarts with a new request in onResume.
		adView.stopLoading();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MusicUtils.refreshSettings(this);
		
		/** Load Ad. */
		adView.loadAd(new com.google.ads.AdRequest());

		// Preferences are re-read on each resume so the effect label reflects changes made in
		// other screens.
		prefs = new SaveModule(getSharedPreferences("SaveModule",
				android.content.Context.MODE_PRIVATE));

		String value = "";

		// Indexes 0 to 5 map to fixed labels, and index 4 uses the stored EQ effect name; any
		// other index leaves the label empty.
		switch (prefs.getCurrentEffectIndex())
		{
		case 0:
			value = "XOME-i";
			break;
		case 1:
			value = "MEX";
			break;
		case 2:
			value = "LIVE";
			break;
		case 3:
			value = "WIDE";
			break;
		case 4:
			value = prefs.getEqEffectName();
			break;
		case 5:
			value = "NORMAL";
			
			break;

		}

		tvCurrentEffect.setText(value);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/** Refreshes the screen when the service changes or stops the song. */
	static class MetaChangedReceiver extends BroadcastReceiver {
		private final ControllerActivity a;

		MetaChangedReceiver(ControllerActivity a) {
			this.a = a;
		}

		/**
		 * A receiver registered with registerReceiver runs on the main thread by default, so the
		 * views can be updated directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			a.updatePlayerUi();
			a.updatePlayButton();
		}
	}

	/** On connection: registers the callback, plays a list handed in the intent, fills the screen. */
	static class PlaybackServiceConnection implements ServiceConnection {
		private final ControllerActivity a;

		PlaybackServiceConnection(ControllerActivity a) {
			this.a = a;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is wrapped first. A RemoteException while registering or starting
			// playback is ignored, and the screen is still filled from what the service reports.
			a.service = IPlaybackService.Stub.asInterface(binder);
			a.bound = true;
			try {
				a.service.registerCallback(a.serviceCallback);
				if (a.songList != null) {
					a.service.setSongList(a.songList);
					a.service.setSongIndex(a.startIndex);
					if (a.service.getIsShuffle())
						a.service.setIsShuffle(true);
					a.service.play();
				}
			} catch (RemoteException e) {
			}
			a.updatePlayerUi();
			a.updateEffectLabel();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only clears the reference; click listeners then see null and do nothing.
			a.service = null;
			a.bound = false;
		}
	}

	/** The service's calls arrive on a binder thread and are handed to the UI thread. */
	static class ServiceCallbackImpl extends IRemoteServiceCallback.Stub {
		private final ControllerActivity a;

		ServiceCallbackImpl(ControllerActivity a) {
			this.a = a;
		}

		/**
		 * errorNum here and isOn below are ignored; each callback only posts a fixed message to a
		 * UI-thread handler.
		 */
		public void cannotPlay(int errorNum) {
			a.messageHandler.sendEmptyMessage(MSG_CANNOT_PLAY);
		}

		public void setScreen() {
			a.uiHandler.sendEmptyMessage(0);
		}

		public void earphoneChange(boolean isOn) {
			a.messageHandler.sendEmptyMessage(MSG_EARPHONE_OFF);
		}
	}

	static class MessageHandler extends Handler {
		private final ControllerActivity a;

		MessageHandler(ControllerActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CANNOT_PLAY:
				Toast.makeText(a, "cannot play", Toast.LENGTH_SHORT).show();
				break;
			case MSG_NEXT_PLAYING:
				try {
					a.service.next();
				} catch (RemoteException e) {
				}
				break;
			case MSG_EARPHONE_OFF:
				a.updatePlayButton();
				break;
			}
		}
	}

	/**
	 * Answers setScreen callbacks with a full refresh on the UI thread.
	 */
	static class UiRefreshHandler extends Handler {
		private final ControllerActivity a;

		UiRefreshHandler(ControllerActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			a.updatePlayerUi();
		}
	}

	/** Shows the album art the worker decoded. */
	static class TrackHandler extends Handler {
		private final ControllerActivity a;

		TrackHandler(ControllerActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// This handler is the only place that sets the album art, and it runs on the UI
			// thread.
			if (msg.what == MSG_TRACK)
				a.ivAlbumArt.setImageBitmap((Bitmap) msg.obj);
		}
	}

	/** The periodic refresh that updatePlayerUi schedules. */
	static class ProgressHandler extends Handler {
		private final ControllerActivity a;

		ProgressHandler(ControllerActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// A skipped refresh is not queued again, so the loop stays stopped until something
			// calls updatePlayerUi, such as a broadcast.
			if (!a.isSeeking)
				a.updatePlayerUi();
		}
	}

	/**
	 * Position and song id carried to PlaybackHandler; -1 in both means there is no song.
	 */
	static class TimeInfo {
		final long position, audioId;

		TimeInfo(long position, long audioId) {
			this.position = position;
			this.audioId = audioId;
		}
	}

	/** On the worker: shows the position on the UI thread and decodes the song's album art. */
	static class PlaybackHandler extends Handler {
		private final ControllerActivity a;
		/**
		 * Id of the last song whose cover was decoded, so art loads once per song rather than on
		 * every two-second tick; -1 matches no real id.
		 */
		private long lastAudioId = -1;

		PlaybackHandler(ControllerActivity a, Looper looper) {
			super(looper);
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_PROGRESS)
				return;
			final TimeInfo info = (TimeInfo) msg.obj;
			// Views are touched only through runOnUiThread, because this handler runs on the
			// worker.
			a.runOnUiThread(new Runnable() {
				public void run() {
					if (info.position < 0) {
						a.tvNowTime.setText("");
						a.sbPosition.setProgress(0);
					} else {
						a.tvNowTime.setText(Decoder.formattingTime(info.position));
						a.sbPosition.setProgress((int) info.position);
					}
				}
			});
			// lastAudioId is updated before decoding, so a song whose art comes back null is not
			// retried and the previous cover stays shown.
			if (info.audioId >= 0 && info.audioId != lastAudioId) {
				lastAudioId = info.audioId;
				Bitmap art = MusicUtils.getArtwork(a, info.audioId, -1, false, false);
				if (art != null)
					a.trackHandler.obtainMessage(MSG_TRACK, art).sendToTarget();
			}
		}
	}

	/** Shows the placeholder while no ad is received (the old lock screen uses it too). */
	public static class AdListenerImpl implements AdListener {
		private final ImageView defaultAd;

		public AdListenerImpl(Activity a, ImageView defaultAd) {
			this.defaultAd = defaultAd;
		}

		public void onReceiveAd(Ad ad) {
			defaultAd.setVisibility(View.GONE);
		}

		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			defaultAd.setVisibility(View.VISIBLE);
		}

		public void onPresentScreen(Ad ad) {
		}

		public void onDismissScreen(Ad ad) {
		}

		public void onLeaveApplication(Ad ad) {
		}
	}

	/** The base of the button listeners: each knows the screen and its service. */
	abstract static class ServiceClickListener implements View.OnClickListener {
		final ControllerActivity a;

		ServiceClickListener(ControllerActivity a) {
			this.a = a;
		}

		/**
		 * Clicks before the service connects are ignored, and a RemoteException from the subclass
		 * action is swallowed.
		 */
		public void onClick(View v) {
			if (a.service == null)
				return;
			try {
				onClick(a.service);
			} catch (RemoteException e) {
			}
		}

		abstract void onClick(IPlaybackService service) throws RemoteException;
	}

	static class LibraryClickListener implements View.OnClickListener {
		private final ControllerActivity a;

		LibraryClickListener(ControllerActivity a) {
			this.a = a;
		}

		/**
		 * Leaves the player for the library and finishes this screen, which later runs onDestroy
		 * and unbinds.
		 */
		public void onClick(View v) {
			a.startActivity(new Intent(a, MainActivity.class));
			a.finish();
		}
	}

	/** A horizontal swipe over the cover goes to the previous or the next song. */
	static class ArtTouchListener implements View.OnTouchListener {
		private final ControllerActivity a;
		private float downX;

		ArtTouchListener(ControllerActivity a) {
			this.a = a;
		}

		/**
		 * Returning true for every event, including ACTION_DOWN, is what lets the view receive
		 * ACTION_UP. A move wider than 20% of the view clicks a button: more than 60 px on a 300
		 * px cover. A rightward swipe goes to the previous song, a leftward swipe to the next.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > v.getWidth() * 0.2) {
				(event.getX() > downX ? a.btnPrev : a.btnNext).performClick();
			}
			return true;
		}
	}

	static class ShuffleClickListener extends ServiceClickListener {
		ShuffleClickListener(ControllerActivity a) {
			super(a);
		}

		void onClick(IPlaybackService service) throws RemoteException {
			// Toggles shuffle based on the service's current state.
			service.setIsShuffle(!service.getIsShuffle());
		}
	}

	static class PlayModeClickListener extends ServiceClickListener {
		PlayModeClickListener(ControllerActivity a) {
			super(a);
		}

		void onClick(IPlaybackService service) throws RemoteException {
			// Cycles the mode 0, 1, 2, 3 and back to 0.
			service.setPlayMode((service.getPlayMode() + 1) % 4);
		}
	}

	static class PlayClickListener extends ServiceClickListener {
		PlayClickListener(ControllerActivity a) {
			super(a);
		}

		void onClick(IPlaybackService service) throws RemoteException {
			if (service.isPlaying())
				service.pause(false, true);
			else
				service.play();
			// The icon is updated right away from the service's new state instead of waiting for a
			// broadcast.
			a.updatePlayButton();
		}
	}

	static class StopClickListener extends ServiceClickListener {
		StopClickListener(ControllerActivity a) {
			super(a);
		}

		void onClick(IPlaybackService service) throws RemoteException {
			service.stop(true, true);
			a.updatePlayButton();
		}
	}

	static class PrevClickListener extends ServiceClickListener {
		PrevClickListener(ControllerActivity a) {
			super(a);
		}

		void onClick(IPlaybackService service) throws RemoteException {
			service.prev();
		}
	}

	static class NextClickListener extends ServiceClickListener {
		NextClickListener(ControllerActivity a) {
			super(a);
		}

		void onClick(IPlaybackService service) throws RemoteException {
			service.next();
		}
	}

	static class SeekListener implements SeekBar.OnSeekBarChangeListener {
		private final ControllerActivity a;

		SeekListener(ControllerActivity a) {
			this.a = a;
		}

		/**
		 * Sets isSeeking so the periodic refresh leaves the bar alone during the drag.
		 */
		public void onStartTrackingTouch(SeekBar bar) {
			a.isSeeking = true;
		}

		public void onStopTrackingTouch(SeekBar bar) {
			a.isSeeking = false;
			try {
				// The seek uses the bar's progress, which is on the same scale as the position
				// PlaybackHandler sets.
				if (a.service != null)
					a.service.seekTo(bar.getProgress());
			} catch (RemoteException e) {
			}
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Only user drags update the time label here; PlaybackHandler sets the label itself
			// when it changes the progress.
			if (fromUser)
				a.tvNowTime.setText(Decoder.formattingTime(progress));
		}
	}

	/** Opens a screen for its result, which onActivityResult acts on. */
	static class ScreenClickListener implements View.OnClickListener {
		private final ControllerActivity a;
		private final Class<?> screen;
		private final int request;

		ScreenClickListener(ControllerActivity a, Class<?> screen, int request) {
			this.a = a;
			this.screen = screen;
			this.request = request;
		}

		/**
		 * The request code is returned to onActivityResult when the opened screen closes.
		 */
		public void onClick(View v) {
			a.startActivityForResult(new Intent(a, screen), request);
		}
	}

	static class EffectClickListener extends ScreenClickListener {
		EffectClickListener(ControllerActivity a) {
			super(a, EffectSettingActivity.class, a.requestEffect);
		}
	}

	static class VolumeClickListener extends ScreenClickListener {
		VolumeClickListener(ControllerActivity a) {
			super(a, VolumeEffectActivity.class, a.requestVolume);
		}
	}

	static class EffectLabelClickListener extends ScreenClickListener {
		EffectLabelClickListener(ControllerActivity a) {
			super(a, EQPresetPopupActivity.class, a.requestEq);
		}
	}

	static class ListGoClickListener implements View.OnClickListener {
		private final ControllerActivity a;

		ListGoClickListener(ControllerActivity a) {
			this.a = a;
		}

		public void onClick(View v) {
			// Opens the track browser on the now-playing queue.
			a.startActivity(new Intent(Intent.ACTION_EDIT).setClass(a, TrackBrowserActivityForPlayList.class).putExtra("playlist", "nowplaying"));
		}
	}
}

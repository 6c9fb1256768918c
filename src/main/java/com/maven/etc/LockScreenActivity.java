/*
 * Shows a music lock screen over the keyguard with a ticking clock and date, the current song and
 * its album art, a seek bar, transport buttons, an unlock button and an ad banner. onCreate binds
 * to the playback service. Once connected, the activity registers a callback whose events arrive
 * off the main thread and are posted to a main-thread handler that refreshes the track and asks
 * for art. Progress display and art loading go through UiHandler on a worker looper, which hands
 * each view change back with runOnUiThread. Two self-rescheduling loops, the one-second clock and
 * the half-second position refresh, continue only while resumed is true; onResume sets it and
 * onPause clears it.
 */
package com.maven.etc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.maven.Decoder.Decoder;
import com.maven.InfoClass.SaveModule;
import com.maven.blueplayer.ControllerActivity;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.IRemoteServiceCallback;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

import java.util.Calendar;

public class LockScreenActivity extends Activity {

	//lockscreen global value
	private static final int DEFAULT_WEIGHT = 3;
	/**
	 * Null until onServiceConnected and again after a disconnect or onDestroy; each user checks it
	 * for null before calling.
	 */
	IPlaybackService playbackService = null;
	boolean showClock = true;
	boolean serviceBound = false;
	boolean adLoaded = false;
	/**
	 * The clock and position handlers reschedule themselves only while this is true.
	 */
	boolean resumed = false;

	Resources resources;//reosurces object is used to locale.
	// locale can differ because of the device.

	private static final int MSG_REFRESH_NOW_PLAYING = 103;
	/**
	 * What-code asking uiHandler to load album art on the worker; MSG_REFRESH_NOW_PLAYING is the
	 * other code that handler accepts.
	 */
	private static final int MSG_UPDATE_ART = 104;

	TextView dateText;
	TextView timeText;
	TextView dayOfWeekText;
	TextView amPmText;
	TextView songName;
	TextView albumName;
	ImageView prevButton;
	ImageView playButton;
	ImageView nextButton;
	LinearLayout unlockerLayout;
	
	SeekBar positionSeekBar;
	TextView durationText;
	TextView nowTimeText;
	
	ImageView albumArt;
	private AdView adView;

	//setting used to loading
	SaveModule settings;

	//music service binder
	private MusicUtils.ServiceToken serviceToken;
	Calendar calendar;
	/**
	 * These handlers are created while the activity is constructed on the main thread, so unlike
	 * uiHandler they handle their messages on the main thread.
	 */
	final Handler progressHandler = new TimeHandler(this);
	Handler resumeHandler = new ResumeHandler(this);
	Handler serviceHandler = new ServiceHandler(this);
	/**
	 * The service calls this on a binder thread, so it only forwards to serviceHandler.
	 */
	IRemoteServiceCallback serviceCallback = new ServiceCallback(this);
	Handler updateHandler = new UpdateHandler(this);

	private ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

	/**
	 * Takes a fresh Calendar each call, so the text reflects the moment of the call. The hour is
	 * the 12-hour field (0 to 11), so amPmText supplies AM or PM: 9:05 PM gives "09:05".
	 */
	final String currentTimeText(){
		calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR);
		int min = calendar.get(Calendar.MINUTE);
		return String.format("%02d:%02d", hour, min);
	}
	/**
	 * Maps Calendar.DAY_OF_WEEK (SUNDAY = 1 to SATURDAY = 7) to its localized name and returns an
	 * empty string for any other value; it needs resources, which onCreate sets.
	 */
	private String dayName(int weekday){
		String day = "";
		switch(weekday){
		case Calendar.MONDAY:
			day = resources.getString(R.string.lockscreen_monday);
			break;
		case Calendar.TUESDAY:
			day = resources.getString(R.string.lockscreen_tuesday);
			break;
		case Calendar.WEDNESDAY:
			day = resources.getString(R.string.lockscreen_wednesday);
			break;
		case Calendar.THURSDAY:
			day = resources.getString(R.string.lockscreen_thursday);
			break;
		case Calendar.FRIDAY:
			day = resources.getString(R.string.lockscreen_friday);
			break;
		case Calendar.SATURDAY:
			day = resources.getString(R.string.lockscreen_saturday);
			break;
		case Calendar.SUNDAY:
			day = resources.getString(R.string.lockscreen_sunday);
			break;
		}
		return day;
	}
	/**
	 * Example: on 5 March this gives the March string, two spaces, then "05" followed by the day
	 * unit string.
	 */
	final String currentDateText() {
		calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based (JANUARY is 0), which matches the Calendar constants
		// monthName switches on.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		String monthName = monthName(month);
		String orderedDayName = formatDayOfMonth(day);
		return String.format("%s  %s", monthName, orderedDayName);
	}
	/**
	 * Pads to two digits, so 7 becomes "07" before the unit is appended.
	 */
	private String formatDayOfMonth(int day) {
		String formattedDay = String.format("%02d", day);
		return formattedDay + resources.getString(R.string.lockscreen_day_unit);
	}
	final String currentDayText() {
		calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return dayName(dayOfWeek);
	}
	
	private String monthName(int month) {
		String strMonth = "";
		switch (month) {
		case Calendar.JANUARY:
			strMonth = resources.getString(R.string.lockscreen_january);
			break;
		case Calendar.FEBRUARY:
			strMonth = resources.getString(R.string.lockscreen_february);
			break;
		case Calendar.MARCH:
			strMonth = resources.getString(R.string.lockscreen_march);
			break;
		case Calendar.APRIL:
			strMonth = resources.getString(R.string.lockscreen_april);
			break;
		case Calendar.MAY:
			strMonth = resources.getString(R.string.lockscreen_may);
			break;
		case Calendar.JUNE:
			strMonth = resources.getString(R.string.lockscreen_june);
			break;
		case Calendar.JULY:
			strMonth = resources.getString(R.string.lockscreen_july);
			break;
		case Calendar.AUGUST:
			strMonth = resources.getString(R.string.lockscreen_august);
			break;
		case Calendar.SEPTEMBER:
			strMonth = resources.getString(R.string.lockscreen_september);
			break;
		case Calendar.OCTOBER:
			strMonth = resources.getString(R.string.lockscreen_october);
			break;
		case Calendar.NOVEMBER:
			strMonth = resources.getString(R.string.lockscreen_november);
			break;
		case Calendar.DECEMBER:
			strMonth = resources.getString(R.string.lockscreen_december);
			break;
		}
		return strMonth;
	}
	/**
	 * Uses the AM_PM field of a fresh Calendar to pair with the 12-hour text from currentTimeText.
	 */
	final String amPmText() {
		calendar = Calendar.getInstance();
		return (calendar.get(Calendar.AM_PM) == Calendar.PM) ? "PM":"AM";
	}
	
	private View.OnClickListener clickListener = new LockScreenClickListener(this);
	
	/**
	 * Reads album, title, position and duration from the service and fills the text views
	 * directly. Position updates are queued to uiHandler, and the play icon, duration label and
	 * seek bar maximum are set afterwards.
	 */
	final void refreshNowPlaying(){
		if(playbackService != null){// request track information
			try {
				albumName.setText(playbackService.getAlbumName());
				songName.setText(playbackService.getTrackName());
				long current = 0;
				long duration = playbackService.getDuration();
                // An unknown duration is sent as (-1, -1), so UiHandler sets the bar to 0 and
                // clears the elapsed label.
                if (duration < 0) {
                	// duration unknown
                    uiHandler.removeMessages(MSG_REFRESH_NOW_PLAYING);
                    uiHandler.obtainMessage(MSG_REFRESH_NOW_PLAYING, 
                    		new TrackProgress(-1, -1)).sendToTarget();
                }
                else{//update progress of music
                    // The position is multiplied by 1000 before it goes to the seek bar, while the
                    // duration is passed as returned.
                    current = (long) (playbackService.getCurrentPosition() * 1000);
                    uiHandler.removeMessages(MSG_REFRESH_NOW_PLAYING);
                    uiHandler.obtainMessage(MSG_REFRESH_NOW_PLAYING, 
                    		new TrackProgress(current, duration)).sendToTarget();
                }
			} catch (RemoteException e) {
				// A failed remote call closes the lock screen, but the second block below still
				// runs and catches its own failures.
				finish();
			}
			if (playbackService != null) {
				try {
					// The icon shows the action a tap will take: pause while playing, play
					// otherwise. Failures in this block are swallowed and leave the old icon and
					// duration.
					if(playbackService.isPlaying()){
						playButton.setImageDrawable(
								getResources().getDrawable(R.drawable.selector_lockscreen_pause));
					}
					else{
						playButton.setImageDrawable(
								getResources().getDrawable(R.drawable.selector_lockscreen_play));
					}
					// The seek bar maximum and the label use the same duration.
					int duration = playbackService.getDuration();
					durationText.setText(Decoder.formattingTime(duration));
					positionSeekBar.setMax(duration);
				} catch (RemoteException | Resources.NotFoundException e) {
				}
			}
		}
	}
	
	/**
	 * Its looper backs uiHandler; onDestroy quits it.
	 */
	private LockScreenActivity2.Worker albumArtThread;
	
	UiHandler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background with FLAG_SHOW_WHEN_LOCKED and FLAG_SHOW_WALLPAPER lets the
		// activity appear over the keyguard with the wallpaper behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		//getResources use for registing resources
		resources = getResources();
		setContentView(R.layout.lockscreen);
		
		settings = new SaveModule(getSharedPreferences("SaveModule", MODE_PRIVATE));
		
		resumed = true;
		
		albumArtThread = new LockScreenActivity2.Worker("album art worker");
		// uiHandler runs on the worker's looper, so its messages are handled off the main thread.
		uiHandler = new UiHandler(this, albumArtThread.getLooper());
		
		dateText = (TextView) findViewById(R.id.tvDate);
		timeText = (TextView) findViewById(R.id.tvTime);
		dayOfWeekText = (TextView) findViewById(R.id.tvDayOfWeek);
		amPmText = (TextView) findViewById(R.id.tvAMPM);

		// The connection callback is delivered on the main thread after onCreate returns, so the
		// views found below are set before onServiceConnected uses them.
		serviceToken = MusicUtils.bindToService(this, serviceConnection);

		songName = (TextView) findViewById(R.id.tvLockSongName);
		albumName = (TextView) findViewById(R.id.tvLockAlbumName);
		prevButton = (ImageView) findViewById(R.id.btnLockPrev);
		playButton = (ImageView) findViewById(R.id.btnLockPlay);
		nextButton = (ImageView) findViewById(R.id.btnLockNext);

		prevButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		unlockerLayout = (LinearLayout) findViewById(R.id.btnLockUnlocker);
		unlockerLayout.setOnClickListener(new UnlockClickListener(this));
		
		positionSeekBar = (SeekBar) findViewById(R.id.sbLockMusicPosition);
		durationText = (TextView) findViewById(R.id.tvLockSongDuration);
		nowTimeText = (TextView) findViewById(R.id.tvLockNowTime);
		positionSeekBar.setOnSeekBarChangeListener(new SeekListener(this));
		albumArt = (ImageView) findViewById(R.id.ivLockAlbumArt);
		
		final ImageView defaultAd = (ImageView) findViewById(R.id.ivLockDefaultAd);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adView.setAdListener(new AdLoadListener(this, defaultAd));

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLockLayout);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int height = disp.getHeight();
		// Only screens up to 508 pixels tall get a computed weight. For example, 480 gives 40000 /
		// 480 = 83 with integer division, plus 3 for a weight of 86 at zero height. Taller screens
		// keep the layout's own parameters.
		if (height <= 508) {
			int ratio = 40000 / height;
			int adLayoutWeight = ratio + DEFAULT_WEIGHT;
			adLayout
			        .setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
			                0, adLayoutWeight));
		}
		// The banner fills the whole ad layout.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		adView.setLayoutParams(params);		
		adLayout.addView(adView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		albumArtThread.quit();
		// The callback and binding are released only if the service is connected; otherwise those
		// steps are skipped.
		if (playbackService != null && serviceConnection != null) {
			try {
                playbackService.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
            }
			MusicUtils.unbindFromService(serviceToken);
			playbackService = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing this ends the clock and position loops at their next tick.
		resumed = false;
		// Stops ad loading while the lock screen is not in the foreground.
		adView.stopLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// resumed is set first because this message starts UpdateHandler, which returns at once
		// while it is false.
		resumeHandler.sendEmptyMessage(0);
		adView.loadAd(new AdRequest());
		// Settings are re-read from shared preferences on every resume.
		settings = new SaveModule(getSharedPreferences("SaveModule", MODE_PRIVATE));
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// ClockUpdater reads this calendar's milliseconds, so it must be refreshed first.
		calendar = Calendar.getInstance();
		new ClockUpdater(this);
	}

	/** Ticks the clock every second. */
	static class TimeHandler extends Handler {
		private final LockScreenActivity a;

		TimeHandler(LockScreenActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			a.timeText.setText(a.currentTimeText());
			a.dateText.setText(a.currentDateText());
			a.dayOfWeekText.setText(a.currentDayText());
			a.amPmText.setText(a.amPmText());
			// Waits until the next full second: if the current time ends in 250 ms, the next tick
			// comes 750 ms later, so the display changes on the second.
			if (a.resumed)
				sendEmptyMessageDelayed(0, 1000 - System.currentTimeMillis() % 1000);
		}
	}

	/** Starts the clock at the next full second. */
	static class ClockUpdater {
		ClockUpdater(LockScreenActivity a) {
			a.progressHandler.removeMessages(0);
			// Example: at 12.340 s the first tick comes 660 ms later. Removing pending ticks first
			// avoids starting a second chain here.
			a.progressHandler.sendEmptyMessageDelayed(0, 1000 - a.calendar.get(Calendar.MILLISECOND));
		}
	}

	/** On each return to the foreground: the song now, the clock and the position again. */
	static class ResumeHandler extends Handler {
		private final LockScreenActivity a;

		ResumeHandler(LockScreenActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			a.refreshNowPlaying();
			// Ticks the clock at once instead of waiting for the next scheduled tick.
			a.progressHandler.sendEmptyMessage(0);
			a.updateHandler.sendEmptyMessage(0);
		}
	}

	/** The service's events, on the main thread. */
	static class ServiceHandler extends Handler {
		private final LockScreenActivity a;

		ServiceHandler(LockScreenActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			a.refreshNowPlaying();
			// Art is requested after each service event because any of them may follow a track
			// change.
			a.uiHandler.sendEmptyMessage(MSG_UPDATE_ART);
		}
	}

	/** Refreshes the position twice a second while the screen shows. */
	static class UpdateHandler extends Handler {
		private final LockScreenActivity a;

		UpdateHandler(LockScreenActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// Removing pending messages first keeps a single half-second loop even if this is
			// started again while one is queued.
			removeMessages(0);
			if (!a.resumed)
				return;
			a.refreshNowPlaying();
			sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Every event, whatever its argument, only posts to serviceHandler, which moves the work from
	 * the binder thread to the main thread.
	 */
	static class ServiceCallback extends IRemoteServiceCallback.Stub {
		private final LockScreenActivity a;

		ServiceCallback(LockScreenActivity a) {
			this.a = a;
		}

		public void cannotPlay(int errorNum) {
			a.serviceHandler.sendEmptyMessage(0);
		}

		public void setScreen() {
			a.serviceHandler.sendEmptyMessage(0);
		}

		public void earphoneChange(boolean isOn) {
			a.serviceHandler.sendEmptyMessage(0);
		}
	}

	static class ServiceConnectionImpl implements ServiceConnection {
		private final LockScreenActivity a;

		ServiceConnectionImpl(LockScreenActivity a) {
			this.a = a;
		}

		public void onServiceConnected(ComponentName name, IBinder binder) {
			a.playbackService = IPlaybackService.Stub.asInterface(binder);
			a.serviceBound = true;
			try {
				// A RemoteException here is ignored, and the screen is still refreshed and art
				// requested.
				a.playbackService.registerCallback(a.serviceCallback);
			} catch (RemoteException e) {
			}
			a.refreshNowPlaying();
			a.uiHandler.sendEmptyMessage(MSG_UPDATE_ART);
		}

		public void onServiceDisconnected(ComponentName name) {
			// Later calls see null and skip their service work.
			a.playbackService = null;
			a.serviceBound = false;
		}
	}

	/** Previous, play or pause, and next, through the service. */
	static class LockScreenClickListener implements View.OnClickListener {
		private final LockScreenActivity a;

		LockScreenClickListener(LockScreenActivity a) {
			this.a = a;
		}

		/**
		 * Any view other than prev or next is treated as the play button, and its icon is switched
		 * at once without waiting for the service.
		 */
		public void onClick(View v) {
			if (a.playbackService == null)
				return;
			try {
				if (v == a.prevButton) {
					a.playbackService.prev();
				} else if (v == a.nextButton) {
					a.playbackService.next();
				} else if (a.playbackService.isPlaying()) {
					a.playbackService.pause(false, true);
					a.playButton.setImageResource(R.drawable.selector_lockscreen_play);
				} else {
					a.playbackService.play();
					a.playButton.setImageResource(R.drawable.selector_lockscreen_pause);
				}
			} catch (RemoteException e) {
			}
		}
	}

	static class UnlockClickListener implements View.OnClickListener {
		private final LockScreenActivity a;

		UnlockClickListener(LockScreenActivity a) {
			this.a = a;
		}

		public void onClick(View v) {
			// Closing the activity is the whole unlock step.
			a.finish();
		}
	}

	static class SeekListener implements SeekBar.OnSeekBarChangeListener {
		private final LockScreenActivity a;

		SeekListener(LockScreenActivity a) {
			this.a = a;
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Only user drags seek the track. setProgress from UiHandler reports fromUser false,
			// so it never sends the position back to the service. Progress lies in the bar's
			// range, whose maximum refreshNowPlaying sets to the duration.
			if (!fromUser || a.playbackService == null)
				return;
			try {
				a.playbackService.seekTo(progress);
			} catch (RemoteException e) {
			}
			a.nowTimeText.setText(Decoder.formattingTime(progress));
		}

		public void onStartTrackingTouch(SeekBar bar) {
		}

		public void onStopTrackingTouch(SeekBar bar) {
		}
	}

	static class AdLoadListener extends ControllerActivity.AdListenerImpl {
		/**
		 * Only hands the default ad image to ControllerActivity.AdListenerImpl; all listener
		 * behavior comes from that class.
		 */
		AdLoadListener(LockScreenActivity a, ImageView defaultAd) {
			super(a, defaultAd);
		}
	}

	static class TrackProgress {
		/**
		 * (-1, -1) marks an unknown duration.
		 */
		final long current, duration;

		TrackProgress(long current, long duration) {
			this.current = current;
			this.duration = duration;
		}
	}

	/** On the worker: the position for the seek bar, and the song's album art. */
	static class UiHandler extends Handler {
		private final LockScreenActivity a;

		UiHandler(LockScreenActivity a, Looper looper) {
			super(looper);
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the worker looper, so each view change is handed to the main thread with
			// runOnUiThread.
			if (msg.what == MSG_REFRESH_NOW_PLAYING) {
				final TrackProgress p = (TrackProgress) msg.obj;
				a.runOnUiThread(new Runnable() {
					public void run() {
						// A negative position shows 0 on the bar and an empty elapsed label.
						a.positionSeekBar.setProgress(p.current < 0 ? 0 : (int) p.current);
						a.nowTimeText.setText(p.current < 0 ? "" : Decoder.formattingTime(p.current));
					}
				});
			} else if (msg.what == MSG_UPDATE_ART && a.playbackService != null) {
				try {
					// The art is fetched here, off the main thread, using the service's song and
					// album ids. A null result shows the placeholder image, and a RemoteException
					// leaves the current art unchanged.
					final Bitmap art = MusicUtils.getArtwork(a, a.playbackService.getSongId(), a.playbackService.getAlbumId(), false, true);
					a.runOnUiThread(new Runnable() {
						public void run() {
							if (art != null)
								a.albumArt.setImageBitmap(art);
							else
								a.albumArt.setImageResource(R.drawable.albumart_mp_unknown);
						}
					});
				} catch (RemoteException e) {
				}
			}
		}
	}
}

/*
 * Shows a playback panel above the lock screen. It binds to the playback service, mirrors its
 * title, artist, album art and play state, and forwards prev, play/pause and next taps to the
 * service. Service state arrives three ways: the first reads in the ServiceConnection, broadcasts
 * handled by mStatusListener, and callbacks posted to mHandler. Album art is decoded on a
 * low-priority Worker thread by AlbumArtHandler and returned to the UI thread through
 * mHandlerForAlbumArt. Control buttons stay unclickable while a command is pending and become
 * clickable again on the next play-state broadcast or after a remote failure.
 */
package com.maven.etc;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.maven.InfoClass.SaveModule;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.IRemoteServiceCallback;
import com.maven.blueplayer.PlaybackService;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class LockScreenActivity2 extends Activity {
    
    RelativeLayout root_rl_lockscreen;
    KeyguardManager km;
    KeyguardManager.KeyguardLock keyLock;
    SharedPreferences sp;
    Resources res;
    Toast mToast;
    
    ImageView ivLockAlbumArt, iv_lockscreen_unlock;
    LinearLayout ll_lock_albumart;
    TextView tv_lockscreen_unlock;
    Drawable D_selector_lockscreen_pause;
    
    private Bitmap albumArtBitmap;

    TextView tvLockSongName, tvLockAlbumName;
    ImageView btnLockPrev, btnLockPlay, btnLockNext, btnLockUnlocker;
    
    public static String SKIN_Package;
    SaveModule saveModule;
    
    private Context mContext;
    
    IPlaybackService mPlaybackService = null;
    
    boolean mEventLock = false;
    boolean isActivityVisible = false;
    
    private MusicUtils.ServiceToken mToken;
    
    /**
     * Message codes for mHandler. CANNOT_PLAY carries the service's error number in arg1.
     */
    private static final int CANNOT_PLAY = 3;
    private static final int JOB_COMPLETE = 10;
    private static final int EARPHONE_OFF = 12;
    
    /**
     * GET_ALBUM_ART is sent to the worker's AlbumArtHandler. ALBUM_ART_DECODED comes back to
     * mHandlerForAlbumArt carrying a bitmap or null.
     */
    private static final int GET_ALBUM_ART = 103;
    private static final int ALBUM_ART_DECODED = 104;
    
    private Worker mAlbumArtWorker;
    private AlbumArtHandler mAlbumArtHandler;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it runs on the UI thread and can
     * touch views directly.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(PlaybackService.META_CHANGED)) {
                // redraw the artist/title info
                updateTrackInfo();
            }else if(action.equals(PlaybackService.STOP_PLAYING)){
            } else if (action.equals(PlaybackService.PLAYSTATE_CHANGED)) {
            	// A play-state change signals that a pending command has finished, so the buttons
            	// locked by onControlListener become clickable here.
            	setPauseButtonImage();
            	lockController(false, true);
            }
        }
    };
    
    private Object clickMutex = new Object();
    private View.OnClickListener onControlListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
        	synchronized(clickMutex){
        		
        	try{
        		
    		// mPlaybackService is null until onServiceConnected runs, so a click before then
    		// does nothing.
    		if (mPlaybackService == null)
    			return;
    		// Each button makes all three controls unclickable before its remote call. They become
    		// clickable again when PLAYSTATE_CHANGED arrives.
    		switch (view.getId()){
    		
    			case R.id.iv_btn_prev:

    				lockController(true, false);
                    mPlaybackService.prev();
                    
    				break;
    				
    			case R.id.iv_btn_play:

    				// The icon is switched at once from the state read before the call: pause is
    				// shown after starting play, and play after pausing.
    				lockController(true, true);
                    if (mPlaybackService.isPlaying() == false) {
                        mPlaybackService.play();
                        
                        btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_pause));
                    } else {
                        mPlaybackService.pause(false, true);
                        
                        btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_play));
                    }
                    
    				break;
    				
    			case R.id.iv_btn_next:

    				lockController(true, false);
            		mPlaybackService.next();
            		
    				break;
    		}
    		
        	}catch(RemoteException e){
        		// No playstatechanged will follow, so the buttons are enabled again here.
        		lockController(false, true);
        	}
            
            	}}
    };
    
    /**
     * Created on the UI thread, so it runs on the main looper. It is the only place the album-art
     * view is set, because AlbumArtHandler runs on the worker thread.
     */
    private final Handler mHandlerForAlbumArt = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ALBUM_ART_DECODED:
                // msg.obj is null for the placeholder AlbumArtHandler sends first, so the view
                // then gets a drawable that wraps no bitmap.
                BitmapDrawable bitmap = new BitmapDrawable((Bitmap) msg.obj);
                ivLockAlbumArt.setImageDrawable(bitmap);
                break;
            default :
            	
            	break;
            }
        }
        
    };
    
    /**
     * These callbacks arrive on a binder thread, so each one only posts a message for mHandler to
     * handle on the UI thread.
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        public void cannotPlay(int errorNum) {
            mHandler.sendMessage(mHandler.obtainMessage(CANNOT_PLAY, errorNum,
                    0));
        }
        
        public void setScreen(){
        	mHandler.sendMessage(mHandler.obtainMessage(JOB_COMPLETE));
        }

		@Override
        public void earphoneChange(final boolean isOn) {
            // Only unplugging is acted on. Plugging earphones in is ignored.
            if(isOn==false){
				mHandler.sendMessage(mHandler.obtainMessage(EARPHONE_OFF));
            }
        }
    };
    
    /**
     * Created on the UI thread, so every case here may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CANNOT_PLAY:
                String failType;

                // Maps the service's error number to a file type for the toast, e.g. 102 gives
                // "cannot play wma file". Any unlisted number falls back to "this".
                switch (msg.arg1) {
                case 101:
                    failType = "ogg";
                    break;
                case 102:
                    failType = "wma";
                    break;
                case 103:
                    failType = "wav";
                    break;
                case 199:
                    failType = "unknown type";
                    break;
                default:
                    failType = "this";
                    break;
                }
        
                updateTrackInfo();
                // Cancelling first means a repeated failure replaces the shown toast instead of
                // queueing behind it.
                if (mToast != null) {
                    mToast.cancel();
                    mToast.setText("cannot play " + failType + " file");
                    mToast.show();
                }
                break;
            case JOB_COMPLETE:
            	updateTrackInfo();
            	break;
            case EARPHONE_OFF:
            	// Sets the play icon without querying the service.
            	btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_play));
            	break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };

    /**
     * onServiceConnected runs on the UI thread after the bind in onCreate. It registers mCallback,
     * requests the current album art from the worker, and fills the labels and play icon.
     */
    private ServiceConnection mPlaybackConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mPlaybackService = IPlaybackService.Stub.asInterface(obj);
            try {
                mPlaybackService.registerCallback(mCallback);
                // Clearing queued requests first means only the newest album/song pair is decoded.
                mAlbumArtHandler.removeMessages(GET_ALBUM_ART);
                mAlbumArtHandler.obtainMessage(
                        GET_ALBUM_ART,
                        new AlbumSongIdWrapper(mPlaybackService.getAlbumId(),
                                mPlaybackService.getSongId())).sendToTarget();
                
                tvLockSongName.setText(mPlaybackService.getTrackName());
                tvLockAlbumName.setText(mPlaybackService.getArtistName());
                // The icon here is chosen with isPause, while the other refreshes use isPlaying.
                if(mPlaybackService.isPause()){
                	btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_play));
                }else{
                	btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_pause));
                }
                
            } catch (RemoteException e) {
            }

            isActivityVisible = true;
        }

        // From here on, clicks return early and updateTrackInfo does nothing until the service
        // reconnects.
        public void onServiceDisconnected(ComponentName classname) {
            mPlaybackService = null;
        }
    };
    
    /**
     * Gets the KeyguardManager and a single KeyguardLock lazily and reuses them to disable the
     * keyguard. lock(false) re-enables only when a lock object exists, so calling it before any
     * lock(true) does nothing.
     */
    private void lock(boolean enable){
	   	if(enable){
	   		 if(km==null){
	             km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
	        }
	   		 if(keyLock==null){
	         	keyLock = km.newKeyguardLock("keyguard");
	        }
	         keyLock.disableKeyguard();
	    }else{
	    	if(keyLock!=null){
	    		keyLock.reenableKeyguard();
	    	}
	    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        IntentFilter f = new IntentFilter();
        f.addAction(PlaybackService.META_CHANGED);
        f.addAction(PlaybackService.STOP_PLAYING);
		f.addAction(PlaybackService.TOGGLEPAUSE_ACTION);
		f.addAction(PlaybackService.PLAYSTATE_CHANGED);
        registerReceiver(mStatusListener, f);
        
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so the wallpaper shows through.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    	// These flags let the window appear above the lock screen, draw the wallpaper behind it,
    	// and dismiss a non-secure keyguard.
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
    		WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER |
    		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	        
	    res = getResources();
	    mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    
	    setContentView(R.layout.lockscreen2);
	    
	    saveModule = new SaveModule(getSharedPreferences("SaveModule", MODE_PRIVATE));
	    
	    isActivityVisible = true;
	    
	    // The worker and its handler must exist before binding, because onServiceConnected posts
	    // GET_ALBUM_ART to mAlbumArtHandler.
	    mAlbumArtWorker = new Worker("album art worker");
        mAlbumArtHandler = new AlbumArtHandler(mAlbumArtWorker.getLooper());
        // Binding is asynchronous, and onServiceConnected runs on this thread only after onCreate
        // returns, so the views looked up below are set by then.
        mToken = MusicUtils.bindToService(this, mPlaybackConnection);
        
        tvLockSongName = (TextView)findViewById(R.id.tv_lock_songname);
        tvLockAlbumName = (TextView)findViewById(R.id.tv_lock_albumname);
        
        btnLockPrev = (ImageView)findViewById(R.id.iv_btn_prev);
        btnLockPlay = (ImageView)findViewById(R.id.iv_btn_play);
        btnLockNext = (ImageView)findViewById(R.id.iv_btn_next);
        btnLockPrev.setOnClickListener(onControlListener);
        btnLockPlay.setOnClickListener(onControlListener);
        btnLockNext.setOnClickListener(onControlListener);
        
        // set Listener
        btnLockUnlocker = (ImageView)findViewById(R.id.iv_btn_unlock);
        // The unlock button re-enables the keyguard and closes the activity.
        btnLockUnlocker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lock(false);
				finish();
			}
		});
        
        ivLockAlbumArt = (ImageView)findViewById(R.id.ivLock2AlbumArt);
        
    }
    
    /**
     * Left empty, so Back does not leave the lock screen.
     */
    @Override
    public void onBackPressed(){
    	
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// The use_immersive preference picks the UI mode, applied only on API levels above
    	// JELLY_BEAN_MR2, i.e. 19 and up.
    	boolean mUseImmersiveMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_immersive", false);
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    	View decorView = getWindow().getDecorView();
	        if(mUseImmersiveMode){
	        	MusicUtils.setUIImmersiveMode(decorView);
	        }else{
		        MusicUtils.setUIDefaultMode(decorView);
	        }
	    }
    	
	    isActivityVisible = true;
	    // saveModule is rebuilt from the "SaveModule" preferences on every resume.
	    saveModule = new SaveModule(getSharedPreferences("SaveModule", MODE_PRIVATE));
    }
    
    @Override
    protected void onPause(){
    	// The keyguard is re-enabled whenever the activity leaves the foreground.
    	lock(false);
    		super.onPause();
    	
        isActivityVisible = false;
    }
    
    @Override
    protected void onDestroy(){
	    super.onDestroy();
        unregisterReceiver(mStatusListener);		
		keyLock = null;
		km = null;
		// Stops the worker's looper, which ends its thread's loop.
		mAlbumArtWorker.quit();
		
		// When still connected, the callback is unregistered before unbinding so the service keeps
		// no reference to mCallback.
		if (mPlaybackService != null && mPlaybackConnection != null) {
            try {
            	mPlaybackService.unregisterCallback(mCallback);
            } catch (RemoteException ex) {}
            MusicUtils.unbindFromService(mToken);
            mPlaybackService = null;
        }
    }
    
    @Override
    protected void onStop(){
    	
    	super.onStop();
    	
    }
    
    /**
     * Treats a missing service like stopped playback and shows the play icon. A remote failure
     * leaves the icon unchanged.
     */
    private void setPauseButtonImage() {
        try {
            if (mPlaybackService != null && mPlaybackService.isPlaying()) {
                btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_pause));
            } else {
                btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_play));
            }
        } catch (RemoteException ex) {
        }
    }
    
    /**
     * nextPressed true makes all three buttons unclickable, and false makes them clickable again.
     */
    private void lockController(boolean nextPressed, boolean btnPlayClick){

    	if(nextPressed){
    		btnLockPrev.setClickable(false);
    		btnLockNext.setClickable(false);
    		btnLockPlay.setClickable(false);
    	}else{
    		btnLockPrev.setClickable(true);
    		btnLockNext.setClickable(true);
    		btnLockPlay.setClickable(true);
    	}
    }
    
    /**
     * Refreshes the labels, requests album art and sets the play icon. A song id below zero sends
     * -1 for both ids, which AlbumArtHandler always decodes because albumid < 0.
     */
    private void updateTrackInfo() {
        if (mPlaybackService != null) {
            try {
            	tvLockAlbumName.setText(mPlaybackService.getArtistName());
            	tvLockSongName.setText(mPlaybackService.getTrackName());
            
            long songid = mPlaybackService.getSongId();
            if (songid < 0) {
                mAlbumArtHandler.removeMessages(GET_ALBUM_ART);
                mAlbumArtHandler.obtainMessage(GET_ALBUM_ART,
                        new AlbumSongIdWrapper(-1, -1)).sendToTarget();
            } else {
                long albumid = mPlaybackService.getAlbumId();
                mAlbumArtHandler.removeMessages(GET_ALBUM_ART);
                mAlbumArtHandler.obtainMessage(
                        GET_ALBUM_ART,
                        new AlbumSongIdWrapper(albumid, songid)).sendToTarget();
            }
            } catch (RemoteException ex) {
            	// A remote failure while reading track data closes the lock screen.
            	this.finish();
            }
            if(mPlaybackService!=null){
	            try{
	            	if(!mPlaybackService.isPlaying()){
	                    btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_play));
	            	}else{
	            		btnLockPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_lockscreen2_pause));
	            	}
                }catch(RemoteException e){
                	
                }catch(Resources.NotFoundException e){
                	
                }
            }
        }
    }
    
    /**
     * Starts a minimum-priority thread with its own Looper. The constructor blocks on mLock until
     * run publishes mLooper, so getLooper returns a non-null looper once construction ends.
     */
    public static class Worker implements Runnable {
        private final Object mLock = new Object();
        private Looper mLooper;

        public Worker(String name) {
            Thread t = new Thread(null, this, name);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
            synchronized (mLock) {
                while (mLooper == null) {
                    try {
                        // Interrupts are swallowed, and the wait repeats until the looper exists.
                        mLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        public Looper getLooper() {
            return mLooper;
        }

        public void run() {
            synchronized (mLock) {
                // notifyAll is called inside the lock the constructor waits on, so the constructor
                // cannot miss the wake-up between its null check and its wait.
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
            // Loops until quit is called, which onDestroy does through mAlbumArtWorker.quit().
            Looper.loop();
        }

        public void quit() {
            mLooper.quit();
        }
    }
    
    /**
     * Carries an album id and a song id together as msg.obj. -1 is used for a missing id.
     */
    private static class AlbumSongIdWrapper {
        public long albumid;
        public long songid;

        AlbumSongIdWrapper(long aid, long sid) {
            albumid = aid;
            songid = sid;
        }
    }
    
    /**
     * Runs on the worker thread. mAlbumId holds the last album decoded, so repeat requests for it
     * are skipped unless the id is negative.
     */
    public class AlbumArtHandler extends Handler {
        private long mAlbumId = -1;

        public AlbumArtHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            long albumid = ((AlbumSongIdWrapper)msg.obj).albumid;
            long songid = ((AlbumSongIdWrapper)msg.obj).songid;
            // For example, two requests for album 5 decode only once, but album -1 is decoded on
            // every request.
            if (msg.what == GET_ALBUM_ART && (mAlbumId != albumid || albumid < 0)) {
            	// A null placeholder is queued 300 ms ahead. If decoding finishes sooner,
            	// removeMessages drops it and the real bitmap goes out instead; otherwise the old
            	// art is cleared first.
            	Message numsg = mHandlerForAlbumArt.obtainMessage(ALBUM_ART_DECODED, null);
                mHandlerForAlbumArt.removeMessages(ALBUM_ART_DECODED);
                mHandlerForAlbumArt.sendMessageDelayed(numsg, 300);
                Bitmap bm = MusicUtils.getArtwork(LockScreenActivity2.this, songid, albumid, false, true);
                // Falls back to song-only artwork with album -1, and records -1 so the next
                // request is never skipped.
                if (bm == null) {
                    bm = MusicUtils.getArtwork(LockScreenActivity2.this, songid, -1, false, true);
                    albumid = -1;
                }
                // If both lookups return null, only the placeholder is delivered, which clears the
                // view.
                if (bm != null) {
                	numsg = mHandlerForAlbumArt.obtainMessage(ALBUM_ART_DECODED, bm);
                    mHandlerForAlbumArt.removeMessages(ALBUM_ART_DECODED);
                    mHandlerForAlbumArt.sendMessage(numsg);
                }
                mAlbumId = albumid;
            }
        }
    }
    
    
}

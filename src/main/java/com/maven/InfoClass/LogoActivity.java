/*
 * Shows a title-less splash that, after 1.5 seconds, either opens the notice popup or closes
 * itself, depending on a "DontAskAgain" flag kept in the "AskAgain" preferences. The flag is
 * cleared whenever the stored version name differs from the current one, so each new version shows
 * the notice again. While the splash is up, it binds to the playback service, registers an
 * album-art callback and requests a scan; onDestroy releases the binding. The popup's result
 * decides whether the store page opens before the splash finishes.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.maven.blueplayer.IAlbumArtCallback;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class LogoActivity extends Activity {

	IPlaybackService mPlaybackService;
	SharedPreferences spAskAgain = null;
	SharedPreferences.Editor editor = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		spAskAgain = getSharedPreferences("AskAgain",0);
		editor = spAskAgain.edit();

		// On first run the stored value is the empty default, so this also resets the flag; the
		// popup later writes the current version name, so the reset happens once per version.
		if( !spAskAgain.getString("version_name", "").equals(
				getResources().getString(R.string.version_name))){
			editor.putBoolean("DontAskAgain", false);
			editor.commit();
		}

		// The splash asks the service to export the album art while it shows.
		bindService(new Intent(IPlaybackService.class.getName()), mPlaybackConnection, BIND_AUTO_CREATE);
		Handler handler = new Handler();
		// The flag is read when this runs 1500 ms later, not now, on the main thread.
		handler.postDelayed(new splashHandler(), 1500);
	}

	class splashHandler implements Runnable {
		public void run() {
			// A splash left with back before the delay shows nothing.
			if (isFinishing())
				return;
			// Defaults to false, so without a saved choice the popup is shown.
			if (!spAskAgain.getBoolean("DontAskAgain", false)) {
				Intent intent = new Intent();
				intent.setClass(LogoActivity.this, NoticePopupActivity.class);
				// onActivityResult ignores this request code and switches only on the result code.
				startActivityForResult(intent,5500);
			}
			else{
				finish();
			}
		}
	}

	public void onActivityResult(int requestCode,int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// The popup returns RESULT_OK from its store button and RESULT_CANCELED from confirm or
		// back.
		switch ( resultCode)
		{
		case Activity.RESULT_OK:
			Intent marketLink = new Intent(Intent.ACTION_VIEW);
			marketLink.setData(Uri.parse("market://details?id=com.maven.sunsetplayer"));
			try {
				startActivity(marketLink);
			} catch (ActivityNotFoundException e) {
				// no store on the device
			}
		// RESULT_OK falls through to here, so the splash finishes after the store page opens or
		// after the launch fails.
		case Activity.RESULT_CANCELED:
			finish();
			break;			

		}
	}



	@Override
	protected void onResume() {

		super.onResume();


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean useImmersiveMode = preferences.getBoolean("use_immersive",false );
		// Immersive or default UI flags are applied only above JELLY_BEAN_MR2, that is, from
		// KitKat on.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			View decorView = getWindow().getDecorView();
			if( useImmersiveMode){
				MusicUtils.setUIImmersiveMode(decorView);	
			}
			else{
				MusicUtils.setUIDefaultMode(decorView);			
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(mPlaybackConnection);
	}






	private ServiceConnection mPlaybackConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder obj) {
			mPlaybackService = IPlaybackService.Stub.asInterface(obj);
			try {
				// Registered before the scan request so the completion call has a receiver.
				mPlaybackService.registerAlbumArtCallback(mAlbumArtCallback);
				mPlaybackService.albumArtScanRequest();
			} catch (RemoteException ex){
				ex.printStackTrace();
			}

		}
		public void onServiceDisconnected(ComponentName classname){
			mPlaybackService = null;
		}

	};

	private IAlbumArtCallback mAlbumArtCallback = new IAlbumArtCallback.Stub() {	
		public void scanComplete() throws RemoteException{
			// scanComplete arrives on a binder thread; posting to mHandler moves the handling to
			// the main thread, where the activity and its handler were created.
			mHandler.sendMessage(mHandler.obtainMessage(SCANCOMPLETE));

		}    	
	};


	private static final int SCANCOMPLETE = 153;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCANCOMPLETE:
				break;                
			default:
				super.handleMessage(msg);
			}
		}
	};






}

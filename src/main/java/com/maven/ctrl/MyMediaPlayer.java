/*
 * Adapts Android's MediaPlayer to PlayerInterface, tracking pause, stop and completion in flags
 * and reporting start and completion to the state listener; speed, fade and pitch controls are
 * no-ops.
 */
package com.maven.ctrl;

import android.media.MediaPlayer;

import com.maven.Maven.MavenEffect;

import java.io.IOException;

public class MyMediaPlayer extends MavenInterface {
	/**
	 * The player is static, so all MyMediaPlayer instances drive one MediaPlayer. Each constructor
	 * installs its listeners, so the callbacks update the newest instance's flags.
	 */
	private static MediaPlayer mp;
	private boolean isPause, isStop;
	protected boolean isCompletion;
	
	public MyMediaPlayer(MavenEffect mavenEffect) {
		if(mp == null)
			mp = new MediaPlayer();
		// A new preparation clears the completion flag set by the previous track.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isCompletion = false;
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isCompletion = true;
				callStateListener(STATE_COMPLETE);
			}
		});
	}
	
	public void setOnError(MediaPlayer.OnErrorListener oel) {
		if(mp!=null)mp.setOnErrorListener(oel);
	}
	/**
	 * Replaces the constructor's listener, so afterwards isCompletion and STATE_COMPLETE come only
	 * from the given listener.
	 */
	public void setOnCompletion(MediaPlayer.OnCompletionListener ocl) {
		if(mp!=null)mp.setOnCompletionListener(ocl);
	}
	
	@Override public void setFade(boolean isChecked) {}
	
	@Override public void initSpeed(int beforeSpeed) {}

	@Override public boolean isPause() {return isPause;	}
	@Override public boolean isStop() {	return isStop; }
	@Override public void setSpeedControlEnable(boolean isTimes) {}
	@Override public void setPSCSpeed(int PSCspeed) {}
	@Override public void setPSCOnOff(boolean isSpeedOn) {}
	@Override public boolean isCompletion() {return isCompletion;}

	@Override public boolean isPlaying() {return mp.isPlaying();}

	@Override
	public boolean Pause() {
		try {
			// Pausing an idle player changes no flags but still reports true; only an exception
			// yields false.
			if(mp.isPlaying()) {
				mp.pause();
				isPause=true;
				isStop=false;
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	@Override
	public boolean Stop() {
		try {
			if(mp.isPlaying()) {
				mp.stop();
				isStop=true;
				isPause=false;
			}
			return true;
		}
		catch(Exception e) {return false;}
	}

	@Override
	public boolean Play() {
		try {
			mp.start();
			isPause=false;
			isStop=false;
			isCompletion=false;
			// The listener hears STATE_START_PLAYING only after start succeeded and the flags were
			// reset.
			callStateListener(STATE_START_PLAYING);
			return true;
		}
		catch(Exception e) {return false;}
	}

	@Override
	public int setDataSource(String filePath) {
		//リセット
		if (mp.isPlaying()) {mp.pause();mp.stop();}
		// reset returns the player to the idle state, the only state in which setDataSource is
		// allowed.
		mp.reset();
		
		//設定
		try {
			// Each exception type maps to its own negative code, so callers can tell them apart.
			mp.setDataSource(filePath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return ERROR_SetDataSource_Init;
		} catch (SecurityException e) {
			e.printStackTrace();
			return ERROR_SetDataSource_Load;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return ERROR_SetDataSource_NotSupported;
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_SetDataSource_ReadyAudioTrack;
		}
		
		// Prepares synchronously; -11 and -12 flag prepare failures and 0 means ready to Play.
		try { mp.prepare(); }
		catch (IllegalStateException e1) { e1.printStackTrace(); return -11;}
		catch (IOException e) { e.printStackTrace(); return -12;}
		return 0;
	}

	@Override public long getDuration() {return mp.getDuration();}
	/**
	 * Integer division gives whole seconds before the float conversion: 2500 ms becomes 2.0.
	 */
	@Override public float getCurrentPosition() {return mp.getCurrentPosition() / 1000;	}
	@Override public void seekTo(int timestamp) {mp.seekTo(timestamp);}
}

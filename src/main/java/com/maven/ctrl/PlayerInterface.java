/*
 * Contract for audio players: load a path with setDataSource, control playback with Play, Pause,
 * Stop and seekTo, query state and position, and tune speed and fade options.
 */
package com.maven.ctrl;

public interface PlayerInterface {
	
	public boolean isPause();
	public boolean isStop();
	public void setFade(boolean isChecked);
	public void setSpeedControlEnable(boolean isTimes);
	public void setPSCSpeed(int progress);
	public void setPSCOnOff(boolean isChecked);
	public void initSpeed(int progress);
	
	public boolean isCompletion();

	public int setDataSource(String path);
	public long getDuration();
	public float getCurrentPosition();
	public boolean isPlaying();
	public void seekTo(int timestamp);
	
	public boolean Pause();
	public boolean Stop();
	public boolean Play();
	
	public void setOnStateListener(MavenInterface.OnStateListener onStateListener);
}

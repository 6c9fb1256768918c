/*
 * Base for players: defines the negative error codes returned by setDataSource and the state codes
 * sent to one optional listener, which subclasses notify through callStateListener.
 */
package com.maven.ctrl;

public abstract class MavenInterface implements PlayerInterface {
	public static final int
		ERROR_SetDataSource_Init = -1,
		ERROR_SetDataSource_Load = -2,
		ERROR_SetDataSource_NotSupported = -3,
		ERROR_SetDataSource_ReadyAudioTrack = -4;
	
	public static final int
		STATE_CANNOT_PLAY = -1,
		STATE_START_PLAYING = 1,
		STATE_COMPLETE = 2,
		STATE_RELOAD = 4;
	
	public interface OnStateListener {
		public void onState(int state);
	}
	
	public OnStateListener mOnStateListener;
	
	@Override
	public void setOnStateListener(OnStateListener onStateListener) {
		this.mOnStateListener = onStateListener;
	}
	
	public void callStateListener(int state) {
		// Does nothing when no listener is set.
		if(mOnStateListener!=null)mOnStateListener.onState(state);
	}
}

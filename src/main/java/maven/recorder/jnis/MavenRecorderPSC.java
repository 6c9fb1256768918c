/*
 * Declares native PCM processing calls and holds a shared input buffer size beside fixed default
 * and maximum sizes.
 */
package maven.recorder.jnis;

public class MavenRecorderPSC {
	static {
		// Runs on first use of the class; if the library cannot be loaded, class initialization
		// fails.
		System.loadLibrary("MavenRecorderPSC");
	}
	public static native short Init(int nSampleRate, short nChannel, short nBitPerSample);
	public static native void Process(short[] bufPCM, int inOffset, int dataLen, short[] bufOut, int outOffset, int lengthToRead);
	public static native short SetSpeed(short nSpeed);
	
	private final static int initFinalBuf = 1024 ;
	private final static int initFinalMaxBuf = 2048;
	/**
	 * Static and unchecked, so setInSize changes it for every caller.
	 */
	private static int inBufSize = initFinalBuf;
	
	public static int getInitBufSize(){
		return initFinalBuf;
	}
	
	public static int getInitMaxBufSize(){
		return initFinalMaxBuf;
	}
	
	
	public static void setInSize(int size){
		inBufSize = size;
	}
	public static int getInSize(){
		return inBufSize;
	}

}

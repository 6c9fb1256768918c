/*
 * Binds the decoder operations to native methods from the "decoder" library, which is loaded once
 * when the class is first initialized. Callers set a source, read the stream properties, then pull
 * decoded samples into short or int arrays; clean() tears down in the order packet, buffers,
 * codec. Two plain Java helpers map a channel count to an AudioFormat mask and format milliseconds
 * as minutes:seconds.
 */
package com.maven.Decoder;

public class Decoder implements DecoderInterface {
	static {
		// Runs once per class load; if the library cannot be found, loadLibrary throws
		// UnsatisfiedLinkError and every native method here becomes unusable.
		System.loadLibrary("decoder");
	}

	public native String getCodecName();

	public native int getFrequency();

	public native int getChannels();

	public native int getBytesPerSample();

	public native long getDuration();

	public native int getCurrentPosition();

	public native int setDataSource(String path);

	public native int getDecodedShortBuffer(short[] outBuf);

	public native int getDecodedIntBuffer(int[] outBuf);

	public native int seekTo(long msec);

	public native void freePacket();

	public native void flushBuffer();

	public native int initDecoder();

	public native void initPacket();

	public native void codecClose();

	public void clean() {
		// Frees the current packet before flushing buffers and closing the codec.
		freePacket();
		flushBuffer();
		codecClose();
	}

	@Override
	public int getChannelsForAudioTrack(int numChannels) {
		int ret;
		// A count of 1 gives mono and 2 gives stereo; any other count, including 0 or 6, falls
		// back to CHANNEL_OUT_DEFAULT.
		switch (numChannels) {
		case 1:
			ret = android.media.AudioFormat.CHANNEL_OUT_MONO;
			break;
		case 2:
			ret = android.media.AudioFormat.CHANNEL_OUT_STEREO;
			break;
		default:
			ret = android.media.AudioFormat.CHANNEL_OUT_DEFAULT;
		}
		return ret;
	}

	/**
	 * Format mTime(ms) to min + sec String.
	 */
	public static String formattingTime(long mTime) {
		String secondsPad = ""; // 초가 한자리 수일때 01:01 이 아닌 1:1로 표시되므로
		// 맞추기 위한 String

		// 1000을 나눠주는 이유는 mili second 단위를 초로 변환하기 위함
		if (mTime / 1000 % 60 < 10)
			secondsPad = "0";

		// Minutes are not wrapped into hours, so 65000 ms gives "1:05" and 3600000 ms gives
		// "60:00".
		return Long.toString(mTime / 1000 / 60) + ":" + secondsPad
				+ Long.toString(mTime / 1000 % 60); // miniute 단위 갖고오기
	}
}

/*
 * Declares the contract shared by the native Decoder and the MediaCodec-based MyMediaCodec: source
 * setup, stream properties, decoding into short or int arrays, seeking and teardown.
 */
package com.maven.Decoder;

public interface DecoderInterface {

	public String getCodecName();

	public int getFrequency();

	public int getChannels();

	public int getBytesPerSample();

	public long getDuration();

	public int getCurrentPosition();

	/**
	 * Set Source file + initializing.
	 * 
	 * @return >=0 means initializing success. <0 means failed.
	 */
	public int setDataSource(String path);

	public int getDecodedShortBuffer(short[] outBuf);

	public int getDecodedIntBuffer(int[] outBuf);

	public int seekTo(long msec);

	public void freePacket();

	public void flushBuffer();

	public int initDecoder();

	public void initPacket();

	public void codecClose();

	public void clean();

	/**
	 * Both implementations return the mono mask for 1, the stereo mask for 2, and the default mask
	 * otherwise.
	 */
	public int getChannelsForAudioTrack(int numChannels);

}

/*
 * Decodes the first audio track of a file with Android's MediaExtractor and MediaCodec.
 * setDataSource opens the file, picks the track through loadSongFileInfo, then creates, configures
 * and starts a decoder for its mime type. After that, each getDecodedShortBuffer call pumps one
 * input sample and one output buffer, and clean stops and releases the codec and the extractor.
 * The format kept in mf backs the property getters; an output format change replaces it and raises
 * a flag that callers read through changeMediaFormat. The packet and buffer methods tied to native
 * decoding do nothing here.
 */
package com.maven.Decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MyMediaCodec implements DecoderInterface {

	/**
	 * Shared player, used only to read the duration as a fallback.
	 */
	private static MediaPlayer durationPlayer = new MediaPlayer();

	private MediaExtractor extractor = null;
	/**
	 * Holds the selected track's format after setDataSource. It is replaced by the codec's output
	 * format on INFO_OUTPUT_FORMAT_CHANGED, so the getters report whichever came last.
	 */
	private MediaFormat mf;
	private MediaCodec mc;

	/**
	 * Reused by every dequeueOutputBuffer call; its size and flags describe only the most recently
	 * dequeued buffer.
	 */
	private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	/**
	 * Indexed by the buffer indices the codec returns; the output array is refetched when the
	 * codec reports INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	private ByteBuffer codecInputBuffers[];
	private ByteBuffer codecOutputBuffers[];
	/**
	 * Filled once per instance by the first findCodec call and reused afterwards.
	 */
	private MediaCodecInfo mediaCodecList[] = null;

	/** Parsed informations **/
	private String songPath = "";
	private File songFile = null;
	private FileInputStream fis = null;
	private FileDescriptor fd = null;
	private long songFileLen = 0;
	private int decodeCount = 0;
	/**
	 * Stays true from the input end-of-stream sample until the next setDataSource, so no further
	 * input is queued.
	 */
	private boolean sawInputEOS = false;
	private boolean changeAudioTrackProperties = false;
	private String mime = "";

	/** Error Codes. **/
	public static final int ERROR_MEDIACODEC_STATEEXCEPTION = -14;
	/**
	 * Besides these codes, setDataSource returns -1 when there is no audio track, -2 when the file
	 * is missing, -3 when its descriptor cannot be read and -4 when the extractor rejects it.
	 * getDecodedShortBuffer returns -16 when either dequeue call fails.
	 */
	public static final int ERROR_MEDIACODEC_ACROSS_ALLOC_IOEXCEPTION = -15;
	public static final int ERROR_MEDIACODEC_DEQUEUEOUTPUTBUFFER_ILLEGALSTATEEXCEPTION = -16;

	/** Index of the currently selected audio track. **/
	int recentSelectedTrackNumber;

	public MyMediaCodec() {
		Log.d("pyh", "MMC : MyMediaCodec");
		// With null it only fills the codec cache and returns false.
		findCodec(null);
	}

	/**
	 * Caches the device codec list. If matchCodec is not null, checks whether
	 * any codec's concatenated supported types equal it.
	 * 
	 * @param matchCodec
	 *            codec type to match (null means not matching mode)
	 * @return whether a matching codec was found (false for null)
	 */
	public boolean findCodec(String matchCodec) {
		boolean retFind = false;
		String strTypes = "";
		int numCodecs = MediaCodecList.getCodecCount();

		if (mediaCodecList == null) {
			mediaCodecList = new MediaCodecInfo[numCodecs];
			for (int i = 0; i < numCodecs; ++i) {
				mediaCodecList[i] = MediaCodecList.getCodecInfoAt(i);
			}
		}

		// Each codec's supported types are joined without a separator, so a codec listing only
		// "audio/mpeg" matches "audio/mpeg", while one listing two types matches only both strings
		// run together.
		if (matchCodec != null) {
			for (int i = 0; i < numCodecs; ++i) {
				strTypes = "";
				for (String type : mediaCodecList[i].getSupportedTypes()) {
					strTypes += type;
				}
				if (matchCodec.equals(strTypes)) {
					retFind = true;
					break;
				}
			}
		}

		return retFind;
	}

	@Override
	public int initDecoder() {
		return 0;
	}

	@Override
	public void initPacket() {
	}

	@Override
	public int setDataSource(String path) {
		Log.d("TTTT", "setDataSource:" + path);
		int retErrorFlag = 0;
		// Resets the decode state so a reused instance starts from fresh input.
		decodeCount = 0;
		sawInputEOS = false;

		this.songPath = path;
		songFile = new File(songPath);

		try {
			fis = new FileInputStream(songFile);
			// The stream is kept in a field and only its descriptor is passed to the extractor.
			fd = fis.getFD();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -2;
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		}
		songFileLen = songFile.length();

		extractor = new MediaExtractor();
		try {
			extractor.setDataSource(fd);
		} catch (Exception e) {
			Log.e("TTTT",
					"MediaCodec SetDataSource Error -4. File exist:"
							+ songFile.exists() + ",byteSize:" + songFileLen);
			return -4;
		}

		// The order matters: create by mime type, configure with the track format, start, and only
		// then fetch the buffer arrays that getDecodedShortBuffer indexes into.
		if (loadSongFileInfo()) {
			try {
				mc = MediaCodec.createDecoderByType(mime);
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_MEDIACODEC_ACROSS_ALLOC_IOEXCEPTION;
			}

			try {
				mc.configure(mf, null, null, 0);
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_MEDIACODEC_STATEEXCEPTION;
			}
			mc.start();

			codecInputBuffers = mc.getInputBuffers();
			codecOutputBuffers = mc.getOutputBuffers();
		} else {
			return -1;
		}
		return retErrorFlag;
	}

	/**
	 * Selects the first audio track and keeps its format and mime type.
	 */
	private boolean loadSongFileInfo() {
		boolean retFind = false;

		int numTracks = extractor.getTrackCount();

		for (int i = 0; i < numTracks; ++i) {
			try {
				mf = extractor.getTrackFormat(i);
				mime = mf.getString(MediaFormat.KEY_MIME);
			} catch (Exception e) {
				// A track whose format cannot be read ends the search with false, even if later
				// tracks are audio.
				return retFind;
			}

			// The prefix check ignores case, and mf and mime stay set to the last track examined
			// even when no audio track is found.
			if (mime.toLowerCase().startsWith("audio")) {
				extractor.selectTrack(i);
				recentSelectedTrackNumber = i;
				retFind = true;
				break;
			}
		}
		return retFind;
	}

	public String getMime() {
		return mime;
	}

	public int getBitRate() {
		// Stays 0 when no format is loaded or it has no bit rate key.
		int bitrate = 0;
		if (mf != null) {
			try {
				bitrate = mf.getInteger(MediaFormat.KEY_BIT_RATE);
				Log.d("pyh", "MMC : getBitRate:" + bitrate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitrate;
	}

	@Override
	public String getCodecName() {
		if (!mime.equals("")) {
			// Takes the text after the last '/', so "audio/mpeg" gives "mpeg"; a mime type without
			// '/' comes back whole because -1 + 1 is 0.
			String tempCodecName = mime.substring(mime.lastIndexOf('/') + 1);
			Log.d("pyh", "MMC : getCodecName:" + tempCodecName);
			return tempCodecName;
		} else {
			return "";
		}
	}

	@Override
	public int getFrequency() {
		int freq = 0;
		if (mf != null) {
			try {
				freq = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				Log.d("pyh", "MMC : getFrequency:" + freq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return freq;
	}

	@Override
	public int getChannels() {
		int numChannels = 0;
		if (mf != null) {
			try {
				numChannels = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			} catch (Exception e) {
			}
		}
		return numChannels;
	}

	@Override
	public int getBytesPerSample() {
		Log.d("pyh", "MMC : getBytesPerSample");
		// Fixed at 2 to match the 16-bit shorts that getDecodedShortBuffer copies out.
		return 2;
	}

	@Override
	public int getChannelsForAudioTrack(int numChannels) {
		Log.d("pyh", "MMC : getChannelsForAudioTrack");
		int ret;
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

	@Override
	public long getDuration() {
		long tempDuration = 0;
		if (mf != null) {
			try {
				// KEY_DURATION is in microseconds, so 180000000 becomes 180000 ms.
				tempDuration = mf.getLong(MediaFormat.KEY_DURATION) / 1000;
				Log.d("TTTT", "MMC : getDuration:" + tempDuration);
				return tempDuration;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Fallback for a format without a duration key: the shared player is reset,
					// prepared on the same path, and its duration in ms is returned.
					durationPlayer.reset();
					durationPlayer.setDataSource(songPath);
					durationPlayer.prepare();
					tempDuration = durationPlayer.getDuration();
					Log.d("TTTT", "TempDuration:" + tempDuration);
					return tempDuration;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		Log.e("TTTT", "Mediaformat not GetDuration!!");
		// Returns -1 when no format is loaded or both duration sources fail.
		return -1;
	}

	@Override
	public int getCurrentPosition() {
		// The extractor reports microseconds, and dividing by 1000 gives ms; setDataSource must
		// have created the extractor first.
		return (int) (extractor.getSampleTime() / 1000);
	}

	@Override
	public int seekTo(long msec) {
		Log.d("pyh", "MMC : seekTo");
		// Moves to the closest sync sample and always returns 0.
		extractor.seekTo(msec, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		return 0;
	}

	@Override
	public void clean() {
		// The codec is stopped and released before the extractor. Each block catches its own
		// exception, so a failed codec stop still lets the extractor be released.
		if (mc != null) {
			try {
				mc.stop();
				mc.release();
			} catch (Exception e) {
				Log.d("TTTT", "IllegalStateException mc.stop()");
				e.printStackTrace();
			}
		}
		if (extractor != null) {
			try {
				extractor.unselectTrack(recentSelectedTrackNumber);
				extractor.release();
			} catch (Exception e) {
				Log.d("TTTT", "IllegalStateException extractor.unselectTrack()");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void freePacket() {

	}

	@Override
	public void flushBuffer() {

	}

	@Override
	public void codecClose() {

	}

	@Override
	public int getDecodedIntBuffer(int[] outBuf) {
		return 0;
	}

	@Override
	public int getDecodedShortBuffer(short[] bufferShort) {
		// Each call moves at most one input sample into the codec and takes at most one output
		// buffer out. The input EOS flag is kept until the next setDataSource, so input EOS is
		// queued once while the codec drains; the output EOS flag is reset on every call.
		decodeCount++;
		int decodedBytes = 0;
		boolean sawOutputEOS = false;
		int res = -1;
		if (mc != null) {
			if (!sawInputEOS) {
				int inputBufIndex;
				try {
					inputBufIndex = mc.dequeueInputBuffer(5000);
				} catch (Exception exception) {
					return ERROR_MEDIACODEC_DEQUEUEOUTPUTBUFFER_ILLEGALSTATEEXCEPTION;
				}
				if (inputBufIndex >= 0) {
					ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
					// A negative size means the extractor has no more samples; the empty buffer is
					// then queued with the end-of-stream flag and the extractor is not advanced.
					int sampleSize = extractor.readSampleData(dstBuf, 0);
					long presentationTimeUs = 0;
					if (sampleSize < 0) {
						Log.d("TTTT", "saw input EOS.");
						sawInputEOS = true;
						sampleSize = 0;
					} else {
						presentationTimeUs = extractor.getSampleTime();
					}

					mc.queueInputBuffer(
							inputBufIndex,
							0,
							sampleSize,
							presentationTimeUs,
							sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM
									: 0);

					if (!sawInputEOS) {
						extractor.advance();
					}
				}
			}
		}

		try {
			// Waits up to 5000 microseconds; a timeout gives a negative code that matches none of
			// the branches below, so the call returns 0.
			res = mc.dequeueOutputBuffer(info, 5000);
		} catch (Exception exception) {
			return ERROR_MEDIACODEC_DEQUEUEOUTPUTBUFFER_ILLEGALSTATEEXCEPTION;
		}

		if (res >= 0) {
			int outputBufIndex = res;
			ByteBuffer buf = codecOutputBuffers[outputBufIndex];
			// Each pair of bytes becomes one short, so 4096 bytes fill 2048 entries; the caller's
			// array must hold at least info.size / 2 shorts.
			if (info.size > 0) {
				((Buffer) buf).position(0);
				decodedBytes = info.size;
				int forLen = decodedBytes / 2;
				for (int i = 0; i < forLen; ++i) {
					try {
						bufferShort[i] = buf.getShort();
					} catch (BufferUnderflowException e) {
						Log.e("TTTT", "bufferUnderFlow forLen:" + forLen
								+ ",i:" + i + ",bufPosition:"
								+ buf.position());
					}
				}
			}

			// Returned to the codec without rendering once its data has been copied.
			mc.releaseOutputBuffer(outputBufIndex, false);
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				Log.d("TTTT", "saw output EOS.");
				sawOutputEOS = true;
			}
		} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			// These two branches copy no data, so the call returns 0 and the caller must call
			// again.
			codecOutputBuffers = mc.getOutputBuffers();
			Log.d("TTTT", "output changed buffers have changed.");
		} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat oformat = mc.getOutputFormat();
			mf = oformat;
			setChangeMediaFormat(true);
			Log.d("TTTT", "output changed format has changed to " + oformat
					+ ", decodeCount:" + decodeCount);
		}

		// Returns -2 at output end of stream even if that buffer held data; otherwise it returns
		// the byte count, not the short count.
		return sawOutputEOS ? -2 : decodedBytes;
	}

	public boolean changeMediaFormat() {
		// Set once the codec reports a new output format; only setChangeMediaFormat clears it.
		return changeAudioTrackProperties;
	}

	public synchronized void setChangeMediaFormat(boolean b) {
		changeAudioTrackProperties = b;
	}

}

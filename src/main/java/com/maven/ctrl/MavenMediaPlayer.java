/*
 * Plays an audio file through an Android AudioTrack. setDataSource prepares a shared static
 * decoder, checks the codec and opens a stereo 16-bit track. Play then starts a PlaybackThread
 * that decodes, can change speed through MavenRecorderPSC, converts and processes audio with
 * MavenEffect, and writes it to the track. The caller's thread and the playback thread talk
 * through plain boolean flags that the loop polls on each pass, and most decoder calls are
 * serialized on MutexDecoder. Pause and Stop set a flag and join a running thread, which may fade
 * out, sleeps for the track latency, then either flushes the track for a later Play or releases
 * decoder and track. Play, Pause and Stop return false until setDataSource has succeeded.
 */
package com.maven.ctrl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.maven.Decoder.Decoder;
import com.maven.Decoder.DecoderInterface;
import com.maven.Decoder.MyMediaCodec;
import com.maven.Maven.ArmChecker;
import com.maven.Maven.MavenEffect;

import maven.recorder.jnis.MavenRecorderPSC;

public class MavenMediaPlayer extends MavenInterface {

    private boolean DEBUG = true;

    /**
     * Static, so every MavenMediaPlayer instance and the static myQueue share this one decoder;
     * setDataSource swaps it between Decoder and MyMediaCodec.
     */
    private static DecoderInterface decoder = new Decoder();

    /**
     * Logging hooks with empty bodies, so Log and Loge calls in this class only build their
     * message strings.
     */
    private void Log(final String msg) {
    }

    private void Loge(final String msg) {
    }

    /**
     * Serializes decoder calls made on the caller's thread in setDataSource and Stop against those
     * made on the playback thread.
     */
    private final Object MutexDecoder = new Object();

	private static final int BYTE_PER_SAMPLE_BYTE = 1;
	private static final int BYTE_PER_SAMPLE_SHORT = 2;
	private final int BYTE_PER_SAMPLE_INT = 4;

    /**
     * Largest sample count handed to one MavenSoundProcess call; longer blocks are split into
     * chunks of this size.
     */
    private final int EFFECT_MAX_SIZE = 2048;

    private static final int STORAGE_SIZE = 576000;

    /**
     * Input block for the speed-change path: myQueue fills it and MavenRecorderPSC.Process reads
     * it.
     */
    private short temp[];

    /**
     * bufferShort holds decoded 16-bit samples and the final output written to the track;
     * bufferInt holds wider samples until down-sampling writes them into bufferShort.
     */
    private short[] bufferShort;
    private int[] bufferInt;

    //FadeInOut
    private boolean useFadeOut = true;
    public final static boolean INIT_FADEOUT = true;
    
    /**
     * Overwritten at the start of each playback thread with half a second of content in bytes.
     */
    private int FADE_INOUT_SAMPLE_LENGTH = 176400;
    /**
     * Countdown of bytes still to play after a pause or stop before the loop exits; it is reset to
     * the full length only when a playback thread starts.
     */
    private int fadeOutBufferLength = FADE_INOUT_SAMPLE_LENGTH;
    /**
     * Track latency in seconds, set by readyAudioTrack; the playback thread sleeps this long after
     * its last write, and getCurrentPosition subtracts it.
     */
    private float FADE_OUT_SECOND = 0.0f;
    public static final float FADE_SECOND = 0.5f;


    private int mChannels, mFrequency;
    private int bytesPerSample = BYTE_PER_SAMPLE_SHORT;
    private AudioTrack track;
    /**
     * Byte size from AudioTrack.getMinBufferSize; the track is built with twice this, and playback
     * starts once overallBytes reaches it.
     */
    private int minBufferSize;
    private final int MIN_BUFFER_SIZE_MULTI = 2;
    /**
     * Running total of write() return values; readyPlay resets it but Pause does not, so a resumed
     * thread starts the track right after its first write.
     */
    private int overallBytes = 0;

    private final int MAX_SAMPLERATE = 48000; // 48kHz
    private boolean overSampleRate = false;

    /**
     * False when the decoder reports a sample width other than 2 bytes; such content is decoded
     * into bufferInt and goes through the 24-bit down-sampling step.
     */
    private boolean is16BitContent = true;

    /**
     * Set only when setDataSource succeeds; Play, Pause and Stop return false while it is false.
     */
    private boolean init = false;

    /**
     * State flags polled by the playback loop: the caller sets isPause and isStop to ask the
     * thread to exit, and the thread sets isStart, isEnd, hasError and isCompletion.
     */
    private boolean isStart = false;
    private boolean isPause = false;
    private boolean isStop = false;
    private boolean isEnd = false;
    private boolean hasError = false;
    private boolean isCompletion = false;

    private long mDuration = 0;
    private int mCurrentPosition = 0;
    /**
     * seekingOrder marks a pending seek to seekingStamp, in microseconds; the playback loop
     * performs it on its next pass and clears it.
     */
    private boolean seekingOrder = false;
    private long seekingStamp = 0;

    /**
     * The current PlaybackThread; Play creates a new one only when this one is not alive.
     */
    private Thread mPlayer;
    private String mSongPath = "";

    private MavenEffect mavenEffect;
    private boolean isMediaCodecUse;
    private final String TAG = "TTTT";
    private final String HEAD = " MavenMediaPlayer";

    private boolean isPSC;

    /**
     * Speed passed to MavenRecorderPSC.SetSpeed on every loop pass while isPSC is true.
     */
    private int speed;
    private final int PSC_level = 13;

    private int bufferLen = MavenRecorderPSC.getInitBufSize();

    /**
     * When true, 16-bit decoding goes through myQueue and MavenRecorderPSC.Process instead of
     * straight into bufferShort.
     */
    private boolean isPSCOn;
    private boolean firstPCSset;


    /**
     * Count of shorts currently buffered in outDatas; setDataSource resets it so a new song does
     * not inherit leftover samples.
     */
    static int datatempRealLen = 0;

    /**
     * buffer receives each raw decode; outDatas collects samples until a block of the requested
     * size is available.
     */
    static short[] buffer = new short[288000];
    static short[] outDatas = new short[288000];
    /**
     * Set after myQueue has returned the zero-padded final block; the next call clears it and
     * reports end of file with -2.
     */
    static boolean myQueueIsEnd = false;

    /**
     * Fills bufferShort with exactly pscNeedSize shorts and returns their size in bytes, or passes
     * a decoder code back unchanged. It decodes into buffer until outDatas holds enough, then
     * copies the front block out and shifts the rest down. Example: pscNeedSize 1024, outDatas
     * empty, one decode of 4096 bytes gives 2048 shorts buffered; 1024 are copied out, 1024 stay,
     * and 2048 is returned.
     */
    public static int myQueue(short[] bufferShort, int pscNeedSize) {
        if (!myQueueIsEnd) {
            while (datatempRealLen < pscNeedSize) {
                int result = decoder.getDecodedShortBuffer(buffer);
                if (result > 0) {
                    // A result of exactly 288000 bytes is dropped without being buffered, and the
                    // loop decodes again.
                    if (result != 288000) {
                        // The decoder reports bytes, so result / 2 shorts are appended at the
                        // current fill level.
                        System.arraycopy(buffer, 0, outDatas, datatempRealLen, result / 2);
                        datatempRealLen += result / 2;
                    }
                } else if (result == -2) {
                    // On end of file the buffered remainder goes out as one full block padded with
                    // zeros; myQueueIsEnd makes the next call return -2, so the caller sees the
                    // end only after this last block.
                    if (datatempRealLen < pscNeedSize) {
                        myQueueIsEnd = true;
                        for (int i = 0; i < pscNeedSize; i++) {
                            if (i > datatempRealLen) {
                                bufferShort[i] = 0;
                            } else {
                                bufferShort[i] = outDatas[i];
                            }
                        }
                        return pscNeedSize * 2;
                    }
                } else {
                    // Zero and negative codes other than -2 go straight back to the caller, and
                    // outDatas keeps its contents.
                    return result;
                }
            }

            System.arraycopy(outDatas, 0, bufferShort, 0, pscNeedSize);
            // Moves the unused tail to the front so the next block starts at index 0;
            // datatempRealLen then counts what remains.
            System.arraycopy(outDatas, pscNeedSize, outDatas, 0, outDatas.length - pscNeedSize);
            datatempRealLen -= pscNeedSize;

            return pscNeedSize * 2;
        }
        myQueueIsEnd = false;
        return -2;
    }

    public void useMediaCodec(boolean use) {
        isMediaCodecUse = use;
    }

    public MavenMediaPlayer(MavenEffect mavenEffect) {
        // Raises the priority of the thread that constructs the player; the playback thread later
        // sets its own Java priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        this.mavenEffect = mavenEffect;
    }

    @Override
    public int setDataSource(String songPath) {
        // Returns 0 on success or one of the ERROR_SetDataSource codes; on success the track is
        // open, playback state is reset and init is true.
        synchronized (this) {

            // A MediaCodec decoder left from an earlier mp3 fallback is replaced with a new
            // Decoder unless MediaCodec use is still switched on.
            if (decoder instanceof MyMediaCodec && isMediaCodecUse == false) {
                decoder = new Decoder();
            }

            // clean decoder temp Data
            datatempRealLen = 0;

            synchronized (MutexDecoder) {
                if (decoder.initDecoder() < 0) {
                    return ERROR_SetDataSource_Init;
                }
            }

            int result = 0;

            synchronized (MutexDecoder) {
                result = decoder.setDataSource(songPath);
            }
            if (result < 0) {
                boolean isMp3 = false;

                // The extension is the text after the last dot, compared ignoring case, so
                // song.MP3 counts as mp3; a path without a dot yields the whole path.
                String type = songPath.substring(songPath.lastIndexOf(".") + 1, songPath.length());
                if (type.equalsIgnoreCase("mp3")) {
                    isMp3 = true;
                }

                // If the default decoder fails on an .mp3 file and the SDK is above 15, the method
                // retries once through MediaCodec and returns the retry's result.
                if (isMp3 && decoder instanceof Decoder && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    decoder = new MyMediaCodec();
                    // Setting the flag stops the recursive call's first check from swapping the
                    // decoder back to Decoder; if that call fails again it takes the branch below
                    // and returns.
                    isMediaCodecUse = true;

                    return setDataSource(songPath);
                } else if (isMp3 && decoder instanceof MyMediaCodec) {
                    // MediaCodec also failed on this mp3, so the decoder is cleaned and the flag
                    // cleared, which sends the next setDataSource back to Decoder.
                    decoder.clean();
                    isMediaCodecUse = false;
                    return ERROR_SetDataSource_Load;
                } else {
                    return ERROR_SetDataSource_Load;
                }
            }

            String codecName = "";

            synchronized (MutexDecoder) {
                codecName = decoder.getCodecName();
            }

            boolean isSupportedCodec = true;
            // Decoder is judged by its codec name, MyMediaCodec by its MIME type.
            if (decoder instanceof Decoder) {
                isSupportedCodec = isSupportedCodecName_Decoder(codecName);
            } else {
                String MIME = ((MyMediaCodec) decoder).getMime();
                isSupportedCodec = isSupportedMimeName_MediaCodec(MIME);
            }

            if (!isSupportedCodec) {
                return ERROR_SetDataSource_NotSupported;
            }

            synchronized (MutexDecoder) {
                this.mDuration = decoder.getDuration();
            }

            // readyAudioTrack opens the track and readyPlay resets playback state; if the track
            // cannot be opened, init stays false.
            if (readyAudioTrack()) {
                readyPlay();
                mSongPath = songPath;
                init = true;
                return 0;
            } else {
                init = false;
                return ERROR_SetDataSource_ReadyAudioTrack;
            }
        }
    }

    /**
     * Exact, case-sensitive match against a fixed list of MIME types; any other string is refused,
     * and a null argument throws NullPointerException.
     */
    public boolean isSupportedMimeName_MediaCodec(String MIMEname) {
        return MIMEname.equals("audio/mp4a-latm")
                || MIMEname.equals("audio/ac3")
                || MIMEname.equals("audio/3gpp")
                || MIMEname.equals("audio/amr-wb")
                || MIMEname.equals("audio/flac")
                || MIMEname.equals("audio/g711-alaw")
                || MIMEname.equals("audio/g711-mlaw")
                || MIMEname.equals("audio/mpeg")
                || MIMEname.equals("audio/gsm")
                || MIMEname.equals("audio/opus")
                || MIMEname.equals("audio/qcelp")
                || MIMEname.equals("audio/raw")
                || MIMEname.equals("audio/vorbis");
    }


    /**
     * Accepts mp3, vorbis and the listed PCM, FLAC, MPEG layer, AAC and ALAC names, and the three
     * WMA variants only when ArmChecker.isNeon() returns 1; wmapro and any other name are refused,
     * so the initial true is always overwritten.
     */
    public boolean isSupportedCodecName_Decoder(String codecName) {
        boolean result = true;
        if (codecName.equals("mp3")
                || codecName.equals("vorbis")) {
            result = true;
        } else if (codecName.equals("wmav1") || codecName.equals("wmav2")
                || codecName.equals("wmavoice")) {
            result = ArmChecker.isNeon() == 1;
        } else if (codecName.equals("wmapro")) {
            result = false;

        } else if (codecName.equals("pcm_s16le") || codecName.equals("flac")
                || codecName.equals("mp1") || codecName.equals("mp2")
                || codecName.equals("aac") || codecName.equals("alac")
                || codecName.equals("pcm_s24le")) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Opens the AudioTrack at the decoder's rate and channel count, adjusted to what the track
     * accepts here, then primes the decoder with initPacket. Returns false when the buffer size
     * query reports an error.
     */
    private boolean readyAudioTrack() {
        int freDefault, chInDefault;

        boolean needTuning = false;
        synchronized (MutexDecoder) {
            freDefault = decoder.getFrequency();
            chInDefault = decoder.getChannels();
        }

        // Rates outside 8000 to 48000 Hz are replaced: a multiple of 4000 becomes 48000, a
        // multiple of 22050 becomes 44100, anything else 48000. Example: 96000 % 4000 == 0 gives
        // 48000; 88200 % 4000 == 200 but 88200 % 22050 == 0 gives 44100.
        if ((freDefault < 8000) || (freDefault > 48000)) {
            needTuning = true;
            if (freDefault % 4000 == 0) {
                freDefault = 48000;
            } else if (freDefault % 22050 == 0) {
                freDefault = 44100;
            } else {
                freDefault = 48000;
            }
        }

        // Together with the mono check below, every channel count ends as 2, so the track is
        // always stereo.
        if (chInDefault != 1 && chInDefault != 2) {
            needTuning = true;
            chInDefault = 2;
        }

        if (chInDefault == 1) {
            needTuning = true;
            chInDefault = 2;
        }

        if (needTuning) {
            Log("readyAudioTrack Tuning fre:" + freDefault + ",ch:" + chInDefault);
        } else {
            Log("readyAudioTrack fre:" + freDefault + ",ch:" + chInDefault);
        }

        minBufferSize = AudioTrack.getMinBufferSize(freDefault, decoder.getChannelsForAudioTrack(chInDefault), AudioFormat.ENCODING_PCM_16BIT);

        if (minBufferSize == AudioTrack.ERROR
                || minBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            return false;
        } else {
            // round the track latency up to a multiple of 20 ms
            FADE_OUT_SECOND = (float) minBufferSize / (freDefault * chInDefault);
            // Buffer bytes divided by rate times channels, then raised to the next 20 ms step; an
            // exact multiple still gains 20 ms. Example: 14144 / (44100 * 2) is about 0.1604 s,
            // and 160.4 ms plus 19.6 ms gives 0.18 s.
            FADE_OUT_SECOND = ((FADE_OUT_SECOND * 1000)
                    + (20 - (FADE_OUT_SECOND * 1000) % 20)) / 1000;

            // The track buffer is twice the minimum size, which gives the writer thread headroom.
            // A track that a pause kept for resuming is released first.
            if (track != null)
                track.release();
            track = new AudioTrack(AudioManager.STREAM_MUSIC, freDefault,
                    decoder.getChannelsForAudioTrack(chInDefault), AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * MIN_BUFFER_SIZE_MULTI,
                    AudioTrack.MODE_STREAM);
            if (track == null) {
                return false;
            } else {
                synchronized (MutexDecoder) {
                    decoder.initPacket();
                }
            }
            return true;
        }

    }

    /**
     * Resets all playback flags and counters for a new song, records the decoder's rate, channels
     * and sample width, sets MavenEffect up for that content and allocates fresh work buffers.
     */
    private synchronized void readyPlay() {
        isStart = isEnd = isStop = isPause = isCompletion = hasError = false;
        overallBytes = mCurrentPosition = 0;
        synchronized (MutexDecoder) {
            // mFrequency keeps the decoder's own rate, not the rate readyAudioTrack chose for the
            // track; it is the rate the down-sampling calls receive.
            mFrequency = decoder.getFrequency();
            mChannels = decoder.getChannels();
        }

        // overSampleRate is set for each song, only while it exceeds 48 kHz.
        overSampleRate = mFrequency > MAX_SAMPLERATE;

        synchronized (MutexDecoder) {
            bytesPerSample = decoder.getBytesPerSample();
        }

        is16BitContent = bytesPerSample == BYTE_PER_SAMPLE_SHORT;

        mavenEffect.MavenInit();
        mavenEffect.MavenContentProperty(mFrequency, mChannels);

        // 288000 shorts and 144000 ints are both 576000 bytes; myQueue and the playback loop
        // compare decode results against 288000.
        bufferShort = new short[288000];
        bufferInt = new int[144000];
        temp = new short[288000];
    }

    /**
     * An interrupt ends the sleep early and is only printed, so the caller carries on as if the
     * full time had passed.
     */
    private void doSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handshake object: Play waits on it until the new playback thread has entered run.
     */
    private Object oPlayerMake = new Object();

    private class PlaybackThread extends Thread {

        /**
         * The thread starts itself, so constructing it is enough to begin playback.
         */
        public PlaybackThread() {
            Log("PlaybackThread Create!");
            setPriority(Thread.MAX_PRIORITY); // set max
            start();
        }

        @Override
        public void run() {

            // Play holds this monitor until its wait releases it, so this notify can only arrive
            // after Play is waiting.
            synchronized (oPlayerMake) {
                oPlayerMake.notify();
            }

            // Half a second of content in bytes: 0.5 × rate × channels × 2, or × 4 for wider
            // samples. Example: 44100 Hz stereo 16-bit gives 0.5 × 88200 × 2 = 88200.
            FADE_INOUT_SAMPLE_LENGTH = (int) (FADE_SECOND
                    * (mFrequency * mChannels)
                    * ((bytesPerSample == BYTE_PER_SAMPLE_SHORT ? BYTE_PER_SAMPLE_SHORT : BYTE_PER_SAMPLE_INT)));

            fadeOutBufferLength = FADE_INOUT_SAMPLE_LENGTH;
            Log("Fade Need Samples : " + fadeOutBufferLength);

            int bufferLength = 0;
            int bufferLength_PCM = 0;
            int track_true_length = 0;
            mavenEffect.MavenFadeInit();
            // A fresh start fades in. A restart with a seek pending (one made while paused) uses a
            // different fade mode, and the loop below carries the seek out.
            if (useFadeOut && !seekingOrder)
                mavenEffect.setFadeSetMode(1, 1);
            else
                mavenEffect.setFadeSetMode(0, 1);

            while (true) {
                // Content that needs down-sampling, wider than 16 bits or above 48 kHz, is refused
                // when ArmChecker.bIsNeon() is false, and the thread ends with STATE_CANNOT_PLAY.
                if (!ArmChecker.bIsNeon() && (!is16BitContent || overSampleRate)) {
                    hasError = true;
                    break;
                }

                if (isStop) {
                    Log("While State:isStop");
                    // Fade-out countdown: the counter still equals its full length only on the
                    // first pass after the flag, so the fade is set once. Each pass then subtracts
                    // the previous block's byte count and keeps decoding and writing. Example:
                    // 88200 bytes with 4608-byte blocks drops below zero after 20 subtractions,
                    // and the next pass breaks.
                    if (useFadeOut && fadeOutBufferLength > 0) {

                        if (fadeOutBufferLength == FADE_INOUT_SAMPLE_LENGTH) {
                            mavenEffect.MavenFadeInit();
                            mavenEffect.setFadeSetMode(2, 1);
                            fadeOutBufferLength -= bufferLength;
                        } else {
                            fadeOutBufferLength -= bufferLength;
                        }
                    } else {
                        // Without fade, or once the countdown is spent, a stop resets the position
                        // to 0 and leaves the loop.
                        mCurrentPosition = 0;
                        mavenEffect.MavenFadeInit();
                        break;
                    }
                }
                if (isPause) {
                    Log("While State:isPause");

                    // Same countdown as for stop, except that a pause with a seek pending exits at
                    // once without fading.
                    if (useFadeOut && fadeOutBufferLength > 0 && !seekingOrder) {

                        if (fadeOutBufferLength == FADE_INOUT_SAMPLE_LENGTH) {
                            mavenEffect.MavenFadeInit();
                            mavenEffect.setFadeSetMode(2, 1);
                            fadeOutBufferLength -= bufferLength;
                        } else {
                            fadeOutBufferLength -= bufferLength;
                        }
                    } else {
                        mavenEffect.MavenFadeInit();
                        break;
                    }
                }
                if (seekingOrder) {
                    // The seek runs under MutexDecoder so caller-thread decoder calls cannot
                    // interleave with it; the fade state is reinitialized before the jump.
                    synchronized (MutexDecoder) {
                        mavenEffect.MavenFadeInit();
                        mavenEffect.setFadeSetMode(1, 0);
                        decoder.seekTo(seekingStamp);
                    }
                    seekingOrder = false;
                }


                // Runs on every pass while isPSC is true, so a setPSCSpeed call takes effect on
                // the next block.
                if (isPSC) {
                    // Apply the current playback speed.
                    int speedNeedFrameSize = MavenRecorderPSC.SetSpeed((short) speed);
                    MavenRecorderPSC.setInSize(speedNeedFrameSize);
                }

                synchronized (MutexDecoder) {
                    // For wider content bufferLength is bytes in bufferInt, and bufferLength_PCM
                    // the sample count at 4 bytes each.
                    if (!is16BitContent) {
                        bufferLength = decoder.getDecodedIntBuffer(bufferInt);
                        bufferLength_PCM = bufferLength / BYTE_PER_SAMPLE_INT;
                    } else {
                        if (isPSCOn) {
                            int pscNeedSize = MavenRecorderPSC.getInSize() * mChannels;

                            // myQueue returns bytes or a code; only a positive block goes to
                            // Process, which fills bufferShort with getInitBufSize() × mChannels
                            // samples. A negative code falls through to the checks below, so
                            // myQueue's -2 ends the song after its padded last block.
                            if ((bufferLength = myQueue(temp, pscNeedSize)) > 0) {
                                bufferLength_PCM = MavenRecorderPSC.getInitBufSize() * mChannels;
                                MavenRecorderPSC.Process(temp, 0, bufferLength, bufferShort, 0, bufferLength_PCM);
                            }

                        } else {
                            bufferLength = decoder.getDecodedShortBuffer(bufferShort);
                            bufferLength_PCM = bufferLength / BYTE_PER_SAMPLE_SHORT;
                        }
                    }
                }

                boolean needProcess = true;
                if (bufferLength >= 0) {
                    // Not EOF or other error
                } else if (bufferLength == -2) {
                    // file End.
                    isEnd = true;
                    break;
                } else if (bufferLength > -16 && bufferLength < -10) {
                    // skip this frame
                    bufferLength = 0;
                    needProcess = false;
                } else {
                    // error
                    hasError = true;
                    break;
                }

                // Blocks shorter than 4 bytes, such as a skipped frame, bypass conversion and
                // effects.
                if (bufferLength >= BYTE_PER_SAMPLE_INT) {
                    // A block of exactly 288000 bytes is neither processed nor written.
                    if (bufferLength == 288000) {
                        bufferLength_PCM = 0;
                        needProcess = false;
                    }

                    int channels = mChannels;
                    // Mono is widened to stereo to match the track, which is always opened with
                    // two channels. Later steps therefore use channels = 2.
                    if (mChannels == 1) {
                        if (needProcess) {
                            if (is16BitContent) {
                                bufferLength_PCM = mavenEffect.MonoToStereoByShort(bufferShort, bufferLength_PCM);
                            } else {
                                bufferLength_PCM = mavenEffect.MonoToStereoByInt(bufferInt, bufferLength_PCM);
                            }
                        }
                        channels = 2;
                    }

                    // Down-sampling applies to wider content and to rates above 48 kHz; it writes
                    // 16-bit samples into bufferShort and returns the new sample count.
                    if (needProcess && (!is16BitContent || overSampleRate)) {
                        if (is16BitContent) {
                            bufferLength_PCM = mavenEffect
                                    .Maven16BitDownSamplingSoundProcess(
                                            bufferShort, bufferShort,
                                            bufferLength_PCM / channels, channels, mFrequency);
                        } else {
                            bufferLength_PCM = mavenEffect
                                    .Maven24BitDownSamplingSoundProcess(
                                            bufferInt, bufferShort,
                                            bufferLength_PCM / channels, channels, mFrequency);
                        }
                    }

                    if (needProcess) {
                        // Processes bufferShort in place from offset bufferLength_PCM −
                        // samplesLeft. Example: 4410 samples run as 2048 at 0, 2048 at 2048, then
                        // 314 at 4096.
                        int samplesLeft = bufferLength_PCM;
                        while (samplesLeft != 0) {
                            if (samplesLeft > EFFECT_MAX_SIZE) {
                                mavenEffect.MavenSoundProcess(bufferShort,
                                        bufferLength_PCM - samplesLeft,
                                        EFFECT_MAX_SIZE, channels);
                                samplesLeft -= EFFECT_MAX_SIZE;
                            } else {
                                mavenEffect.MavenSoundProcess(bufferShort,
                                        bufferLength_PCM - samplesLeft,
                                        samplesLeft, channels);
                                samplesLeft = 0;
                            }
                        }
                    }
                }

                if (needProcess) {
                    if (track != null) {
                        track_true_length = track.write(bufferShort, 0, bufferLength_PCM);
                        if (track_true_length >= 0) overallBytes += track_true_length;
                    }

                    // play() waits until the running total of writes reaches minBufferSize, so the
                    // track starts with data queued; STATE_START_PLAYING fires then, once per
                    // thread.
                    if (!isStart && overallBytes >= minBufferSize) {
                        track.play();

                        isStart = true;
                        callStateListener(STATE_START_PLAYING);

                        // If that write took fewer samples than offered, the rest is written now
                        // that the track is playing.
                        if (track_true_length != bufferLength_PCM) {
                            int written = track.write(bufferShort, track_true_length,
                                    bufferLength_PCM - track_true_length);
                            if (written > 0) {
                                track_true_length += written;
                                overallBytes += written;
                            }
                        }
                    }
                }

                int pos = 0;
                synchronized (MutexDecoder) {
                    pos = decoder.getCurrentPosition();
                }
                // The decoder's position is used only when positive and with no seek pending, so a
                // pending seek keeps the value seekTo stored.
                if (pos > 0 && !seekingOrder) {
                    mCurrentPosition = pos;
                }
            }

            // After a pause, stop or end with fades on, the thread sleeps FADE_OUT_SECOND, for
            // example 180 ms, so queued audio can play out before flush or release.
            if (useFadeOut && (isPause || isStop || isEnd)) {
                if (FADE_OUT_SECOND <= 0) {
                    Log("Error FadeOutTime.");
                } else {
                    doSleep((long) (FADE_OUT_SECOND * 1000));
                }
            }

            Log("PlaybackThread WhileEnd! end:" + isEnd + " (hasErr:" + hasError
                    + ",isPause:" + isPause + ",stop:" + isStop + ") ");

            // On error the track and decoder are left as they are. A pause flushes queued data,
            // keeps the track for the next Play and clears isStart so the next thread calls play()
            // again. Stop or end cleans the decoder and releases the track, and only end reports
            // completion.
            if (hasError) {
                callStateListener(STATE_CANNOT_PLAY);
            } else if (isPause) {
                isStart = false;
                track.flush();
            } else { // stop or end
                synchronized (MutexDecoder) {
                    decoder.clean();
                }

                if (track != null) {
                    track.flush();
                    track.stop();
                    track.release();
                }
                if (isEnd) {
                    // Clearing the flag makes the next setDataSource go back to Decoder.
                    isMediaCodecUse = false;
                    isCompletion = true;
                    callStateListener(STATE_COMPLETE);
                }

            }
            Log("PlaybackThread Destroy!");
        }
    }

    /**
     * Start or resume playback.
     */
    @Override
    public boolean Play() {
        synchronized (this) {
            Log("MavenMediaPlayer Play() init:" + init + " PYH");
            if (init) {
                // Already playing: a second thread would decode and write alongside the first.
                if (mPlayer != null && mPlayer.isAlive())
                    return true;
                // Clearing both flags before the thread starts keeps it from exiting on its first
                // pass.
                isPause = isStop = false;

                // The caller blocks on oPlayerMake until run has begun, so Play returns only once
                // the thread is live.
                synchronized (oPlayerMake) {
                    try {
                        mPlayer = new PlaybackThread();
                        oPlayerMake.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Pauses playback. Call Play() to resume.
     */
    @Override
    public boolean Pause() {
        // Pause() sets the flag and then blocks until the playback thread, if Play() started one,
        // has faded out and exited.
        synchronized (this) {
            // Returns false if no song is loaded or the join was interrupted; joining a thread
            // that has already ended returns at once.
            if (init) {
                isPause = true;

                try {

                    synchronized (oPlayerMake) {
                        oPlayerMake.notify();
                    }

                    if (mPlayer != null)
                        mPlayer.join();
                } catch (InterruptedException e) {
                    Loge("MavenMediaPlayer Pause() join Error:" + e.toString());
                    return false;
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stops playback.
     */
    @Override
    public boolean Stop() {
        synchronized (this) {
            Log("MavenMediaPlayer Stop() init:" + init);
            if (init) {
                isMediaCodecUse = false;
                // Clearing isPause sends the exiting thread down the stop branch instead of the
                // pause branch, so decoder and track are released.
                isPause = false;
                isStop = true;

                try {

                    synchronized (oPlayerMake) {
                        oPlayerMake.notify();
                    }

                    // A live thread does the cleanup itself as it exits.
                    if (mPlayer != null && mPlayer.isAlive()) {
                        mPlayer.join();
                    } else if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
                        // Paused or never played: no thread is left to release what it kept.
                        synchronized (MutexDecoder) {
                            decoder.clean();
                        }
                        track.release();
                    }
                } catch (InterruptedException e) {
                    Loge("MavenMediaPlayer Stop() join Error:" + e.toString());
                    return false;
                }

                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    public boolean isPlaying() {
        synchronized (this) {
            if (mPlayer != null) {
                // True only while the thread's state is RUNNABLE; during its closing sleep the
                // state is TIMED_WAITING, and while blocked on a monitor BLOCKED, so this reports
                // false then.
                return mPlayer.getState() == Thread.State.RUNNABLE;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isPause() {
        synchronized (this) {
            return isPause;
        }
    }

    @Override
    public boolean isStop() {
        synchronized (this) {
            return isStop;
        }
    }

    @Override
    public boolean isCompletion() {
        synchronized (this) {
            return isCompletion;
        }
    }

    @Override
    public void setFade(boolean useFadeOut) {
        synchronized (this) {
            this.useFadeOut = useFadeOut;
        }
    }

    @Override
    public void seekTo(int msec) {
        synchronized (this) {
            // The input is in milliseconds. seekingStamp is stored in microseconds, and
            // mCurrentPosition, like the decoder's position, in milliseconds.
            seekingStamp = msec * 1000L;
            seekingOrder = true;
            // Storing the target at once lets getCurrentPosition report it before the loop has
            // performed the seek.
            mCurrentPosition = msec;
        }
    }

    @Override
    public long getDuration() {
        synchronized (this) {
            return mDuration;
        }
    }

    @Override
    public float getCurrentPosition() {
        synchronized (this) {
            // Milliseconds to seconds, less the track latency, clamped at 0. Example: 5000 ms with
            // FADE_OUT_SECOND 0.18 gives 4.82.
            float tempCurrent = ((float) mCurrentPosition / 1000f) - FADE_OUT_SECOND;
            if (tempCurrent < 0) {
                tempCurrent = 0;
            }
            return tempCurrent;
        }
    }

    @Override
    public void setPSCSpeed(int speed) {
        synchronized (this) {
            this.speed = speed;
        }
    }

    @Override
    public void setSpeedControlEnable(boolean isTimes) {
        synchronized (this) {
            // Only decides whether the loop passes the speed to MavenRecorderPSC on each pass;
            // whether audio goes through it is set by setPSCOnOff.
            isPSC = isTimes;
        }
    }

    @Override
    public void initSpeed(int speed) {
        // Uses mFrequency and mChannels from readyPlay, so it needs a successful setDataSource
        // first; it initializes the speed engine and sets its input size for the given speed.
        MavenRecorderPSC.Init(mFrequency, (short) mChannels, (short) MavenRecorderPSC.getInitBufSize());
        int speedNeedFrameSize = MavenRecorderPSC.SetSpeed((short) speed);
        MavenRecorderPSC.setInSize(speedNeedFrameSize);

    }

    @Override
    public synchronized void setPSCOnOff(boolean isSpeedOn) {
        // The playback loop reads this on each pass, so the switch applies from the next block.
        isPSCOn = isSpeedOn;
    }
}

/*
 * Stand-in for the native "decoder" library behind com.maven.Decoder.Decoder (no sources exist).
 * It decodes for real by handing on to libsndfile (WAV, FLAC, OGG/Vorbis, MP3) and reports the
 * codec names the Java side accepts. One global decoder, as the Java side uses one instance.
 */
#include <jni.h>
#include <sndfile.h>
#include <string.h>

#define CHUNK_BYTES 4096

static SNDFILE *sf;
static SF_INFO info;
static sf_count_t position;
static const char *codec = "";

static int bytes_per_sample(void)
{
	int sub = info.format & SF_FORMAT_SUBMASK;
	return (sub == SF_FORMAT_PCM_24 || sub == SF_FORMAT_PCM_32) ? 4 : 2;
}

static const char *codec_name(void)
{
	int sub = info.format & SF_FORMAT_SUBMASK;
	switch (info.format & SF_FORMAT_TYPEMASK) {
	case SF_FORMAT_FLAC: return "flac";
	case SF_FORMAT_OGG: return sub == SF_FORMAT_VORBIS ? "vorbis" : "opus";
	case SF_FORMAT_MPEG:
		return sub == SF_FORMAT_MPEG_LAYER_I ? "mp1" : sub == SF_FORMAT_MPEG_LAYER_II ? "mp2" : "mp3";
	}
	return bytes_per_sample() == 4 ? "pcm_s24le" : "pcm_s16le";
}

JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_initDecoder(JNIEnv *env, jobject obj)
{
	if (sf)
		sf_close(sf);
	sf = NULL;
	position = 0;
	codec = "";
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_setDataSource(JNIEnv *env, jobject obj, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	memset(&info, 0, sizeof(info));
	sf = sf_open(p, SFM_READ, &info);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!sf)
		return -1;
	codec = codec_name();
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_maven_Decoder_Decoder_getCodecName(JNIEnv *env, jobject obj)
{
	return (*env)->NewStringUTF(env, codec);
}

JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_getFrequency(JNIEnv *env, jobject obj)
{
	return info.samplerate;
}

JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_getChannels(JNIEnv *env, jobject obj)
{
	return info.channels;
}

JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_getBytesPerSample(JNIEnv *env, jobject obj)
{
	return bytes_per_sample();
}

JNIEXPORT jlong JNICALL Java_com_maven_Decoder_Decoder_getDuration(JNIEnv *env, jobject obj)
{
	return info.samplerate ? info.frames * 1000 / info.samplerate : 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_getCurrentPosition(JNIEnv *env, jobject obj)
{
	return info.samplerate ? (jint) (position * 1000 / info.samplerate) : 0;
}

/* Returns the bytes written, -2 at the end of the stream, -1 without an open file. */
JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_getDecodedShortBuffer(JNIEnv *env, jobject obj, jshortArray out)
{
	sf_count_t frames;
	jshort *buf;
	if (!sf)
		return -1;
	buf = (*env)->GetShortArrayElements(env, out, NULL);
	frames = sf_readf_short(sf, buf, CHUNK_BYTES / 2 / info.channels);
	(*env)->ReleaseShortArrayElements(env, out, buf, 0);
	if (frames <= 0)
		return -2;
	position += frames;
	return (jint) (frames * info.channels * 2);
}

/* Samples are full-range 32-bit ints. */
JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_getDecodedIntBuffer(JNIEnv *env, jobject obj, jintArray out)
{
	sf_count_t frames;
	jint *buf;
	if (!sf)
		return -1;
	buf = (*env)->GetIntArrayElements(env, out, NULL);
	frames = sf_readf_int(sf, buf, CHUNK_BYTES / 4 / info.channels);
	(*env)->ReleaseIntArrayElements(env, out, buf, 0);
	if (frames <= 0)
		return -2;
	position += frames;
	return (jint) (frames * info.channels * 4);
}

/* The position is given in microseconds. */
JNIEXPORT jint JNICALL Java_com_maven_Decoder_Decoder_seekTo(JNIEnv *env, jobject obj, jlong usec)
{
	sf_count_t to;
	if (!sf)
		return -1;
	to = sf_seek(sf, usec * info.samplerate / 1000000, SEEK_SET);
	if (to < 0)
		return -1;
	position = to;
	return 0;
}

JNIEXPORT void JNICALL Java_com_maven_Decoder_Decoder_initPacket(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_com_maven_Decoder_Decoder_freePacket(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_com_maven_Decoder_Decoder_flushBuffer(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_com_maven_Decoder_Decoder_codecClose(JNIEnv *env, jobject obj)
{
	if (sf)
		sf_close(sf);
	sf = NULL;
}

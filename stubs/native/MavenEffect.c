/*
 * Stand-in for the native "MavenEffect" engine behind com.maven.Maven.MavenEffect (no sources
 * exist). A plain pass-through engine: it keeps the parameters it is given and leaves the samples
 * as they are, but does the mono-to-stereo and down-sampling conversions the player relies on.
 */
#include <jni.h>

static int effect, level, sub, eqMode, balance = 30, subVolume = 30, fadeMode, fadePeriod, outputPath;
static short eqBands[9], serialEqBands[5];
static int rate, channels;

JNIEXPORT void JNICALL Java_com_maven_Maven_MavenEffect_MavenInit(JNIEnv *env, jobject obj)
{
	fadeMode = fadePeriod = 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MavenContentProperty(JNIEnv *env, jobject obj, jint r, jint ch)
{
	rate = r;
	channels = ch;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MavenSoundProcess(JNIEnv *env, jobject obj, jshortArray pcm, jint offset,
		jint count, jint ch)
{
	return count;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MavenEffectSetParam(JNIEnv *env, jclass cls, jint e, jint l, jint s)
{
	effect = e;
	level = l;
	sub = s;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MavenEqualizerSetParam(JNIEnv *env, jclass cls, jint mode, jshort b1,
		jshort b2, jshort b3, jshort b4, jshort b5, jshort b6, jshort b7, jshort b8, jshort b9)
{
	short bands[9] = { b1, b2, b3, b4, b5, b6, b7, b8, b9 };
	int i;
	eqMode = mode;
	for (i = 0; i < 9; i++)
		eqBands[i] = bands[i];
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MavenSerialEqSetParam(JNIEnv *env, jclass cls, jshort b1, jshort b2,
		jshort b3, jshort b4, jshort b5)
{
	short bands[5] = { b1, b2, b3, b4, b5 };
	int i;
	for (i = 0; i < 5; i++)
		serialEqBands[i] = bands[i];
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_setBalanceMode(JNIEnv *env, jobject obj, jint mode)
{
	balance = mode;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_setSubVolumeStep(JNIEnv *env, jobject obj, jint step)
{
	subVolume = step;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_setFadeSetMode(JNIEnv *env, jobject obj, jint mode, jint period)
{
	fadeMode = mode;
	fadePeriod = period;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_setOutputPath(JNIEnv *env, jobject obj, jint path)
{
	outputPath = path;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MavenFadeInit(JNIEnv *env, jobject obj)
{
	return 0;
}

/* Duplicates each sample in place; returns the new count. */
JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MonoToStereoByShort(JNIEnv *env, jobject obj, jshortArray pcm, jint n)
{
	jshort *s = (*env)->GetShortArrayElements(env, pcm, NULL);
	int i;
	for (i = n - 1; i >= 0; i--)
		s[2 * i] = s[2 * i + 1] = s[i];
	(*env)->ReleaseShortArrayElements(env, pcm, s, 0);
	return 2 * n;
}

JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_MonoToStereoByInt(JNIEnv *env, jobject obj, jintArray pcm, jint n)
{
	jint *s = (*env)->GetIntArrayElements(env, pcm, NULL);
	int i;
	for (i = n - 1; i >= 0; i--)
		s[2 * i] = s[2 * i + 1] = s[i];
	(*env)->ReleaseIntArrayElements(env, pcm, s, 0);
	return 2 * n;
}

/* The rate the player opened the track with: the source rate up to 48 kHz, else 48000 or 44100. */
static int target_rate(int src)
{
	if (src <= 48000)
		return src;
	return src % 4000 == 0 ? 48000 : src % 22050 == 0 ? 44100 : 48000;
}

/* Resamples frames of ch samples (nearest frame) and returns the number of output shorts. */
JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_Maven16BitDownSamplingSoundProcess(JNIEnv *env, jobject obj, jshortArray in,
		jshortArray out, jint frames, jint ch, jint src)
{
	int outFrames = (int) ((long) frames * target_rate(src) / src), i, c;
	jshort *s = (*env)->GetShortArrayElements(env, in, NULL);
	jshort *d = (*env)->GetShortArrayElements(env, out, NULL);
	for (i = 0; i < outFrames; i++)
		for (c = 0; c < ch; c++)
			d[i * ch + c] = s[(long) i * src / target_rate(src) * ch + c];
	(*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, out, d, 0);
	return outFrames * ch;
}

/* As above, from full-range 32-bit ints down to 16 bits. */
JNIEXPORT jint JNICALL Java_com_maven_Maven_MavenEffect_Maven24BitDownSamplingSoundProcess(JNIEnv *env, jobject obj, jintArray in,
		jshortArray out, jint frames, jint ch, jint src)
{
	int outFrames = (int) ((long) frames * target_rate(src) / src), i, c;
	jint *s = (*env)->GetIntArrayElements(env, in, NULL);
	jshort *d = (*env)->GetShortArrayElements(env, out, NULL);
	for (i = 0; i < outFrames; i++)
		for (c = 0; c < ch; c++)
			d[i * ch + c] = (jshort) (s[(long) i * src / target_rate(src) * ch + c] >> 16);
	(*env)->ReleaseIntArrayElements(env, in, s, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, out, d, 0);
	return outFrames * ch;
}

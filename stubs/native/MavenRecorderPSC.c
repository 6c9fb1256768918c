/*
 * Stand-in for the native "MavenRecorderPSC" speed changer behind maven.recorder.jnis.MavenRecorderPSC
 * (no sources exist). SetSpeed tells how many input frames make 1024 output frames, and Process
 * fills exactly the requested output by stepping through the input at that rate.
 */
#include <jni.h>

static int channels = 2;

JNIEXPORT jshort JNICALL Java_maven_recorder_jnis_MavenRecorderPSC_Init(JNIEnv *env, jclass cls, jint rate, jshort ch, jshort frames)
{
	channels = ch > 0 ? ch : 2;
	return 0;
}

JNIEXPORT jshort JNICALL Java_maven_recorder_jnis_MavenRecorderPSC_SetSpeed(JNIEnv *env, jclass cls, jshort speed)
{
	int in = 1024 * (100 + speed) / 100;
	return (jshort) (in < 1 ? 1 : in > 2048 ? 2048 : in);
}

/* dataLen is in bytes, lengthToRead in shorts. */
JNIEXPORT void JNICALL Java_maven_recorder_jnis_MavenRecorderPSC_Process(JNIEnv *env, jclass cls, jshortArray in, jint inOff,
		jint dataLen, jshortArray out, jint outOff, jint lengthToRead)
{
	int inFrames = dataLen / 2 / channels, outFrames = lengthToRead / channels, i, c;
	jshort *src = (*env)->GetShortArrayElements(env, in, NULL);
	jshort *dst = (*env)->GetShortArrayElements(env, out, NULL);
	for (i = 0; i < outFrames; i++)
		for (c = 0; c < channels; c++)
			dst[outOff + i * channels + c] = inFrames > 0 ? src[inOff + (long) i * inFrames / outFrames * channels + c] : 0;
	(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, out, dst, 0);
}

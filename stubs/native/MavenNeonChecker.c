/*
 * Stand-in for the native "MavenNeonChecker" library behind com.maven.Maven.ArmChecker: the host
 * runs every code path, so it reports NEON (1).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_maven_Maven_ArmChecker_isNeon(JNIEnv *env, jclass cls)
{
	return 1;
}

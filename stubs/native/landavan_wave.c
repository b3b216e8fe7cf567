/*
 * Stand-in for the native sound modem library landavan_wave (JNI of com.landavan.jni.NativeAction).
 * The real library plays data as sound for the shop's till to hear; this one prints what it would
 * play on stdout and plays nothing.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_landavan_jni_NativeAction_StartMsgSend(JNIEnv *env, jclass cls,
		jstring str, jint nCount)
{
	const char *data = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	printf("landavan_wave: send \"%s\" x%d\n", data ? data : "", (int) nCount);
	fflush(stdout);
	if (data)
		(*env)->ReleaseStringUTFChars(env, str, data);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_landavan_jni_NativeAction_CoreVersion(JNIEnv *env, jclass cls)
{
	return 100;
}

JNIEXPORT jint JNICALL Java_com_landavan_jni_NativeAction_StopSend(JNIEnv *env, jclass cls)
{
	printf("landavan_wave: stop\n");
	fflush(stdout);
	return 0;
}

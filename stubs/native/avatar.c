/*
 * Stand-in for the native "avatar" library that S3Client loads. The real one derives the AWS
 * account and identity pool; the local bucket of TransferUtility needs neither, so this returns
 * plain local names and holds none of the real values.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ralrolin_faceoff_network_S3Client_antman(JNIEnv *env, jclass cls, jlong seed) {
    return (*env)->NewStringUTF(env, "local-identity-pool");
}

JNIEXPORT jstring JNICALL
Java_com_ralrolin_faceoff_network_S3Client_flash(JNIEnv *env, jclass cls, jlong seed) {
    return (*env)->NewStringUTF(env, "local-account");
}

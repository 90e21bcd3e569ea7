/* Stand-in for the headset's QCELT codec library behind com.solvifen.swiss.jni.codec.CodecQCelt:
 * no decoder for this format is served, so it accepts the calls and decodes nothing. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCelt_initDecode(JNIEnv *env, jobject obj) {
    return 0;
}

/* Produces no PCM: 0 bytes written. */
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCelt_decode(JNIEnv *env, jobject obj, jbyteArray data, jint len, jbyteArray out) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCelt_closeDecode(JNIEnv *env, jobject obj) {
    return 0;
}

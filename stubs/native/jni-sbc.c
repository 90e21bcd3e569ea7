/* Stand-in for the headset's SBC codec library behind com.solvifen.swiss.jni.codec.CodecSbc:
 * decodes SBC frames to 16-bit little-endian PCM through Debian's libsbc. */
#include <jni.h>
#include <stdlib.h>
#include <sbc/sbc.h>

static jfieldID handle_field(JNIEnv *env, jobject obj) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "handle", "J");
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecSbc_SbcInit(JNIEnv *env, jobject obj, jint flags) {
    sbc_t *sbc = calloc(1, sizeof(sbc_t));
    if (sbc == NULL) return -1;
    int ret = sbc_init(sbc, (unsigned long) flags);
    if (ret < 0) { free(sbc); return ret; }
    (*env)->SetLongField(env, obj, handle_field(env, obj), (jlong) (intptr_t) sbc);
    return 0;
}

/* Decodes every whole frame in data[0, len); returns the PCM bytes written to out. */
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecSbc_SbcDecode(JNIEnv *env, jobject obj, jbyteArray data, jint len, jbyteArray out) {
    sbc_t *sbc = (sbc_t *) (intptr_t) (*env)->GetLongField(env, obj, handle_field(env, obj));
    if (sbc == NULL || data == NULL || out == NULL) return -1;
    jsize in_cap = (*env)->GetArrayLength(env, data);
    if (len > in_cap) len = in_cap;
    jsize out_cap = (*env)->GetArrayLength(env, out);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *pcm = (*env)->GetByteArrayElements(env, out, NULL);
    size_t pos = 0, total = 0;
    while (pos < (size_t) len) {
        size_t written = 0;
        ssize_t used = sbc_decode(sbc, in + pos, len - pos, pcm + total, out_cap - total, &written);
        if (used <= 0) break;
        pos += used;
        total += written;
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, pcm, 0);
    return (jint) total;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_codec_CodecSbc_SbcExit(JNIEnv *env, jobject obj) {
    jfieldID f = handle_field(env, obj);
    sbc_t *sbc = (sbc_t *) (intptr_t) (*env)->GetLongField(env, obj, f);
    if (sbc == NULL) return;
    sbc_finish(sbc);
    free(sbc);
    (*env)->SetLongField(env, obj, f, 0);
}

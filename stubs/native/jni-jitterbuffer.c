/* Stand-in for the native jitter buffer behind com.solvifen.swiss.jni.buffer.JitterBuffer:
 * a plain FIFO of PCM bytes holding framenum frames of frameLen ms. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct { unsigned char *buf; size_t cap, head, size; } jitter;

JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_buffer_JitterBuffer_init(JNIEnv *env, jobject obj, jint rate, jint channel, jint frameLen, jint framenum) {
    size_t frame = (size_t) rate * channel * 2 * frameLen / 1000;
    jitter *j = calloc(1, sizeof(jitter));
    if (j == NULL || frame == 0 || framenum <= 0) { free(j); return 0; }
    j->cap = frame * framenum;
    j->buf = malloc(j->cap);
    if (j->buf == NULL) { free(j); return 0; }
    return (jlong) (intptr_t) j;
}

/* Queues data[0, len): 0 when stored, -1 when it does not fit (the packet is dropped). */
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_buffer_JitterBuffer_put(JNIEnv *env, jobject obj, jlong handle, jbyteArray data, jint len) {
    jitter *j = (jitter *) (intptr_t) handle;
    if (j == NULL || data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    if ((size_t) len > j->cap - j->size) return -1;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    size_t tail = (j->head + j->size) % j->cap;
    size_t first = j->cap - tail < (size_t) len ? j->cap - tail : (size_t) len;
    memcpy(j->buf + tail, in, first);
    memcpy(j->buf, in + first, len - first);
    j->size += len;
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    return 0;
}

/* Takes reqLen bytes off the queue, or null while fewer are queued. */
JNIEXPORT jbyteArray JNICALL Java_com_solvifen_swiss_jni_buffer_JitterBuffer_get(JNIEnv *env, jobject obj, jlong handle, jint reqLen) {
    jitter *j = (jitter *) (intptr_t) handle;
    if (j == NULL || reqLen <= 0 || (size_t) reqLen > j->size) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, reqLen);
    size_t first = j->cap - j->head < (size_t) reqLen ? j->cap - j->head : (size_t) reqLen;
    (*env)->SetByteArrayRegion(env, out, 0, first, (jbyte *) j->buf + j->head);
    (*env)->SetByteArrayRegion(env, out, first, reqLen - first, (jbyte *) j->buf);
    j->head = (j->head + reqLen) % j->cap;
    j->size -= reqLen;
    return out;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_buffer_JitterBuffer_delete(JNIEnv *env, jobject obj, jlong handle) {
    jitter *j = (jitter *) (intptr_t) handle;
    if (j == NULL) return;
    free(j->buf);
    free(j);
}

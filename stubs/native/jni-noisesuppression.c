/* Stand-in for the native noise suppressor behind com.solvifen.swiss.jni.noisesuppression.NoiseSuppression:
 * runs libspeexdsp's preprocessor denoiser on each channel of 16-bit interleaved PCM. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex_preprocess.h>

typedef struct { int channel, frame; SpeexPreprocessState **st; spx_int16_t *buf; } denoiser;

/* One block is 20 ms of audio at the given rate. */
JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeInit(JNIEnv *env, jobject obj, jint rate, jint channel) {
    if (rate <= 0 || channel <= 0) return 0;
    denoiser *d = calloc(1, sizeof(denoiser));
    d->channel = channel;
    d->frame = rate / 50;
    d->st = calloc(channel, sizeof(SpeexPreprocessState *));
    d->buf = malloc(d->frame * sizeof(spx_int16_t));
    for (int c = 0; c < channel; c++) {
        int on = 1;
        d->st[c] = speex_preprocess_state_init(d->frame, rate);
        speex_preprocess_ctl(d->st[c], SPEEX_PREPROCESS_SET_DENOISE, &on);
    }
    return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeRelease(JNIEnv *env, jobject obj, jlong handle) {
    denoiser *d = (denoiser *) (intptr_t) handle;
    if (d == NULL) return;
    for (int c = 0; c < d->channel; c++) speex_preprocess_state_destroy(d->st[c]);
    free(d->st);
    free(d->buf);
    free(d);
}

/* Block size in bytes of 16-bit interleaved PCM. */
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeGetBlockSize(JNIEnv *env, jobject obj, jlong handle) {
    denoiser *d = (denoiser *) (intptr_t) handle;
    return d == NULL ? 0 : d->frame * d->channel * 2;
}

/* Denoises every whole block of data[0, len); a trailing partial block is passed through. */
JNIEXPORT jbyteArray JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeProcess(JNIEnv *env, jobject obj, jlong handle, jbyteArray data, jint len) {
    denoiser *d = (denoiser *) (intptr_t) handle;
    if (d == NULL || data == NULL || len < 0 || len > (*env)->GetArrayLength(env, data)) return NULL;
    spx_int16_t *pcm = malloc(len + 2);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) pcm);
    int block = d->frame * d->channel;
    for (int b = 0; (b + 1) * block * 2 <= len; b++) {
        spx_int16_t *p = pcm + b * block;
        for (int c = 0; c < d->channel; c++) {
            for (int i = 0; i < d->frame; i++) d->buf[i] = p[i * d->channel + c];
            speex_preprocess_run(d->st[c], d->buf);
            for (int i = 0; i < d->frame; i++) p[i * d->channel + c] = d->buf[i];
        }
    }
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) pcm);
    free(pcm);
    return out;
}

/* Sets the most the noise is attenuated by, in dB (the sign is ignored). */
JNIEXPORT jboolean JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeSetParameter(JNIEnv *env, jobject obj, jlong handle, jfloat speed) {
    denoiser *d = (denoiser *) (intptr_t) handle;
    if (d == NULL) return JNI_FALSE;
    int level = -(int) fabsf(speed);
    for (int c = 0; c < d->channel; c++) {
        if (speex_preprocess_ctl(d->st[c], SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &level) != 0) return JNI_FALSE;
    }
    return JNI_TRUE;
}

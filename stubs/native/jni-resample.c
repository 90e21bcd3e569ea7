/* Stand-in for the native resampler behind com.solvifen.swiss.jni.resample.Resample:
 * converts 16-bit interleaved PCM between sample rates through Debian's libspeexdsp. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <speex/speex_resampler.h>

typedef struct { SpeexResamplerState *st; int channel, in_rate, out_rate; } resampler;

JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_resample_Resample_init(JNIEnv *env, jobject obj, jint in_rate, jint out_rate, jint channel) {
    int err = 0;
    if (in_rate <= 0 || out_rate <= 0 || channel <= 0) return 0;
    SpeexResamplerState *st = speex_resampler_init(channel, in_rate, out_rate, SPEEX_RESAMPLER_QUALITY_DEFAULT, &err);
    if (st == NULL) return 0;
    resampler *r = malloc(sizeof(resampler));
    r->st = st; r->channel = channel; r->in_rate = in_rate; r->out_rate = out_rate;
    return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_resample_Resample_close(JNIEnv *env, jobject obj, jlong handle) {
    resampler *r = (resampler *) (intptr_t) handle;
    if (r == NULL) return;
    speex_resampler_destroy(r->st);
    free(r);
}

/* Resamples input[0, inputSize) bytes; the output length follows the rate ratio. */
JNIEXPORT jbyteArray JNICALL Java_com_solvifen_swiss_jni_resample_Resample_resample(JNIEnv *env, jobject obj, jlong handle, jbyteArray input, jint inputSize) {
    resampler *r = (resampler *) (intptr_t) handle;
    if (r == NULL || input == NULL || inputSize > (*env)->GetArrayLength(env, input)) return NULL;
    spx_uint32_t in_frames = inputSize / (2 * r->channel);
    spx_uint32_t out_cap = (spx_uint32_t) ((uint64_t) in_frames * r->out_rate / r->in_rate) + 16;
    spx_int16_t *out = malloc((size_t) out_cap * r->channel * 2);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    spx_uint32_t done_in = 0, done_out = 0;
    while (done_in < in_frames && done_out < out_cap) {
        spx_uint32_t n_in = in_frames - done_in, n_out = out_cap - done_out;
        speex_resampler_process_interleaved_int(r->st, (spx_int16_t *) in + done_in * r->channel, &n_in,
                                                out + done_out * r->channel, &n_out);
        if (n_in == 0 && n_out == 0) break;
        done_in += n_in;
        done_out += n_out;
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, done_out * r->channel * 2);
    (*env)->SetByteArrayRegion(env, result, 0, done_out * r->channel * 2, (jbyte *) out);
    free(out);
    return result;
}

/* Stand-in for the headset's Opus codec library behind com.solvifen.swiss.jni.codec.CodecOpus:
 * decodes Opus packets to 16-bit interleaved PCM through Debian's libopus. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus/opus.h>

typedef struct { OpusDecoder *dec; int channel; } opus_state;

static jfieldID handle_field(JNIEnv *env, jobject obj) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "handle", "J");
}

static void destroy(JNIEnv *env, jobject obj) {
    jfieldID f = handle_field(env, obj);
    opus_state *s = (opus_state *) (intptr_t) (*env)->GetLongField(env, obj, f);
    if (s == NULL) return;
    opus_decoder_destroy(s->dec);
    free(s);
    (*env)->SetLongField(env, obj, f, 0);
}

/* Returns 0 on success or the libopus error code (e.g. for a rate Opus does not decode at). */
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecOpus_initDecode(JNIEnv *env, jobject obj, jint rate, jint channel, jint complexity) {
    destroy(env, obj);
    int err = OPUS_OK;
    OpusDecoder *dec = opus_decoder_create(rate, channel, &err);
    if (dec == NULL || err != OPUS_OK) return err != OPUS_OK ? err : OPUS_ALLOC_FAIL;
    opus_decoder_ctl(dec, OPUS_SET_COMPLEXITY(complexity)); /* decoders before libopus 1.5 refuse it */
    opus_state *s = malloc(sizeof(opus_state));
    s->dec = dec;
    s->channel = channel;
    (*env)->SetLongField(env, obj, handle_field(env, obj), (jlong) (intptr_t) s);
    return 0;
}

/* Decodes one packet data[0, len); returns the PCM bytes written to out, or a libopus error. */
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecOpus_decode(JNIEnv *env, jobject obj, jbyteArray data, jint len, jbyteArray out) {
    opus_state *s = (opus_state *) (intptr_t) (*env)->GetLongField(env, obj, handle_field(env, obj));
    if (s == NULL || data == NULL || out == NULL) return -1;
    jsize in_cap = (*env)->GetArrayLength(env, data);
    if (len > in_cap) len = in_cap;
    int max_frames = (*env)->GetArrayLength(env, out) / (2 * s->channel);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *pcm = (*env)->GetByteArrayElements(env, out, NULL);
    int frames = opus_decode(s->dec, (const unsigned char *) in, len, (opus_int16 *) pcm, max_frames, 0);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, pcm, 0);
    return frames < 0 ? frames : frames * 2 * s->channel;
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecOpus_closeDecode(JNIEnv *env, jobject obj) {
    destroy(env, obj);
    return 0;
}

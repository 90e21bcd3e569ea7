/* Stand-in for libjni-fdkaaccoder.so behind com.solvifen.alaya.audio.coder.FdkAacCoder:
 * AAC-LC encode (16-bit PCM in, ADTS frames out) and ADTS decode, handed on to Debian's libavcodec. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/channel_layout.h>
#include <libavutil/frame.h>
#include <libavutil/log.h>

#define AOT_AAC_LC 2

/* One encoder and one decoder per Java coder object. */
typedef struct Coder {
    jweak owner;
    AVCodecContext *enc, *dec;
    AVFrame *frame;
    AVPacket *pkt;
    int sfIndex;
    struct Coder *next;
} Coder;

static Coder *coders;

static Coder *find(JNIEnv *env, jobject obj, int create) {
    av_log_set_level(AV_LOG_ERROR);
    for (Coder *c = coders; c; c = c->next)
        if ((*env)->IsSameObject(env, c->owner, obj)) return c;
    if (!create) return NULL;
    Coder *c = calloc(1, sizeof(Coder));
    c->owner = (*env)->NewWeakGlobalRef(env, obj);
    c->frame = av_frame_alloc();
    c->pkt = av_packet_alloc();
    c->next = coders;
    coders = c;
    return c;
}

static void dropIfIdle(JNIEnv *env, Coder *c) {
    if (c->enc || c->dec) return;
    for (Coder **p = &coders; *p; p = &(*p)->next) {
        if (*p == c) { *p = c->next; break; }
    }
    av_frame_free(&c->frame);
    av_packet_free(&c->pkt);
    (*env)->DeleteWeakGlobalRef(env, c->owner);
    free(c);
}

static int sampleRateIndex(int rate) {
    static const int rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    for (int i = 0; i < 13; i++) if (rates[i] == rate) return i;
    return -1;
}

static void setIntField(JNIEnv *env, jobject obj, const char *name, int value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, "I");
    if (id) (*env)->SetIntField(env, obj, id, value);
}

JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_initAACEncoder(JNIEnv *env, jobject thiz,
        jint channelCount, jint sampleRate, jint bitRate, jint audioProfile, jobject param) {
    int sf = sampleRateIndex(sampleRate);
    if (audioProfile != AOT_AAC_LC || sf < 0 || channelCount < 1 || channelCount > 2 || bitRate <= 0 || !param)
        return -1;
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    if (!codec) return -1;
    Coder *c = find(env, thiz, 1);
    if (c->enc) avcodec_free_context(&c->enc);
    AVCodecContext *ctx = avcodec_alloc_context3(codec);
    ctx->sample_fmt = AV_SAMPLE_FMT_FLTP;
    ctx->sample_rate = sampleRate;
    ctx->bit_rate = bitRate;
    ctx->profile = FF_PROFILE_AAC_LOW;
    av_channel_layout_default(&ctx->ch_layout, channelCount);
    if (avcodec_open2(ctx, codec, NULL) < 0) {
        avcodec_free_context(&ctx);
        dropIfIdle(env, c);
        return -1;
    }
    c->enc = ctx;
    c->sfIndex = sf;
    /* one input block is one AAC frame of 16-bit samples; an output frame is at most
       6144 bits per channel plus the 7-byte ADTS header */
    setIntField(env, param, "maxInputByteLen", ctx->frame_size * channelCount * 2);
    setIntField(env, param, "maxOutputByteLen", 768 * channelCount + 7);
    return 1;
}

/* Writes one ADTS frame (header + raw AAC) at out; returns its length or -1 when it does not fit. */
static int writeAdts(Coder *c, const AVPacket *pkt, unsigned char *out, int room) {
    int len = pkt->size + 7;
    int ch = c->enc->ch_layout.nb_channels;
    if (len > room || len > 0x1fff) return -1;
    out[0] = 0xff;
    out[1] = 0xf1;                                   /* MPEG-4, layer 0, no CRC */
    out[2] = (unsigned char) (((AOT_AAC_LC - 1) << 6) | (c->sfIndex << 2) | ((ch >> 2) & 1));
    out[3] = (unsigned char) (((ch & 3) << 6) | (len >> 11));
    out[4] = (unsigned char) ((len >> 3) & 0xff);
    out[5] = (unsigned char) (((len & 7) << 5) | 0x1f); /* buffer fullness 0x7ff: VBR */
    out[6] = 0xfc;                                   /* fullness low bits, one raw block */
    memcpy(out + 7, pkt->data, pkt->size);
    return len;
}

JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_encoder(JNIEnv *env, jobject thiz,
        jbyteArray pcm, jint size, jbyteArray aac, jint aacSize) {
    Coder *c = find(env, thiz, 0);
    if (!c || !c->enc || !pcm || !aac) return -1;
    AVCodecContext *ctx = c->enc;
    int ch = ctx->ch_layout.nb_channels;
    int samples = size / (2 * ch);
    if (samples <= 0 || samples > ctx->frame_size || size > (*env)->GetArrayLength(env, pcm)) return -1;
    if (aacSize > (*env)->GetArrayLength(env, aac)) aacSize = (*env)->GetArrayLength(env, aac);

    AVFrame *f = c->frame;
    av_frame_unref(f);
    f->format = ctx->sample_fmt;
    f->nb_samples = samples;
    f->sample_rate = ctx->sample_rate;
    av_channel_layout_copy(&f->ch_layout, &ctx->ch_layout);
    if (av_frame_get_buffer(f, 0) < 0) return -1;
    jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
    for (int i = 0; i < samples; i++) {
        for (int k = 0; k < ch; k++) {
            int idx = (i * ch + k) * 2;
            short s = (short) ((in[idx] & 0xff) | (in[idx + 1] << 8));
            ((float *) f->data[k])[i] = s / 32768.0f;
        }
    }
    (*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
    if (avcodec_send_frame(ctx, f) < 0) return -1;

    int total = 0;
    jbyte *out = (*env)->GetByteArrayElements(env, aac, NULL);
    while (avcodec_receive_packet(ctx, c->pkt) == 0) {
        int n = writeAdts(c, c->pkt, (unsigned char *) out + total, aacSize - total);
        av_packet_unref(c->pkt);
        if (n < 0) { total = -1; break; }
        total += n;
    }
    (*env)->ReleaseByteArrayElements(env, aac, out, total > 0 ? 0 : JNI_ABORT);
    return total;
}

JNIEXPORT void JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_encoderExit(JNIEnv *env, jobject thiz) {
    Coder *c = find(env, thiz, 0);
    if (!c) return;
    avcodec_free_context(&c->enc);
    dropIfIdle(env, c);
}

JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_initAACDecoder(JNIEnv *env, jobject thiz) {
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_AAC);
    if (!codec) return -1;
    Coder *c = find(env, thiz, 1);
    if (c->dec) avcodec_free_context(&c->dec);
    AVCodecContext *ctx = avcodec_alloc_context3(codec);
    ctx->request_sample_fmt = AV_SAMPLE_FMT_FLTP;
    if (avcodec_open2(ctx, codec, NULL) < 0) {
        avcodec_free_context(&ctx);
        dropIfIdle(env, c);
        return -1;
    }
    c->dec = ctx;
    return 1;
}

static int toS16(float v) {
    int s = (int) (v * 32768.0f);
    return s > 32767 ? 32767 : (s < -32768 ? -32768 : s);
}

/* Decodes one ADTS frame into interleaved 16-bit PCM; returns the PCM byte count or -1. */
JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_decoder(JNIEnv *env, jobject thiz,
        jbyteArray aac, jint size, jbyteArray pcm, jint bufferSize) {
    Coder *c = find(env, thiz, 0);
    if (!c || !c->dec || !aac || !pcm || size <= 0 || size > (*env)->GetArrayLength(env, aac)) return -1;
    if (bufferSize > (*env)->GetArrayLength(env, pcm)) bufferSize = (*env)->GetArrayLength(env, pcm);
    AVPacket *p = c->pkt;
    if (av_new_packet(p, size) < 0) return -1;
    (*env)->GetByteArrayRegion(env, aac, 0, size, (jbyte *) p->data);
    int r = avcodec_send_packet(c->dec, p);
    av_packet_unref(p);
    if (r < 0) return -1;

    int total = 0;
    AVFrame *f = c->frame;
    jbyte *out = (*env)->GetByteArrayElements(env, pcm, NULL);
    while (avcodec_receive_frame(c->dec, f) == 0) {
        int ch = f->ch_layout.nb_channels;
        int planar = av_sample_fmt_is_planar(f->format);
        if (f->format != AV_SAMPLE_FMT_FLTP && f->format != AV_SAMPLE_FMT_FLT) { total = -1; break; }
        if (total + f->nb_samples * ch * 2 > bufferSize) { total = -1; break; }
        for (int i = 0; i < f->nb_samples; i++) {
            for (int k = 0; k < ch; k++) {
                float v = planar ? ((float *) f->data[k])[i] : ((float *) f->data[0])[i * ch + k];
                int s = toS16(v);
                out[total++] = (jbyte) (s & 0xff);
                out[total++] = (jbyte) ((s >> 8) & 0xff);
            }
        }
        av_frame_unref(f);
    }
    (*env)->ReleaseByteArrayElements(env, pcm, out, total > 0 ? 0 : JNI_ABORT);
    return total;
}

JNIEXPORT void JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_decoderExit(JNIEnv *env, jobject thiz) {
    Coder *c = find(env, thiz, 0);
    if (!c) return;
    avcodec_free_context(&c->dec);
    dropIfIdle(env, c);
}

/* Part of the headset stand-in (stubs/headset): encodes the stand-in's microphone PCM to
 * joint-stereo SBC (44.1 kHz, 16 blocks, 8 subbands), as the headset streams it, through libsbc. */
#include <jni.h>
#include <stdlib.h>
#include <sbc/sbc.h>

static sbc_t sbc;
static int ready = 0;

JNIEXPORT jbyteArray JNICALL Java_headset_HeadsetStandIn_encodeSbc(JNIEnv *env, jclass cls, jbyteArray pcm) {
    if (!ready) {
        sbc_init(&sbc, 0);
        sbc.frequency = SBC_FREQ_44100;
        sbc.mode = SBC_MODE_JOINT_STEREO;
        sbc.subbands = SBC_SB_8;
        sbc.blocks = SBC_BLK_16;
        sbc.bitpool = 53;
        sbc.allocation = SBC_AM_LOUDNESS;
        sbc.endian = SBC_LE;
        ready = 1;
    }
    jsize len = (*env)->GetArrayLength(env, pcm);
    jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
    unsigned char *out = malloc(len);
    size_t used = 0, made = 0;
    while (used < (size_t) len) {
        ssize_t written = 0;
        ssize_t n = sbc_encode(&sbc, in + used, len - used, out + made, len - made, &written);
        if (n <= 0) {
            break;
        }
        used += n;
        made += written;
    }
    (*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, made);
    (*env)->SetByteArrayRegion(env, result, 0, made, (jbyte *) out);
    free(out);
    return result;
}

/* Stand-in for libjni-authenticate, the SDK's licence check behind com.solvifen.swiss.sdk.SDKHelper.
 * The check stays in force: no key is accepted, checkAuthenticate always refuses. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

struct auth_session {
    jsize secret_len;
    jsize value_len;
};

JNIEXPORT jlong JNICALL
Java_com_solvifen_swiss_sdk_SDKHelper_init(JNIEnv *env, jclass cls, jobject context,
                                           jbyteArray secret, jbyteArray value)
{
    struct auth_session *s = calloc(1, sizeof(*s));
    if (s == NULL) {
        return 0;
    }
    s->secret_len = secret ? (*env)->GetArrayLength(env, secret) : 0;
    s->value_len = value ? (*env)->GetArrayLength(env, value) : 0;
    return (jlong) (intptr_t) s;
}

JNIEXPORT jboolean JNICALL
Java_com_solvifen_swiss_sdk_SDKHelper_checkAuthenticate(JNIEnv *env, jclass cls, jlong handle)
{
    /* Refuses every session, whatever credentials were given. */
    return JNI_FALSE;
}
